package com.game.hazard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.game.GameTestSupport;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.screen.HomeScreen;
import com.game.screen.PlayScreen;

/** J21: the golden chest of Map_1_3 (x 34), walked into from the right, without and with a chest key. */
public class GoldenChestTest {
    @Before
    public void start() {
        GameTestSupport.start();
        GameTestSupport.run(() -> {
            MainGame.getSession().level.curLevel = 50;
            MainGame.getSession().profile.chestKey = 0;
        });
        GameTestSupport.startLevel(3, false);
        GameTestSupport.waitUntil(() -> ((PlayScreen) MainGame.getRootScreen()).isPaused(), 10);
        GameTestSupport.waitUntil(() -> !((PlayScreen) MainGame.getRootScreen()).isPaused(), 20);
    }

    @After
    public void home() {
        GameTestSupport.keyUp(Input.Keys.LEFT);
        GameTestSupport.run(() -> {
            MainGame.getSession().profile.chestKey = 0;
            MainGame.getStartScreen().goToScreen(MainGame.getPlayerDataScreen());
            MainGame.getRootScreen().switchScreen(MainGame.getStartScreen());
        });
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof HomeScreen, 60);
    }

    static void walkIntoTheChest() {
        GameTestSupport.run(() -> LevelController.getPlayer().setBodyPosition(35.7f, 2.1f));
        GameTestSupport.sleep(200);
        GameTestSupport.keyDown(Input.Keys.LEFT);
    }

    @Test
    public void withoutAKeyThePlayerIsToldSoAndPlayGoesOnAndWithOneTheChestOpens() {
        walkIntoTheChest();
        GameTestSupport.waitUntil(LevelController::isPaused, 5);
        GameTestSupport.keyUp(Input.Keys.LEFT);
        assertEquals("You need a key to open this chest!",
                GameTestSupport.call(() -> MainGame.getHudStage().find("toast/lbContent", Label.class).getText().toString()));
        assertTrue(GameTestSupport.call(() -> MainGame.getHudStage().find("toast", Actor.class).getStage() != null));
        GameTestSupport.waitUntil(() -> !LevelController.isPaused(), 10);
        assertFalse(GameTestSupport.call(() -> MainGame.getSession().profile.chestIsOpen(3)));

        GameTestSupport.run(() -> MainGame.getSession().profile.chestKey = 1);
        walkIntoTheChest();
        GameTestSupport.waitUntil(() -> MainGame.getSession().profile.chestIsOpen(3), 5);
        GameTestSupport.keyUp(Input.Keys.LEFT);
        // the key flies into the chest, which opens and throws out its coins
        GameTestSupport.waitUntil(() -> MainGame.getSession().playData.chest == 1, 15);
        assertFalse(GameTestSupport.call(LevelController::isPaused));
    }
}
