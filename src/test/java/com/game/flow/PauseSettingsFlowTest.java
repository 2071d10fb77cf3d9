/*
 * Tests the buttons of the pause popup and of the settings popup it opens during a level. A level
 * is started and paused, the popups are opened with a tap and waited on until their actions end,
 * and the session, the HUD and the saved preferences are checked after each tap. Each test leaves
 * through pause's home button.
 */
package com.game.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.core.model.composite.Level;
import com.game.GameTestSupport;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.screen.HomeScreen;

/** J7 pause and resume, J15 settings from pause: the pause handler's buttons. */
public class PauseSettingsFlowTest {
    @Before
    public void start() {
        GameTestSupport.start();
    }

    private static boolean shown(String popup) {
        return GameTestSupport.call(() -> MainGame.getHudStage().find(popup, Actor.class).getStage() != null);
    }

    /** Opens a popup with a tap and waits until it has slid into place. */
    private static void open(String button, String popup) {
        GameTestSupport.tap(button);
        // The popup must be attached right after the tap; only its slide-in animation is waited
        // for.
        assertTrue(shown(popup));
        GameTestSupport.waitUntil(() -> !MainGame.getHudStage().find(popup, Actor.class).hasActions(), 10);
    }

    private static void playLevelOneAndPause() {
        GameTestSupport.startLevel(1, false);
        GameTestSupport.waitUntil(() -> MainGame.getHudStage().find("center", Actor.class) == null, 30);
        open("hud_play/pause", "pause");
    }

    private static void homeFromPause() {
        GameTestSupport.tap("pause/home");
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof HomeScreen, 30);
    }

    @Test
    public void pauseHoldsTheLevelTheTitleTogglesFpsAndResumeGoesOn() {
        playLevelOneAndPause();
        assertTrue(GameTestSupport.call(LevelController::isPaused));
        int time = GameTestSupport.call(() -> MainGame.getPlayScreen().getRemainingTime());
        GameTestSupport.sleep(3000);
        // Three seconds while paused leave the remaining time unchanged.
        assertEquals(time, (int) GameTestSupport.call(() -> MainGame.getPlayScreen().getRemainingTime()));

        boolean fps = GameTestSupport.session().playData.showFps;
        GameTestSupport.tap("pause/title");
        // Each tap on the title flips showFps and the HUD's fps label together; the second tap
        // restores the starting value.
        assertEquals(!fps, GameTestSupport.session().playData.showFps);
        assertEquals(!fps, GameTestSupport.call(() -> MainGame.getHudStage().find("hud_play/fps", Actor.class).isVisible()));
        GameTestSupport.tap("pause/title");

        GameTestSupport.tap("pause/resume");
        assertFalse(GameTestSupport.call(LevelController::isPaused));
        assertFalse(shown("pause"));

        open("hud_play/pause", "pause");
        homeFromPause();
        // Leaving for home from pause clears the paused state.
        assertFalse(GameTestSupport.call(LevelController::isPaused));
    }

    @Test
    public void settingsFromPauseToggleAreSavedOnCloseAndTenTitleTapsOpenTheLastLevel() {
        GameTestSupport.run(() -> {
            MainGame.getSession().setting.musicOn = MainGame.getSession().setting.soundOn = MainGame.getSession().setting.vibrateOn = true;
            MainGame.getSession().level.curLevel = 1;
        });
        playLevelOneAndPause();
        open("pause/setting", "setting");
        GameTestSupport.tap("setting/music");
        GameTestSupport.tap("setting/sound");
        GameTestSupport.tap("setting/vibrate");
        // Each toggle starts on, so one tap on each turns all three off.
        assertFalse(GameTestSupport.session().setting.musicOn || GameTestSupport.session().setting.soundOn
                || GameTestSupport.session().setting.vibrateOn);
        GameTestSupport.tap("setting/hide");
        assertFalse(shown("setting"));
        String saved = GameTestSupport.call(() -> Gdx.app.getPreferences("def").get().values().toString());
        // Hiding the popup writes the settings to the "def" preferences, whose values text must
        // show all three switched off.
        assertTrue(saved, saved.contains("soundOn:false,musicOn:false,vibrateOn:false"));

        open("pause/setting", "setting");
        for (int i = 0; i < 9; i++) GameTestSupport.tap("setting/title");
        // Nine title taps change nothing; the tenth sets progress to Level.maxLevel and closes the
        // settings popup.
        assertEquals(1, GameTestSupport.session().level.curLevel);
        GameTestSupport.tap("setting/title");
        assertEquals(Level.maxLevel, GameTestSupport.session().level.curLevel);
        assertFalse(shown("setting"));

        open("pause/setting", "setting");
        // The three toggles are tapped again so that music, sound and vibration are on before the
        // test goes home.
        GameTestSupport.tap("setting/music");
        GameTestSupport.tap("setting/sound");
        GameTestSupport.tap("setting/vibrate");
        GameTestSupport.tap("setting/hide");
        homeFromPause();
    }
}
