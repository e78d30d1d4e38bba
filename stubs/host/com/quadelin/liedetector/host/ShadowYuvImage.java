// Host stand-in: Robolectric's YuvImage writes no JPEG. This shadow turns the NV21 data into
// ARGB pixels and encodes them with Bitmap.compress(JPEG), so the app's frame path runs unchanged.
package com.quadelin.liedetector.host;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class ShadowYuvImage {
	@RealObject
	private YuvImage _image;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		int width = _image.getWidth(), height = _image.getHeight();
		// The data is always read as tightly packed NV21, ignoring the image's format and strides,
		// unlike Android's YuvImage, which also encodes YUY2 and honours row strides.
		byte[] nv21 = _image.getYuvData();
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int lum = nv21[y * width + x] & 0xff;
				int uv = width * height + (y >> 1) * width + (x & ~1);
				int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
				pixels[y * width + x] = 0xff000000 | clamp(lum + 1.402f * v) << 16
						| clamp(lum - 0.344f * u - 0.714f * v) << 8 | clamp(lum + 1.772f * u);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		bitmap = Bitmap.createBitmap(bitmap, rectangle.left, rectangle.top, rectangle.width(), rectangle.height());
		return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
