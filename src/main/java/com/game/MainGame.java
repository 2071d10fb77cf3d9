/*
 * Top-level libGDX application listener that ties together screens, the saved session, the HUD and
 * the platform ad service. Almost every static accessor reaches the live instance by casting
 * Gdx.app.getApplicationListener() to MainGame, and the play, chapter, challenge and home screens
 * and the asset loader are built on their first request. create() sets up a viewport 720 units
 * tall, then shows a LoadingScreen, but render() draws nothing until loadSession's callback has
 * stored a session. The ad helpers hand ad-service callbacks back to the render thread through
 * Gdx.app.postRunnable.
 */
package com.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.Session;
import com.core.model.composite.Profile;
import com.core.util.AssetLoader;
import com.core.util.BaseScreen;
import com.core.util.CoreGame;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.SessionStore;
import com.core.utils.hud.HudController;
import com.core.utils.hud.HudManager;
import com.core.utils.hud.builder.HudBuilder;
import com.game.play.GameConfig;
import com.game.play.LevelController;
import com.game.screen.ChallengeScreen;
import com.game.screen.ChapterScreen;
import com.game.screen.HomeScreen;
import com.game.screen.LoadingScreen;
import com.game.screen.PlayScreen;

import app.platform.AdCallbacks;
import app.platform.AdCompletion;
import com.strongjoshua.console.Console;
import com.strongjoshua.console.GUIConsole;

public class MainGame extends CoreGame {

    public static MainGame instance;
    public static Console debugConsole;
    /**
     * Ratio of the physical height to the 720-unit virtual height; set in initViewport and again
     * on every resize.
     */
    public static float scale;
    public static BaseScreen nextScreen;
    /**
     * When true, showInterstitial skips the fullscreen ad and runWithAd grants the reward without
     * showing a video.
     */
    public static boolean adFree;

    public static long startTime;

    public static int launchCount;
    /**
     * Hold the first width and height given to resize; later resizes leave them unchanged.
     */
    public static int screenWidth;
    public static int screenHeight;

    private final AdCallbacks adService;

    /**
     * Null until loadSession runs, which makes saveSession do nothing before then.
     */
    private SessionStore sessionLoader;

    private BaseScreen startScreen;
    private BaseScreen playScreen;
    private BaseScreen chapterScreen;
    private BaseScreen challengeScreen;
    private BaseScreen homeScreen;

    private HudManager hudStage;
    private Session session;
    private AssetLoader storage;

    /**
     * The static instance and startTime are overwritten by every construction, while launchCount
     * keeps counting across constructions.
     */
    public MainGame(AdCallbacks adService) {
        this.adService = adService;
        instance = this;
        startTime = System.currentTimeMillis();
        // launchCount is static and counted up per construction. Once it passes the "restartCount"
        // value (default 2), "GMain_start" is sent and restartApp() is called. The new count is then stored
        // under "startCount".
        if (++launchCount > adService.getRemoteInt("restartCount", 2)) {
            adService.logEvent("GMain_start");
            adService.restartApp();
        }
        adService.setCustomKey("startCount", launchCount);
    }

    /**
     * Each lazy getter stores its screen on the listener instance, so later calls return that same
     * object until the field is reset.
     */
    public static ChallengeScreen getChallengeScreen() {
        if (((MainGame) Gdx.app.getApplicationListener()).challengeScreen == null) {
            ((MainGame) Gdx.app.getApplicationListener()).challengeScreen = new ChallengeScreen();
        }
        return (ChallengeScreen) ((MainGame) Gdx.app.getApplicationListener()).challengeScreen;
    }

    public static ChapterScreen getChapterScreen() {
        if (((MainGame) Gdx.app.getApplicationListener()).chapterScreen == null) {
            ((MainGame) Gdx.app.getApplicationListener()).chapterScreen = new ChapterScreen();
        }
        return (ChapterScreen) ((MainGame) Gdx.app.getApplicationListener()).chapterScreen;
    }

    /**
     * Returns whatever screen CoreGame currently shows, not only one of the cached screens.
     */
    public static BaseScreen getRootScreen() {
        return ((MainGame) Gdx.app.getApplicationListener()).getScreen();
    }

