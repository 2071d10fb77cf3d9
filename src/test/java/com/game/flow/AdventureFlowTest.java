/*
 * Takes the menu path as a player does: it taps HUD paths through the game's input processor,
 * waits for screens to change and for popups to finish animating, and then checks the screen, the
 * session's curLevel and HUD state. Each test first sets curLevel, which decides what the menus
 * open. Tests that enter a level leave it through goHome. Most waits poll with a time limit; short
 * sleeps are used only where a tap must be shown to have no effect or where the countdown has not
 * yet begun.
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
import com.core.utils.hud.HudActor;
import com.game.GameTestSupport;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.popup.Popup;
import com.game.screen.ChallengeScreen;
import com.game.screen.ChapterScreen;
import com.game.screen.HomeScreen;
import com.game.screen.LoadingScreen;
import com.game.screen.PlayScreen;

/** The adventure path as a player takes it: Home, mode select, chapters, levels, play, victory. */
public class AdventureFlowTest {
    @Before
    public void start() {
        GameTestSupport.start();
    }

    static void setLevel(int curLevel) {
        // curLevel is the session progress that the menus read for unlocking; it is written on the
        // render thread.
        GameTestSupport.run(() -> MainGame.getSession().level.curLevel = curLevel);
    }

    /** Whether the popup registered under the name is on stage; call it on the render thread. */
    static boolean isShown(String popup) {
        Actor actor = MainGame.getHudStage().find(popup, Actor.class);
        // A Popup that is not on a stage has a null stage and counts as not shown.
        return actor instanceof Popup && actor.getStage() != null;
    }

    static boolean shown(String popup) {
        return GameTestSupport.call(() -> isShown(popup));
    }

    static <T extends Actor> T hud(String path, Class<T> type) {
        return GameTestSupport.call(() -> MainGame.getHudStage().find(path, type));
    }

    /** Waits until each HUD actor is on stage and its show animation is over. */
    static void settle(String... paths) {
        for (String path : paths) {
            // Each path gets its own 15 s limit; once no actions remain, the show animation is
            // over and taps land at final positions.
            GameTestSupport.waitUntil(() -> {
                Actor actor = MainGame.getHudStage().find(path, Actor.class);
                return actor != null && actor.getStage() != null && !actor.hasActions();
            }, 15);
        }
    }

    static void tapPlayOnHome() {
        // Play may not be touchable yet when Home appears, and a tap before that would be lost.
        GameTestSupport.waitUntil(() -> MainGame.getHudStage().find("homeUI/btnPlay", Actor.class).isTouchable(), 10);
        GameTestSupport.tap("homeUI/btnPlay");
        settle("modeGame");
    }

    static void waitForScreen(Class<?> screen) {
        GameTestSupport.waitUntil(() -> screen.isInstance(MainGame.getRootScreen()), 60);
    }

    /** Waits until the intro countdown, which starts 0.3 s into a level, has let the level run. */
    static void waitForCountdown() {
        // The sleep covers the 0.3 s before the countdown pauses the game; without it, "not
        // paused" could pass before the pause began.
        GameTestSupport.sleep(500);
        GameTestSupport.waitUntil(() -> !((PlayScreen) MainGame.getRootScreen()).isPaused(), 15);
    }

    /** Opens a level and waits for its intro countdown to end. */
    static void play(int level, boolean challenge) {
        GameTestSupport.startLevel(level, challenge);
        waitForCountdown();
    }

    /** Puts the player at x on the ground line and holds the right key. */
    static void walkRightFrom(float x) {
        GameTestSupport.run(() -> LevelController.getPlayer().setBodyPosition(x, 2.6f));
        GameTestSupport.keyDown(Input.Keys.RIGHT);
    }

    /** Leaves a level the way the popups do: through the loading screen to Home. */
    static void goHome() {
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        // goHome can follow straight after a level appears, so any countdown is allowed to end
        // before the switch.
        waitForCountdown();
        GameTestSupport.run(() -> {
            MainGame.getStartScreen().goToScreen(MainGame.getHomeScreen());
            MainGame.getRootScreen().switchScreen(MainGame.getStartScreen());
        });
        waitForScreen(HomeScreen.class);
    }

