/*
 * Calls PhotoHandler directly on a started app. The private resolution chooser is reached by
 * reflection, and searchPupil gets frames converted to NV21 by Phone and rotated by
 * transformImage. The tests check how many misses end a track and that a pupil is followed to the
 * frame edge.
 */
package com.quadelin.liedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.quadelin.liedetector.host.Phone;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PhotoHandlerTest extends RunningApp {

	/**
	 * findOptimalResolution is private, so it is called by reflection with a null Camera and the
	 * candidate sizes as a List.
	 */
	private Camera.Size choose(Camera.Size... sizes) {
		return ReflectionHelpers.callInstanceMethod(photoHandler, "findOptimalResolution",
				ClassParameter.from(Camera.class, null), ClassParameter.from(java.util.List.class, Arrays.asList(sizes)));
	}

	@Test
	public void resolutionPrefersAnExactSizeThenTheFirstMultipleOf320By240() throws Exception {
		start(null);
		Camera camera = Phone.camera(activity);

		Camera.Size exact = camera.new Size(480, 640);
		// 480x640 wins here although 640x480 is listed first; below, 640x480 wins ahead of the
		// later 320x240, and 800x600 and 1280x960 together give null.
		assertEquals(exact, choose(camera.new Size(640, 480), exact, camera.new Size(320, 240)));
		Camera.Size first = camera.new Size(640, 480);
		assertEquals(first, choose(camera.new Size(1280, 720), camera.new Size(800, 600), first, camera.new Size(320, 240)));
		assertNull(choose(camera.new Size(800, 600), camera.new Size(1280, 960)));
	}

	@Test
	public void theTwentyFirstMissInARowClearsTheTrack() throws Exception {
		start(null);
		byte[] eye = photoHandler.transformImage(Phone.nv21(frame(true), activity));
		byte[] blank = photoHandler.transformImage(Phone.nv21(frame(false), activity));
		photoHandler.searchPupil(eye);

		// a pupil found again after five misses asks not to blink
		for (int i = 0; i < 5; i++)
			photoHandler.searchPupil(blank);
		photoHandler.searchPupil(eye);
		Phone.idle(0);
		assertEquals(activity.getString(R.string.lTryNotToBlink), ((TextView) activity.findViewById(R.id.tvNote)).getText().toString());

		// After twenty misses in a row the last position and the detected view are still kept; the
		// twenty-first miss clears both.
		for (int i = 0; i < 20; i++)
			photoHandler.searchPupil(blank);
		Phone.idle(0);
		assertNotNull(photoHandler.getLastPupilPosition());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ivDetected).getVisibility());

		photoHandler.searchPupil(blank);
		Phone.idle(0);
		assertNull(photoHandler.getLastPupilPosition());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivDetected).getVisibility());
	}

	@Test
	public void aPupilTrackedToTheFrameEdgeIsKept() throws Exception {
		start(null);
		// the pupil moves left in the rotated frame: x 50, 30, then 10
		for (int x = 50; x > 0; x -= 20)
			photoHandler.searchPupil(photoHandler.transformImage(Phone.nv21(frame(320, 240, 123, 239 - x, true), activity)));

		// The track follows the pupil to x 10 instead of dropping it near the edge.
		assertEquals(10, photoHandler.getLastPupilPosition()[0], 1);
	}
}
