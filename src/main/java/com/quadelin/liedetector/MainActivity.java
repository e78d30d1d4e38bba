package com.quadelin.liedetector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/*
 * Launcher
 * 
 * Holds the settings and opens the Track View
 */

public class MainActivity extends Activity {
	/**
	 * [1] "true" shows the exit advert, [2] an advert every N detections, [3] exit advert network
	 * ("adbuddiz" or "admob"), [4] ad test device id, [5] banner unit id, [6] interstitial unit id,
	 * [7] AdBuddiz publisher key.
	 */
	public static String[] Settings = { "", "true", "3", "adbuddiz", "test-device", "banner-unit", "interstitial-unit", "publisher-key" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startActivity(new Intent(this, TrackActivity.class));
		finish();
	}
}
