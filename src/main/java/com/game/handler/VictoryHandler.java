package com.game.handler;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.core.model.composite.Level;
import com.core.util.BaseScreen;
import com.core.util.SoundPlayer;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.popup.VictoryPopup;
import com.game.screen.PlayScreen;

import engine.game.scene.action.CallbackAction;

/**
 * Handles "victoryHandler": the level-clear popup. Play goes on to the next level, level returns to
 * the chapter (or challenge) list, home to the home screen.
 */
public class VictoryHandler implements ActorCallback {
    private final VictoryPopup popup;

    public VictoryHandler(VictoryPopup popup) {
        this.popup = popup;
    }

    @Override
    public void accept(Actor actor, String code, int value, Object data) {
        switch (code) {
            case "show":
                // chapterMode is passed so the popup can tell a challenge clear from a normal one.
                popup.updateLevel(LevelController.levelIndex, LevelController.chapterMode);
                popup.setX(0);
                MainGame.getHudStage().addAt(popup, 0, 0, Align.center);
                popup.toFront();
                popup.show();
                SoundPlayer.playSound("win.mp3");
                break;
            case "resume":
                SoundPlayer.playSound("u_click.mp3");
                popup.remove();
                // A challenge clear never advances the level; it always returns to the challenge
                // list.
                if (LevelController.chapterMode) {
                    backToList();
                } else {
                    // Clamped at Level.maxLevel, so clearing the last level starts that same level
                    // again.
                    LevelController.levelIndex = Math.min(LevelController.levelIndex + 1, Level.maxLevel);
                    ((PlayScreen) MainGame.getRootScreen()).startLevel();
                }
                break;
            case "level":
                SoundPlayer.playSound("u_click.mp3");
                popup.remove();
                backToList();
                break;
            case "home":
                SoundPlayer.playSound("u_click.mp3");
                popup.remove();
                MainGame.getStartScreen().goToScreen(MainGame.getHomeScreen());
                MainGame.instance.switchScreen(MainGame.getStartScreen());
                break;
        }
    }

    private void backToList() {
        if (LevelController.chapterMode) {
            goTo(MainGame.getChallengeScreen(), "challengeUIHandler", "finish_level", LevelController.levelIndex, null);
        } else if (LevelController.levelIndex % Level.levelPerBg == 0 && MainGame.getSession().level.curLevel == LevelController.levelIndex + 1) {
            // First clear of a chapter's last level: the chapter list seals it. ChapterScreen
            // compares the data by reference, so it is this literal.
            goTo(MainGame.getChapterScreen(), "chapterUIHandler", "show", 0, "finishChap");
        } else {
            goTo(MainGame.getChapterScreen(), null, null, 0, null);
        }
    }

    /**
     * Goes to screen through the loading screen; the event, if any, is sent once screen is the
     * current one, so its animation plays where it can be seen.
     */
    private void goTo(BaseScreen screen, String handler, String event, int value, Object data) {
        MainGame.getStartScreen().goToScreen(screen);
        MainGame.instance.switchScreen(MainGame.getStartScreen());
        // Without a handler the screen switch is all there is to do.
        if (handler == null) return;
        // Sends nothing while another screen is root; the event goes out once, from the call that
        // finds screen current, which then returns true.
        MainGame.getHudStage().addAction(CallbackAction.create((delta, target) -> {
            if (MainGame.getRootScreen() != screen) return false;
            MainGame.getHudStage().sendEvent(handler, event, value, data);
            return true;
        }));
    }
}
