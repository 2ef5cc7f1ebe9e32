/*
 * Drives GameActivity from a test: start builds the activity with Robolectric, sets up the GL
 * surface through GLSurface, and draws frames until Game has loaded. tap, back and the letter
 * helpers then send input, each followed by a frame so that Game handles it. save must run before
 * start for its values to take effect. Frames run on the caller's thread, except in whileDrawing.
 */
package com.braravan.words4pics.ph;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import renderer.GLSurface;

/**
 * Plays GameActivity as a user would: Robolectric runs the activity, the renderer stand-in draws
 * frames, taps are MotionEvents on the libGDX view in world units of the 480x800 screen, and keys
 * are KeyEvents to the activity.
 */
class Player {
	ActivityController<GameActivity> controller;
	GameActivity activity;
	Game game;

	/** Saved progress, as the activity keeps it. */
	static void save(int level, int coins) {
		// getPreferences uses a file named after the activity class, here GameActivity, so these
		// are the values loadPreferences reads.
		RuntimeEnvironment.getApplication().getSharedPreferences("GameActivity", Context.MODE_PRIVATE).edit()
				.putInt("level", level).putInt("coins", coins).commit();
	}

	/** Starts a new process's activity and draws frames until the first level is loaded. */
	Player start() throws Exception {
		Game.mScreen = 0; // static: a new process starts on the menu
		// setup runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		game = (Game) activity.getApplicationListener();
		// Robolectric makes no surface, so this sets up GL and sizes it to 480x800 before any
		// frame is drawn.
		GLSurface.create(480, 800);
		drawUntil(() -> game.bSpritesLoaded);
		return this;
	}

	/** Draws frames a few milliseconds apart until the condition holds, for two seconds at most. */
	boolean drawUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			GLSurface.drawFrame();
			Thread.sleep(5);
		}
		return condition.getAsBoolean();
	}

	void frame() {
		GLSurface.drawFrame();
		// Runs what was posted to the main thread, such as dialogs sent through runOnUiThread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Screen y counts down from the top, so world y 150 becomes 650.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 800 - y, 0);
		((AndroidGraphics) Gdx.graphics).getView().dispatchTouchEvent(event);
		frame();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame();
	}

	/** Runs a lifecycle step while another thread draws frames, as the GL thread would. */
	void whileDrawing(Runnable step) throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		Thread gl = new Thread(() -> {
			while (!done.get())
				GLSurface.drawFrame();
		});
		gl.start();
		try {
			step.run();
		} finally {
			// Set before join, or the drawing thread would never stop and join would wait forever.
			done.set(true);
			gl.join();
		}
	}

	/** Taps the key holding this letter of the keyboard's buffer, whose first letters are the word. */
	void tapLetter(int position) {
		for (int i = 0; i < game.iKeyboard.length; i++)
			if (game.iKeyboard[i] == position)
				tapKey(i);
	}

	void tapKey(int i) {
		// Keys sit six to a row, 60 apart, starting at x 46 and y 120: key 7 is at (106, 180).
		tap((i % 6) * 60 + 46, (i / 6) * 60 + 120);
	}

	/** The current level's word, as images/cc_log.txt lists them. */
	static String word() {
		// Indexed by Game.mLevel, so only levels 0 to 2 are covered.
		return new String[] {"SUN", "TREE", "CLOUD"}[Game.mLevel];
	}

	void solve() {
		for (int i = 0; i < word().length(); i++)
			tapLetter(i);
	}

	/** The word's letters backwards: a full, wrong word. */
	void misspell() {
		for (int i = word().length() - 1; i >= 0; i--)
			tapLetter(i);
	}
}
