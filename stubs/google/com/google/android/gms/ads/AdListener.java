/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only what the app calls.
 * No ad service is contacted and nothing is shown; see README.md.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