    @Test
    public void levelOneFromHomeIsClearedByWalkingRightAndOpensLevelTwo() {
        setLevel(1);
        tapPlayOnHome();
        GameTestSupport.tap("modeGame/adventure");
        waitForScreen(ChapterScreen.class);
        GameTestSupport.tap("chapterUI/gChapter/chapter1");
        settle("levelUI");
        GameTestSupport.tap("levelUI/gridLevel/lv1");
        waitForScreen(PlayScreen.class);
        waitForCountdown();
        assertEquals(1, LevelController.levelIndex);

        // walk right from the spawn, jumping whenever something stops the player
        GameTestSupport.keyDown(Input.Keys.RIGHT);
        // The walk gets 60 s.
        long end = System.currentTimeMillis() + 60000;
        float lastX = -1;
        while (!shown("victory")) {
            assertTrue("level 1 not cleared in time", System.currentTimeMillis() < end);
            float x = GameTestSupport.call(() -> LevelController.getPlayer().getX());
            // A move of less than 0.01 since the check 100 ms earlier means the player is blocked,
            // so UP is held for 300 ms to jump; lastX starts at -1, so the first pass only records
            // x.
            if (Math.abs(x - lastX) < 0.01f) {
                GameTestSupport.keyDown(Input.Keys.UP);
                GameTestSupport.sleep(300);
                GameTestSupport.keyUp(Input.Keys.UP);
            }
            lastX = x;
            GameTestSupport.sleep(100);
        }
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        // Clearing level 1 raised curLevel from 1 to 2.
        assertEquals(2, GameTestSupport.session().level.curLevel);

        settle("victory", "victory/home");
        // victory/level leads back to the chapter list, and level 2 is now open there.
        GameTestSupport.tap("victory/level");
        waitForScreen(ChapterScreen.class);
        GameTestSupport.tap("chapterUI/gChapter/chapter1");
        settle("levelUI");
        GameTestSupport.tap("levelUI/gridLevel/lv2");
        waitForScreen(PlayScreen.class);
        assertEquals(2, LevelController.levelIndex);
        goHome();
    }

    @Test
    public void challengeCardStaysGreyAndClosedUntilPastLevelForty() {
        setLevel(40);
        tapPlayOnHome();
        // At curLevel 40 the card's image has enabled true, the greyed look, and the card itself
        // takes no touch.
        assertTrue(hud("modeGame/challenge/img", HudActor.class).enabled);
        assertEquals(Touchable.disabled, hud("modeGame/challenge", Actor.class).getTouchable());
        // the tap falls through to the dimmer, which closes the popup
        GameTestSupport.tap("modeGame/challenge");
        GameTestSupport.sleep(500);
        assertTrue(GameTestSupport.screen() instanceof HomeScreen);
        // The rejected tap left the challenge locked.
        assertFalse(GameTestSupport.session().level.isUnlockChallenge);

        setLevel(41);
        tapPlayOnHome();
        // At 41 the image turns to enabled false, and the tap opens ChallengeScreen and unlocks
        // the challenge.
        assertFalse(hud("modeGame/challenge/img", HudActor.class).enabled);
        GameTestSupport.tap("modeGame/challenge");
        waitForScreen(ChallengeScreen.class);
        assertTrue(GameTestSupport.session().level.isUnlockChallenge);
        GameTestSupport.tap("challengeUI/home");
        waitForScreen(HomeScreen.class);
    }

    @Test
    public void chapterListShowsCompletedOnGoingAndLockedChapters() {
        // With curLevel 15, chapter 1 (levels 1 to 10) is complete, chapter 2 is in progress, and
        // chapter 3 is locked, taking no touch and showing no status.
        setLevel(15);
        tapPlayOnHome();
        GameTestSupport.tap("modeGame/adventure");
        waitForScreen(ChapterScreen.class);

        assertTrue(hud("chapterUI/gChapter/chapter1/waxseal", Actor.class).isVisible());
        assertEquals("COMPLETED", hud("chapterUI/gChapter/chapter1/status", Label.class).getText().toString());
        assertFalse(hud("chapterUI/gChapter/chapter2/waxseal", Actor.class).isVisible());
        assertEquals("ON GOING", hud("chapterUI/gChapter/chapter2/status", Label.class).getText().toString());
        assertEquals(Touchable.disabled, hud("chapterUI/gChapter/chapter3", Actor.class).getTouchable());
        assertFalse(hud("chapterUI/gChapter/chapter3/status", Label.class).isVisible());

        GameTestSupport.tap("chapterUI/home");
        waitForScreen(HomeScreen.class);
    }

