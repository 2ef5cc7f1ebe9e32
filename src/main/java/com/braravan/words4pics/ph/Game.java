/*
 * Runs a four-pictures-one-word puzzle on libGDX, acting as both the application listener and the
 * input processor. create loads fonts, sounds and particle effects, and parses a tab-separated
 * image credits log into the word list and per-word credits. It then sets bReset so the first
 * render calls resetLevel, which loads the atlas and the level's four images and scatters the word
 * plus random filler letters over a 12-key keyboard. Touch handlers mostly set flags that touchUp
 * commits, and render runs the deferred work before drawing the screen chosen by mScreen: 0 menu,
 * 1 game, 4 help panel over the game, 99 end. The answer lives in strWord, and WordMatch checks it
 * against the word to start the level-complete animation.
 */
package com.braravan.words4pics.ph;

import android.app.Activity;
import android.os.Looper;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.text.DecimalFormat;

/**
 * Registers itself as the input processor in create, so touch and key events land on the same
 * object whose flags render reads on the next frame.
 */
public class Game implements ApplicationListener, InputProcessor {
	protected OrthographicCamera camera;
	SpriteBatch spriteBatch;
	AssetManager manager;
	TextureAtlas atlas;
	Sprite sprWhite;
	Sprite sprKeyNormal, sprKeyPressed, sprKeyBlank, sprKeyHelp, sprKeyHelpShow, sprKeyHelpRemove, sprKeyHelpBuy;
	Sprite sprWordRight, sprWordWrong;
	Sprite sprCoin, sprButtonContinue;
	Sprite sprImageFrame, sprLogo, sprTopBar;
	Sprite sprPanelComplete, sprPanelGameOver, sprPanelHelp, bgSprite, bgFade;
	Sprite sprMenuPlay, sprMenuCredits, sprMenuRate, sprMenuExit;
	Vector2 vMenuPlayXY, vMenuCreditsXY, vMenuRateXY, vMenuExitXY;
	Vector2 vMenuPlayWH, vMenuCreditsWH, vMenuRateWH, vMenuExitWH;
	/**
	 * Indexed by fontsize minus one in FontKerning: size 1 is the 18-point font, size 2 the
	 * 24-point font with fixed-width digits, size 3 the 14-point font.
	 */
	BitmapFont font[] = new BitmapFont[3];

	/**
	 * Fixed virtual world of 480 by 800 units; every hit test and sprite position uses these
	 * coordinates, and resize only widens one camera axis to match the screen aspect.
	 */
	private final float iCameraWidth = 480, iCameraHeight = 800;
	float cameraY = 16, cameraX = 0, cameraZ = 1;
	GL10 gl;

	/**
	 * The current level's four images, owned by the asset manager; resetLevel unloads the previous
	 * level's set, so these references must not be used once they are replaced.
	 */
	Texture wordTexture[] = new Texture[4];
	/**
	 * Words accepted from the credits log, in file order; mLevel indexes this list, and the three
	 * lists below are meant to line up with it entry for entry.
	 */
	private final Array<String> txtWords = new Array<String>();
	private final Array<String> txtTitle = new Array<String>();
	private final Array<String> txtName = new Array<String>();
	private final Array<String> txtLink = new Array<String>();
	String txtCredits = "";
	/**
	 * Upper-cased level word followed by random A to Z filler up to the keyboard size; each key
	 * slot stores an index into this string, so positions below the word length are real letters.
	 */
	String txtWordBuffer = "";

	ParticleEffect stars = new ParticleEffect();
	ParticleEffect tiles = new ParticleEffect();
	ParticleEffect coins = new ParticleEffect();
	Array<ParticleEmitter> coinEmitter;
	Array<ParticleEmitter> starEmitter;
	Array<ParticleEmitter> tileEmitter;

	boolean result = false, bReset = false;
	float mProgress = 0, delta, delta2;
	float mStretch;
	float mDelta;
	/**
	 * Static so they are shared across instances and reachable from other classes in the package;
	 * mScreen 0 is the menu, 1 the game, 4 the help panel over the game, and 99 the end screen.
	 */
	static int mScreen = 0, mLevel = 0;
	static int mCoins = 0;
	static boolean bBuyCoins = false;
	static Activity mActivity;
	int mScore, mRandom;
	DecimalFormat myFormatter = new DecimalFormat("000000");
	Vector2 mMouse = new Vector2(0, 0);
	boolean bSpritesLoaded = false;
	float mLevelCompleteCounter = 0;
	/**
	 * Key slot i sits on a 6 by 2 grid (column i % 6, row i / 6) and holds an index into
	 * txtWordBuffer, or -1 while resetLevel is placing letters.
	 */
	int[] iKeyboard = new int[12];
	int wordOffset = 0;
	/**
	 * Answer cell i holds the key slot placed there, or -1 when empty; only the first word-length
	 * cells are read, so words longer than 20 letters would not fit.
	 */
	int[] strWord = new int[20];
	boolean bLevelComplete = false;
	boolean bButtonContinue = false;
	boolean bDrawKey = false;
	boolean bNextLevel = false;
	boolean bMenuPlay = false;
	boolean bMenuCredits = false;
	boolean bMenuRate = false;
	boolean bMenuExit = false;
	String[] nameList = new String[4];
	float fSin = 0;
	/**
	 * Start phases differ so the three level-complete coins bob out of step with each other.
	 */
	float[] fCoinSin = {0, 5, 10};
	boolean bKeyHelpPressed = false;
	boolean bShowCoins = false;
	final int ALIGN_LEFT = 0;
	final int ALIGN_RIGHT = 1;
	final int ALIGN_CENTER = 2;
	int xBackspace = -1;
	/**
	 * The zoom-in regions in touchDown do not overlap, so one touch sets at most one of these, and
	 * render shows the first true one full size.
	 */
	boolean wordZoom[] = new boolean[4];
	/**
	 * Flips after each accepted key press so the key sound alternates between two pitches.
	 */
	boolean bSoundNormal = false;
	boolean bKeyHelpExit = false, bKeyHelpShow = false, bKeyHelpRemove = false, bKeyHelpBuy = false, bKeyBack = false;
	boolean bHelpShow = false, bHelpRemove = false, bHelpBuy = false;
	boolean bSound = true;
	Vector3 touchPoint = new Vector3();
	/**
	 * Grid cell of the key under the finger; -1 means none, and with iCellX at 0 and iCellY at -1
	 * the slot index 0 + -1 * 6 = -6 matches no key.
	 */
	int iCellX, iCellY = -1;
	boolean bWordMatch = false, bWordWrong = false;
	/**
	 * Answer positions revealed by the help panel; HelpShow picks only positions still false here.
	 */
	boolean[] bSolve = new boolean[20];
	boolean bSolved = false;
	/**
	 * True for a key that is not drawn and cannot be pressed: a slot not yet filled during
	 * resetLevel, or a filler key removed by HelpRemove.
	 */
	boolean[] bKeyHide = new boolean[iKeyboard.length];
	boolean bKeyHideAll = false;
	float aspectRatio;
	/**
	 * World units per screen pixel on each axis, recomputed in resize; being static, they are
	 * visible to other classes in the package.
	 */
	static float fScreenWidthRatio, fScreenHeightRatio;

	/**
	 * actionResolver for Android specific code
	 **/
	ActionResolver actionResolver;

	//----sounds--------------------------
	private Sound sndButtonDown, sndWordMatch, sndWordWrong, sndZoomIn, sndZoomOut, sndBuyCoins;

	/**
	 * The activity is kept statically so showInterstitial can post work to its UI thread from the
	 * render thread.
	 */
	public Game(ActionResolver actionResolver, Activity mActivity) {
		this.actionResolver = actionResolver;
		Game.mActivity = mActivity;
	}

