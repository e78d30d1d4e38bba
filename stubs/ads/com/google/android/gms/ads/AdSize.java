// Stand-in for Google Mobile Ads' AdSize: the banner size in dp.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int _width;
	private final int _height;

	private AdSize(int width, int height) {
		_width = width;
		_height = height;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public String toString() {
		return _width + "x" + _height;
	}
}
