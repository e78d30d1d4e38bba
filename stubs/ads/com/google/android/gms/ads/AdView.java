// Stand-in for Google Mobile Ads' banner view: no network, loading shows a plain banner of the ad size and prints it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize _adSize;
	private String _adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		_adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		_adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(0xff9e9e9e);
		System.out.println("Banner " + _adUnitId + " " + _adSize + " shown");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (_adSize.getWidth() * density), widthMeasureSpec),
				resolveSize((int) (_adSize.getHeight() * density), heightMeasureSpec));
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
