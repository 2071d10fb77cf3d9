/*
 * Plays the boss level Map_1_10 through GameTestSupport, reading boss, player and HUD state on the
 * render thread. Setup starts level 10 and waits through the opening pause. walkIntoTheArena holds
 * RIGHT until a boss exists and then checks that the warning and the health bar are visible. One
 * test stomps the boss to death and walks out to the victory popup. The other kills the player in
 * the arena and checks that the boss returns only after the player walks in again.
 */
package com.game.hazard.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.core.util.Layer;
import com.game.GameTestSupport;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.screen.HomeScreen;
import com.game.screen.PlayScreen;

/** The boss level Map_1_10: arena trigger at x 22, boss (HP 5) entering at the arena centre x 30, exit door at x 48. */
public class BossFightTest {
    @Before
    public void start() {
        GameTestSupport.start();
        GameTestSupport.run(() -> MainGame.getSession().level.curLevel = 50);
        GameTestSupport.startLevel(10, false);
        GameTestSupport.waitUntil(() -> ((PlayScreen) MainGame.getRootScreen()).isPaused(), 10);
        GameTestSupport.waitUntil(() -> !((PlayScreen) MainGame.getRootScreen()).isPaused(), 20);
    }

    @After
    public void home() {
        // RIGHT is released in case a test stopped while holding it.
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        GameTestSupport.run(() -> {
            MainGame.getStartScreen().goToScreen(MainGame.getHomeScreen());
            MainGame.getRootScreen().switchScreen(MainGame.getStartScreen());
        });
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof HomeScreen, 60);
    }

    /**
     * The boss is looked for in the behind layer; null means it is gone.
     */
    static Boss boss() {
        for (Actor actor : Layer.behind.getGroup().getChildren())
            if (actor instanceof Boss) return (Boss) actor;
        return null;
    }

    static float playerX() {
        return GameTestSupport.call(() -> LevelController.getPlayer().getX());
    }

    /**
     * HUD paths here start with hudPlay/, unlike the hud_play/ paths used by the other tests.
     */
    static Actor hud(String path) {
        return GameTestSupport.call(() -> MainGame.getHudStage().find("hudPlay/" + path, Actor.class));
    }

    static void walkIntoTheArena() {
        GameTestSupport.keyDown(Input.Keys.RIGHT);
        // Up to 30 s of walking right until isBossAbsent turns false, which is when the arena
        // trigger has fired.
        GameTestSupport.waitUntil(() -> !LevelController.isBossAbsent(), 30);
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        assertTrue(hud("warningBoss").isVisible());
        assertTrue(hud("bossBar").isVisible());
    }

    @Test
    public void theBossIsStompedToItsDefeatWithItsBarEmptyingAndTheWayToTheExitOpens() {
        walkIntoTheArena();
        // The player is stopped soon after the trigger at x 22, before x 24.
        assertTrue(playerX() < 24);
        // The boss entrance scripts the player; the stomps can only start once the player is back
        // under control.
        GameTestSupport.waitUntil(() -> !LevelController.getPlayer().isScripted(), 20);

        // the walls at the edges of the view keep the player in the arena
        GameTestSupport.run(() -> LevelController.getPlayer().setBodyPosition(38, 2.1f));
        GameTestSupport.keyDown(Input.Keys.RIGHT);
        GameTestSupport.sleep(2000);
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        float x = playerX();
        // Placed at 38 and walking right for 2 s, the player ends between 39 and 41, held by the
        // wall well short of the exit at 48.
        assertTrue("x " + x, x > 39 && x < 41);

        // five stomps from above, each taking a fifth off the bar
        assertEquals(400, hud("bossBar/fill").getWidth(), 0.1f);
        // Up to ten drops are tried for the five hits, so a drop that misses does not fail the
        // test; the loop stops as soon as the boss is dead.
        for (int i = 0; i < 10 && !GameTestSupport.call(() -> boss().isDead()); i++) {
            // The player is put 3 units above the boss and falls onto it during the 1.2 s sleep.
            GameTestSupport.run(() -> LevelController.getPlayer().setBodyPosition(boss().getX(), boss().getY() + 3));
            GameTestSupport.sleep(1200);
            // health and bar are read in one frame, so a stomp landing late cannot come between them
            float[] healthAndBar = GameTestSupport.call(() -> new float[] {boss().getHealth(),
                    MainGame.getHudStage().find("hudPlay/bossBar/fill", Actor.class).getWidth()});
            if (!GameTestSupport.call(() -> boss().isDead()))
                assertEquals(400f * healthAndBar[0] / 5, healthAndBar[1], 0.1f);
        }
        assertEquals(0, hud("bossBar/fill").getWidth(), 0.1f);
        // After death the bar is empty, and the boss has to be fully gone before the walk to the
        // exit.
        GameTestSupport.waitUntil(LevelController::isBossAbsent, 15);

        GameTestSupport.keyDown(Input.Keys.RIGHT);
        // The victory popup and then its home button must each be found, be on the stage and have
        // no running actions before the tap.
        for (String path : new String[] {"victory", "victory/home"})
            GameTestSupport.waitUntil(() -> MainGame.getHudStage().find(path, Actor.class) != null
                    && MainGame.getHudStage().find(path, Actor.class).getStage() != null
                    && !MainGame.getHudStage().find(path, Actor.class).hasActions(), 30);
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        GameTestSupport.tap("victory/home");
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof HomeScreen, 60);
    }

    @Test
    public void aDeathInTheArenaTakesTheBossAwayUntilThePlayerEntersAgain() {
        walkIntoTheArena();
        // The heart count is read before the death so the loss can be compared.
        int hearts = GameTestSupport.call(() -> MainGame.getSession().playData.heart);

        // takeDamage(1, true) is the call the rules tests also use to kill the player and cost a
        // heart.
        GameTestSupport.run(() -> LevelController.getPlayer().takeDamage(1, true));
        GameTestSupport.waitUntil(LevelController::isBossAbsent, 20);
        assertTrue(GameTestSupport.call(() -> MainGame.getSession().playData.heart) < hearts);
        // With the boss gone, the bar is hidden as well.
        assertFalse(hud("bossBar").isVisible());

        // Walking right again must fire the trigger again and bring back the warning and the bar.
        walkIntoTheArena();
    }
}
