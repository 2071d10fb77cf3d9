/*
 * Checks the TV bonus item of Map_1_8 from outside the game loop: every read and write of game
 * state goes through GameTestSupport.run or call, and the test thread only waits, sleeps and
 * presses keys. Each test starts the game with character 1. It then uses play() to start level 8
 * and reach live play, and jumpInto to collect the item. The @After step puts character 1 back and
 * returns to the home screen, so the next test, including HiddenLayerTriggerTest, which reuses
 * play(), starts from the same state.
 */
package com.game.hazard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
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
import com.game.play.effect.EffectType;
import com.game.screen.HomeScreen;
import com.game.screen.PlayScreen;

/** J20: the TV bonus of Map_1_8 (AdsItem, Item 13), which desktop's rewarded video always pays out. */
public class AdBonusItemTest {
    @Before
    public void start() {
        GameTestSupport.start();
        // Character 1 is the baseline: the skin test proves a change by asserting the skin
        // afterwards is no longer 1.
        GameTestSupport.run(() -> MainGame.getSession().profile.characterId = 1);
    }

    @After
    public void home() {
        // UP is released first so a test that failed while jumpInto held it does not leave the key
        // down for the next test.
        GameTestSupport.keyUp(Input.Keys.UP);
        GameTestSupport.run(() -> {
            MainGame.getSession().profile.characterId = 1;
            // The start screen is given the home screen as its next screen before it becomes the
            // root, and the wait below only ends once the home screen is the root, allowing up to
            // 60 s.
            MainGame.getStartScreen().goToScreen(MainGame.getHomeScreen());
            MainGame.getRootScreen().switchScreen(MainGame.getStartScreen());
        });
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof HomeScreen, 60);
    }

    static AdBonusItem play() {
        // curLevel is set on the render thread before startLevel, in the same way the boss, chest
        // and support-item tests do before their levels.
        GameTestSupport.run(() -> MainGame.getSession().level.curLevel = 50);
        GameTestSupport.startLevel(8, false);
        // The level first becomes paused and then resumes. Waiting for both means the item is
        // looked up in live play and not while the level is still being set up.
        GameTestSupport.waitUntil(() -> ((PlayScreen) MainGame.getRootScreen()).isPaused(), 10);
        GameTestSupport.waitUntil(() -> !((PlayScreen) MainGame.getRootScreen()).isPaused(), 20);
        // The lookup runs through call so the actor tree is read on the render thread; the result
        // can be null.
        return GameTestSupport.call(AdBonusItemTest::item);
    }

    /**
     * Takes the first AdBonusItem among the spawn layer's children, or null once the item has left
     * the layer; jumpInto's wait relies on that null.
     */
    static AdBonusItem item() {
        for (Actor actor : Layer.spawn.getGroup().getChildren())
            if (actor instanceof AdBonusItem) return (AdBonusItem) actor;
        return null;
    }

    /** The player jumps into the bubble floating above the floor. */
    static void jumpInto(AdBonusItem item) {
        // The player is placed at the item's x and at height 2.1, the same height the other tests
        // use. The wait lets the player land, so the jump starts from the ground.
        GameTestSupport.run(() -> LevelController.getPlayer().setBodyPosition(item.getX(), 2.1f));
        GameTestSupport.waitUntil(() -> LevelController.getPlayer().isGrounded(), 5);
        GameTestSupport.keyDown(Input.Keys.UP);
        // The item leaving the spawn layer is what counts as the pickup, and UP is only released
        // after that.
        GameTestSupport.waitUntil(() -> item() == null, 5);
        GameTestSupport.keyUp(Input.Keys.UP);
    }

    @Test
    public void theTvPopsInOnceAVideoIsReadyAndItsVideoGivesAnotherSkin() {
        AdBonusItem item = play();
        // A scale of exactly 0.8 together with adAvailable marks the pop-in as finished before the
        // player jumps.
        GameTestSupport.waitUntil(() -> item.adAvailable && item.getScaleY() == 0.8f, 10);
        jumpInto(item);
        int skin = GameTestSupport.call(() -> MainGame.getSession().profile.characterId);
        assertNotEquals(1, skin);
        // The skeleton's skin name must equal the new character id as a string, e.g. id 3 needs
        // skin "3".
        assertEquals("" + skin, GameTestSupport.call(() -> ((app.animation.AnimationActor) LevelController.getPlayer().getAnimationActor()).skeleton.getSkin().getName()));
    }

    @Test
    public void theOtherTvItemsGrowTheShieldOrTheMagnetForTheirTime() {
        // Type 5 is checked through the transformed state; types 7 and 8 are checked through their
        // buff timers of 15 and 20 s.
        for (int type : new int[]{5, 7, 8}) {
            AdBonusItem item = play();
            // The item type is overwritten before the ad becomes ready, so the same map item
            // serves all three types.
            GameTestSupport.run(() -> item.itemType = type);
            GameTestSupport.waitUntil(() -> item.adAvailable, 10);
            jumpInto(item);
            if (type == 5) {
                assertTrue(GameTestSupport.call(() -> LevelController.getPlayer().isTransform()));
            } else {
                float time = type == 7 ? 15 : 20;
                float left = GameTestSupport.call(() -> LevelController.getPlayer().buffs.get(type).timeLeft);
                // A window of 3 s allows for the time between pickup and this read. For type 7, 12
                // < left <= 15 passes.
                assertTrue(left <= time && left > time - 3);
                GameTestSupport.sleep(1000);
                // After a second of play the buff's time must have gone down, which shows it is
                // counting.
                assertTrue(GameTestSupport.call(() -> LevelController.getPlayer().buffs.get(type).timeLeft) < left);
                if (type == 7) assertEquals(EffectType.INVINCIBLE, GameTestSupport.call(() -> LevelController.getPlayer().getEffect()));
            }
            // Every pickup removes the item from the spawn layer, whatever its type.
            assertNull(GameTestSupport.call(AdBonusItemTest::item));
        }
    }

    @Test
    public void theAdBreakOverlayRunsTheActionAfterItOnceAndHides() {
        play();
        int[] runs = {0};
        // The overlay gets delay 0 and an action that counts its runs. Sleeping 300 ms after the
        // overlay hides gives a second run time to show up, and the count must still be 1.
        GameTestSupport.run(() -> MainGame.getHudStage().sendEvent("hudPlayHandler", "showFullScreen", 0, (Runnable) () -> runs[0]++));
        GameTestSupport.waitUntil(() -> !MainGame.getHudStage().find("hud_play/ovFullScreen", Actor.class).isVisible(), 10);
        GameTestSupport.sleep(300);
        assertEquals(1, (int) GameTestSupport.call(() -> runs[0]));
    }
}
