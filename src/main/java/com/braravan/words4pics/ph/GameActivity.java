/*
 * Hosts the libGDX Game and answers its ActionResolver calls. Progress lives in Game's static
 * mLevel and mCoins, which are read from and written to this activity's private preferences. A
 * paid purchase only raises Game's static bBuyCoins flag for render to act on. onCreate builds the
 * loading dialog, the ad and billing before initialize starts Game.
 */
package com.braravan.words4pics.ph;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.InterstitialAd;

import billing.Billing;

/**
 * Launcher activity: hosts Game and answers its ActionResolver calls.
 */
public class GameActivity extends AndroidApplication implements ActionResolver {
	static final String SKU_COINS = "coins500";
	/**
	 * Static and shared: each new activity replaces both, and tests read them through the class.
	 */
	static ProgressDialog mDialog;
	static InterstitialAd mInterstitialAd;
	Billing mBilling;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//----shown until the first level is loaded, Game.resetLevel dismisses it
		mDialog = ProgressDialog.show(this, "", "Loading...", true);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.loadAd();
		mBilling = new Billing(this);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Game draws through GL10.
		config.useGL20 = false;
		initialize(new Game(this, this), config);
	}

	@Override
	public void loadPreferences() {
		// Missing keys give 0, so a first run starts at level 0 with no coins.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		Game.mLevel = prefs.getInt("level", 0);
		Game.mCoins = prefs.getInt("coins", 0);
	}

	@Override
	public void savePreferences() {
		// commit writes at once, and the keys match the ones loadPreferences reads.
		getPreferences(MODE_PRIVATE).edit().putInt("level", Game.mLevel).putInt("coins", Game.mCoins).commit();
	}

	@Override
	public void disposeBilling() {
		// After the first call mBilling is null, so a second call does nothing.
		if (mBilling != null)
			mBilling.dispose();
		mBilling = null;
	}

	@Override
	public void showAlertBox(final String title, final String message, final String button) {
		// Game calls from the render thread; dialogs belong to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(GameActivity.this).setTitle(title).setMessage(message)
						.setPositiveButton(button, null).show();
			}
		});
	}

	@Override
	public void openUri(String uri) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	@Override
	public void queryBilling() {
		mBilling.purchase(this, SKU_COINS, new Billing.OnPurchaseListener() {
			@Override
			public void onPurchase(boolean paid) {
				// render adds the coins on its next frame
				if (paid)
					Game.bBuyCoins = true;
			}
		});
	}
}
