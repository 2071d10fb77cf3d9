/*
 * Drives a loading screen as a per-frame state machine: a public entry method picks a stage and
 * resets the step counter, and each update() call advances that stage's step by polling the shared
 * asset loader, timers and ad callbacks. Boot queues a loading asset list through the ad service
 * and then hands over to preload. Preload queues fonts, particles, sounds and atlases, waits for
 * an app-open ad or a timeout, and then initialises the profile and opens the home screen. Level
 * loading and screen transitions first wait for an optional interstitial, then for assets and a
 * minimum time, and then switch screens.
 */
package com.game.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.core.model.composite.Level;
import com.core.util.AssetLoader;
import com.core.util.BaseScreen;
import com.core.util.Layer;
import com.core.util.ScreenUtil;
import com.game.Logger;
import com.game.MainGame;
import com.game.play.GameConfig;
import com.game.play.LevelController;

import app.animation.particle.EffectFactory;
import app.platform.AdCallbacks;

import java.util.Iterator;

public class LoadingScreen extends BaseScreen
{
    Group root = new Group();

    /**
     * Selects the routine update() runs: 0 boot, 1 preload, 2 level load, 3 challenge load, 4
     * transition; -1 runs nothing until an entry method is called.
     */
    int stage = -1;
    /**
     * Position inside the current stage; a step only moves forward, either from the stage routine
     * itself or from an ad callback.
     */
    int step = 0;
    int level = -1;
    boolean challenge;
    /**
     * True once the interstitial for this load has been requested, or from the start when the
     * caller passed reqAds as false, so the ad step is skipped.
     */
    boolean adRequested;
    boolean adFinished;
    boolean adShown;
    float stepTime = .3f;

    AdCallbacks.Options loadListener = new AdCallbacks.Options() {
    };

    long startTime = 0;
    /**
     * Minimum level-load time, compared against a difference of System.currentTimeMillis() values,
     * so it is in milliseconds.
     */
    float loadDuration = com.game.play.GameConfig.getTimeLoadingStage2(); // loading khi vao level

    /**
     * Seconds left before a transition may switch screens; it is reset from GameConfig in
     * goToScreen.
     */
    float waitTime = 1f;
    /**
     * Reused countdown in seconds: 0.5 before preload starts queuing, then set to 1 before the
     * profile is initialised.
     */
    float delayTime = 0.5f;
    /**
     * Seconds preload will wait for an app-open ad; it starts counting down on the first preload
     * frame, not when the ad step is reached.
     */
    float timeout = 5f;  // 5s chờ ads hien

    Label loadingLabel;
    float dotTimer;
    float progress;
    /**
     * Static, so the flag and counter are shared by every LoadingScreen instance; loadAssetList
     * clears both, and boot waits until loaded becomes true.
     */
    static boolean loaded;
    static float elapsed;

	/**
	 * Loading the session here means it is available before prepareUi() and initProfile() read the
	 * profile.
	 */
	public LoadingScreen()
    {
        // With transform off the group draws its children without pushing its own transform
        // matrix.
        root.setTransform(false);
        buildUi();
        // load tiep data
        MainGame.loadSession();
    }

    public void startBoot()
    {
        step = 1;
        stage = 0;
    }

    public void startPreload()
    {
        step = 1;
        stage = 1;
    }


    /**
     * Same as the three-argument form with an interstitial requested first.
     */
    public void loadLevel(final int level, final boolean challenge)
    {
        loadLevel(level, challenge, true);
    }

    public void loadLevel(final int level, final boolean challenge, final boolean reqAds)
    {
        step = 0;
        stage = 2;
        // Storing the negation means reqAds false makes step 0 of stepLoadLevel advance at once.
        adRequested = !reqAds;
        LoadingScreen.this.level = level;
        LoadingScreen.this.challenge = challenge;

        Logger.log("initStage"+(challenge?" challenge ":"")+"level " + level);
        final String levelType = challenge ? "challenge" : "map";

        AssetLoader.loadList(levelType + level + ".txt");
        // Start of the minimum-duration window used by step 4 of stepLoadLevel and by the progress
        // blend in updateLoadingText.
        startTime = System.currentTimeMillis();
        if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            step = 0;
            this.loadAssetListWith("assets-map" + level + ".txt", new AdCallbacks.Options(){});
        }
        // get tmx file name
        MainGame.getStorage().loadAtlas("object");

