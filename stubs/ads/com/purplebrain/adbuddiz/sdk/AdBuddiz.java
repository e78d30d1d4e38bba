// Stand-in for the AdBuddiz SDK: no network, caching marks an advert ready, showing prints it and uses it up.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public final class AdBuddiz {
	private static AdBuddizDelegate _delegate;
	private static String _publisherKey;
	private static boolean _cached;

	private AdBuddiz() {
	}

	public static void setDelegate(AdBuddizDelegate delegate) {
		_delegate = delegate;
	}

	public static void setPublisherKey(String publisherKey) {
		_publisherKey = publisherKey;
	}

	public static void cacheAds(Activity activity) {
		_cached = true;
		if (_delegate != null)
			_delegate.didCacheAd();
	}

	public static boolean isReadyToShowAd(Activity activity) {
		return _cached;
	}

	public static void showAd(Activity activity) {
		if (!_cached) {
			if (_delegate != null)
				_delegate.didFailToShowAd(AdBuddizError.NO_AD_CACHED);
			return;
		}
		_cached = false;
		System.out.println("AdBuddiz advert " + _publisherKey + " shown");
		// Both callbacks fire at once and nothing is drawn, unlike the real SDK's full-screen
		// advert.
		if (_delegate != null) {
			_delegate.didShowAd();
			_delegate.didHideAd();
		}
	}
}
