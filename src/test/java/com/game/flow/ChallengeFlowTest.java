/*
 * Drives challenge mode through the HUD as a player would. Each test seeds session state with
 * GameTestSupport.run, taps HUD paths, and polls with waitUntil until a screen or popup has
 * settled before it asserts on a level's challenge lives, cell labels or pause state. The helpers
 * read a level's lives with getLifeChallenge and set them with addLifeChallenge. Every test that
 * enters play or the challenge grid ends by tapping a home button and waiting for the HomeScreen.
 */
package com.game.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.core.model.composite.Level;
import com.game.GameTestSupport;
import com.game.MainGame;
import com.game.play.GameConfig;
import com.game.play.LevelController;
import com.game.screen.ChallengeScreen;
import com.game.screen.HomeScreen;
import com.game.screen.PlayScreen;

/** J8 challenge mode and J16 the lost-life popup, then the challenge rules they rest on. */
public class ChallengeFlowTest {
    @Before
    public void start() {
        GameTestSupport.start();
    }

    /** On the render thread. */
    private static boolean isShown(String path) {
        // Visible here means the actor is attached to a stage and also has its visible flag set,
        // so a popup that was removed and one that is hidden both count as not shown.
        Actor actor = MainGame.getHudStage().find(path, Actor.class);
        return actor.getStage() != null && actor.isVisible();
    }

    /**
     * Wraps isShown in GameTestSupport.call so the test can read the answer; inside waitUntil
     * lambdas isShown is called directly.
     */
    private static boolean shown(String path) {
        return GameTestSupport.call(() -> isShown(path));
    }

    private static void settled(String popup) {
        // A popup counts as settled only once it is shown and its own actions have run out, so
        // taps on its buttons are made after its entry animation has finished.
        GameTestSupport.waitUntil(() -> isShown(popup) && !MainGame.getHudStage().find(popup, Actor.class).hasActions(), 20);
    }

    private static int lives(int level) {
        return GameTestSupport.session().level.getLifeChallenge(level);
    }

    private static void setLives(int level, int lives) {
        // addLifeChallenge takes a delta, so the difference from the current count is added: with
        // 5 lives and a target of 3 it adds -2.
        GameTestSupport.run(() -> MainGame.getSession().level.addLifeChallenge(level, lives - MainGame.getSession().level.getLifeChallenge(level)));
    }

    private static String cellText(int level) {
        return GameTestSupport.call(() -> MainGame.getHudStage().find("challengeUI/gridLevel/lv" + level + "/lb", Label.class).getText().toString());
    }

    private static void openModes() {
        // The play button is tapped only once it is touchable again, then the test waits for the
        // mode popup to settle.
        GameTestSupport.waitUntil(() -> MainGame.getHudStage().find("homeUI/btnPlay", Actor.class).getTouchable() == Touchable.enabled, 20);
        GameTestSupport.tap("homeUI/btnPlay");
        settled("modeGame");
    }