	@Override
	public void create() {
		// Catching the back key sends it to keyDown instead of letting the system close the
		// activity.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setInputProcessor(this);
		//----load different resolutions of the textures
		ResolutionFileResolver.Resolution[] resolutions = { //
				new ResolutionFileResolver.Resolution(320, 480, ".320480"), //
				new ResolutionFileResolver.Resolution(480, 800, ".480800"), //
				new ResolutionFileResolver.Resolution(480, 856, ".480856") //
		};
		// The resolver matches the device screen against the three listed sizes and resolves each
		// texture path to that size's variant, so the same asset names work on all three screen
		// classes.
		ResolutionFileResolver resolver = new ResolutionFileResolver(new InternalFileHandleResolver(), resolutions);
		manager = new AssetManager();
		manager.setLoader(Texture.class, new TextureLoader(resolver));
		// Set again in resize; these first values rely on the window size reported at create time.
		fScreenWidthRatio = iCameraWidth / Gdx.graphics.getWidth();
		fScreenHeightRatio = iCameraHeight / Gdx.graphics.getHeight();
		camera = new OrthographicCamera(iCameraWidth, iCameraHeight);
		spriteBatch = new SpriteBatch();
		font[1] = new BitmapFont(Gdx.files.internal("data/arial24.fnt"), Gdx.files.internal("data/arial24.png"), false);
		// Fixed-width digits keep numbers from shifting sideways when their digits change.
		font[1].setFixedWidthGlyphs("1234567890");
		font[1].getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		font[0] = new BitmapFont(Gdx.files.internal("data/arial18.fnt"), Gdx.files.internal("data/arial18.png"), false);
		font[0].getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		font[2] = new BitmapFont(Gdx.files.internal("data/arial14.fnt"), Gdx.files.internal("data/arial14.png"), false);
		font[2].getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		LoadSounds();
		if (actionResolver != null)
			actionResolver.loadPreferences();
		//----find the folder that holds the image credits log
		String strTmp = "";
		// Checks the two candidate folders in order, so the second wins if both exist; if neither
		// exists, strTmp stays empty and the log is read from the internal root.
		if (Gdx.files.internal("./bin/images/cc_log.txt").exists())
			strTmp = "./bin/images/";
		if (Gdx.files.internal("images/cc_log.txt").exists())
			strTmp = "images/";
		FileHandle files = Gdx.files.internal(strTmp + "cc_log.txt");
		// Each line is tab separated as image id, title, author name and link, so every line needs
		// at least four fields or the indexing below throws.
		String[] lines = files.readString().split(Character.toString('\n'));
		String listWord = "", listTitles = "", listNames = "", listLinks = "";
		//----an entry ending in 1 starts a word, entries 2 to 4 add the other images' credits
		for (String line : lines) {
			String[] words = line.split(Character.toString('\t'));
			// An id containing "1" starts a new word only if its image file exists; non-ASCII
			// characters and every "1" are stripped, so an id such as "cat1" yields the word
			// "cat".
			if (words[0].contains("1")) {
				if (Gdx.files.internal(strTmp + words[0].replaceAll("[^\\x00-\\x7F]", "") + ".jpg").exists()) {
					listWord = words[0].replaceAll("[^\\x00-\\x7F]", "").replace("1", "");
					txtWords.add(listWord);
					listTitles = words[1].replaceAll("[^\\x00-\\x7F]", "") + (char) 9;
					listNames = words[2].replaceAll("[^\\x00-\\x7F]", "") + (char) 9;
					listLinks = words[3].replaceAll("[^\\x00-\\x7F]", "") + (char) 9;
				} else {
					System.out.println(words[0] + ".jpg missing");
				}
			} else if (listWord.equals(words[0].replaceAll("[^\\x00-\\x7F]", "").replace("2", ""))
					| listWord.equals(words[0].replaceAll("[^\\x00-\\x7F]", "").replace("3", ""))
					| listWord.equals(words[0].replaceAll("[^\\x00-\\x7F]", "").replace("4", ""))) {
				// Reached when the id, with its 2, 3 or 4 removed, equals the current word, for
				// example "cat3" gives "cat"; each field is appended with a tab so each list later
				// splits into one value per image.
				listTitles += words[1].replaceAll("[^\\x00-\\x7F]", "") + (char) 9;
				listNames += words[2].replaceAll("[^\\x00-\\x7F]", "") + (char) 9;
				listLinks += words[3].replaceAll("[^\\x00-\\x7F]", "") + (char) 9;
				// The entry with a 4 closes the word and stores its four credits, so the credit
				// lists stay aligned with txtWords only when each accepted word reaches its fourth
				// entry.
				if (words[0].contains("4")) {
					txtTitle.add(listTitles);
					txtName.add(listNames);
					txtLink.add(listLinks);
					listTitles = "";
					listNames = "";
					listLinks = "";
				}
			}
		}
		//----Link up the each part to a list for the credits screen
		txtCredits = "Coding: Alex Morgan" + "\n" + "Image research: Alex Morgan, Sam Taylor" + "\n"
				+ "Game Framework: Libgdx" + "\n" + "\n";
		// Each word contributes only its first image's title, name and link to the credits text
		// shown from the menu.
		for (int i = 0; i < txtWords.size; i++) {
			String[] tmpTitles = txtTitle.get(i).split(Character.toString((char) 9));
			String[] tmpNames = txtName.get(i).split(Character.toString((char) 9));
			String[] tmpLinks = txtLink.get(i).split(Character.toString((char) 9));
			txtCredits = txtCredits + tmpTitles[0] + " " + tmpNames[0] + "\n" + tmpLinks[0] + "\n" + "\n";
		}
		coins = new ParticleEffect();
		coins.load(Gdx.files.internal("data/coins.p"), Gdx.files.internal("data"));
		// The emitter list is copied and the first emitter appended again, so the effect holds
		// that same emitter object twice; stars and tiles are set up the same way below.
		coinEmitter = new Array<ParticleEmitter>(coins.getEmitters());
		coins.getEmitters().add(coinEmitter.get(0));
		// Puts the effect origin 100 units above the 800-unit top edge of the world.
		coins.setPosition(240, 800 + 100);
		stars = new ParticleEffect();
		stars.load(Gdx.files.internal("data/stars.p"), Gdx.files.internal("data"));
		starEmitter = new Array<ParticleEmitter>(stars.getEmitters());
		stars.getEmitters().add(starEmitter.get(0));
		tiles = new ParticleEffect();
		tiles.load(Gdx.files.internal("data/tiles.p"), Gdx.files.internal("data"));
		tileEmitter = new Array<ParticleEmitter>(tiles.getEmitters());
		tiles.getEmitters().add(tileEmitter.get(0));
		tiles.setPosition(240, 800 + 100);
		// resetLevel does blocking asset loads, and deferring it to the first render runs it with
		// the camera and batch already set up.
		bReset = true;
	}

