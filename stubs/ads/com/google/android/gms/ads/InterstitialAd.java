// Stand-in for Google Mobile Ads' interstitial: no network, loading marks it ready, showing prints it and uses it up.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private String _adUnitId;
	private boolean _loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		_adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		_loaded = true;
	}

	public boolean isLoaded() {
		return _loaded;
	}

	public void show() {
		if (_loaded) {
			_loaded = false;
			System.out.println("Interstitial " + _adUnitId + " shown");
		}
	}
}
