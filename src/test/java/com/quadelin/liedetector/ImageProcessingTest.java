/*
 * Robolectric tests of the pupil image code: Picture's pixel filters and threshold pickers, its
 * two pupil searches, and ThresholdedPicture's contour filling. Frames come from RunningApp.frame,
 * a light background with an optional dark disk of radius 3.5. Most tests threshold a frame, then
 * search or fill it, then compare the result with the drawn centre.
 */
package com.quadelin.liedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quadelin.liedetector.imageprocessing.Color;
import com.quadelin.liedetector.imageprocessing.Picture;
import com.quadelin.liedetector.imageprocessing.ThresholdedPicture;
import com.quadelin.liedetector.instance.Contour;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingTest {
	/**
	 * The search box, which holds the pupil at (50,123); TrackActivityTest expects the same
	 * rectangle as the camera focus area.
	 */
	private static final Rect EyeBox = new Rect(27, 105, 100, 142);

	/**
	 * A frame as searchPupil sees it after rotation (240x320), with a dark pupil at (50,123).
	 */
	private static Picture eye(boolean pupil) {
		// This is RunningApp's default frame turned a quarter: its pupil at (123,189) in 320x240
		// lands at x = 239 - 189 = 50, y = 123, the same mapping PhotoHandlerTest uses.
		return new Picture(RunningApp.frame(240, 320, 50, 123, pupil), 1, 50);
	}

	private static List<Integer> defaultThresholds() {
		// Fifty-one levels, from 65 down to 15, highest first; findPupilNew's fifth value must be
		// one of them.
		List<Integer> values = new ArrayList<Integer>();
		for (int i = 65; i >= 15; i--)
			values.add(i);
		return values;
	}

	@Test
	public void pixelOperations() {
		Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff000000);
		bitmap.setPixel(1, 1, 0xffffffff);
		Picture picture = new Picture(bitmap, 1, 50);
		picture.blur(1);
		// A radius-1 blur averages the white centre with eight black neighbours: 255 / 9 = 28 in
		// integer division.
		assertEquals(255 / 9, picture.get(1, 1).getRed());
		assertEquals(0, picture.get(0, 0).getRed()); // the border stays

		picture.set(0, 0, new Color(100, 50, 200));
		picture.grayScale();
		// Gray takes the largest channel here: max(100, 50, 200) = 200, which is 0xc8.
		assertEquals(0xffc8c8c8, picture.get(0, 0).getRGB());

		picture.set(0, 0, new Color(100, 150, 50));
		picture.thresHoldRGB((short) 100);
		// Each channel is cut on its own: 150 rises to 255, while 100 and 50 drop to 0, so a
		// channel equal to the threshold goes to 0.
		assertEquals(0xff00ff00, picture.get(0, 0).getRGB());

		Bitmap large = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		large.eraseColor(0xff102030);
		byte[] gray = new Picture(large, 1, 50).getGrayScale();
		// The 256 pixels give 16 samples, and each is 0x30, the largest channel of 0x102030.
		assertEquals(16, gray.length);
		for (byte sample : gray) {
			assertEquals(0x30, sample);
		}
	}

	@Test
	public void thresholdLevels() {
		Picture picture = eye(false);
		byte[] twoLevels = new byte[100];
		Arrays.fill(twoLevels, 0, 50, (byte) 10);
		Arrays.fill(twoLevels, 50, 100, (byte) 200);
		// Two equal groups at 10 and 200 split at the lower level, 10; an empty sample gives 0.
		assertEquals(10, picture.getOtsuThreshold(twoLevels));
		assertEquals(0, picture.getOtsuThreshold(new byte[0]));

		byte[] ramp = new byte[100];
		for (int i = 0; i < ramp.length; i++)
			ramp[i] = (byte) (i * 2);
		assertEquals(18, picture.getAlgorithm1Threshold(ramp));

		byte[] large = new byte[40000]; // more samples of one level than a short holds
		Arrays.fill(large, 0, 36000, (byte) 10);
		Arrays.fill(large, 36000, 40000, (byte) 200);
		// 36000 is above 32767, and both pickers must still return the level that 90% of the
		// samples share.
		assertEquals(10, picture.getOtsuThreshold(large));
		assertEquals(10, picture.getAlgorithm1Threshold(large));
	}

	@Test
	public void algorithmOneFindsAndPaintsThePupil() {
		Picture picture = eye(true);
		// Level 40 lies between the pupil's 0x10 and the background, whose channels are 216, 192
		// and 176.
		picture.thresHold(Arrays.asList(40), null, false); // the whole picture

		float[] pupil = picture.findPupil(0);

		assertEquals(50, pupil[0], 1);
		assertEquals(123, pupil[1], 1);
		ThresholdedPicture thresholded = picture.getThresholdedPicture(0);
		thresholded.paintPupil(50, 123, 1, 10);
		assertEquals(0xffff0000, picture.get(60, 123).getRGB());

		// a pupil at the left edge, with dark points at the right edge a row above
		Bitmap edges = RunningApp.frame(240, 320, 2, 123, true);
		// The bar covers x 230 to 239 and y 110 to 134, rows on both sides of 123, yet the pupil
		// must come out exactly at (2,123).
		new Canvas(edges).drawRect(230, 110, 240, 135, new Paint());
		Picture atTheEdges = new Picture(edges, 1, 50);
		atTheEdges.thresHold(Arrays.asList(40), null, false);
		float[] atTheLeft = atTheEdges.findPupil(0);
		assertEquals(2, atTheLeft[0], 0);
		assertEquals(123, atTheLeft[1], 0);
	}

	@Test
	public void findPupilNewFindsTheDiskInTheBoxOnly() {
		Picture picture = eye(true);
		List<Integer> values = defaultThresholds();
		picture.thresHold(values, EyeBox, false);

		float[] pupil = picture.findPupilNew(values);

		assertEquals(50, pupil[0], 1);
		assertEquals(123, pupil[1], 1);
		// The third value is checked against 3, the drawn radius of 3.5 within one pixel.
		assertEquals(3, pupil[2], 1);
		assertTrue(values.contains((int) pupil[4]));

		Picture empty = eye(false);
		empty.thresHold(values, EyeBox, false);
		assertNull(empty.findPupilNew(values));

		Picture outside = eye(true);
		// This box, x 120 to 200 and y 200 to 240, leaves out (50,123), so a pupil outside the box
		// gives null.
		outside.thresHold(values, new Rect(120, 200, 200, 240), false);
		assertNull(outside.findPupilNew(values));
	}

	@Test
	public void contourFillKeepsOnlyDisksOfEyeSize() {
		Picture picture = eye(false);
		ThresholdedPicture points = new ThresholdedPicture(0, 40, picture, 60, 60, 0, new Rect(0, 0, 60, 60));
		addDisk(points, 10, 10, 3.5f); // a pupil
		addDisk(points, 40, 40, 9f); // a blob too large
		for (int y = 30; y < 45; y++)
			points.add(10, y); // a line
		addDisk(points, 30, 10, 3.5f, 1, -1, 1, 0, 1, 1); // a pupil with a glint right of its centre
		addDisk(points, 50, 10, 3.5f, 0, 3); // a pupil whose bottom row is split in two

		points.findContours();

		// There are five shapes and five contours, so the split bottom row of the last disk does
		// not start a contour of its own.
		assertEquals(5, points.getContours().size());
		List<String> circles = new ArrayList<String>();
		for (Contour contour : points.getContours()) {
			contour.fill();
			if (contour.isCircle())
				circles.add(contour.getHalfX() + "," + contour.getHalfY());
		}
		Collections.sort(circles);
		// the split bottom row is dropped from the bottom
		assertEquals(Arrays.asList("10,10", "30,10", "50,9"), circles);

		// in a box right of the origin, a run's left end stays in its row
		ThresholdedPicture box = new ThresholdedPicture(0, 40, picture, 20, 20, 0, new Rect(20, 0, 40, 20));
		for (int y = 0; y < 5; y++) {
			box.add(39, y);
			box.add(20, y + 5);
		}
		box.findContours();
		// The column at x 39 ends at row 4 and the one at x 20 starts at row 5; they are the box's
		// right and left edges, and two contours show a run is not joined across the row break.
		assertEquals(2, box.getContours().size());
	}

	private static void addDisk(ThresholdedPicture points, int centerX, int centerY, float radius, int... gaps) {
		// Adds every offset with x² + y² ≤ radius², minus the x,y pairs in gaps; at radius 3.5 row
		// 3 keeps only x -1, 0 and 1, so a gap at (0,3) splits it in two.
		for (int y = (int) -radius; y <= radius; y++)
			for (int x = (int) -radius; x <= radius; x++)
				if (x * x + y * y <= radius * radius && !isGap(gaps, x, y))
					points.add(centerX + x, centerY + y);
	}

	private static boolean isGap(int[] gaps, int x, int y) {
		for (int i = 0; i < gaps.length; i += 2)
			if (gaps[i] == x && gaps[i + 1] == y)
				return true;
		return false;
	}

	@Test
	public void luminosityRuleFollowsTheLightSensor() {
		Color color = new Color(100, 50, 200);
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

		assertEquals(200, new Picture(bitmap, 1, 40).getLum(color), 0);
		assertEquals(137, new Picture(bitmap, 1, 39).getLum(color), 0);
	}
}
