/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only what the app calls.
 * No ad service is contacted and nothing is shown; see README.md.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

/**
 * A load makes a blank ad ready; showing it uses it up and reports it closed on the main thread.
 */
public final class InterstitialAd {

	private final Handler handler;
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		loaded = adUnitId != null;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (adListener != null) {
						adListener.onAdClosed();
					}
				}
			});
		}
	}
}
