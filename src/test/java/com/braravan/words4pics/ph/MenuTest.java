/*
 * Checks what Game hands to Android through GameActivity, read back from Robolectric's shadows:
 * dialogs, started activities, finishing, saved preferences, the ad's state and billing. Each test
 * starts from the menu, screen 0, and taps Play, Credits, Rate or Exit in the column at MENU_X.
 */
package com.braravan.words4pics.ph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import billing.Billing;

/** What crosses from Game to Android: menu, back key, progress, purchase, ad and dispose. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MenuTest {
	/**
	 * Menu buttons in world units, with y counted up from the bottom.
	 */
	static final float MENU_X = 240, PLAY_Y = 380, CREDITS_Y = 305, RATE_Y = 230, EXIT_Y = 155;
	Player player = new Player();

	@Test
	public void playShowsTheAdWhileHeldThenTheSavedLevel() throws Exception {
		Player.save(1, 0);
		player.start();
		assertTrue(GameActivity.mInterstitialAd.isLoaded());
		// The ad is used on the press, while the screen changes only on the release.
		player.touch(MotionEvent.ACTION_DOWN, MENU_X, PLAY_Y);
		assertFalse("shown, so used up", GameActivity.mInterstitialAd.isLoaded());
		assertEquals(0, Game.mScreen);
		player.touch(MotionEvent.ACTION_UP, MENU_X, PLAY_Y);
		assertEquals(1, Game.mScreen);
		assertTrue(player.game.txtWordBuffer.startsWith("TREE"));
	}

	@Test
	public void creditsShowsEachWordsFirstImageCredit() throws Exception {
		player.start().tap(MENU_X, CREDITS_Y);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Credits", shadowOf(dialog).getTitle());
		String message = shadowOf(dialog).getMessage().toString();
		for (String word : new String[] {"Sun", "Tree", "Cloud"})
			assertTrue(message.contains(word + " picture 1 Ann Lee\nexample.org/" + word.toLowerCase() + "1\n"));
		assertFalse(message.contains("picture 2"));
	}

	@Test
	public void rateOpensTheMarketPage() throws Exception {
		player.start().tap(MENU_X, RATE_Y);
		Intent intent = shadowOf(player.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.braravan.words4pics.ph", intent.getDataString());
	}

	@Test
	public void exitAndBackOnTheMenuFinish() throws Exception {
		player.start().tap(MENU_X, EXIT_Y);
		assertTrue(player.activity.isFinishing());
		// A second activity, so that Back is tried on an untouched menu.
		Player other = new Player().start();
		other.back();
		assertTrue(other.activity.isFinishing());
	}

	@Test
	public void backLeavesHelpForGameAndGameForMenu() throws Exception {
		player.start().tap(MENU_X, PLAY_Y);
		player.tap(420, 150); // help key
		assertEquals(4, Game.mScreen);
		player.back();
		assertEquals(1, Game.mScreen);
		player.back();
		assertEquals(0, Game.mScreen);
		player.tap(MENU_X, PLAY_Y);
		player.tap(25, 775); // top-left back button
		assertEquals(0, Game.mScreen);
		// The on-screen back button returns to the menu without finishing, unlike Back pressed on
		// the menu.
		assertFalse(player.activity.isFinishing());
	}

	@Test
	public void progressIsSavedOnPauseAndLoadedByANewActivity() throws Exception {
		player.start().tap(MENU_X, PLAY_Y);
		player.solve();
		player.drawUntil(() -> Game.mCoins == 3);
		player.tap(240, 350); // Continue
		player.drawUntil(() -> Game.mLevel == 1);
		// libGDX's pause waits for the render thread to handle it, so frames must be drawn on
		// another thread meanwhile.
		player.whileDrawing(() -> player.controller.pause());
		SharedPreferences prefs = player.activity.getPreferences(Context.MODE_PRIVATE);
		assertEquals(1, prefs.getInt("level", -1));
		assertEquals(3, prefs.getInt("coins", -1));

		// Saved before a new start, so the new activity loads 60 coins and level 2's word.
		Player.save(2, 60);
		Player next = new Player().start();
		assertEquals(60, Game.mCoins);
		next.tap(MENU_X, PLAY_Y);
		assertTrue(next.game.txtWordBuffer.startsWith("CLOUD"));

		Player.save(3, 60); // past the last word
		new Player().start();
		// A saved level past the last word opens the end screen straight away.
		assertEquals(99, Game.mScreen);
	}

	@Test
	public void buyCoinsAddsCoinsOnlyWhenPaid() throws Exception {
		player.start().tap(MENU_X, PLAY_Y);
		player.tap(420, 150); // help key
		// The Buy button in the help panel; Billing answers unpaid here.
		player.tap(335, 365); // Buy
		player.frame();
		assertEquals("unpaid", 0, Game.mCoins);
		// paid is a static field of Billing, so finally clears it for the tests that follow.
		Billing.setPaid(true);
		try {
			player.tap(420, 150);
			player.tap(335, 365);
			player.frame();
		} finally {
			Billing.setPaid(false);
		}
		// One paid purchase of coins500 adds 500.
		assertEquals(500, Game.mCoins);
	}

	@Test
	public void destroyReleasesBillingAndAssets() throws Exception {
		player.start().activity.finish();
		// Run while drawing because destroy, like pause, waits on the render thread.
		player.whileDrawing(() -> player.controller.pause().stop().destroy());
		assertNull(player.activity.mBilling);
		assertEquals(0, player.game.manager.getLoadedAssets());
	}
}
