/*
 * Tests how a level ends: an exit door that needs its key, a finish trigger that moves the player
 * on, the popups that can follow a clear, and the chapter screen after chapter two. It reuses
 * AdventureFlowTest's helpers to set progress, start a level, walk right and wait for screens. The
 * private helpers open the door directly, move the mouse over HUD actors and tap stage points
 * through ScreenUtil's input processor. Each test ends back on the HomeScreen.
 */
package com.game.flow;

import static com.game.flow.AdventureFlowTest.isShown;
import static com.game.flow.AdventureFlowTest.play;
import static com.game.flow.AdventureFlowTest.setLevel;
import static com.game.flow.AdventureFlowTest.settle;
import static com.game.flow.AdventureFlowTest.shown;
import static com.game.flow.AdventureFlowTest.waitForScreen;
import static com.game.flow.AdventureFlowTest.walkRightFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.core.util.ScreenUtil;
import com.game.GameTestSupport;
import com.game.MainGame;
import com.game.hazard.ExitDoor;
import com.game.play.LevelController;
import com.game.screen.ChapterScreen;
import com.game.screen.HomeScreen;

/** How a level ends: the door and its key, the finish trigger, and what follows a clear. */
public class LevelEndTest {
    @Before
    public void start() {
        GameTestSupport.start();
        // The rated flag is cleared before every test, because the rating test sets it and the
        // rating popup's tests depend on it.
        GameTestSupport.run(() -> MainGame.getSession().profile.isRate = false);
    }

    /** Opens the door as its key does and walks the player in from just before it. */
    private static void clearThroughDoor(int level) {
        play(level, false);
        // The cast requires the level's finish entity to be an ExitDoor; opening it here stands in
        // for picking up the key, and the walk starts 3 units before the door.
        GameTestSupport.run(() -> ((ExitDoor) LevelController.getFinishEntity()).openDoor());
        walkRightFrom(GameTestSupport.call(() -> LevelController.getFinishEntity().getX()) - 3);
        GameTestSupport.waitUntil(() -> isShown("victory") || isShown("moreGame"), 20);
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        // The victory popup is settled only when it appears; the last level shows moreGame
        // instead.
        if (GameTestSupport.call(() -> isShown("victory"))) settle("victory", "victory/home");
    }

    /** Moves the mouse over the HUD actor at path, or off the HUD for null. */
    private static void hover(String path) {
        GameTestSupport.run(() -> {
            Vector2 p = new Vector2();
            if (path != null) {
                Actor actor = MainGame.getHudStage().find(path, Actor.class);
                // With a path the point is the actor's centre, taken to stage and then screen
                // coordinates; with null it stays at (0, 0), off the HUD's actors.
                actor.localToStageCoordinates(p.set(actor.getWidth() / 2, actor.getHeight() / 2));
                ScreenUtil.getStage().stageToScreenCoordinates(p);
            }
            ScreenUtil.getInputProcessor().mouseMoved((int) p.x, (int) p.y);
        });
        GameTestSupport.sleep(100);
    }

    /** A tap at a point of the HUD stage, through the game's input processor. */
    private static void tapAt(float x, float y) {
        GameTestSupport.run(() -> {
            // Stage coordinates are converted to screen coordinates before the touch down and
            // touch up are sent for pointer 0.
            Vector2 p = ScreenUtil.getStage().stageToScreenCoordinates(new Vector2(x, y));
            ScreenUtil.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
            ScreenUtil.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
        });
    }

