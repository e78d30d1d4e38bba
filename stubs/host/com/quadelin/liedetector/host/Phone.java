// Host stand-in: plays the phone that the app runs on under Robolectric (cameras, frames, surface
// callbacks, media info, light sensor, taps) and nothing more.
// mvn -q test -Dtest=Phone [-Dframe=<image file>] [-Dtaps="<view id name> ... back"] [-Dlight=<lux>]
package com.quadelin.liedetector.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.quadelin.liedetector.R;
import com.quadelin.liedetector.TrackActivity;
import com.quadelin.liedetector.handlers.PhotoHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	public static final int FrameMillis = 100;
	public static final int FramesPerStep = 20;
	public static final float LightSensorMaximum = 10000f;

	@Test
	public void run() throws Exception {
		String frame = System.getProperty("frame"), light = System.getProperty("light");
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		List<String> screens = new ArrayList<String>();
		ActivityController<TrackActivity> controller = null;
		try {
			controller = start(light == null ? null : Float.valueOf(light));
			TrackActivity activity = controller.get();
			byte[] nv21 = frame == null ? null : nv21(BitmapFactory.decodeStream(new FileInputStream(frame)), activity);
			for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
				if (!tap.isEmpty()) {
					frames(activity, nv21, FramesPerStep);
					tap(activity, tap);
					idle(0);
					screens.add("after " + tap + ":\n" + screen(activity));
				}
			}
			frames(activity, nv21, FramesPerStep);
			screens.add("at the end:\n" + screen(activity));
			screenshot(activity, new File("target/phone.png"));
		} finally {
			if (controller != null)
				controller.pause();
			System.setOut(console);
			System.out.println("app printed:\n" + printed);
		}
		System.out.println(String.join("\n", screens) + "screenshot: target/phone.png");
	}

	private static String screen(TrackActivity activity) {
		return "  tvResolution " + text(activity, R.id.tvResolution) + "\n  tvNote " + text(activity, R.id.tvNote)
				+ "\n  tvEyeColor " + text(activity, R.id.tvEyeColor) + "\n  ivDetected " + visibility(activity.findViewById(R.id.ivDetected))
				+ "\n  ivLightCondition " + visibility(activity.findViewById(R.id.ivLightCondition)) + "\n  ivMeter x " + activity.findViewById(R.id.ivMeter).getX() + "\n";
	}

	/**
	 * Registers a back and a front camera, media info and, with lux, a light sensor; starts the app
	 * through its launcher intent and the TrackActivity that MainActivity starts, then calls the
	 * preview surface's callbacks as the system does.
	 */
	public static ActivityController<TrackActivity> start(Float lux) throws Exception {
		// Every run gets the same two cameras, back at id 0 turned 90 degrees and front at id 1
		// turned 270, whatever a real phone would report.
		ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
		ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
		// Every sound is reported as 100 ms long and ready at once, where a real MediaPlayer takes
		// the length from the file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));

		Application application = RuntimeEnvironment.getApplication();
		SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
		Sensor light = null;
		if (lux != null) {
			light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
			// A fixed maximum range of 10000 lux, where a real light sensor reports its own.
			shadowOf(light).setMaximumRange(LightSensorMaximum);
			shadowOf(sensorManager).addSensor(light);
		}

		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ActivityController<TrackActivity> controller = Robolectric.buildActivity(TrackActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
		idle(0);

		SurfaceView surface = controller.get().findViewById(R.id.svCameraPreview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			// The callbacks run once, right after setup, with the view's laid-out size, where
			// Android calls them when the surface is really created and resized.
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
		}
		if (light != null)
			shadowOf(sensorManager).sendSensorEventToListeners(new SensorEvent(light, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0, new float[] { lux }));
		idle(0);
		return controller;
	}

	private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		return info;
	}

	public static PhotoHandler photoHandler(TrackActivity activity) {
		return ReflectionHelpers.getField(activity, "_photoHandler");
	}

	/**
	 * The camera that the app has open, or null.
	 */
	public static Camera camera(TrackActivity activity) {
		return ReflectionHelpers.getField(photoHandler(activity), "_camera");
	}

	/**
	 * The frame scaled to the preview size that the app chose, as NV21.
	 */
	public static byte[] nv21(Bitmap frame, TrackActivity activity) {
		Camera.Size size = photoHandler(activity).getCameraPreviewResolution();
		int width = size.width, height = size.height;
		int[] pixels = new int[width * height];
		Bitmap.createScaledBitmap(frame, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = pixels[y * width + x], r = (pixel >> 16) & 0xff, g = (pixel >> 8) & 0xff, b = pixel & 0xff;
				nv21[y * width + x] = (byte) Math.round(0.299f * r + 0.587f * g + 0.114f * b);
				if ((x & 1) == 0 && (y & 1) == 0) {
					int uv = width * height + (y >> 1) * width + x;
					nv21[uv] = (byte) Math.round(0.5f * r - 0.419f * g - 0.081f * b + 128);
					nv21[uv + 1] = (byte) Math.round(-0.169f * r - 0.331f * g + 0.5f * b + 128);
				}
			}
		}
		return nv21;
	}

	/**
	 * Hands the frame (when there is one) to the open camera's preview callback every FrameMillis,
	 * idling the main looper in between.
	 */
	public static void frames(TrackActivity activity, byte[] nv21, int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			Camera camera = camera(activity);
			// The same image goes to the callback every time, where a real preview delivers a new
			// frame each time.
			if (nv21 != null && camera != null)
				shadowOf(camera).invokePreviewCallback(nv21);
			idle(FrameMillis);
		}
	}

	/**
	 * Lets the app's threads run for millis, then runs what they posted to the main looper.
	 */
	public static void idle(int millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Clicks the view with that id name, or presses back.
	 */
	public static void tap(Activity activity, String name) {
		if (name.equals("back"))
			activity.onBackPressed();
		else
			activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
	}

	private static String text(Activity activity, int id) {
		TextView view = activity.findViewById(id);
		return "\"" + view.getText() + "\" " + visibility(view);
	}

	private static String visibility(View view) {
		return view.getVisibility() == View.VISIBLE ? "visible" : "invisible";
	}

	private static void screenshot(Activity activity, File file) throws Exception {
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
