/*
 * Base for tests that start the whole app through Phone. start captures System.out and every
 * MediaPlayer the app creates, then keeps the controller, the activity and its PhotoHandler. stop
 * runs after each test: it pauses the activity, stops SoundHandler and restores
 * MainActivity.Settings and the console.
 */
package com.quadelin.liedetector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.quadelin.liedetector.handlers.PhotoHandler;
import com.quadelin.liedetector.handlers.SoundHandler;
import com.quadelin.liedetector.host.Phone;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app as the Phone starts it, with what it prints and the sounds it plays.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
	/**
	 * Copied when the class loads, before any test edits the static Settings; stop clones it
	 * again, so the next test starts with the defaults.
	 */
	private static final String[] DefaultSettings = MainActivity.Settings.clone();
	private final PrintStream _console = System.out;
	private final ByteArrayOutputStream _printed = new ByteArrayOutputStream();
	/**
	 * sounds() holds this list's lock while it walks the list, which a synchronized list needs
	 * while the create listener may still be adding players.
	 */
	private final List<ShadowMediaPlayer> _players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
	protected ActivityController<TrackActivity> controller;
	protected TrackActivity activity;
	protected PhotoHandler photoHandler;

	protected void start(Float lux) throws Exception {
		System.setOut(new PrintStream(_printed, true));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> _players.add(shadow));
		controller = Phone.start(lux);
		activity = controller.get();
		photoHandler = Phone.photoHandler(activity);
	}

	@After
	public void stop() {
		// Null when start was not called, or when a test already destroyed the activity and
		// cleared it.
		if (controller != null)
			controller.pause();
		SoundHandler.getInstance().stop();
		MainActivity.Settings = DefaultSettings.clone();
		System.setOut(_console);
	}

	/**
	 * A camera frame (320x240) of a light background, with a dark pupil that lands in the eye box.
	 */
	protected static Bitmap frame(boolean pupil) {
		return frame(320, 240, 123, 189, pupil);
	}

	static Bitmap frame(int width, int height, int pupilX, int pupilY, boolean pupil) {
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The background's channels are 216, 192 and 176, against 0x10 in each channel of the
		// pupil.
		frame.eraseColor(0xffd8c0b0);
		if (pupil) {
			Paint paint = new Paint();
			paint.setColor(0xff101010);
			new Canvas(frame).drawCircle(pupilX, pupilY, 3.5f, paint);
		}
		return frame;
	}

	protected void frames(boolean pupil, int count) throws InterruptedException {
		Phone.frames(activity, Phone.nv21(frame(pupil), activity), count);
	}

	protected String printed() {
		return _printed.toString();
	}

	protected List<Integer> sounds() {
		List<Integer> sounds = new ArrayList<Integer>();
		synchronized (_players) {
			for (ShadowMediaPlayer player : _players)
				sounds.add(player.getSourceResId());
		}
		return sounds;
	}
}
