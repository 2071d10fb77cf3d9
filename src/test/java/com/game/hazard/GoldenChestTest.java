package com.game.hazard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.core.model.composite.Profile;
import com.game.GameTestSupport;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.screen.HomeScreen;
import com.game.screen.PlayScreen;

/** J21: the golden chest of Map_1_3 (x 34), walked into from the right: without a key, the key offered for an ad, taken or closed; with keys, one spent. */
// the closed offer first: a chest once opened stays open in the profile for the rest of the JVM
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoldenChestTest {
    @Before
    public void start() {
        GameTestSupport.start();
        GameTestSupport.run(() -> {
            // curLevel 50 and no keys: walking into the chest brings up the key offer.
            MainGame.getSession().level.curLevel = 50;
            MainGame.getSession().profile.chestKey = 0;
        });
        GameTestSupport.startLevel(3, false);
        GameTestSupport.waitUntil(() -> ((PlayScreen) MainGame.getRootScreen()).isPaused(), 10);
        GameTestSupport.waitUntil(() -> !((PlayScreen) MainGame.getRootScreen()).isPaused(), 20);
    }

    @After
    public void home() {
        // Releases LEFT in case a test stopped while holding it.
        GameTestSupport.keyUp(Input.Keys.LEFT);
        GameTestSupport.run(() -> {
            MainGame.getSession().profile.chestKey = 0;
            MainGame.getStartScreen().goToScreen(MainGame.getHomeScreen());
            MainGame.getRootScreen().switchScreen(MainGame.getStartScreen());
        });
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof HomeScreen, 60);
    }

    static void walkIntoTheChest() {
        // x 35.7 is just right of the chest at x 34, so walking left reaches it; the short sleep
        // lets the player land first.
        GameTestSupport.run(() -> LevelController.getPlayer().setBodyPosition(35.7f, 2.1f));
        GameTestSupport.sleep(200);
        GameTestSupport.keyDown(Input.Keys.LEFT);
        // the level pauses under the key offer
        GameTestSupport.waitUntil(() -> MainGame.getHudStage().find("needKeys", Actor.class).getStage() != null, 5);
        GameTestSupport.keyUp(Input.Keys.LEFT);
        assertTrue(GameTestSupport.call(LevelController::isPaused));
    }

    @Test
    public void theKeyOfferedForAnAdOpensTheChest() {
        walkIntoTheChest();
        GameTestSupport.tap("needKeys/watch_ad");
        // The chest of level 3 is marked open in the profile as soon as the ad's key is given.
        GameTestSupport.waitUntil(() -> MainGame.getSession().profile.chestIsOpen(3), 5);
        // the key flies into the chest, which opens and throws out its coins
        GameTestSupport.waitUntil(() -> MainGame.getSession().playData.chest == 1, 15);
        assertFalse(GameTestSupport.call(LevelController::isPaused));
        // the key is used up: the next golden chest asks again
        assertEquals(0, (int) GameTestSupport.call(() -> MainGame.getSession().profile.chestKey));
    }

    @Test
    public void aClosedOfferLeavesTheChestShutAndPlayGoesOn() {
        walkIntoTheChest();
        GameTestSupport.tap("needKeys/hide");
        assertFalse(GameTestSupport.call(LevelController::isPaused));
        assertNull(GameTestSupport.call(() -> MainGame.getHudStage().find("needKeys", Actor.class).getStage()));
        // Three seconds later the chest is still shut and none has been counted.
        GameTestSupport.sleep(3000);
        assertFalse(GameTestSupport.call(() -> MainGame.getSession().profile.chestIsOpen(3)));
        assertEquals(0, (int) GameTestSupport.call(() -> MainGame.getSession().playData.chest));
    }

    @Test
    public void withKeysInHandTheChestSpendsOneOfThem() {
        // the chest is open in this profile by now: a new one has it shut, and three keys
        Profile profile = GameTestSupport.call(() -> MainGame.getSession().profile);
        // The old profile is kept aside; a fresh one has this chest shut.
        GameTestSupport.run(() -> MainGame.getSession().profile = new Profile());
        // Restarts the level for the fresh profile; start() sets chestKey to 0, so the keys are
        // given after it.
        start();
        GameTestSupport.run(() -> MainGame.getSession().profile.chestKey = 3);
        GameTestSupport.run(() -> LevelController.getPlayer().setBodyPosition(35.7f, 2.1f));
        GameTestSupport.sleep(200);
        GameTestSupport.keyDown(Input.Keys.LEFT);
        // With keys no offer appears: the chest opens when walked into.
        GameTestSupport.waitUntil(() -> MainGame.getSession().playData.chest == 1, 15);
        int keys = GameTestSupport.call(() -> MainGame.getSession().profile.chestKey);
        // The old profile is put back before the assertion, so it is back even when the assertion
        // stops the test.
        GameTestSupport.run(() -> MainGame.getSession().profile = profile);
        assertEquals(2, keys);
    }
}
