/*
 * Starts a fresh activity and checks the state after the first load: sprites loaded, loading
 * dialog closed, menu shown, and the first word and credits read.
 */
package com.braravan.words4pics.ph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartTest {
	@Test
	public void startShowsMenu() throws Exception {
		Game game = new Player().start().game;
		assertTrue(game.bSpritesLoaded);
		// Closed by the first level's load, which start waits for.
		assertFalse(GameActivity.mDialog.isShowing());
		assertEquals(0, Game.mScreen);
		// the first word and the credits come from images/cc_log.txt
		assertTrue(game.txtWordBuffer.startsWith("SUN"));
		assertTrue(game.txtCredits.contains("Sun picture 1 Ann Lee\nexample.org/sun1\n"));
	}
}