	/**
	 * Loads the atlas once, swaps in the current level's four images, scrambles the keyboard and
	 * clears the answer; when mLevel is past the last word it switches to the end screen instead.
	 */
	public void resetLevel() {
		//---hide the Android loading dialog
		if (actionResolver != null && GameActivity.mDialog.isShowing())
			GameActivity.mDialog.dismiss();
		// Cleared while the level is rebuilt so render and the touch handlers skip their work
		// until the closing line sets it again.
		bSpritesLoaded = false;
		if (!manager.isLoaded("data/pack")) {
			manager.load("data/pack", TextureAtlas.class);
			// Blocks the calling thread by polling update until the atlas is ready, so loadSprites
			// below always sees a loaded atlas.
			while (!manager.isLoaded("data/pack")) {
				result = manager.update();
				mProgress = manager.getProgress();
			}
			if (atlas != null) {
				atlas.dispose();
				atlas = null;
			}
			atlas = manager.get("data/pack", TextureAtlas.class);
			loadSprites();
		}
		// With no word left at this level, mScreen becomes 99 and the keyboard and answer keep
		// their previous contents.
		if (mLevel < txtWords.size) {
			//----unload previous images and load this level's images
			for (int i = 0; i < 4; i++) {
				// Only the previous level's four images are unloaded. Play from the menu finds this
				// level's images loaded and does not load them again, so one unload frees them.
				if (mLevel > 0) {
					if (manager.isLoaded("images/" + txtWords.get(mLevel - 1) + (i + 1) + ".jpg")) {
						manager.unload("images/" + txtWords.get(mLevel - 1) + (i + 1) + ".jpg");
					}
				}
				if (!manager.isLoaded("images/" + txtWords.get(mLevel) + (i + 1) + ".jpg"))
					manager.load("images/" + txtWords.get(mLevel) + (i + 1) + ".jpg", Texture.class);
				// Blocks until this image is ready, so wordTexture is complete before the first
				// frame draws it.
				while (!manager.isLoaded("images/" + txtWords.get(mLevel) + (i + 1) + ".jpg")) {
					result = manager.update();
				}
				wordTexture[i] = manager.get("images/" + txtWords.get(mLevel) + (i + 1) + ".jpg", Texture.class);
				wordTexture[i].setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}
			// Every slot starts hidden; during placement below, true means the slot is still free.
			for (int i = 0; i < iKeyboard.length; i++) {
				iKeyboard[i] = -1;
				bKeyHide[i] = true;
			}
			mRandom = 0;
			txtWordBuffer = txtWords.get(mLevel).toUpperCase();
			// Fills from the word length up to 12 with 65 plus a random 0 to 25, that is 'A' to
			// 'Z'; for a 3-letter word this adds 9 letters. The placement loop retries until it
			// finds a free slot, so the buffer must not be longer than the keyboard.
			for (int i = txtWords.get(mLevel).length(); i < iKeyboard.length; i++) {
				mRandom = (int) (65 + Math.random() * 26);
				txtWordBuffer = txtWordBuffer.concat(Character.toString((char) mRandom));
			}
			// Each buffer index i goes into a random free slot, so the word's letters land in
			// random key positions; with a 12-character buffer every slot ends up filled and
			// shown.
			for (int i = 0; i < txtWordBuffer.length(); i++) {
				do {
					mRandom = (int) (Math.random() * iKeyboard.length);
				} while (!bKeyHide[mRandom]);
				iKeyboard[mRandom] = i;
				bKeyHide[mRandom] = false;
			}
			//----Word matching. -1 marks an empty answer cell
			for (int i = 0; i < strWord.length; i++) {
				strWord[i] = -1;
			}
			//----letters revealed by the help panel
			for (int i = 0; i < bSolve.length; i++) {
				bSolve[i] = false;
			}
		} else {
			mScreen = 99;
		}
		// mScore and the zoom and menu flags are cleared on every call, including the one that
		// switches to the end screen.
		wordOffset = 0;
		mScore = 0;
		wordZoom[0] = wordZoom[1] = wordZoom[2] = wordZoom[3] = false;
		bMenuCredits = bMenuExit = bMenuPlay = bSolved = bKeyHideAll = false;
		bSpritesLoaded = true;
	}

	/**
	 * Creates every sprite from the atlas and fixes positions in the 480 by 800 world; the menu
	 * buttons' rectangles are stored for the hit tests in touchDown.
	 */
	public void loadSprites() {
		bgSprite = atlas.createSprite("bg");
		// The background's bottom edge sits at 750, just under the 50-unit top bar.
		bgSprite.setPosition(0, 800 - 50);
		//----used as word frame background
		sprWhite = atlas.createSprite("white");
		sprWhite.setSize(198, 198);
		sprImageFrame = atlas.createSprite("image-frame");
		bgFade = atlas.createSprite("panel-fade");
		// Sized well past 480 by 800 and centred on x 240, so the dim overlay still covers the
		// view when resize widens the camera.
		bgFade.setSize(800, 1000);
		bgFade.setPosition(240 - bgFade.getWidth() / 2, -250);
		bgFade.setColor(0, 0, 0, 0.66f);
		sprTopBar = atlas.createSprite("topbar");
		sprTopBar.setSize(800, 50);
		sprTopBar.setPosition(240 - sprTopBar.getWidth() / 2, 800 - sprTopBar.getHeight());
		sprKeyNormal = atlas.createSprite("key-normal");
		sprKeyPressed = atlas.createSprite("key-pressed");
		sprKeyBlank = atlas.createSprite("key-blank");
		sprKeyBlank.setSize(40, 40);
		sprKeyHelp = atlas.createSprite("key-help");
		// Only a first placement; render repositions the help key every frame.
		sprKeyHelp.setPosition(378 + 2, 97 - 2);
		sprKeyHelpShow = atlas.createSprite("key-help-show");
		sprKeyHelpRemove = atlas.createSprite("key-help-remove");
		sprKeyHelpBuy = atlas.createSprite("key-help-buy");
		sprPanelComplete = atlas.createSprite("level-complete");
		sprPanelComplete.setPosition(40, 300);
		sprPanelGameOver = atlas.createSprite("game-complete");
		sprPanelGameOver.setPosition(40, 300);
		sprPanelHelp = atlas.createSprite("panel-help");
		sprPanelHelp.setPosition(240 - sprPanelHelp.getWidth() / 2, 290);
		sprButtonContinue = atlas.createSprite("btn-continue");
		sprButtonContinue.setPosition(175, 344);
		sprWordRight = atlas.createSprite("word-right");
		sprWordWrong = atlas.createSprite("word-wrong");
		sprMenuPlay = atlas.createSprite("menu-play");
		sprMenuPlay.setPosition(240 - sprMenuPlay.getWidth() / 2, 350);
		// The rectangle is captured before render starts shifting the sprite by 2 units for its
		// shadow, so hit tests always use the resting position.
		vMenuPlayXY = new Vector2(sprMenuPlay.getX(), sprMenuPlay.getY());
		vMenuPlayWH = new Vector2(sprMenuPlay.getWidth(), sprMenuPlay.getHeight());
		sprMenuCredits = atlas.createSprite("menu-credits");
		sprMenuCredits.setPosition(240 - sprMenuCredits.getWidth() / 2, 750 - 475);
		vMenuCreditsXY = new Vector2(sprMenuCredits.getX(), sprMenuCredits.getY());
		vMenuCreditsWH = new Vector2(sprMenuCredits.getWidth(), sprMenuCredits.getHeight());
		sprMenuRate = atlas.createSprite("menu-rate");
		sprMenuRate.setPosition(240 - sprMenuRate.getWidth() / 2, 798 - 598);
		vMenuRateXY = new Vector2(sprMenuRate.getX(), sprMenuRate.getY());
		vMenuRateWH = new Vector2(sprMenuRate.getWidth(), sprMenuRate.getHeight());
		sprMenuExit = atlas.createSprite("menu-exit");
		sprMenuExit.setPosition(240 - sprMenuExit.getWidth() / 2, 798 - 673);
		vMenuExitXY = new Vector2(sprMenuExit.getX(), sprMenuExit.getY());
		vMenuExitWH = new Vector2(sprMenuExit.getWidth(), sprMenuExit.getHeight());
		sprLogo = atlas.createSprite("menu-logo");
		sprLogo.setPosition(240 - sprLogo.getWidth() / 2, 500);
		sprCoin = atlas.createSprite("coin");
		stars.setPosition(240, 148 + 100);
	}

