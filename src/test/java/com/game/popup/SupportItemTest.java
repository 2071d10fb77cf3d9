/*
 * Checks the support-item popup of the fog map Map_1_9. Setup starts level 9 and waits through the
 * opening pause, after which the popup is expected to be on screen with the level paused. The
 * tests tap item buttons and then read the light mode, the fog timer in playData and the button
 * labels, all on the render thread. One test checks that a toast shows its second message and runs
 * its action on a tap. The @After step returns home and waits up to 60 s for the home screen.
 */
package com.game.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.core.utils.hud.HudButton;
import com.game.GameTestSupport;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.screen.HomeScreen;
import com.game.screen.PlayScreen;

/** J13: the support items of a fog map (Map_1_9), bought with a rewarded video that desktop reports watched. */
public class SupportItemTest {
    @Before
    public void start() {
        GameTestSupport.start();
        GameTestSupport.run(() -> MainGame.getSession().level.curLevel = 50);
        GameTestSupport.startLevel(9, false);
        GameTestSupport.waitUntil(() -> ((PlayScreen) MainGame.getRootScreen()).isPaused(), 10);
        GameTestSupport.waitUntil(() -> !((PlayScreen) MainGame.getRootScreen()).isPaused(), 20);
    }

    @After
    public void home() {
        GameTestSupport.run(() -> {
            MainGame.getStartScreen().goToScreen(MainGame.getHomeScreen());
            MainGame.getRootScreen().switchScreen(MainGame.getStartScreen());
        });
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof HomeScreen, 60);
    }

    static boolean popupShown() {
        return GameTestSupport.call(() -> {
            Actor popup = MainGame.getHudStage().find("supportItem", Actor.class);
            // The popup may be missing entirely or present but off the stage; either counts as not
            // shown.
            return popup != null && popup.getStage() != null;
        });
    }

    @Test
    public void theFogMapOffersTheItemsAndEachVideoGrantsOne() {
        // The fog map opens the popup on its own and keeps the level paused under it.
        assertTrue(popupShown());
        assertTrue(GameTestSupport.call(LevelController::isPaused));

        // Taking item 1 sets the torch light, closes the popup, resumes play and switches the
        // player's animations to the torch/ prefix.
        GameTestSupport.tap("supportItem/item_1/btn");
        GameTestSupport.waitUntil(() -> LevelController.lightMode == LevelController.LightMode.TORCH, 5);
        assertFalse(popupShown());
        assertFalse(GameTestSupport.call(LevelController::isPaused));
        assertEquals("torch/", GameTestSupport.call(() -> LevelController.getPlayer().getAnimPrefix()));

        // The HUD support button reopens the popup. Item 3 starts the fog timer, and the timer's
        // HUD label becomes visible.
        GameTestSupport.tap("hud_play/support");
        assertTrue(popupShown());
        GameTestSupport.tap("supportItem/item_3/btn");
        GameTestSupport.waitUntil(() -> MainGame.getSession().playData.time_remove_fog > 0, 5);
        assertFalse(popupShown());
        GameTestSupport.waitUntil(() -> MainGame.getHudStage().find("hud_play/time_remove_fog", Actor.class).isVisible(), 5);
    }

    static String buttonLabel(int item) {
        // Reads a button's label text by the item number in its path.
        return GameTestSupport.call(() -> MainGame.getHudStage().find("supportItem/item_" + item + "/btn", HudButton.class).getLabel().getText().toString());
    }

    @Test
    public void theFogTimerRunsOnlyInPlayAndAnItemOnceBoughtIsUsedWithoutAVideo() {
        // The flashlight, item 2, is bought first and becomes the light mode.
        GameTestSupport.tap("supportItem/item_2/btn");
        GameTestSupport.waitUntil(() -> LevelController.lightMode == LevelController.LightMode.FLASHLIGHT, 5);

        // The fog time is cut to 2 s so that it runs out well within the later 10 s wait.
        GameTestSupport.run(() -> MainGame.getSession().playData.time_remove_fog = 2);
        GameTestSupport.tap("hud_play/support");
        float left = GameTestSupport.call(() -> MainGame.getSession().playData.time_remove_fog);
        GameTestSupport.sleep(500);
        // paused by the popup, the time holds
        assertEquals(left, GameTestSupport.call(() -> MainGame.getSession().playData.time_remove_fog), 0.001f);
        // While the timer runs, item 1 offers Get, and both the light in use and the running fog
        // removal show In Use.
        assertEquals("Get", buttonLabel(1));
        assertEquals("In Use", buttonLabel(2));
        assertEquals("In Use", buttonLabel(3));
        // the running fog removal taken again is no light: the flashlight stays
        GameTestSupport.tap("supportItem/item_3/btn");
        assertEquals(LevelController.LightMode.FLASHLIGHT, GameTestSupport.call(() -> LevelController.lightMode));
        // Closing the popup resumes play, so the fog timer counts down to 0 and its HUD label
        // hides.
        GameTestSupport.tap("supportItem/hide");
        GameTestSupport.waitUntil(() -> MainGame.getSession().playData.time_remove_fog <= 0, 10);
        GameTestSupport.waitUntil(() -> !MainGame.getHudStage().find("hud_play/time_remove_fog", Actor.class).isVisible(), 5);
        // When the fog timer runs out, the fog-removal flag in supportLight is cleared.
        assertFalse(GameTestSupport.call(() -> MainGame.getSession().playData.supportLight.get(3, false)));

        // the flashlight was bought with a video in this play: taking it again needs none, so the popup stays
        GameTestSupport.tap("hud_play/support");
        // After it runs out, item 3 shows 30s on its button again.
        assertEquals("30s", buttonLabel(3));
        GameTestSupport.tap("supportItem/item_2/btn");
        assertTrue(popupShown());
        assertEquals(LevelController.LightMode.FLASHLIGHT, GameTestSupport.call(() -> LevelController.lightMode));
    }

    @Test
    public void aToastShowsItsSecondMessageAndATapRunsItsAction() {
        int[] runs = {0};
        // The toast is given a second message and an action that counts its runs. Sleeping 400 ms
        // lets it appear before its second label is read.
        GameTestSupport.run(() -> Popup.showToast("No video yet", "Retry", () -> runs[0]++));
        GameTestSupport.sleep(400);
        assertEquals("Retry", GameTestSupport.call(() -> MainGame.getHudStage().find("toast/lbSecond", Label.class).getText().toString()));
        GameTestSupport.tap("toast");
        // A tap on the toast must run the action, and the wait ends once it has run once.
        GameTestSupport.waitUntil(() -> runs[0] == 1, 5);
    }
}
