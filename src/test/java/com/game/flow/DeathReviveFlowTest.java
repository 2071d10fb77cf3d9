/*
 * Checks what happens after the player's final death in a normal level: the failed popup, a revive
 * paid by watching an ad, a restart through the loading screen, and leaving for home. Each test
 * starts a level with play, causes a death by movement, an expired clock or direct damage, waits
 * for the popup with waitForRevive, then taps one of its buttons. PlayScreen's private
 * remainingTime field is set by reflection to force a timeout. The tests end by returning to the
 * HomeScreen.
 */
package com.game.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.game.GameTestSupport;
import com.game.MainGame;
import com.game.play.GameConfig;
import com.game.play.LevelController;
import com.game.screen.HomeScreen;
import com.game.screen.LoadingScreen;
import com.game.screen.PlayScreen;

/** J9: the last heart lost opens the revive popup; watch_ad revives, restart replays, home leaves. */
public class DeathReviveFlowTest {
    @Before
    public void start() {
        GameTestSupport.start();
    }

    /** On the render thread. */
    private static boolean isShown(String popup) {
        // Unlike a visibility check, this only asks whether the popup is attached to a stage,
        // which is how these popups are shown and hidden.
        return MainGame.getHudStage().find(popup, Actor.class).getStage() != null;
    }

    private static boolean shown(String popup) {
        return GameTestSupport.call(() -> isShown(popup));
    }

    private static void play(int level) {
        GameTestSupport.startLevel(level, false);
        // The level counts as playable once the "center" actor has left the HUD.
        GameTestSupport.waitUntil(() -> MainGame.getHudStage().find("center", Actor.class) == null, 30);
    }

    /** Waits for the revive popup and for its home and restart buttons to pop in. */
    private static void waitForRevive() {
        GameTestSupport.waitUntil(() -> isShown("failed"), 60);
        GameTestSupport.waitUntil(() -> !MainGame.getHudStage().find("failed", Actor.class).hasActions()
                && !MainGame.getHudStage().find("failed/home", Actor.class).hasActions(), 20);
    }

    /** On the render thread. */
    private static boolean alive() {
        // Both checks are needed: a revived player must have a physics body again and must not be
        // flagged dead.
        return LevelController.getPlayer().getBody() != null && !LevelController.getPlayer().isDead();
    }

    private static void home(String button) {
        GameTestSupport.tap(button);
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof HomeScreen, 30);
    }

    @Test
    public void lastHeartLostOnTheTrapsAndAnAdRevivesThePlayerWithFullHearts() {
        // Level 6 is entered with one heart, so walking right into its traps takes the last one
        // and the count drops to 0.
        play(6);
        GameTestSupport.run(() -> LevelController.setHeart(1));
        GameTestSupport.keyDown(Input.Keys.RIGHT);
        waitForRevive();
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        assertEquals(0, GameTestSupport.session().playData.heart);

        // Watching the ad detaches the popup at once; the revive restores GameConfig.getStartHP()
        // hearts and places the player within 1 unit of x = 3.
        GameTestSupport.tap("failed/watch_ad");
        assertFalse(shown("failed"));
        GameTestSupport.waitUntil(DeathReviveFlowTest::alive, 20);
        assertEquals(GameConfig.getStartHP(), GameTestSupport.session().playData.heart);
        assertEquals(3f, GameTestSupport.call(() -> LevelController.getPlayer().getX()), 1f);

        GameTestSupport.tap("hud_play/pause");
        GameTestSupport.waitUntil(() -> !MainGame.getHudStage().find("pause", Actor.class).hasActions(), 10);
        home("pause/home");
    }

    @Test
    public void aReviveAfterTheClockRanOutGivesTheTimeBack() throws Exception {
        play(1);
        // remainingTime is private, so reflection makes it writable; setting it to 0 makes the
        // clock run out without waiting.
        Field remaining = PlayScreen.class.getDeclaredField("remainingTime");
        remaining.setAccessible(true);
        GameTestSupport.run(() -> {
            try {
                remaining.setInt(MainGame.getPlayScreen(), 0);
            } catch (IllegalAccessException e) {
                // The lambda passed to run cannot throw the checked IllegalAccessException, so it
                // is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        waitForRevive();
        assertTrue(GameTestSupport.call(() -> MainGame.getPlayScreen().isTimedOut()));

        GameTestSupport.tap("failed/watch_ad");
        GameTestSupport.waitUntil(DeathReviveFlowTest::alive, 20);
        // Two seconds of play after the revive show the timeout does not fire again: the player
        // stays alive, the popup stays closed, and the clock has time left.
        GameTestSupport.sleep(2000);
        assertTrue(GameTestSupport.call(DeathReviveFlowTest::alive));
        assertFalse(shown("failed"));
        assertFalse(GameTestSupport.call(() -> MainGame.getPlayScreen().isTimedOut()));
        assertTrue(GameTestSupport.call(() -> MainGame.getPlayScreen().getRemainingTime()) > 0);

        GameTestSupport.tap("hud_play/pause");
        GameTestSupport.waitUntil(() -> !MainGame.getHudStage().find("pause", Actor.class).hasActions(), 10);
        home("pause/home");
    }

    @Test
    public void restartReplaysTheLevelAndHomeLeavesIt() {
        play(1);
        GameTestSupport.run(() -> {
            // With one heart, one point of damage kills the player directly, without any movement.
            LevelController.setHeart(1);
            LevelController.getPlayer().takeDamage(1, true);
        });
        waitForRevive();
        GameTestSupport.tap("failed/restart");
        // Restart first passes through a LoadingScreen, then level 1 is loaded again with full
        // hearts and no failed popup.
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof LoadingScreen, 10);
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof PlayScreen && LevelController.getPlayer().getBody() != null, 60);
        assertEquals(1, LevelController.levelIndex);
        assertEquals(GameConfig.getStartHP(), GameTestSupport.session().playData.heart);
        assertFalse(shown("failed"));

        GameTestSupport.run(() -> {
            LevelController.setHeart(1);
            LevelController.getPlayer().takeDamage(1, true);
        });
        waitForRevive();
        home("failed/home");
    }
}