	@Override
	public void render() {
		// gl is fetched before updateCamera, which passes it to camera.apply.
		gl = Gdx.gl10;
		delta = Gdx.graphics.getDeltaTime();
		gl.glClearColor(0x20 / 256.0f, 0x6c / 256.0f, 0xa1 / 256.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		updateCamera();
		// A pending reset runs before drawing, so the first frame after create already has its
		// sprites and level.
		if (bReset) {
			bReset = false;
			resetLevel();
		}
		if (bSpritesLoaded) {
			// Deferred actions run before spriteBatch.begin, since nextLevel can block on loading
			// assets; each one clears its own flag.
			if (bNextLevel)
				nextLevel();
			if (bHelpShow)
				HelpShow();
			if (bHelpRemove)
				HelpRemove();
			if (bHelpBuy)
				HelpBuy();
			if (bBuyCoins)
				BuyCoins();
			spriteBatch.begin();
			//--------main menu
			if (mScreen == 0) {
				// Menu particles advance at half the frame time, so they move at half speed.
				tiles.draw(spriteBatch, Gdx.graphics.getDeltaTime() / 2);
				sprLogo.setPosition(240 - sprLogo.getWidth() / 2, 450 + (float) Math.sin(fSin) * 2);
				fSin += Gdx.graphics.getDeltaTime();
				sprLogo.draw(spriteBatch);
				// While pressed, only the copy at the shadow offset is drawn, in the full colour
				// left by the previous unpressed draw, so the button looks pushed in;
				// showInterstitial is called on every frame the press lasts.
				if (bMenuPlay) {
					showInterstitial();
					sprMenuPlay.setPosition(vMenuPlayXY.x + 2, vMenuPlayXY.y - 2);
					sprMenuPlay.draw(spriteBatch);
				} else {
					// Draws a half-transparent black copy offset by 2 units as a shadow, then the
					// button at rest in full colour.
					sprMenuPlay.setColor(0, 0, 0, 0.5f);
					sprMenuPlay.setPosition(vMenuPlayXY.x + 2, vMenuPlayXY.y - 2);
					sprMenuPlay.draw(spriteBatch);
					sprMenuPlay.setColor(1, 1, 1, 1);
					sprMenuPlay.setPosition(vMenuPlayXY.x, vMenuPlayXY.y);
					sprMenuPlay.draw(spriteBatch);
				}
				if (bMenuCredits) {
					sprMenuCredits.setPosition(vMenuCreditsXY.x + 2, vMenuCreditsXY.y - 2);
					sprMenuCredits.draw(spriteBatch);
				} else {
					sprMenuCredits.setColor(0, 0, 0, 0.5f);
					sprMenuCredits.setPosition(vMenuCreditsXY.x + 2, vMenuCreditsXY.y - 2);
					sprMenuCredits.draw(spriteBatch);
					sprMenuCredits.setColor(1, 1, 1, 1);
					sprMenuCredits.setPosition(vMenuCreditsXY.x, vMenuCreditsXY.y);
					sprMenuCredits.draw(spriteBatch);
				}
				if (bMenuRate) {
					sprMenuRate.setPosition(vMenuRateXY.x + 2, vMenuRateXY.y - 2);
					sprMenuRate.draw(spriteBatch);
				} else {
					sprMenuRate.setColor(0, 0, 0, 0.5f);
					sprMenuRate.setPosition(vMenuRateXY.x + 2, vMenuRateXY.y - 2);
					sprMenuRate.draw(spriteBatch);
					sprMenuRate.setColor(1, 1, 1, 1);
					sprMenuRate.setPosition(vMenuRateXY.x, vMenuRateXY.y);
					sprMenuRate.draw(spriteBatch);
				}
				if (bMenuExit) {
					sprMenuExit.setPosition(vMenuExitXY.x + 2, vMenuExitXY.y - 2);
					sprMenuExit.draw(spriteBatch);
				} else {
					sprMenuExit.setColor(0, 0, 0, 0.5f);
					sprMenuExit.setPosition(vMenuExitXY.x + 2, vMenuExitXY.y - 2);
					sprMenuExit.draw(spriteBatch);
					sprMenuExit.setColor(1, 1, 1, 1);
					sprMenuExit.setPosition(vMenuExitXY.x, vMenuExitXY.y);
					sprMenuExit.draw(spriteBatch);
				}
			}
			//----------------game screen
			if (mScreen == 1 || mScreen == 4) {
				sprTopBar.draw(spriteBatch);
				bgSprite.draw(spriteBatch);
				// Font size 1 maps to the 18-point font; coins are right-aligned at x 425 so the
				// count grows leftward.
				FontKerning("Level " + (mLevel + 1), 240, 788, ALIGN_CENTER, 1);
				FontKerning(mCoins + "", 425, 788, ALIGN_RIGHT, 1);
				//----pictures
				sprWhite.setColor(1, 1, 1, 1);
				// Without zoom the images are drawn at 192 units in two columns (x 28 and 260) and
				// two rows (y 540 and 308), each frame drawn 5 units left and 10 units below its
				// image.
				if (!wordZoom[0] && !wordZoom[1] && !wordZoom[2] && !wordZoom[3]) {
					sprWhite.setSize(198, 198);
					spriteBatch.draw(wordTexture[0], 28, 540, 192, 192);
					sprImageFrame.setPosition(23, 530);
					sprImageFrame.draw(spriteBatch);
					spriteBatch.draw(wordTexture[1], 260, 540, 192, 192);
					sprImageFrame.setPosition(255, 530);
					sprImageFrame.draw(spriteBatch);
					spriteBatch.draw(wordTexture[2], 28, 308, 192, 192);
					sprImageFrame.setPosition(23, 298);
					sprImageFrame.draw(spriteBatch);
					spriteBatch.draw(wordTexture[3], 260, 308, 192, 192);
					sprImageFrame.setPosition(255, 298);
					sprImageFrame.draw(spriteBatch);
				} else {
					// In zoom mode one image fills 424 units over a 430-unit white backing, with a
					// dark strip at its bottom for that image's author and link.
					sprWhite.setSize(430, 430);
					sprWhite.setPosition(25, 305);
					sprWhite.draw(spriteBatch);
					// Splitting on the tab yields one value per image, so wordZoom index n selects
					// entry n.
					String[] nameList = txtName.get(mLevel).split(Character.toString((char) 9));
					String[] linkList = txtLink.get(mLevel).split(Character.toString((char) 9));
					String imageName = "";
					String imageLink = "";
					if (wordZoom[0]) {
						spriteBatch.draw(wordTexture[0], 28, 308, 424, 424);
						imageName = nameList[0];
						imageLink = linkList[0];
					} else if (wordZoom[1]) {
						spriteBatch.draw(wordTexture[1], 28, 308, 424, 424);
						imageName = nameList[1];
						imageLink = linkList[1];
					} else if (wordZoom[2]) {
						spriteBatch.draw(wordTexture[2], 28, 308, 424, 424);
						imageName = nameList[2];
						imageLink = linkList[2];
					} else if (wordZoom[3]) {
						spriteBatch.draw(wordTexture[3], 28, 308, 424, 424);
						imageName = nameList[3];
						imageLink = linkList[3];
					}
					//--- image credit box
					sprWhite.setSize(420, 40);
					sprWhite.setPosition(30, 310);
					sprWhite.setColor(0, 0, 0, 0.5f);
					sprWhite.draw(spriteBatch);
					FontKerning(imageName, 240, 345, ALIGN_CENTER, 3);
					FontKerning(imageLink, 240, 330, ALIGN_CENTER, 3);
				}
				//----letter keys
				for (int i = 0; i < iKeyboard.length; i++) {
					bDrawKey = true;
					for (int j = 0; j < txtWords.get(mLevel).length(); j++) {
						if (i == strWord[j])
							bDrawKey = false;
					}
					if (bKeyHide[i])
						bDrawKey = false;
					if (bDrawKey) {
						// The key under the finger is drawn as pressed, and its letter moves 2
						// units right and down with it.
						if (iCellX + iCellY * 6 == i) {
							sprKeyPressed.setPosition((i % 6) * 60 + 20, ((i / 6) * 60) + 90);
							sprKeyPressed.draw(spriteBatch);
							FontKerning(txtWordBuffer.charAt(iKeyboard[i]) + "", (i % 6) * 60 + 50, ((i / 6) * 60 + 130),
									ALIGN_CENTER, 2);
						} else {
							sprKeyNormal.setPosition((i % 6) * 60 + 20, ((i / 6) * 60) + 90);
							sprKeyNormal.draw(spriteBatch);
							FontKerning(txtWordBuffer.charAt(iKeyboard[i]) + "", (i % 6) * 60 + 48, ((i / 6) * 60 + 132),
									ALIGN_CENTER, 2);
						}
					}
				}
				//--- (!) help button
				if (!bKeyHelpPressed) {
					sprKeyHelp.setColor(0, 0, 0, 0.5f);
					sprKeyHelp.setPosition(378 + 3, 97 - 3);
					sprKeyHelp.draw(spriteBatch);
					sprKeyHelp.setColor(1, 1, 1, 1);
					sprKeyHelp.setPosition(378, 97);
					sprKeyHelp.draw(spriteBatch);
				} else {
					sprKeyHelp.setPosition(378 + 3, 97 - 3);
					sprKeyHelp.draw(spriteBatch);
				}
				//----answer cells
				for (int i = 0; i < txtWords.get(mLevel).length(); i++) {
					if (strWord[i] == -1) {
						sprKeyBlank.setColor(0.2f, 0.2f, 0.2f, 1);
						sprKeyBlank.setPosition(240 - txtWords.get(mLevel).length() * 20 + i * 40, 230);
						sprKeyBlank.draw(spriteBatch);
						//---letter revealed by the help panel
						if (bSolve[i]) {
							// A revealed letter is drawn faintly at 30% opacity in an empty cell;
							// the font colour is restored so later text is not faded.
							font[1].setColor(1, 1, 1, 0.3f);
							FontKerning(txtWords.get(mLevel).toUpperCase().charAt(i) + "",
									263 - txtWords.get(mLevel).length() * 20 + i * 40, 267, ALIGN_CENTER, 2);
							font[1].setColor(1, 1, 1, 1);
						}
					} else {
						//----alphabet character
						if (txtWordBuffer.charAt(iKeyboard[strWord[i]]) == 32) {
							// A space at the placed key gets a paler cell; filler letters are
							// always A to Z, so this only happens when the word has a space.
							sprKeyBlank.setColor(0.9f, 0.9f, 1, 0.5f);
						} else {
							sprKeyBlank.setColor(0.6f, 0.8f, 1, 1);
						}
						sprKeyBlank.setPosition(240 - txtWords.get(mLevel).length() * 20 + i * 40, 230);
						sprKeyBlank.draw(spriteBatch);
						//----wrong answers are shown in red
						if (bWordWrong)
							font[1].setColor(1, 0, 0, 1);
						// The letter shows the character at the placed key, in red while WordMatch
						// has marked a full answer wrong.
						FontKerning(txtWordBuffer.charAt(iKeyboard[strWord[i]]) + "",
								263 - txtWords.get(mLevel).length() * 20 + i * 40, 267, ALIGN_CENTER, 2);
						font[1].setColor(1, 1, 1, 1);
					}
				}
				// mDelta falls by the frame time and is clamped back to 0 once it goes negative.
				if (mDelta < 0) {
					mDelta = 0;
				} else {
					mDelta -= Gdx.graphics.getDeltaTime();
				}
				//----level complete panel grows in, then shrinks out before the next level
				if (mLevelCompleteCounter > 0) {
					sprPanelComplete.setScale(1 - mLevelCompleteCounter);
					mLevelCompleteCounter -= Gdx.graphics.getDeltaTime() * 5;
					if (mLevelCompleteCounter < 0) {
						mCoins += 3;
						mLevelCompleteCounter = 0;
					}
				} else if (mLevelCompleteCounter < 0) {
					// Continue sets the counter to -1, so the panel shrinks from scale 1 to 0;
					// crossing 0 flags the next level, which render starts on the following frame.
					sprPanelComplete.setScale(Math.abs(mLevelCompleteCounter));
					mLevelCompleteCounter += Gdx.graphics.getDeltaTime() * 5;
					if (mLevelCompleteCounter > 0) {
						mLevelCompleteCounter = 0;
						bLevelComplete = false;
						bNextLevel = true;
					}
				} else {
					sprPanelComplete.setScale(1);
					mLevelCompleteCounter = 0;
				}
				if (bLevelComplete) {
					bgFade.draw(spriteBatch);
					sprPanelComplete.draw(spriteBatch);
					//----bobbing coins
					if (mLevelCompleteCounter == 0) {
						// The coins appear only once the panel has fully grown and the counter
						// rests at 0.
						fCoinSin[0] += Gdx.graphics.getDeltaTime() * 10;
						sprCoin.setPosition(188, 485 + (float) Math.sin(fCoinSin[0]) * 5);
						sprCoin.draw(spriteBatch);
						fCoinSin[1] += Gdx.graphics.getDeltaTime() * 10;
						sprCoin.setPosition(228, 485 + (float) Math.sin(fCoinSin[1]) * 5);
						sprCoin.draw(spriteBatch);
						fCoinSin[2] += Gdx.graphics.getDeltaTime() * 10;
						sprCoin.setPosition(268, 485 + (float) Math.sin(fCoinSin[2]) * 5);
						sprCoin.draw(spriteBatch);
					}
					if (bButtonContinue)
						sprButtonContinue.draw(spriteBatch);
					// The stars swing around x 240 by up to 20 units per word letter, for example
					// plus or minus 100 for a 5-letter word.
					stars.setPosition(240 + (txtWords.get(mLevel).length() * 20) * (float) Math.sin(fSin), 250);
					fSin += Gdx.graphics.getDeltaTime() * 5;
					stars.draw(spriteBatch, Gdx.graphics.getDeltaTime());
				}
			}
			if (mScreen == 4) {
				bgFade.draw(spriteBatch);
				sprPanelHelp.draw(spriteBatch);
				//----show panel------------------------------------
				if (!bKeyHelpShow) {
					sprKeyHelpShow.setColor(0, 0, 0, 0.5f);
					sprKeyHelpShow.setPosition(95 + 2, 325 - 2);
					sprKeyHelpShow.draw(spriteBatch);
					// The show button is dimmed when it cannot be used, that is below 50 coins or
					// with every letter already revealed; the remove button below uses 200 coins
					// and bKeyHideAll the same way, matching the checks in touchDown.
					if (mCoins >= 50 & !bSolved)
						sprKeyHelpShow.setColor(1, 1, 1, 1);
					else
						sprKeyHelpShow.setColor(0.5f, 0.5f, 0.5f, 0.5f);
					sprKeyHelpShow.setPosition(95, 325);
					sprKeyHelpShow.draw(spriteBatch);
				} else {
					sprKeyHelpShow.setPosition(97, 323);
					sprKeyHelpShow.draw(spriteBatch);
				}
				//----hide panel------------------------------------
				if (!bKeyHelpRemove) {
					sprKeyHelpRemove.setColor(0, 0, 0, 0.5f);
					sprKeyHelpRemove.setPosition(195 + 2, 325 - 2);
					sprKeyHelpRemove.draw(spriteBatch);
					if (mCoins >= 200 & !bKeyHideAll)
						sprKeyHelpRemove.setColor(1, 1, 1, 1);
					else
						sprKeyHelpRemove.setColor(0.5f, 0.5f, 0.5f, 0.5f);
					sprKeyHelpRemove.setPosition(195, 325);
					sprKeyHelpRemove.draw(spriteBatch);
				} else {
					sprKeyHelpRemove.setPosition(197, 323);
					sprKeyHelpRemove.draw(spriteBatch);
				}
				//----buy coins panel----------------------------------
				if (!bKeyHelpBuy) {
					sprKeyHelpBuy.setColor(0, 0, 0, 0.5f);
					sprKeyHelpBuy.setPosition(295 + 2, 325 - 2);
					sprKeyHelpBuy.draw(spriteBatch);
					sprKeyHelpBuy.setColor(1, 1, 1, 1);
					sprKeyHelpBuy.setPosition(295, 325);
					sprKeyHelpBuy.draw(spriteBatch);
				} else {
					sprKeyHelpBuy.setPosition(297, 323);
					sprKeyHelpBuy.draw(spriteBatch);
				}
			}
			// Reached once resetLevel finds no word left; only the back key leaves this screen.
			if (mScreen == 99) {
				sprTopBar.draw(spriteBatch);
				bgSprite.draw(spriteBatch);
				bgFade.draw(spriteBatch);
				FontKerning("Well Done", 240, 525, ALIGN_CENTER, 2);
				FontKerning("You completed the first set of images.", 240, 450, ALIGN_CENTER, 3);
				FontKerning("Watch out for a new set real soon", 240, 350, ALIGN_CENTER, 3);
				FontKerning("Press the back key exit", 240, 250, ALIGN_CENTER, 1);
				FontKerning(mCoins + "", 425, 788, ALIGN_RIGHT, 1);
			}
			// The coin burst keeps drawing at half speed until the effect reports that it is
			// complete.
			if (bShowCoins) {
				coins.draw(spriteBatch, Gdx.graphics.getDeltaTime() / 2);
				if (coins.isComplete())
					bShowCoins = false;
			}
			spriteBatch.end();
		}
	}

	/**
	 * The flag is cleared first so render does not run this again; going past the last word makes
	 * resetLevel switch to the end screen.
	 */
	public void nextLevel() {
		bNextLevel = false;
		mLevel += 1;
		resetLevel();
	}

	/**
	 * Centres the camera on the 480 by 800 world so world (0,0) is the bottom-left corner of the
	 * virtual screen.
	 */
	public void updateCamera() {
		spriteBatch.setProjectionMatrix(camera.combined);
		camera.position.set(iCameraWidth / 2, iCameraHeight / 2, 0);
		camera.update();
		camera.apply(gl);
	}

	/**
	 * The 1-based fontsize picks font[fontsize - 1]; centring shifts x by half the text width and
	 * right alignment by the full width, so 60-unit-wide text centred at 240 starts at 210.
	 */
	public void FontKerning(String s, float x, float y, int aCenter, int fontsize) {
		//0 = left, 1 = right, 2 = center
		float xOffset = x;
		if (aCenter == ALIGN_CENTER) {
			xOffset -= font[fontsize - 1].getBounds(s).width / 2;
		}
		if (aCenter == ALIGN_RIGHT) {
			xOffset -= font[fontsize - 1].getBounds(s).width;
		}
		font[fontsize - 1].draw(spriteBatch, s, xOffset, y);
	}

	/**
	 * A negative cell is ignored; clearing a cell reruns WordMatch, which also clears the red
	 * wrong-answer colour.
	 */
	public void BackSpace(int xOffset) {
		if (xOffset >= 0) {
			if (bSound)
				sndButtonDown.play();
			strWord[xOffset] = -1;
			WordMatch();
		}
	}

	/**
	 * Keeps one world axis fixed and extends the other to the screen aspect. At 1280 by 720 the
	 * width ratio 0.375 is at most the height ratio 1.11, giving an 800-high camera about 1422
	 * wide; at 720 by 1280 the width stays 480 and the height becomes about 853.
	 */
	@Override
	public void resize(int width, int height) {
		aspectRatio = (float) width / height;
		fScreenWidthRatio = iCameraWidth / width;
		fScreenHeightRatio = iCameraHeight / height;
		if (fScreenWidthRatio <= fScreenHeightRatio)
			camera = new OrthographicCamera(iCameraHeight * aspectRatio, iCameraHeight);
		else
			camera = new OrthographicCamera(iCameraWidth, iCameraWidth / aspectRatio);
	}

	/**
	 * Preferences are saved and loaded through the action resolver only, so nothing persists when
	 * it is null.
	 */
	@Override
	public void pause() {
		if (actionResolver != null)
			actionResolver.savePreferences();
	}

	@Override
	public void resume() {
		if (actionResolver != null)
			actionResolver.loadPreferences();
	}

	/**
	 * Disposing the manager also releases the atlas and level images it loaded, so they are not
	 * disposed one by one here.
	 */
	@Override
	public void dispose() {
		if (actionResolver != null)
			actionResolver.disposeBilling();
		spriteBatch.dispose();
		for (BitmapFont f : font)
			f.dispose();
		sndButtonDown.dispose();
		sndWordMatch.dispose();
		sndWordWrong.dispose();
		sndZoomIn.dispose();
		sndZoomOut.dispose();
		sndBuyCoins.dispose();
		coins.dispose();
		stars.dispose();
		tiles.dispose();
		manager.dispose();
	}

	/**
	 * Back and delete are ignored while the level-complete panel is up; from the end screen they
	 * return to the menu but report the key as unhandled.
	 */
	@Override
	public boolean keyDown(int keycode) {
		//----Android hardware back button, or delete
		if ((keycode == Keys.BACK || keycode == Keys.DEL) & !bLevelComplete) {
			if (bSound)
				sndButtonDown.play();
			if (mScreen == 0) {
				Gdx.app.exit();
				return true;
			} else if (mScreen == 1) {
				mScreen = 0;
				return true;
			} else if (mScreen == 4) {
				mScreen = 1;
				return true;
			} else
				mScreen = 0;
		}
		return false;
	}

	/**
	 * Called when a key was typed
	 */
	@Override
	public boolean keyTyped(char charsequence) {
		return false;
	}

	@Override
	public boolean keyUp(int arg0) {
		return false;
	}

	@Override
	public boolean scrolled(int arg0) {
		return false;
	}

	/**
	 * Only records what was touched: menu, continue and help buttons set flags that touchUp acts
	 * on, while key presses set iCellX and iCellY.
	 */
	@Override
	public boolean touchDown(int x, int y, int aPointer, int button) {
		boolean bInputProccessed = true;
		if (bSpritesLoaded) {
			// Converts screen pixels into world units through the current camera, so every
			// rectangle below is in the 480 by 800 layout.
			camera.unproject(touchPoint.set(x, y, 0));
			if (mScreen == 0) {
				if (touchPoint.x > vMenuPlayXY.x && touchPoint.x < vMenuPlayXY.x + vMenuPlayWH.x
						& touchPoint.y > vMenuPlayXY.y & touchPoint.y < vMenuPlayXY.y + vMenuPlayWH.y) {
					if (bSound)
						sndButtonDown.play();
					bMenuPlay = true;
				}
				if (touchPoint.x > vMenuCreditsXY.x && touchPoint.x < vMenuCreditsXY.x + vMenuCreditsWH.x
						& touchPoint.y > vMenuCreditsXY.y & touchPoint.y < vMenuCreditsXY.y + vMenuCreditsWH.y) {
					if (bSound)
						sndButtonDown.play();
					bMenuCredits = true;
				}
				if (touchPoint.x > vMenuRateXY.x && touchPoint.x < vMenuRateXY.x + vMenuRateWH.x
						& touchPoint.y > vMenuRateXY.y & touchPoint.y < vMenuRateXY.y + vMenuRateWH.y) {
					if (bSound)
						sndButtonDown.play();
					bMenuRate = true;
				}
				if (touchPoint.x > vMenuExitXY.x && touchPoint.x < vMenuExitXY.x + vMenuExitWH.x
						& touchPoint.y > vMenuExitXY.y & touchPoint.y < vMenuExitXY.y + vMenuExitWH.y) {
					if (bSound)
						sndButtonDown.play();
					bMenuExit = true;
				}
			} else if (bLevelComplete) {
				// The continue button responds only once the panel has fully grown and the counter
				// is 0.
				if (mLevelCompleteCounter == 0) {
					if (touchPoint.x >= 150 & touchPoint.x <= 330 & touchPoint.y >= 325
							& touchPoint.y < 375) {
						if (bSound)
							sndButtonDown.play();
						bButtonContinue = true;
					}
				}
			} else if (mScreen == 4) {
				//----exit button
				if (touchPoint.x > 365 & touchPoint.x < 400) {
					if (touchPoint.y > 435 & touchPoint.y < 470) {
						if (bSound)
							sndButtonDown.play();
						bKeyHelpExit = true;
					}
				}
				// The show and remove buttons take a press only when affordable, with the same
				// rules that dim them in render.
				if (touchPoint.x > 95 & touchPoint.x < 175) {
					if (touchPoint.y > 325 & touchPoint.y < 410) {
						if (mCoins >= 50 & !bSolved) {
							if (bSound)
								sndButtonDown.play();
							bKeyHelpShow = true;
						}
					}
				}
				if (touchPoint.x > 195 & touchPoint.x < 275) {
					if (touchPoint.y > 325 & touchPoint.y < 410) {
						if (mCoins >= 200 & !bKeyHideAll) {
							if (bSound)
								sndButtonDown.play();
							bKeyHelpRemove = true;
						}
					}
				}
				if (touchPoint.x > 295 & touchPoint.x < 375) {
					if (touchPoint.y > 325 & touchPoint.y < 410) {
						if (bSound)
							sndButtonDown.play();
						bKeyHelpBuy = true;
					}
				}
			} else if (touchPoint.x > 0 && touchPoint.x < 50 && touchPoint.y > 800 - 50 && touchPoint.y < 800) {
				if (bSound)
					sndButtonDown.play();
				bKeyBack = true;
			} else {
				if (mScreen == 1) {
					if (touchPoint.x >= 14 & touchPoint.x <= 374 & touchPoint.y >= 90
							& touchPoint.y < 210) {
						// Cells are 60 units square from x 14 and y 90; a touch at (100, 160)
						// gives column 1, row 1, slot 1 + 1 * 6 = 7.
						iCellX = (int) ((touchPoint.x - 14) / 60);
						iCellY = (int) ((touchPoint.y - 90) / 60);
						boolean bKeyAvail = true;
						// A key already placed in an answer cell or hidden is rejected by
						// resetting the cell to -1, so touchUp places nothing.
						for (int i = 0; i < strWord.length; i++) {
							if (iCellX + iCellY * 6 == strWord[i])
								bKeyAvail = false;
						}
						if (bKeyHide[iCellX + iCellY * 6])
							bKeyAvail = false;
						if (bKeyAvail) {
							if (bSound) {
								if (bSoundNormal)
									sndButtonDown.play(1, 1.25f, 0);
								else
									sndButtonDown.play(1, 1.5f, 0);
								bSoundNormal = !bSoundNormal;
							}
						} else {
							iCellY = -1;
							iCellX = -1;
						}
						return bInputProccessed;
					} else {
						//---zoom images
						iCellY = -1;
						iCellX = -1;
						if (wordZoom[0] || wordZoom[1] || wordZoom[2] || wordZoom[3]) {
							//----zoom out
							if (touchPoint.x >= 25 & touchPoint.x <= 455 & touchPoint.y >= 305
									& touchPoint.y < 735) {
								// Any touch inside the enlarged picture's box closes the zoom.
								wordZoom[0] = wordZoom[1] = wordZoom[2] = wordZoom[3] = false;
								if (bSound)
									sndZoomOut.play();
							}
						} else {
							//----zoom in
							if (touchPoint.x >= 25 & touchPoint.x <= 225 & touchPoint.y >= 540
									& touchPoint.y < 735) {
								wordZoom[0] = true;
								if (bSound)
									sndZoomIn.play();
							}
							if (touchPoint.x >= 255 & touchPoint.x <= 455 & touchPoint.y >= 540
									& touchPoint.y < 735) {
								wordZoom[1] = true;
								if (bSound)
									sndZoomIn.play();
							}
							if (touchPoint.x >= 25 & touchPoint.x <= 225 & touchPoint.y >= 305
									& touchPoint.y < 500) {
								wordZoom[2] = true;
								if (bSound)
									sndZoomIn.play();
							}
							if (touchPoint.x >= 255 & touchPoint.x <= 455 & touchPoint.y >= 305
									& touchPoint.y < 500) {
								wordZoom[3] = true;
								if (bSound)
									sndZoomIn.play();
							}
						}
						//----help button
						if (touchPoint.x >= 380 & touchPoint.x <= 475 & touchPoint.y >= 100
								& touchPoint.y < 195) {
							if (bSound)
								sndButtonDown.play();
							bKeyHelpPressed = true;
						}
						//----backspace row
						if (touchPoint.x >= 0 & touchPoint.x <= 480 & touchPoint.y >= 205
								& touchPoint.y < 270) {
							// The cell index comes from the same layout as the answer row; for a
							// 5-letter word, x 190 gives floor((190 - 140) / 40) = 1.
							xBackspace = (int) Math.floor((touchPoint.x - (240 - txtWords.get(mLevel).length() * 20)) / 40);
							if (xBackspace >= 0 && xBackspace < txtWords.get(mLevel).length()) {
								if (strWord[xBackspace] != -1) {
									BackSpace(xBackspace);
								}
							}
							return bInputProccessed;
						}
					}
				}
				// Touches that hit nothing are reported as unhandled.
				bInputProccessed = false;
			}
		}
		return bInputProccessed;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		boolean bInputProccessed = true;
		if (bSpritesLoaded) {
			camera.unproject(touchPoint.set(x, y, 0));
			bInputProccessed = false;
		}
		return bInputProccessed;
	}

	/**
	 * Commits the flags set by touchDown: menu actions, placing the pressed key, closing or acting
	 * on the help panel, back, and continue.
	 */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		boolean bInputProccessed = true;
		if (bSpritesLoaded) {
			camera.unproject(touchPoint.set(x, y, 0));
			if (mScreen == 0) {
				if (bMenuPlay) {
					bMenuPlay = false;
					mScreen = 1;
					resetLevel();
				}
				if (bMenuCredits) {
					bMenuCredits = false;
					if (actionResolver != null)
						actionResolver.showAlertBox("Credits", txtCredits, "");
				}
				if (bMenuRate) {
					bMenuRate = false;
					if (actionResolver != null)
						actionResolver.openUri("market://details?id=com.braravan.words4pics.ph");
				}
				if (bMenuExit) {
					bMenuExit = false;
					Gdx.app.exit();
				}
			} else {
				if (mScreen == 1) {
					// A help press opens the help screen and returns at once, so no key is placed
					// on the same release.
					if (bKeyHelpPressed) {
						mScreen = 4;
						bKeyHelpPressed = false;
						return true;
					}
					// Finds the first empty answer cell; with cells [3, -1, ...] the offset is 1,
					// and a full answer leaves it at the word length so nothing is placed.
					wordOffset = txtWords.get(mLevel).length();
					for (int i = 0; i < txtWords.get(mLevel).length(); i++) {
						if (strWord[i] == -1) {
							wordOffset = i;
							break;
						}
					}
					//----put the pressed key into the first empty answer cell
					if (wordOffset < txtWords.get(mLevel).length() && iCellX >= 0 && iCellY >= 0) {
						// Stores the key slot chosen in touchDown and rechecks the answer.
						strWord[wordOffset] = iCellX + iCellY * 6;
						WordMatch();
					}
					iCellY = -1;
					iCellX = -1;
				}
				// Only the first matching flag is handled per release, and each branch but the
				// last two returns to the game screen.
				if (bKeyHelpExit) {
					mScreen = 1;
					bKeyHelpExit = false;
				} else if (bKeyHelpShow) {
					mScreen = 1;
					bKeyHelpShow = false;
					bHelpShow = true;
				} else if (bKeyHelpRemove) {
					mScreen = 1;
					bKeyHelpRemove = false;
					bHelpRemove = true;
				} else if (bKeyHelpBuy) {
					mScreen = 1;
					bKeyHelpBuy = false;
					bHelpBuy = true;
				} else if (bKeyBack) {
					mScreen = 0;
					bKeyBack = false;
				} else if (bButtonContinue) {
					bButtonContinue = false;
					// Setting the counter to -1 starts the panel's shrink in render, which then
					// flags the next level.
					mLevelCompleteCounter = -1;
				} else
					bInputProccessed = false;
			}
		}
		return bInputProccessed;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		boolean bInputProccessed = true;
		if (bSpritesLoaded) {
			camera.unproject(touchPoint.set(x, y, 0));
			bInputProccessed = false;
		}
		return bInputProccessed;
	}

