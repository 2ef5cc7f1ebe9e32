/*
 * Stand-in for the ads SDK's interstitial, which is not rebuilt here. It never shows an ad:
 * loading marks one ready, and showing uses it up, as a shown ad is.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	/**
	 * Ready at once here; the SDK loads asynchronously.
	 */
	public void loadAd() {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
	}
}
