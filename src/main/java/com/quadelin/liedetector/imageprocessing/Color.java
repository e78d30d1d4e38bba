/*
 * Wraps one packed Android colour int and caches its red, green and blue channels at construction.
 * The three-int constructor packs its channels as opaque.
 */
package com.quadelin.liedetector.imageprocessing;

public class Color
{
	public static Color RED = new Color(0xFF0000);
	private int _argb;

	private int _r;
	private int _g;
	private int _b;

	public Color(int argb)
	{
		_argb = argb;
		_r = android.graphics.Color.red(argb);
		_g = android.graphics.Color.green(argb);
		_b = android.graphics.Color.blue(argb);
	}

	public Color(int r, int g, int b)
	{
		_argb = android.graphics.Color.rgb(r, g, b);
		_r = r;
		_g = g;
		_b = b;
	}

	public int getRed()
	{
		return _r;
	}

	public int getGreen()
	{
		return _g;
	}

	public int getBlue()
	{
		return _b;
	}

	public int getRGB()
	{
		// Rebuilt with full alpha, unlike getARGB, which returns the int exactly as it was passed
		// in.
		return android.graphics.Color.rgb(_r, _g, _b);
	}

	public int getARGB()
	{
		return _argb;
	}
}
