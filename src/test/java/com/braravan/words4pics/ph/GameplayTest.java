/*
 * Drives the game screen with Player taps and checks Game's fields after each: answer cells in
 * strWord, the key-to-letter map iKeyboard, hidden keys, zoom flags, and the static coins and
 * level. Each test saves a level and coin count, starts a fresh activity and taps Play, so Game's
 * statics come from preferences before any check. Coin awards arrive over frames, so tests wait
 * with drawUntil.
 */
package com.braravan.words4pics.ph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game screen as a player uses it: spelling, backspace, continue, zoom and the help panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GameplayTest {
	/**
	 * Points in world units with y counted up from the bottom: the help key, the help panel's
	 * button row, and its Show and Remove buttons.
	 */
	static final float HELP_X = 420, HELP_Y = 150, PANEL_Y = 365, SHOW_X = 135, REMOVE_X = 235;
	Player player = new Player();
	Game game;

	void play(int level, int coins) throws Exception {
		// Saved before start so that the new activity loads this level and coin count.
		Player.save(level, coins);
		game = player.start().game;
		player.tap(MenuTest.MENU_X, MenuTest.PLAY_Y);
	}

	/** The letter shown in answer cell i, or '-' for an empty cell. */
	char cell(int i) {
		// strWord holds a key index per cell, and iKeyboard holds the buffer position on each key;
		// on level 0, a cell holding a key whose iKeyboard entry is 1 shows the buffer's U.
		return game.strWord[i] == -1 ? '-' : game.txtWordBuffer.charAt(game.iKeyboard[game.strWord[i]]);
	}

	int hiddenKeys() {
		int count = 0;
		for (boolean hidden : game.bKeyHide)
			count += hidden ? 1 : 0;
		return count;
	}

	void help(float x) {
		// Opens the panel and presses one of its buttons, then draws a frame before the caller
		// checks coins or letters.
		player.tap(HELP_X, HELP_Y);
		player.tap(x, PANEL_Y);
		player.frame();
	}

	@Test
	public void spellingFillsCellsInOrderAndTheRightWordEarnsThreeCoinsOnce() throws Exception {
		play(0, 0);
		// every letter of the buffer, the word's first, is on exactly one key
		int[] keys = game.iKeyboard.clone();
		Arrays.sort(keys);
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, keys);
		player.tapLetter(0);
		player.tapLetter(1);
		assertEquals("SU-", "" + cell(0) + cell(1) + cell(2));
		player.tapLetter(2);
		assertTrue(game.bLevelComplete);
		assertEquals(0, Game.mCoins);
		// Coins arrive over later frames, not on the tap; the second wait runs its full two
		// seconds to show that no further award comes.
		assertTrue(player.drawUntil(() -> Game.mCoins == 3));
		player.drawUntil(() -> Game.mCoins > 3);
		assertEquals(3, Game.mCoins);
	}

	@Test
	public void aWrongWordIsMarkedAndTakesNoMoreLettersOrUsedKeys() throws Exception {
		play(0, 0);
		player.tapLetter(2);
		player.tapLetter(2); // a used key
		assertEquals("N--", "" + cell(0) + cell(1) + cell(2));
		player.tapLetter(1);
		player.tapLetter(0);
		assertEquals("NUS", "" + cell(0) + cell(1) + cell(2));
		assertTrue(game.bWordWrong);
		assertFalse(game.bLevelComplete);
		player.tapLetter(3); // a full row
		assertEquals("NUS", "" + cell(0) + cell(1) + cell(2));
		// drawUntil returns false after 400 frames without an award.
		assertFalse(player.drawUntil(() -> Game.mCoins > 0));
	}

	@Test
	public void backspaceEmptiesACellAndClearsTheWrongMark() throws Exception {
		play(0, 0);
		player.misspell();
		int key = game.strWord[1];
		// 240 - 60 + 40 + 20 = 240: the sum takes three 40-wide cells centred on x 240 and aims at
		// the middle of cell 1.
		player.tap(240 - 3 * 20 + 1 * 40 + 20, 250); // answer cell 1
		assertEquals("N-S", "" + cell(0) + cell(1) + cell(2));
		assertFalse(game.bWordWrong);
		player.tapKey(key); // the key shows again
		assertEquals("NUS", "" + cell(0) + cell(1) + cell(2));
	}

	@Test
	public void continueLoadsTheNextWordThenTheEndScreen() throws Exception {
		play(1, 0);
		player.solve();
		player.drawUntil(() -> Game.mCoins == 3);
		player.tap(240, 350); // Continue
		// Level 2's pictures must be loaded before the cells and keys are checked.
		assertTrue(player.drawUntil(() -> Game.mLevel == 2 && game.bSpritesLoaded));
		assertTrue(game.txtWordBuffer.startsWith("CLOUD"));
		for (int i = 0; i < 4; i++)
			assertSame(game.manager.get("images/cloud" + (i + 1) + ".jpg", Texture.class), game.wordTexture[i]);
		assertFalse("the last word's pictures, loaded again by Play, are freed", game.manager.isLoaded("images/tree1.jpg"));
		assertEquals("-----", "" + cell(0) + cell(1) + cell(2) + cell(3) + cell(4));
		assertEquals(0, hiddenKeys());
		player.solve();
		player.drawUntil(() -> Game.mCoins == 6);
		player.tap(240, 350);
		// 99 is the screen shown after the last word.
		assertTrue(player.drawUntil(() -> Game.mScreen == 99));
	}

	@Test
	public void eachPictureZoomsWithItsCreditAndATapGoesBack() throws Exception {
		play(0, 0);
		List<String> drawn = new ArrayList<>();
		// Font 2 is replaced by one that records every string it draws, so the credit lines can be
		// caught.
		game.font[2] = new BitmapFont(Gdx.files.internal("data/arial14.fnt"), Gdx.files.internal("data/arial14.png"), false) {
			@Override
			public TextBounds draw(SpriteBatch batch, CharSequence text, float x, float y) {
				drawn.add(text.toString());
				return super.draw(batch, text, x, y);
			}
		};
		String[] authors = {"Ann Lee", "Ben Cole", "Cara Diaz", "Dan Ford"};
		float[][] pictures = {{125, 640}, {355, 640}, {125, 400}, {355, 400}};
		for (int i = 0; i < 4; i++) {
			player.tap(pictures[i][0], pictures[i][1]);
			assertTrue(game.wordZoom[i]);
			drawn.clear();
			player.frame();
			assertEquals(Arrays.asList(authors[i], "example.org/sun" + (i + 1)), drawn);
			player.tap(240, 500);
			assertFalse(game.wordZoom[0] || game.wordZoom[1] || game.wordZoom[2] || game.wordZoom[3]);
		}
	}

	@Test
	public void helpKeyOpensThePanelAndItsCloseMarkShutsIt() throws Exception {
		play(0, 0);
		player.tap(HELP_X, HELP_Y);
		assertEquals(4, Game.mScreen);
		player.tap(382, 452);
		assertEquals(1, Game.mScreen);
	}

	@Test
	public void showRevealsOneLetterForFiftyCoinsUntilAllAreRevealed() throws Exception {
		// 200 coins pay for three shows at 50 each, leaving 50; a fourth show after the word is
		// solved spends nothing.
		play(0, 200);
		for (int shown = 1; shown <= 3; shown++) {
			help(SHOW_X);
			int revealed = 0;
			for (boolean solve : game.bSolve)
				revealed += solve ? 1 : 0;
			assertEquals(shown, revealed);
			assertEquals(200 - shown * 50, Game.mCoins);
		}
		assertTrue(game.bSolved);
		help(SHOW_X);
		assertEquals(50, Game.mCoins);

		// 49 coins are one short of a show, so nothing is revealed or spent.
		play(0, 49);
		help(SHOW_X);
		assertEquals(49, Game.mCoins);
		assertFalse(game.bSolve[0] || game.bSolve[1] || game.bSolve[2]);
	}

	@Test
	public void removeHidesFillerKeysForTwoHundredCoins() throws Exception {
		// One Remove leaves 399 - 200 = 199, which is then too few for a second.
		play(0, 399);
		help(REMOVE_X);
		assertEquals(199, Game.mCoins);
		assertEquals(5, hiddenKeys()); // (12 - 3) / 2 + 1
		for (int i = 0; i < 12; i++) {
			if (game.bKeyHide[i]) {
				// Positions 0 to 2 hold SUN, so only the later positions are filler.
				assertTrue("a filler", game.iKeyboard[i] >= 3);
				player.tapKey(i);
				assertEquals("a hidden key does nothing", -1, game.strWord[0]);
			}
		}
		help(REMOVE_X); // too few coins
		assertEquals(199, Game.mCoins);
		assertEquals(5, hiddenKeys());
	}
}
