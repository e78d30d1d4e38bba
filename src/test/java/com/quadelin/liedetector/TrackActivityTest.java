package com.quadelin.liedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.quadelin.liedetector.host.Phone;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

public class TrackActivityTest extends RunningApp {

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String note() {
		return ((TextView) view(R.id.tvNote)).getText().toString();
	}

	private void click(int id) throws InterruptedException {
		view(id).performClick();
		// Idling afterwards runs what the click posted to the main looper, so notes and sounds can
		// be checked right away.
		Phone.idle(0);
	}

	@Test
	public void startOpensTheBackCameraAndShowsTheResolution() throws Exception {
		start(null);

		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(Phone.camera(activity)).isPreviewing());
		assertEquals("320x240", ((TextView) view(R.id.tvResolution)).getText().toString());
		assertEquals(View.INVISIBLE, view(R.id.ivDetected).getVisibility());
		// no light sensor on this phone
		assertEquals(5, (int) ReflectionHelpers.getField(photoHandler, "_lightSensorValue"));
	}

	@Test
	public void advertsAreReadyAtStart() throws Exception {
		start(null);

		assertTrue(((ViewGroup) view(R.id.layoutAdvert2)).getChildAt(0) instanceof AdView);
		assertTrue(((InterstitialAd) ReflectionHelpers.getField(activity, "interstitial")).isLoaded());
		assertTrue(AdBuddiz.isReadyToShowAd(activity));
	}

	@Test
	public void framesFindThePupilAndTwentyOneMissesLoseIt() throws Exception {
		start(null);
		frames(true, 10);

		float[] pupil = photoHandler.getLastPupilPosition();
		// The default frame puts the pupil at (50,123) after rotation with radius 3.5, so each
		// value is checked within one pixel.
		assertEquals(50, pupil[0], 1);
		assertEquals(123, pupil[1], 1);
		assertEquals(3, pupil[2], 1);
		assertTrue(sounds().contains(R.raw.found));
		assertEquals(View.VISIBLE, view(R.id.ivDetected).getVisibility());
		// the detect marker is drawn on the overlay at the pupil
		ImageView overlay = (ImageView) view(R.id.ivEyeOverlay);
		Bitmap marked = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
		// The overlay may have any size, so the point is scaled from the 240x320 frame: x = 50 ×
		// width / 240 and y = 123 × height / 320 in integer division.
		assertEquals(0xff00e676, marked.getPixel(50 * marked.getWidth() / 240, 123 * marked.getHeight() / 320));
		// the detected area carries a red circle
		Bitmap area = ((BitmapDrawable) ((ImageView) view(R.id.ivDetected)).getDrawable()).getBitmap();
		int[] pixels = new int[area.getWidth() * area.getHeight()];
		area.getPixels(pixels, 0, area.getWidth(), 0, 0, area.getWidth(), area.getHeight());
		assertTrue(java.util.Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.RED));

		// Forty blank frames go well past the twenty-one misses in a row that PhotoHandlerTest
		// shows clear a track.
		frames(false, 40);

		assertNull(photoHandler.getLastPupilPosition());
		assertEquals(View.INVISIBLE, view(R.id.ivDetected).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.ivDetectedDummy).getVisibility());
	}

	@Test
	public void trackNowWaitsForAPupil() throws Exception {
		start(null);

		click(R.id.ibTrackNow);

		// With no frames there is no pupil yet, so the click only shows this note.
		assertEquals(activity.getString(R.string.lWaitPupilDetectionFirst), note());
		assertEquals(View.VISIBLE, view(R.id.tvNote).getVisibility());
	}

	@Test
	public void trackNowRecordsTwoPhasesThenMovesTheMeter() throws Exception {
		start(null);
		frames(true, 10);
		float meterStart = view(R.id.ivMeter).getX();

		// The first tap starts the no-lie phase and the second starts the asked question, each
		// followed by five frames; the third tap and thirty frames let the meter finish, move and
		// play truth or lies.
		click(R.id.ibTrackNow);
		assertEquals(activity.getString(R.string.lAskNoLieQuestion), note());
		assertTrue(sounds().contains(R.raw.tap));
		frames(true, 5);

		click(R.id.ibTrackNow);
		assertEquals(activity.getString(R.string.lAskTheWannaKnowQuestion), note());
		frames(true, 5);

		click(R.id.ibTrackNow);
		frames(true, 30);

		assertNotEquals(meterStart, view(R.id.ivMeter).getX());
		assertTrue(sounds().contains(R.raw.truth) || sounds().contains(R.raw.lies));
		assertTrue(printed().contains("Finished Meter"));
	}

	@Test
	public void anAdvertShowsEverySettingsTwoDetections() throws Exception {
		MainActivity.Settings[2] = "2";
		start(null);
		frames(true, 10);

		// The check at the top of each round shows that nothing is printed after the first
		// detection; only the second detection shows the interstitial.
		for (int detection = 1; detection <= 2; detection++) {
			assertFalse(printed().contains("Interstitial interstitial-unit shown"));
			for (int tap = 0; tap < 3; tap++) {
				click(R.id.ibTrackNow);
				frames(true, 5);
			}
			frames(true, 25);
		}

		assertTrue(printed().contains("Interstitial interstitial-unit shown"));
	}

	@Test
	public void cycleCameraSwitchesFacingAndKeepsTheOnlyOne() throws Exception {
		start(null);

		click(R.id.ibCycleCamera);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, photoHandler.getCurrentCameraId());
		assertTrue(photoHandler.isMirrored());
		assertTrue(shadowOf(Phone.camera(activity)).isPreviewing());

		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// A default CameraInfo faces back, so only one back camera remains; after two more clicks
		// the app must be on camera 0 and previewing.
		click(R.id.ibCycleCamera);
		click(R.id.ibCycleCamera);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, photoHandler.getCurrentCameraId());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(Phone.camera(activity)).isPreviewing());
	}

	@Test
	public void tappingTheEyeOverlayRefocusesOnIt() throws Exception {
		start(null);
		Camera camera = Phone.camera(activity);
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// Completing the pending autofocus first clears the request, so the request seen after the
		// tap comes from the tap.
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());

		click(R.id.ivEyeOverlay);

		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		Camera.Parameters parameters = camera.getParameters();
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
		// The focus area is the same box as ImageProcessingTest's EyeBox.
		assertEquals(new Rect(27, 105, 100, 142), parameters.getFocusAreas().get(0).rect);
	}

	@Test
	public void lowLightShowsTheIcon() throws Exception {
		start(1f);
		assertEquals(View.VISIBLE, view(R.id.ivLightCondition).getVisibility());
		// The sensor's reading of 1 is stored as is; without a sensor the stored value is 5.
		assertEquals(1, (int) ReflectionHelpers.getField(photoHandler, "_lightSensorValue"));

		SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		shadowOf(sensorManager).sendSensorEventToListeners(new SensorEvent(light, 0, 0, new float[] { 3 }));

		assertEquals(View.INVISIBLE, view(R.id.ivLightCondition).getVisibility());
		assertEquals(3, (int) ReflectionHelpers.getField(photoHandler, "_lightSensorValue"));
	}

	@Test
	public void backShowsTheExitAdvertAndFinishes() throws Exception {
		start(null);

		Phone.tap(activity, "back");
		Phone.idle(0);

		assertTrue(printed().contains("AdBuddiz advert publisher-key shown"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWithoutExitAdvertFinishes() throws Exception {
		MainActivity.Settings[1] = "false";
		start(null);

		Phone.tap(activity, "back");
		Phone.idle(0);

		assertFalse(printed().contains("advert"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyShowsTheAdMobExitAdvert() throws Exception {
		MainActivity.Settings[3] = "admob";
		start(null);

		controller.pause().stop().destroy();
		// Cleared so that the shared stop does not pause an activity that is already destroyed.
		controller = null;

		assertTrue(printed().contains("Interstitial interstitial-unit shown"));
	}

	@Test
	public void pauseReleasesAndResumeRestarts() throws Exception {
		start(50f);
		Camera camera = Phone.camera(activity);
		GeneralThread worker = photoHandler.getFirstThread();
		SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

		controller.pause();
		// Waits up to a second for the worker to end; GeneralThread leaves its loop once interrupt
		// sets its stop flag.
		worker.join(1000);

		assertTrue(shadowOf(camera).isReleased());
		assertFalse(worker.isAlive());
		assertFalse(shadowOf(sensorManager).hasListener(activity));

		controller.resume();

		// Resume must build a new worker, reopen the camera and re-register the sensor listener,
		// and ten frames then find the pupil again.
		assertNotSame(worker, photoHandler.getFirstThread());
		assertTrue(shadowOf(Phone.camera(activity)).isPreviewing());
		assertTrue(shadowOf(sensorManager).hasListener(activity));
		frames(true, 10);
		assertNotNull(photoHandler.getLastPupilPosition());
	}

	@Test
	public void theOptionsMenuIsInflated() throws Exception {
		start(null);

		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}
}