    public static AssetLoader getStorage() {
        if (((MainGame) Gdx.app.getApplicationListener()).storage == null) {
            ((MainGame) Gdx.app.getApplicationListener()).storage = new AssetLoader();
        }
        return ((MainGame) Gdx.app.getApplicationListener()).storage;
    }

    public static HomeScreen getHomeScreen() {
        if (((MainGame) Gdx.app.getApplicationListener()).homeScreen == null) {
            ((MainGame) Gdx.app.getApplicationListener()).homeScreen = new HomeScreen();
        }
        return (HomeScreen) ((MainGame) Gdx.app.getApplicationListener()).homeScreen;
    }

    /**
     * Null until create() has run initViewport.
     */
    public static HudManager getHudStage() {
        return ((MainGame) Gdx.app.getApplicationListener()).hudStage;
    }

    /**
     * Keeps the virtual height at 720 and widens or narrows the virtual width to match the real
     * aspect ratio.
     */
    private void initViewport() {
        // For example, on a 1920x1080 display the width is 1920 * 720 / 1080 = 1280 and scale is
        // 1080 / 720 = 1.5.
        float width = (float) Gdx.graphics.getWidth() * 720f / (float) Gdx.graphics.getHeight();
        scale = Gdx.graphics.getHeight() / 720f;
        ScreenUtil.init(width, 720f, 0.0f, 0.0f);
        hudStage = new HudManager(width, 720f);
        // The HUD controller is shared statically, so each HudBuilder talks to this one
        // HudManager.
        HudBuilder.controller = new HudController(hudStage);
        // The debug console exists only on desktop; on other platforms debugConsole stays null,
        // and render checks for that.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            initDebugConsole();
        }
        SoundPlayer.init();
    }

    private void initDebugConsole() {
        debugConsole = new GUIConsole(new Skin(Gdx.files.internal("test_skin/uiskin.json")), false);
        debugConsole.setDisplayKeyID(Input.Keys.GRAVE);
        debugConsole.setConsoleStackTrace(true);
        debugConsole.setTitle("Console");
        debugConsole.setHoverColor(Color.WHITE);
        debugConsole.setNoHoverColor(Color.BLUE);
        debugConsole.setHoverAlpha(1f);
        debugConsole.setNoHoverAlpha(1f);
        debugConsole.setCommandExecutor(new ConsoleCommandExecutor());

        // This replaces the global input processor with a multiplexer that holds only
        // ScreenUtil.getInputProcessor().
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(ScreenUtil.getInputProcessor());
        Gdx.input.setInputProcessor(multiplexer);

        debugConsole.setMaxEntries(100);
        debugConsole.resetInputProcessing();
        debugConsole.resetInputProcessing();
        debugConsole.setSizePercent(100f, 50f);
        debugConsole.setPositionPercent(0f, 67f);
        debugConsole.enableSubmitButton(true);
        debugConsole.setSubmitText("Fire!");
        debugConsole.setVisible(false);
    }

    /**
     * Loading finishes in a callback, so session may still be null after this returns, and
     * render() keeps skipping frames until the callback sets it.
     */
    public static void loadSession() {
        ((MainGame) Gdx.app.getApplicationListener()).sessionLoader = getAdService().getSessionStore();
        ((MainGame) Gdx.app.getApplicationListener()).sessionLoader.load(s -> {
            // The locale id is forced to 1 on each load, whatever value was saved.
            s.setting.setLocaleId(1);
            ((MainGame) Gdx.app.getApplicationListener()).session = s;
            // The saved flags mean "on", so they are inverted to get the mute state.
            SoundPlayer.muteSound(!s.setting.soundOn);
            SoundPlayer.muteMusic(!s.setting.musicOn);
            s.profile.openApp();
            System.gc();
        });
    }

    /**
     * Null before create() builds the LoadingScreen.
     */
    public static LoadingScreen getStartScreen() {
        return (LoadingScreen) ((MainGame) Gdx.app.getApplicationListener()).startScreen;
    }

    public static AdCallbacks getAdService() {
        return ((MainGame) Gdx.app.getApplicationListener()).adService;
    }

    public static PlayScreen getPlayScreen() {
        if (((MainGame) Gdx.app.getApplicationListener()).playScreen == null) {
            ((MainGame) Gdx.app.getApplicationListener()).playScreen = new PlayScreen();
        }
        return (PlayScreen) ((MainGame) Gdx.app.getApplicationListener()).playScreen;
    }

    /**
     * Registers a single listener; each paid impression adds its revenue, divided by one million,
     * to the profile total, so 2,500,000 adds 2.5.
     */
    public static void trackAdRevenue() {
        getAdService().setRevenueListener((revenue, currency, adFormat) -> {
            Profile profile = getSession().profile;
            // The total is updated before the event is built, so the logged totalRevenue already
            // includes this impression.
            profile.totalRevenue += revenue / 1E06;
            if (GameConfig.isTrackCustomAdRevenue()) {
                ObjectMap<String, Object> params = new ObjectMap<>();
                // chapterMode true is reported as "challenge" and false as "adventure".
                String mode = LevelController.chapterMode ? "challenge" : "adventure";
                params.put("revenue", revenue / 1E06);
                params.put("mode", mode);
                params.put("levelPlay", LevelController.levelIndex);
                params.put("currentLevel", getSession().level.curLevel);
                params.put("totalRevenue", getSession().profile.totalRevenue);

                params.put("currency", currency);
                params.put("format", adFormat);
                getAdService().logEvent("customAdRevenue", params);
            }
        });
    }

    public static Session getSession() {
        return ((MainGame) Gdx.app.getApplicationListener()).session;
    }

    /**
     * Both callbacks are optional and, when given, run on the render thread through postRunnable.
     */
    public static void showInterstitial(Runnable onOpened, Runnable onClosed) {
        AdCompletion onOpenedListener = (success) -> {
            if (onOpened != null) {
                Gdx.app.postRunnable(onOpened);
            }
        };
        AdCompletion onClosedListener = (success) -> {
            if (onClosed != null) {
                Gdx.app.postRunnable(onClosed);
            }
        };
        // An ad is shown only if one is ready, the level index is strictly above the configured
        // threshold and the player is not ad-free; for example, with a threshold of 3, level 3
        // gets no ad and level 4 may.
        if (getAdService().isFullscreenReady()
                && LevelController.levelIndex > GameConfig.getLevelToShowFullscreen() && !adFree) {
            getAdService().showFullscreenThen(onOpenedListener, onClosedListener);
        } else {
            // With no ad, the opened and then the closed callback are queued at once, in that
            // order, so callers see the same sequence as with a real ad.
            onOpenedListener.complete(true);
            onClosedListener.complete(true);
        }
    }

    public static void runWithAd(AdCompletion handler) {
        if (adFree) {
            // When ad-free, the handler runs at once on the caller's thread with success true, not
            // through postRunnable.
            handler.complete(true);
        } else {
            // Sound is paused before the video and resumed in the posted runnable before the
            // handler sees the result.
            SoundPlayer.pauseAll();
            getAdService().showRewardedVideo(success -> {
                Gdx.app.postRunnable(() -> {
                    SoundPlayer.resumeAll();
                    handler.complete(success);
                });
            });
        }
    }

    public static void saveSession() {
        SessionStore loader = ((MainGame) Gdx.app.getApplicationListener()).sessionLoader;
        if (loader != null) {
            loader.save();
        }
    }

    @Override
    public void create() {
        // The viewport and HUD must exist before LoadingScreen is built, since screens may use
        // ScreenUtil and the HUD stage.
        initViewport();
        startScreen = new LoadingScreen();
        // WebGL builds start with startBoot and all others with startPreload.
        if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            ((LoadingScreen) startScreen).startBoot();
        } else {
            ((LoadingScreen) startScreen).startPreload();
        }
        switchScreen(startScreen);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void render() {
        // Skipping super.render() leaves the current screen unrendered, including the loading
        // screen, until the session has been loaded.
        if (session == null) {
            return;
        }
        super.render();
        // Drawn after the screen so the console appears above it.
        if (debugConsole != null) {
            debugConsole.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        // The ad is destroyed on every resize, including the first one the framework sends at
        // startup.
        adService.destroyAd();
        // A zero check is used so only the first non-zero size is kept; a resize to 0x0 before
        // that would leave the fields open to the next size.
        if (screenHeight == 0) {
            screenHeight = height;
        }
        if (screenWidth == 0) {
            screenWidth = width;
        }
        scale = height / 720f;
        super.resize(width, height);
    }
}