        // Splits the level into a background group and a 1-based index within it; with a
        // levelPerBg of 10, level 23 gives Map_3_3 and level 20 gives Map_2_10.
        String tmxName = "Map_" + ((level - 1) / Level.levelPerBg + 1) + "_" + (level - ((level - 1) / Level.levelPerBg) * Level.levelPerBg);
        if (challenge) {
            tmxName = "Map_C_" + level;
        }
        System.out.println("get tmx " + levelType + ": " + tmxName);
        MainGame.getStorage().loadTiledMap(tmxName);
    }

    /**
     * Same as the two-argument form with an interstitial requested first.
     */
    public void goToScreen(BaseScreen dst)
    {
        goToScreen(dst, true);
    }

    /**
     * Stores dst in MainGame.nextScreen, and stepTransition step 3 switches to it after waitTime
     * has gone below zero.
     */
    public void goToScreen(final BaseScreen dst, final boolean reqAds) {
        MainGame.nextScreen = dst;
        adRequested = !reqAds;
        waitTime = com.game.play.GameConfig.getTimeWaitLoading();
        step = 1;
        stage = 4;
    }

	void buildUi()
    {
        Image bg = new Image(new Texture("loading/bg_loading.png"));
        bg.setOrigin(Align.center);
        bg.setPosition(ScreenUtil.getScreenWidth()/2f, ScreenUtil.getScreenHeight()/2f, Align.center);
        root.addActor(bg);

        Texture logoTex = new Texture("loading/logo.png");
        logoTex.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        Image logo = new Image(logoTex);
        logo.setOrigin(Align.center);
        logo.setScale(0.9f);
        logo.setPosition(ScreenUtil.getScreenWidth()/2f, ScreenUtil.getScreenHeight()/2f+200, Align.center);
        root.addActor(logo);

        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("bitmapFont/font.atlas"));
        BitmapFont font_stroke = new BitmapFont(Gdx.files.internal("bitmapFont/font_stroke.fnt"),
                atlas.findRegion("font_stroke"));
        final Label.LabelStyle labelStyle = new Label.LabelStyle(font_stroke, Color.WHITE);
        loadingLabel = new Label("Loading...", labelStyle);
        loadingLabel.setScale(1.2f);
        loadingLabel.setPosition(ScreenUtil.getScreenWidth()/2f, 50, Align.center);
        loadingLabel.setAlignment(Align.left | Align.center);
        root.addActor(loadingLabel);
    }

    @Override
    public void hide()
    {
        super.hide();
        // Clears the screen key that show() sets, so ad reports no longer name this screen.
        MainGame.getAdService().setCustomKey("currentScreen", null);
    }

    @Override
    public void resize(int width, int height) {
        // The current ad is destroyed before the base class handles the resize.
        MainGame.getAdService().destroyAd();
        super.resize(width, height);
    }

    @Override
    public void prepareUi()
    {
        ScreenUtil.addToLayer(Layer.ui, root);
        MainGame.getSession().profile.isCheckCustomKey = GameConfig.isCheckCustomKey();
    }

	@Override
	public void show() {
		super.show();
        MainGame.getAdService().setCustomKey("currentScreen", "LoadingScreen");
	}

    @Override
    public void update() {

        // Boot returns early, so the loading text is not updated while the screen's own asset list
        // is loading.
        if (stage == 0) {
            MainGame.getAdService().setCustomKey("stage_loading", 0);
            stepBoot();
            return;
        } else if (stage == 1) {
            MainGame.getAdService().setCustomKey("stage_loading", 1);
            stepPreload();
        } else if (stage == 2) {
            MainGame.getAdService().setCustomKey("stage_loading", 2);
            stepLoadLevel();
        } else if (stage == 3) {
            MainGame.getAdService().setCustomKey("stage_loading", 3);
            stepLoadChallenge();
        } else if (stage == 4) {
            MainGame.getAdService().setCustomKey("stage_loading", 4);
            stepTransition();
        }

        updateLoadingText();
	}

	
	private void stepBoot() {
		switch (step)
		{
		case 1:
		{
			Logger.log("firstload");
			// list file -> delay
			loadAssetList("assets-loadingScreen.txt");
			step++;
			break;
		}
		case 2:
		{
			// startPreload sets step back to 1 and stage to 1, so the step++ before it has no
			// lasting effect.
			if (loaded)
			{
				step++;
				startPreload();
			}
			break;
		}
		default:
			break;
		}
	}

    private void stepPreload() {
        // large assets, load once, less dependency, quick order
        timeout -= Gdx.graphics.getDeltaTime();
        AssetLoader am = MainGame.getStorage();
        switch (step)
        {
            case 1:
            {
                // delay 0.5s
                delayTime -= Gdx.graphics.getDeltaTime();
                if (delayTime <= 0) {
                    adFinished = false;
                    adShown = false;
                    step++;
                }
                break;
            }
            case 2:   // play groups
            {
                // load font, particle, sound, groups
                loadFonts(am);
                preloadParticles();
                loadSounds(am);
                loadGroups(am);
                loadExtraAssets(am);
                // object groups
                loadObjectGroups(am);

                step++;
                break;
            }
            // Each frame hands the loader one update slice, until everything queued in step 2 is
            // done.
            case 3:
            {
                am.update();
                if (am.isFinished())
                {
                    step++;

                    // track ads shown
                    MainGame.getAdService().setCustomKey("adsStage", "stage1");
                    // Revenue tracking is posted to the UI thread through the ad service and is
                    // not run on the render thread.
                    MainGame.getAdService().postOnUiThread(MainGame::trackAdRevenue);

                }
                break;
            }
            case 4: // show hoping ads
            {
                // Waits either for the ad callback or for the shared timeout; with the default 5 s
                // timeout and 0.5 s initial delay, this step has at most about 4.5 s minus the
                // asset loading time.
                if (adFinished ||
                        (timeout <= 0)) {// timeout
                    step++;
                } else {
                    // load stage
                    if (MainGame.getAdService().isAppOpenAdReady() && !adShown) {
                        adShown = true;
                        MainGame.getAdService().runAfterAd(() -> {
                            onAdReady();
                        });
                    }
                }
                break;
            }
            case 5:
            {
                MainGame.getAdService().setCustomKey("adsStage", "stage2");
                MainGame.getAdService().onSessionEnd();

                step++;
                delayTime = 1;  // delay 1
                break;
            }
            case 6:
            {
                // done show ads, init data
                delayTime -= Gdx.graphics.getDeltaTime();
                if (delayTime <= 0) {
                    // An app-open ad is only requested here when none was shown in step 4;
                    // initProfile still runs in the same frame either way.
                    if (MainGame.getAdService().isAppOpenAdReady() && !adShown) { // khoi tao game
                        adShown = true;
                        MainGame.getAdService().runAfterAd(() -> {
                            onAdDone();
                        });
                    }
                    // initProfile switches to the home screen, and the step++ after it leaves
                    // preload in a step the switch ignores.
                    initProfile();
                    step++;
                }
                break;
            }
            default:
                break;
        }
    }

    private void onAdReady() {
        adFinished = true;
    }

    private void onAdDone() {
        adFinished = true;
    }

    private void markSceneReady() {
        step++;
    }

    private void markSceneDone() {
        step++;
    }

	private void stepLoadLevel() {
        AssetLoader am = MainGame.getStorage();
        switch (step)
        {
            case 0:
            {
                // The interstitial is requested once; step stays 0 until its second callback calls
                // markSceneReady, which moves to step 1.
                if (!adRequested) {
                    adRequested = true;

                    // load interstitial ads -> on load done
                    MainGame.showInterstitial(() -> {

                    }, () -> {
                        markSceneReady();
                    });
                } else {
                    step++;
                }
                break;
            }
            case 1: // play groups
            {
                // play group, objects, sound, music
                loadPlayGroup(am);
                loadObjectGroups(am);
                loadLevelSounds(am);
                loadMusic(am);

                am.update();
                if (am.isFinished())
                {
                    step++;
                }
                break;
            }
            case 2: { // large obj depended

                // get tmx -> load backgrounds
                String levelType = challenge ? "challenge" : "map";
                String tmxName = "Map_" + ((level - 1) / Level.levelPerBg + 1) + "_" + (level - ((level - 1) / Level.levelPerBg) * Level.levelPerBg);
                if (challenge) {
                    tmxName = "Map_C_" + level;
                }
                System.out.println("get tmx " + levelType + ": " + tmxName);

                // The map was queued in loadLevel and loaded by step 1; its area properties decide
                // which background textures are queued for step 3.
                TiledMap tiledMap = am.getTiledMap(tmxName);
                loadBackgrounds(tiledMap, am);

                step++;
                break;
            }
            case 3:
            {
                am.update();
                if (am.isFinished())
                {
                    step++;
                }
                break;
            }
            case 4: // wait
            {
                // wait until the minimum loading time has passed
                if ((System.currentTimeMillis()-startTime) >= loadDuration) {
                    step++;
                }
                break;
            }
            case 5:
            {
                // The static level fields are set before the switch; case 5 has no step++ or
                // break, so it repeats on any later frame spent in stage 2.
                LevelController.levelIndex = level;
                LevelController.chapterMode = challenge;
                LevelController.cameraMode = LevelController.CameraMode.NORMAL;
                LevelController.lightMode = LevelController.LightMode.DEFAULT;

                switchScreen(MainGame.getPlayScreen());
            }
        }
	}

    /**
     * Same waiting sequence as stepLoadLevel, starting at step 1 with no ad step and no
     * backgrounds; it uses the INFINITY_H camera and leaves lightMode unchanged.
     */
    private void stepLoadChallenge() {
        AssetLoader am = MainGame.getStorage();
        switch (step)
        {
            case 1:
            {
                am.update();
                if (am.isFinished())
                {
                    step++;
                }
                break;
            }
            case 2: { // large obj depended
                step++;
                break;
            }
            case 3:
            {
                am.update();
                if (am.isFinished())
                {
                    step++;
                }
                break;
            }
            case 4: // wait
            {
                // wait until the minimum loading time has passed
                if ((System.currentTimeMillis()-startTime) >= loadDuration) {
                    step++;
                }
                break;
            }
            case 5:
            {
                LevelController.levelIndex = level;
                LevelController.chapterMode = challenge;
                LevelController.cameraMode = LevelController.CameraMode.INFINITY_H;

                switchScreen(MainGame.getPlayScreen());
            }
        }
    }

	private void stepTransition() {
        // The countdown runs from step 1 onward, so time spent in the interstitial counts against
        // waitTime.
        waitTime -= Gdx.graphics.getDeltaTime();

        switch (step)
        {
            case 1:
            {
                if (!adRequested) {
                    adRequested = true;
                    // load ads -> on load done
                    MainGame.showInterstitial(() -> {

                    }, () -> {
                        // Moves from step 1 to step 2 once the interstitial's second callback
                        // fires.
                        markSceneDone();
                    });
                } else {
                    step++;
                }
                break;
            }
            case 2:
            {
                if (waitTime < 0)
                {
                    step++;
                }

                break;
            }
            case 3:
            {
                // Advancing before the switch sends later frames to default, so the switch happens
                // only once.
                step++;

                switchScreen(MainGame.nextScreen);

                break;
            }
            default:
                break;
        }
    }

    private void updateLoadingText() {
        // Advances 4 units per second and wraps at 3; the loop below adds one dot per started
        // unit, so dotTimer 0 gives "Loading", 0.5 gives "Loading." and 2.1 gives "Loading...".
        dotTimer += Gdx.graphics.getDeltaTime() * 4;
        if (dotTimer >= 3) dotTimer = 0;

        progress = MainGame.getStorage().getManager().getProgress();

        // for level scene
        if (stage == 2 || stage == 3) {
            // In level stages the loader's fraction fills only the first 30%; after the loader is
            // complete, the elapsed share of loadDuration, clamped to 1, fills the other 70%.
            progress *= .3f;

            if (progress >= .3f) {
                // add time since start
                float per = 0;
                long now = System.currentTimeMillis();
                if (now - startTime > loadDuration) {
                    now = startTime + (long) loadDuration;
                }

                per = (float) (now - startTime) / loadDuration;

                // For example, with a loadDuration of 2000 ms and 1000 ms elapsed after loading
                // completes: 0.3 + 0.5 * 0.7 = 0.65.
                progress += per * (1 - 0.3f);
            }
        }

        String dots = "";
        for (int i = 0; i < dotTimer; i++) {
            dots += ".";
        }

        loadingLabel.setText("Loading" + dots);
    }

    private void initProfile()
    {
        // check first open -> set flag
        long currentTime = System.currentTimeMillis();

        // When the ad service's daysBetween reports at least one day since lastOnline, the daily
        // gift moves to a new day and the watch timers are reset.
        if (MainGame.getAdService().daysBetween(currentTime, MainGame.getSession().profile.lastOnline) > 0) {
            MainGame.getSession().dailyGift.newDay();
            MainGame.getSession().inventory.resetTimeWatch();
        }
        // firstOpen is false only on a profile that never passed this point; it gets level 1 and
        // sound, music and vibration on, and the flag is then set.
        if (!MainGame.getSession().profile.firstOpen)
        {
            MainGame.getSession().level.curLevel = 1;
            MainGame.getSession().profile.firstOpen = true;
            MainGame.getSession().setting.soundOn = true;
            MainGame.getSession().setting.musicOn = true;
            MainGame.getSession().setting.vibrateOn = true;
        }

        // characterId is set to 1 on every run, whatever the profile held.
        MainGame.getSession().profile.characterId = 1;
        switchScreen(MainGame.getHomeScreen());

    }

	/**
	 * Collects one background name from each map property whose key starts with "area", then
	 * queues the numbered textures for each name.
	 */
	private void loadBackgrounds(TiledMap tiledMap, AssetLoader am)
	{
		IntMap<String> eff = new IntMap<String>();
		Iterator<String> iter = tiledMap.getProperties().getKeys();
		int i = 0;
		while (iter.hasNext())
		{
			String key = iter.next();
			if (!key.startsWith("area"))
				continue;
			String val = tiledMap.getProperties().get(key, String.class);
			// The value must have at least four comma-separated fields, or indexing [3] throws;
			// for a value "a,b,c,forest" the name is forest.
			eff.put(i, val.split(",")[3]);
			i++;
		}
		// load
		for (String bgName: eff.values()) {
            // Queues name_1.png up to name_9.png and stops at the first file that does not exist,
            // so a gap ends the sequence.
            for (int j = 1; j < 10; j++) {
                if (Gdx.files.internal("background/" + bgName + "_" + j + ".png").exists()) {
                    am.loadTexture("background/" + bgName + "_" + j + ".png");
                } else
                    break;
            }
		}
	}

	/**
	 * Clears the shared loaded flag before configuring the ad service with the list name, so boot
	 * step 2 cannot see a value left over from an earlier list.
	 */
	private void loadAssetList(final String listName)
	{
		LoadingScreen.loaded = false;
		LoadingScreen.elapsed = 0;
		MainGame.getAdService().configure(listName, loadListener);
	}

    /**
     * Same as loadAssetList but with a caller-supplied listener instead of the loadListener field.
     */
    private void loadAssetListWith(final String listName, AdCallbacks.Options l)
    {
        LoadingScreen.loaded = false;
        LoadingScreen.elapsed = 0;
        MainGame.getAdService().configure(listName, l);
    }

	private void loadFonts(AssetLoader am)
	{
		// param
		BitmapFontLoader.BitmapFontParameter param = new BitmapFontLoader.BitmapFontParameter();
		// Both fonts take their glyph pages from the shared font atlas instead of their own page
		// images.
		param.atlasName = "bitmapFont/font.atlas";
		am.loadFont("font_blank.fnt", param);
        am.loadFont("font_stroke.fnt", param);
	}
	
	private void loadGroups(AssetLoader am)
	{
		am.loadAtlas("ui");
		am.loadAtlas("particle");
	}
	
	private void loadPlayGroup(AssetLoader am)
	{
		am.loadAtlas("play");
	}
	
	private void loadMusic(AssetLoader am)
    {
        am.loadMusic("bg_ingame.mp3");
        am.loadMusic("bgkenru_1.mp3");
		am.loadMusic("bgkenru_3.mp3");
    }

	private void loadSounds(AssetLoader am)
    {
        am.loadSound("win.mp3");
        am.loadSound("failed.mp3");
        am.loadSound("bonus.mp3");
        am.loadSound("u_finish.mp3");
		am.loadSound("pause.mp3");
		am.loadSound("count.mp3");
		am.loadSound("rockhit.mp3");
		am.loadSound("warning.mp3");
		am.loadSound("spikedrop.mp3");
		am.loadSound("rockhit.mp3");
		am.loadSound("collectGems.mp3");
		am.loadSound("score.mp3");
		am.loadSound("firejumpmove.mp3");
        am.loadSound("sf_player_jump.mp3");
        am.loadSound("sf_player_die.mp3");
        am.loadSound("p_step_b.mp3");
        am.loadSound("p_step_s.mp3");
        am.loadSound("p_hurt.mp3");
        am.loadSound("p_spring.mp3");
        am.loadSound("p_pipe.mp3");
        am.loadSound("open_chest_gold.mp3");
        am.loadSound("u_click.mp3");
        am.loadSound("u_show.mp3");
        am.loadSound("u_hide.mp3");
        am.loadSound("sf_vine.mp3");
        am.loadSound("sf_gopipe.mp3");
        am.loadSound("sf_blockhit.mp3");
        am.loadSound("sf_brickex_1.mp3");
        am.loadSound("sf_timeout.mp3");
        am.loadSound("sf_take_coin.mp3");
        am.loadSound("it_collect.mp3");
        am.loadSound("sf_take_star.mp3");
        am.loadSound("sf_bombex.mp3");
        am.loadSound("sf_player_die.mp3");
        am.loadSound("sf_throw.mp3");
        am.loadSound("sf_footstep_1.mp3");
        am.loadSound("sf_footstep_2.mp3");
        am.loadSound("sf_power_up.mp3");
        am.loadSound("sf_power_down.mp3");
        am.loadSound("sf_enemy_die.mp3");
        am.loadSound("e_hurt.mp3");
        am.loadSound("sf_big_footstep_1.mp3");
        am.loadSound("sf_big_footstep_2.mp3");
        am.loadSound("sf_stuned.mp3");
        am.loadSound("b_die.mp3");
        am.loadSound("b_hurt.mp3");
    }
	
	private void loadLevelSounds(AssetLoader am)
    {
		am.loadSound("collect_key.mp3");
		am.loadSound("checkpoint.mp3");
		am.loadSound("open_door.mp3");
		am.loadSound("box_fall.mp3");
		am.loadSound("box_fall_water.mp3");
		am.loadSound("box_push.mp3");
		am.loadSound("open_gate.mp3");
		am.loadSound("close_gate.mp3");
		am.loadSound("block_breakable.mp3");
		am.loadSound("button_color_off.mp3");
		am.loadSound("button_color_on.mp3");
        am.loadSound("fire_trap.mp3");
        am.loadSound("lever.mp3");
		am.loadSound("u_waxseal.mp3");
		
    }
	
	private void loadExtraAssets(AssetLoader am)
    {
    }

	private void loadObjectGroups(AssetLoader am)
	{
		am.loadAtlas("object");
		am.loadAtlas("player");
		am.loadAtlas("fire_eff");
		am.loadAtlas("ads");
	}


    @Override
    public void dispose() {
	}

    /**
     * Each EffectFactory is built with an effect name, the particle atlas name and two integers;
     * the instances are not stored by this method.
     */
    private void preloadParticles() {
        new EffectFactory("SuperStar", "particle", 1, 1);
        new EffectFactory("FireBall", "particle", 10, 20);
        new EffectFactory("Landing", "particle", 50, 100);
        new EffectFactory("bubble_underwater.p", "particle", 50, 100);
        new EffectFactory("claimed", "particle", 10, 20);
        new EffectFactory("star.p", "particle", 3, 20);
        new EffectFactory("claim_heart", "particle", 10, 20);
        new EffectFactory("fireWork2", "particle", 10, 20);
        new EffectFactory("particle", "particle", 20, 50);
        new EffectFactory("magnet", "particle", 1, 1);
        new EffectFactory("eatItem", "particle", 50, 100);
        new EffectFactory("hit_head", "particle", 1, 1);
        new EffectFactory("hit_head.p", "particle", 1, 1);
        new EffectFactory("rockhit", "particle", 10, 10);
        new EffectFactory("spikehit", "particle", 10, 10);
        new EffectFactory("fly", "particle", 1, 1);
        new EffectFactory("firejump", "particle", 10, 10);
        new EffectFactory("money_tick", "particle", 10, 20);
        new EffectFactory("invincible", "particle", 1, 2);
        new EffectFactory("stun", "particle", 1, 10);
        new EffectFactory("fireball_boom1.p", "particle", 1, 10);
        new EffectFactory("d_eff_firefly.p", "particle", 1, 10);
        new EffectFactory("d_eff_collect_key.p", "particle", 1, 5);
        new EffectFactory("eff_player_disapper.p", "particle", 1, 5);
        new EffectFactory("eff_player_die2.p", "particle", 1, 5);
        new EffectFactory("shattered.p", "particle", 20, 40);
        new EffectFactory("fireshattered.p", "particle", 15, 30);
        new EffectFactory("new_item.p", "particle", 1, 2);
    }
}