    private static void waitForPlay(int level) {
        // Play counts as ready when all four conditions hold: a PlayScreen is the root, the
        // expected level index is loaded, the player has a physics body, and no "center" actor
        // remains on the HUD.
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof PlayScreen && LevelController.levelIndex == level
                && LevelController.getPlayer().getBody() != null && MainGame.getHudStage().find("center", Actor.class) == null, 60);
    }

    private static void home(String button) {
        GameTestSupport.tap(button);
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof HomeScreen, 30);
    }

    /** Pause, home, and the quit dialog's home. */
    private static void quitToHome() {
        // Leaving a challenge level from pause goes through the lostLife popup, which must settle
        // before its home button is tapped.
        GameTestSupport.tap("hud_play/pause");
        settled("pause");
        GameTestSupport.tap("pause/home");
        settled("lostLife");
        home("lostLife/home");
    }

    @Test
    public void aChallengeCellChargesALifeToTheLevelPlayedAndOpensIt() {
        GameTestSupport.run(() -> {
            // Progress at Level.maxLevel and a last played index of 7 let the test check that the
            // life is charged to the tapped cell's level: lives of level 7 must not change.
            MainGame.getSession().level.curLevel = Level.maxLevel;
            LevelController.levelIndex = 7;
        });
        setLives(2, 3);
        int livesOfSeven = lives(7);
        openModes();
        GameTestSupport.tap("modeGame/challenge");
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof ChallengeScreen, 20);

        GameTestSupport.tap("challengeUI/gridLevel/lv2");
        waitForPlay(2);
        assertTrue(LevelController.chapterMode);
        // Three lives set before the tap leave 2 after level 2 opens, and the cell label shows the
        // same count as "x 2".
        assertEquals(2, lives(2));
        assertEquals(livesOfSeven, lives(7));
        assertEquals("x 2", cellText(2));

        quitToHome();
    }

    @Test
    public void theLostLifePopupResumesTheChallengeOrReplaysItForALife() {
        setLives(3, 2);
        GameTestSupport.startLevel(3, true);
        waitForPlay(3);
        GameTestSupport.tap("hud_play/pause");
        settled("pause");
        GameTestSupport.tap("pause/home");
        settled("lostLife");
        // Quitting from pause shows home but not replay, and the level stays paused until resume
        // hides the popup.
        assertTrue(shown("lostLife/home"));
        assertFalse(shown("lostLife/replay"));
        assertTrue(GameTestSupport.call(LevelController::isPaused));
        GameTestSupport.tap("lostLife/resume");
        assertFalse(shown("lostLife"));
        assertFalse(GameTestSupport.call(LevelController::isPaused));

        // The reset button opens the same popup, this time with replay shown; replay costs one
        // life (2 becomes 1) and reloads level 3 through another screen.
        GameTestSupport.tap("hud_play/reset");
        settled("lostLife");
        assertTrue(shown("lostLife/replay"));
        GameTestSupport.tap("lostLife/replay");
        assertEquals(1, lives(3));
        GameTestSupport.waitUntil(() -> !(MainGame.getRootScreen() instanceof PlayScreen), 20);
        waitForPlay(3);

        quitToHome();
    }

    @Test
    public void aSpentCellOpensByARewardedAdAndAClearedCellShowsItsBanner() {
        GameTestSupport.run(() -> MainGame.getSession().level.curLevel = Level.maxLevel);
        openModes();
        GameTestSupport.tap("modeGame/challenge");
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof ChallengeScreen, 20);

        // With zero lives, tapping the cell refills it to GameConfig.getLifeChallenge() and stays
        // on the ChallengeScreen, with the cell's ads marker hidden and its label showing the
        // refilled count.
        setLives(4, 0);
        GameTestSupport.tap("challengeUI/gridLevel/lv4");
        assertEquals(GameConfig.getLifeChallenge(), lives(4));
        assertTrue(GameTestSupport.screen() instanceof ChallengeScreen);
        assertFalse(shown("challengeUI/gridLevel/lv4/ads"));
        assertEquals("x " + GameConfig.getLifeChallenge(), cellText(4));

        GameTestSupport.run(() -> {
            // The challenge is marked finished in the session, then update_challenge and
            // finish_level are sent so the grid redraws cell 8 with its banner and without its
            // label.
            MainGame.getSession().level.finishChallenge(8);
            MainGame.getHudStage().sendEvent("challengeUIHandler", "update_challenge", 8, null);
            MainGame.getHudStage().sendEvent("challengeUIHandler", "finish_level", 8, null);
        });
        assertTrue(shown("challengeUI/gridLevel/lv8/banner"));
        assertFalse(shown("challengeUI/gridLevel/lv8/lb"));
        home("challengeUI/home");
    }

    /** The last heart lost in the first pit of Map_C_1, then the revive popup's buttons popped in. */
    private static void dieInThePit() {
        // One heart left makes the pit fall the final death, and the right key is held until the
        // failed popup shows.
        GameTestSupport.run(() -> LevelController.setHeart(1));
        GameTestSupport.keyDown(Input.Keys.RIGHT);
        GameTestSupport.waitUntil(() -> isShown("failed"), 60);
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        GameTestSupport.waitUntil(() -> !MainGame.getHudStage().find("failed", Actor.class).hasActions()
                && !MainGame.getHudStage().find("failed/home", Actor.class).hasActions(), 20);
        // A death in play opens the failed popup, not the lostLife one.
        assertFalse(shown("lostLife"));
    }

    @Test
    public void aFinalDeathInAChallengeOffersARevivePaidByAnAdOrAReplayPaidByALife() {
        setLives(1, 1);
        GameTestSupport.startLevel(1, true);
        waitForPlay(1);
        dieInThePit();
        GameTestSupport.tap("failed/watch_ad");
        // After the ad the player must be alive again with a body and full start hearts, and
        // holding right for 500 ms must move it more than 0.5 units, proving control is back.
        GameTestSupport.waitUntil(() -> LevelController.getPlayer().getBody() != null && !LevelController.getPlayer().isDead(), 20);
        assertEquals(GameConfig.getStartHP(), GameTestSupport.session().playData.heart);
        float x = GameTestSupport.call(() -> LevelController.getPlayer().getX());
        GameTestSupport.keyDown(Input.Keys.RIGHT);
        GameTestSupport.sleep(500);
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        assertTrue(GameTestSupport.call(() -> LevelController.getPlayer().getX()) > x + 0.5f);

        dieInThePit();
        // Restart with 1 life spends it (1 becomes 0) and replays the level with full hearts.
        GameTestSupport.tap("failed/restart");
        GameTestSupport.waitUntil(() -> !(MainGame.getRootScreen() instanceof PlayScreen), 20);
        waitForPlay(1);
        assertEquals(0, lives(1));
        assertEquals(GameConfig.getStartHP(), GameTestSupport.session().playData.heart);

        dieInThePit();
        // Restart with no lives left does not replay but returns to the ChallengeScreen, and the
        // count stays at 0.
        GameTestSupport.tap("failed/restart");
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof ChallengeScreen, 30);
        assertEquals(0, lives(1));

        // One life is given back so the level can be entered once more and left through the failed
        // popup's home button.
        setLives(1, 1);
        GameTestSupport.startLevel(1, true);
        waitForPlay(1);
        dieInThePit();
        home("failed/home");
    }
}
