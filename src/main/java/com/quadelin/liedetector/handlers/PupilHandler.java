/*
 * Callbacks from PhotoHandler: preview size choice, each found pupil with its crop, status
 * messages, and track resets.
 */
package com.quadelin.liedetector.handlers;

import android.graphics.Bitmap;
import android.hardware.Camera;

public interface PupilHandler
{
	void onResolutionSelected(Camera.Size previewSize);
	
	void onPupilFound(float[] iPupilCoords, boolean isFromOld, String color, Bitmap bmpDetectArea);
	void onPupilMessage(int resId);
	void onPupilNotFound();

}