	public void LoadSounds() {
		sndButtonDown = Gdx.audio.newSound(Gdx.files.internal("data/snd-button-down2.ogg"));
		sndWordMatch = Gdx.audio.newSound(Gdx.files.internal("data/snd-word-match.ogg"));
		sndWordWrong = Gdx.audio.newSound(Gdx.files.internal("data/snd-word-wrong.ogg"));
		sndZoomIn = Gdx.audio.newSound(Gdx.files.internal("data/snd-zoom-in.ogg"));
		sndZoomOut = Gdx.audio.newSound(Gdx.files.internal("data/snd-zoom-out.ogg"));
		sndBuyCoins = Gdx.audio.newSound(Gdx.files.internal("data/snd-buy-coins.ogg"));
	}

	/**
	 * Counts filled cells and compares each with the upper-cased word; a wrong answer is flagged
	 * only when every cell is filled, while a full match starts the level-complete sequence.
	 */
	public void WordMatch() {
		bWordMatch = true;
		bWordWrong = false;
		int iCount = 0;
		for (int i = 0; i < txtWords.get(mLevel).length(); i++) {
			if (strWord[i] == -1) {
				bWordMatch = false;
			} else {
				iCount++;
				if (txtWords.get(mLevel).toUpperCase().charAt(i) != txtWordBuffer.charAt(iKeyboard[strWord[i]]))
					bWordMatch = false;
			}
		}
		if (iCount == txtWords.get(mLevel).length()) {
			if (!bWordMatch) {
				bWordWrong = true;
				if (bSound)
					sndWordWrong.play();
			}
		}
		if (bWordMatch) {
			fSin = 5;
			ParticleEmitter emitter = stars.getEmitters().get(0);
			// Advancing the first star emitter by 100 before the panel shows means the stars
			// appear already running.
			emitter.update(100);
			mLevelCompleteCounter = 1;
			if (bSound) {
				sndWordMatch.play();
			}
			bLevelComplete = true;
		}
	}

