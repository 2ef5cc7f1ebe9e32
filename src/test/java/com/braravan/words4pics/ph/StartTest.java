package com.braravan.words4pics.ph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import renderer.GLSurface;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartTest {
	@Test
	public void startShowsMenu() throws Exception {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		Game game = (Game) activity.getApplicationListener();
		assertTrue(GameActivity.mDialog.isShowing());
		GLSurface.create(480, 800);
		for (int i = 0; i < 100 && !game.bSpritesLoaded; i++)
			GLSurface.drawFrame();
		assertTrue(game.bSpritesLoaded);
		assertFalse(GameActivity.mDialog.isShowing());
		assertEquals(0, Game.mScreen);
		assertTrue(game.txtWordBuffer.startsWith("SUN"));
	}
}
