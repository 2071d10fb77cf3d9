package com.game.handler;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.popup.Popup;
import com.game.popup.RevivePopup;
import com.game.screen.PlayScreen;

/**
 * Handles "failedHandler": the revive popup shown when the last heart is lost. An ad revives the
 * player at the last checkpoint with full hearts and time; restart reloads the level (a challenge
 * level for one of its lives); home leaves it.
 */
public class FailedHandler implements ActorCallback {
    private final RevivePopup popup;

    public FailedHandler(RevivePopup popup) {
        this.popup = popup;
    }

    @Override
    public void accept(Actor actor, String code, int value, Object data) {
        switch (code) {
            case "show":
                // value is passed through to the popup's level text with the current level index.
                popup.setLevelText(LevelController.levelIndex, value);
                popup.setX(0);
                MainGame.getHudStage().addAt(popup, 0, 0, Align.center);
                popup.toFront();
                popup.show();
                SoundPlayer.playSound("failed.mp3");
                // The level is paused only after the popup is up; every way out goes through
                // hide(), which unpauses it.
                LevelController.setPaused(true);
                break;
            case "watch_ad":
                SoundPlayer.playSound("u_click.mp3");
                // With no video ready, a toast is shown and the popup stays open with the level
                // still paused.
                if (!MainGame.getAdService().isRewardedVideoReady()) {
                    Popup.showToast(popup.getBundle().get("video_not_ready"));
                    return;
                }
                // A failed or skipped ad leaves the popup open and the level paused; only success
                // revives.
                MainGame.runWithAd(success -> {
                    if (success) revive();
                });
                break;
            case "restart":
                SoundPlayer.playSound("u_click.mp3");
                hide();
                // a challenge replay costs one of its lives, as the lost-life popup's replay does
                if (LevelController.chapterMode) MainGame.getHudStage().sendEvent("lostLifeHandler", "replay", 0, null);
                else ((PlayScreen) MainGame.getRootScreen()).startLevel();
                break;
            case "home":
                SoundPlayer.playSound("u_click.mp3");
                hide();
                MainGame.getStartScreen().goToScreen(MainGame.getHomeScreen());
                MainGame.instance.switchScreen(MainGame.getStartScreen());
                break;
        }
    }

    private void revive() {
        // The popup is removed and play unpaused before the respawn and level reload.
        hide();
        LevelController.respawnPlayer(!LevelController.isBossAbsent());
        // Full hearts and a fresh clock, so a revive after a time-out does not die again at once.
        ((PlayScreen) MainGame.getRootScreen()).loadLevel();
    }

    private void hide() {
        LevelController.setPaused(false);
        popup.remove();
    }
}