	/**
	 * Clears its flag and hands the purchase request to the action resolver.
	 */
	public void HelpBuy() {
		bHelpBuy = false;
		if (actionResolver != null) {
			actionResolver.queryBilling();
		}
	}

	/**
	 * Adds 500 coins; the coin burst restarts only if none is already showing, so overlapping
	 * purchases still each add coins.
	 */
	public void BuyCoins() {
		bBuyCoins = false;
		if (bSound)
			sndBuyCoins.play();
		mCoins += 500;
		if (!bShowCoins) {
			coins.setDuration(0);
			coins.start();
			bShowCoins = true;
		}
	}

	/**
	 * Clears the placed letters, reveals one random unrevealed position for 50 coins, then
	 * recomputes bSolved. The pick loop ends because bSolved is false only while some position is
	 * unrevealed.
	 */
	public void HelpShow() {
		for (int i = 0; i < txtWords.get(mLevel).length(); i++) {
			strWord[i] = -1;
		}
		if (!bSolved) {
			do {
				mRandom = (int) (Math.random() * txtWords.get(mLevel).length());
			} while (bSolve[mRandom]);
			bSolve[mRandom] = true;
			mCoins -= 50;
		}
		bSolved = true;
		for (int i = 0; i < txtWords.get(mLevel).length(); i++) {
			if (!bSolve[i])
				bSolved = false;
		}
		bHelpShow = false;
	}