    @Test
    public void doorLetsThePlayerOutOnlyWithTheKeyAndTheFinishTriggerEndsAtTheCastle() {
        setLevel(1);
        play(1, false);
        walkRightFrom(33);
        // Walking from 33 without the key brings no victory after two seconds, and the player ends
        // past x = 37.
        GameTestSupport.sleep(2000);
        assertFalse(shown("victory"));
        assertTrue(GameTestSupport.call(() -> LevelController.getPlayer().getX()) > 37);

        walkRightFrom(24); // the key lies at 26, the door at 36
        GameTestSupport.waitUntil(() -> isShown("victory"), 20);
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        float doorX = GameTestSupport.call(() -> LevelController.getFinishEntity().getX());
        // With the key the level ends with the player at the door within half a unit, and progress
        // advances from level 1 to 2.
        assertEquals(doorX, GameTestSupport.call(() -> LevelController.getPlayer().getX()), 0.5f);
        assertEquals(2, GameTestSupport.session().level.curLevel);
        settle("victory", "victory/home");
        GameTestSupport.tap("victory/home");
        waitForScreen(HomeScreen.class);

        setLevel(50);
        play(49, false); // Map_5_9: a FinishTrigger at 30 sends the player to the Castle at 35
        walkRightFrom(27);
        GameTestSupport.waitUntil(() -> isShown("victory"), 20);
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        // At the trigger the player ends within half a unit of x = 33.
        assertEquals(33, GameTestSupport.call(() -> LevelController.getPlayer().getX()), 0.5f);
        settle("victory", "victory/home");
        GameTestSupport.tap("victory/home");
        waitForScreen(HomeScreen.class);
    }

    @Test
    public void lastAdventureLevelEndsInTheMoreGamePopupThatLeadsHome() {
        setLevel(50);
        clearThroughDoor(50);
        assertTrue(shown("moreGame"));
        assertFalse(shown("victory"));
        // The last level shows moreGame instead of victory and leaves progress at 50; a tap
        // anywhere off its text leads home.
        assertEquals(50, GameTestSupport.session().level.curLevel);
        tapAt(100, 100); // anywhere off the text

        waitForScreen(HomeScreen.class);
    }

    @Test
    public void rateUsPopupAfterAVictoryAtLevelTenTakesAGoodRatingToTheRatePage() {
        setLevel(10);
        clearThroughDoor(6);
        assertTrue(shown("rate"));
        // Hovering the fifth star and then moving off the HUD closes the popup and records a
        // rating of 5 and the rated flag.
        hover("rate/star_off5");
        hover(null);
        assertFalse(shown("rate"));
        assertTrue(GameTestSupport.session().profile.isRate);
        assertEquals(5, GameTestSupport.session().profile.rate);
        GameTestSupport.tap("victory/home");
        waitForScreen(HomeScreen.class);
    }

    @Test
    public void clearingChapterTwoSealsItAndAnnouncesTheChallengeMode() {
        setLevel(20);
        // The challenge mode is marked locked again so that clearing level 20 can unlock it.
        GameTestSupport.run(() -> MainGame.getSession().level.isUnlockChallenge = false);
        clearThroughDoor(20);
        GameTestSupport.tap("victory/level");
        waitForScreen(ChapterScreen.class);
        // chapter 3's labels wait for its scroll to unroll; the sealed chapter 2 keeps its own
        GameTestSupport.waitUntil(() -> MainGame.getHudStage().find("chapterUI/gChapter/chapter3/scroll", Actor.class).getWidth() < 700, 15);
        // While chapter 3's scroll is still unrolling its level label is hidden, yet chapter 2's
        // status already shows.
        assertFalse(AdventureFlowTest.hud("chapterUI/gChapter/chapter3/lbLevel", Actor.class).isVisible());
        assertTrue(AdventureFlowTest.hud("chapterUI/gChapter/chapter2/status", Actor.class).isVisible());
        GameTestSupport.waitUntil(() -> isShown("unlockMode"), 15);
        // Once the unlock popup appears, chapter 3's label shows, the challenge flag is set, and
        // chapter 2 shows its wax seal.
        assertTrue(AdventureFlowTest.hud("chapterUI/gChapter/chapter3/lbLevel", Actor.class).isVisible());
        assertTrue(GameTestSupport.session().level.isUnlockChallenge);
        assertTrue(AdventureFlowTest.hud("chapterUI/gChapter/chapter2/waxseal", Actor.class).isVisible());
        GameTestSupport.tap("unlockMode/hide");
        assertFalse(shown("unlockMode"));
        GameTestSupport.tap("chapterUI/home");
        waitForScreen(HomeScreen.class);
    }

    @Test
    public void replayingAnEarlierLevelKeepsProgressAndAsksNoRating() {
        setLevel(5);
        clearThroughDoor(1);
        // Clearing level 1 with progress at 5 leaves progress at 5 and shows no rating popup.
        assertEquals(5, GameTestSupport.session().level.curLevel);
        assertFalse(shown("rate"));
        GameTestSupport.tap("victory/home");
        waitForScreen(HomeScreen.class);
    }
}
