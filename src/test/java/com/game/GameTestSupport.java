package com.game;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.core.model.Session;
import com.core.util.BaseScreen;
import com.core.util.ScreenUtil;
import com.game.play.LevelController;
import com.game.screen.HomeScreen;
import com.game.screen.PlayScreen;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Runs the game as DesktopLauncher joins it (MainGame on the desktop bridge, Lwjgl3 backend) once
 * per test JVM, on the display that .ci/run starts (Xvfb). Tests drive it on the render thread
 * through the same input processor and HUD that a player uses.
 */
public final class GameTestSupport {
    /**
     * Guarded by the synchronized start. Only one Lwjgl3Application can run per JVM, so every test
     * class shares it.
     */
    private static boolean started;

    private GameTestSupport() {
    }

    /** Starts the game (once) and waits until boot has reached Home. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        String prefs;
        try {
            // A fresh temporary directory gives each JVM empty preferences. The trailing "/" is
            // needed because the backend appends the file name to this path.
            prefs = java.nio.file.Files.createTempDirectory("prefs").toString() + "/";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // The Lwjgl3Application constructor runs the main loop and does not return, so it gets its
        // own thread. Daemon, so the JVM can exit when the tests end.
        Thread thread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(1280, 720);
            config.setForegroundFPS(60);
            config.setPreferencesConfig(prefs, Files.FileType.Absolute);
            new Lwjgl3Application(new MainGame(new DesktopBridge()), config);
        }, "game");
        thread.setDaemon(true);
        thread.start();
        // Boot loads assets before Home appears, hence the long limit.
        waitUntil(() -> Gdx.app != null && MainGame.getRootScreen() instanceof HomeScreen, 90);
    }

    /** Runs code on the render thread and returns its result. */
    public static <T> T call(Callable<T> code) {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The code runs at the next frame. A throwable is captured and rethrown on the test thread
        // so the test fails with it; countDown is always reached.
        Gdx.app.postRunnable(() -> {
            try {
                result.set(code.call());
            } catch (Throwable t) {
                error.set(t);
            }
            done.countDown();
        });
        try {
            // Thirty seconds without a frame means the render loop is stuck.
            if (!done.await(30, TimeUnit.SECONDS)) throw new AssertionError("render thread did not answer");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (error.get() != null) throw new AssertionError(error.get());
        return result.get();
    }

    public static void run(Runnable code) {
        call(() -> {
            code.run();
            return null;
        });
    }

    /** Waits, frame by frame, until the condition (checked on the render thread) holds. */
    public static void waitUntil(BooleanSupplier condition, float seconds) {
        // Each check is a render-thread round trip, with a 50 ms pause between checks. Gdx.app is
        // null until the backend is up.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            if (Gdx.app != null && call(condition::getAsBoolean)) return;
            sleep(50);
        }
        throw new AssertionError("timed out after " + seconds + " s");
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static Session session() {
        return call(MainGame::getSession);
    }

    public static BaseScreen screen() {
        return call(MainGame::getRootScreen);
    }

    /** A tap on the HUD actor at the path, through the game's input processor. */
    public static void tap(String path) {
        run(() -> {
            Actor actor = MainGame.getHudStage().find(path, Actor.class);
            if (actor == null) throw new AssertionError("no HUD actor " + path);
            // The actor's centre goes from stage coordinates to screen coordinates, then into the
            // same input processor real touches use.
            Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            ScreenUtil.getStage().stageToScreenCoordinates(p);
            ScreenUtil.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
            ScreenUtil.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
        });
    }

    public static void keyDown(int key) {
        run(() -> ScreenUtil.getInputProcessor().keyDown(key));
    }

    public static void keyUp(int key) {
        run(() -> ScreenUtil.getInputProcessor().keyUp(key));
    }

    /** Opens a level through the loading screen, as the level lists do, and waits until it plays. */
    public static void startLevel(int level, boolean challenge) {
        run(() -> {
            // loadLevel only prepares the start screen; switching to it shows loading, then play.
            MainGame.getStartScreen().loadLevel(level, challenge, false);
            MainGame.getRootScreen().switchScreen(MainGame.getStartScreen());
        });
        // The level counts as playing only once the player has a physics body.
        waitUntil(() -> MainGame.getRootScreen() instanceof PlayScreen && LevelController.getPlayer() != null
                && LevelController.getPlayer().getBody() != null, 60);
    }
}