    @Test
    public void levelListOpensOnlyLevelsUpToTheCurrentOne() {
        setLevel(12);
        // Goes straight to the chapter screen, past Home and the mode popup.
        GameTestSupport.run(() -> MainGame.instance.switchScreen(MainGame.getChapterScreen()));
        waitForScreen(ChapterScreen.class);
        GameTestSupport.tap("chapterUI/gChapter/chapter2");
        settle("levelUI");

        GameTestSupport.tap("levelUI/gridLevel/lv13");
        // lv13 is above curLevel 12, so after 300 ms the screen must still be ChapterScreen; lv12
        // then opens.
        GameTestSupport.sleep(300);
        assertTrue(GameTestSupport.screen() instanceof ChapterScreen);
        GameTestSupport.tap("levelUI/gridLevel/lv12");
        waitForScreen(PlayScreen.class);
        assertEquals(12, LevelController.levelIndex);
        goHome();
    }

    @Test
    public void aLevelOfEachChapterAndAChallengeLoadWithThePlayerOnGround() {
        setLevel(50);
        // Pairs of {level, challenge flag}: the first level of chapters 1 to 5, then level 1 as a
        // challenge; curLevel 50 opens them all.
        int[][] levels = {{1, 0}, {11, 0}, {21, 0}, {31, 0}, {41, 0}, {1, 1}};
        for (int[] level : levels) {
            play(level[0], level[1] == 1);
            GameTestSupport.waitUntil(() -> LevelController.getPlayer().isGrounded(), 10);
            assertEquals(level[0], LevelController.levelIndex);
            // chapterMode must match the challenge flag passed to play.
            assertEquals(level[1] == 1, LevelController.chapterMode);
        }
        goHome();
    }

    @Test
    public void resetButtonRestartsTheLevelFromItsStart() {
        setLevel(3);
        play(3, false);
        // Moves the player away from the start so that the reset's effect can be seen.
        GameTestSupport.run(() -> LevelController.getPlayer().setBodyPosition(20, 2.6f));
        GameTestSupport.tap("hud_play/reset");
        // Waiting for LoadingScreen first keeps the old PlayScreen from satisfying the PlayScreen
        // wait.
        waitForScreen(LoadingScreen.class);
        waitForScreen(PlayScreen.class);
        GameTestSupport.waitUntil(() -> LevelController.getPlayer().getBody() != null, 30);
        assertEquals(3, LevelController.levelIndex);
        assertTrue(GameTestSupport.call(() -> LevelController.getPlayer().getX()) < 5);
        goHome();
    }

    @Test
    public void victoryPlayGoesToTheNextLevelAndHomeToHome() {
        setLevel(13);
        play(13, false);
        walkRightFrom(33);
        // The player walks right from x 33 while the exit door is opened directly, so victory
        // comes without playing the whole level.
        GameTestSupport.run(() -> ((com.game.hazard.ExitDoor) LevelController.getFinishEntity()).openDoor());
        GameTestSupport.waitUntil(() -> isShown("victory"), 20);
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        settle("victory", "victory/home");
        // resume loads the next level, 14, through LoadingScreen.
        GameTestSupport.tap("victory/resume");
        waitForScreen(LoadingScreen.class);
        waitForScreen(PlayScreen.class);
        assertEquals(14, LevelController.levelIndex);

        waitForCountdown();
        walkRightFrom(33);
        GameTestSupport.run(() -> ((com.game.hazard.ExitDoor) LevelController.getFinishEntity()).openDoor());
        GameTestSupport.waitUntil(() -> isShown("victory"), 20);
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        settle("victory", "victory/home");
        GameTestSupport.tap("victory/home");
        waitForScreen(HomeScreen.class);
        // Clearing levels 13 and 14 leaves curLevel at 15.
        assertEquals(15, GameTestSupport.session().level.curLevel);
    }
}