	public void HelpRemove() {
		bHelpRemove = false;
		for (int i = 0; i < txtWords.get(mLevel).length(); i++) {
			strWord[i] = -1;
		}
		// iCount is half the filler count, and since the loop checks before decrementing it hides
		// one more filler key than that value. For a 5-letter word, (12 - 5) / 2 = 3 hides 4 of 7
		// fillers, and a second use hides the last 3.
		int iCount = (iKeyboard.length - txtWords.get(mLevel).length()) / 2;
		for (int i = 0; i < iKeyboard.length; i++) {
			if (iKeyboard[i] >= txtWords.get(mLevel).length()) {
				if (bKeyHide[i] == false) {
					bKeyHide[i] = true;
					if (iCount-- == 0)
						break;
				}
			}
		}
		iCount = 0;
		for (int i = 0; i < iKeyboard.length; i++) {
			if (bKeyHide[i])
				iCount++;
		}
		// bKeyHideAll is set when the hidden count equals the filler count, that is when only the
		// word's letters remain; 200 coins are taken whatever the outcome.
		if (iCount == iKeyboard.length - txtWords.get(mLevel).length()) {
			bKeyHideAll = true;
			if (bSound)
				sndWordMatch.play(1, 1.5f, 0);
		}
		mCoins -= 200;
	}

	// interstitial

	public void showInterstitial() {
		// Ads are shown on the Android UI thread, so a call from the render thread is posted to
		// the activity instead of run directly.
		if (Looper.myLooper() != Looper.getMainLooper()) { //called from libgdx loop
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doShowInterstitial();
				}
			});
		} else { //called from UI loops
			doShowInterstitial();
		}
	}

	/**
	 * Shows the ad only if it has finished loading; otherwise the call does nothing.
	 */
	private void doShowInterstitial() {
		if (GameActivity.mInterstitialAd.isLoaded()) {
			GameActivity.mInterstitialAd.show();
		}
	}
}
