/*
 * Mutable static thresholds. Contour reads the EyeArea range, area fault, imparity and symmetry
 * minimums in isCircle, and divides by PictureZones for its zone id.
 */
package com.quadelin.liedetector.instance;

public final class Config {
	
	public static Line EyeArea = new Line(12, 50);
	
	public static double EyeAreaMaxFault = .85;
	
	public static float EyeMinImparity = 0.8f;
	
	public static float EyeMinSymmetryHor = 0.85f;
	
	public static float EyeMinSymmetryVer = 0.85f;
	
	public static float EyeMinSymmetryAvg = 0.85f;
	
	public static int ContourMinLines = 5;
	
	public static int PictureZones = 6;
	
	public static int AlgorithmId = 2;
}
