/*
 * Dispatches pause-popup events by code string, and codes outside the five cases are ignored. The
 * show case only places the popup centred and in front on the HUD stage and does not call
 * setPaused. Resume and the direct home path both unpause the level before leaving the popup.
 */
package com.game.handler;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.popup.PausePopup;

/**
 * Handles "pauseHandler": shows the pause popup and its home, resume, setting and fps buttons.
 */
public class PauseHandler implements ActorCallback {
    private final PausePopup popup;

    public PauseHandler(PausePopup popup) {
        this.popup = popup;
    }

    @Override
    public void accept(Actor actor, String code, int value, Object data) {
        switch (code) {
            case "show":
                popup.setX(0);
                MainGame.getHudStage().addAt(popup, 0, 0, Align.center);
                popup.toFront();
                popup.show();
                break;
            case "resume":
                SoundPlayer.playSound("u_click.mp3");
                LevelController.setPaused(false);
                popup.remove();
                break;
            case "setting":
                SoundPlayer.playSound("u_click.mp3");
                // The setting popup is shown on top, and the pause popup stays open beneath it.
                MainGame.getHudStage().sendEvent("settingHandler", "show", 0, null);
                break;
            case "showfps":
                // Flips the saved fps flag, then notifies hudPlayHandler with showFps.
                MainGame.getSession().playData.showFps = !MainGame.getSession().playData.showFps;
                MainGame.getHudStage().sendEvent("hudPlayHandler", "showFps", 0, null);
                break;
            case "home":
                // Removed before either branch, so the quit dialog appears without the pause popup
                // behind it.
                popup.remove();
                // An unfinished challenge asks through the quit dialog first.
                if (LevelController.chapterMode && !MainGame.getSession().level.isFinishChallenge(LevelController.levelIndex)) {
                    MainGame.getHudStage().sendEvent("lostLifeHandler", "show", 0, true);
                } else {
                    SoundPlayer.playSound("u_click.mp3");
                    // Clears the pause before switching screens, as resume does.
                    LevelController.setPaused(false);
                    MainGame.getStartScreen().goToScreen(MainGame.getHomeScreen());
                    MainGame.instance.switchScreen(MainGame.getStartScreen());
                }
                break;
        }
    }
}
