package com.game.handler;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.popup.NeedKeysPopup;
import com.game.popup.Popup;

/**
 * Handles "needKeysHandler": a golden chest was touched without a key, and the level is paused.
 * The popup offers the key for a rewarded ad; a watched ad opens the chest through the chest's
 * Runnable, a failed ad or a close resumes play with the chest shut.
 */
public class NeedKeysHandler implements ActorCallback {
    private final NeedKeysPopup popup;
    private Runnable openChest;

    public NeedKeysHandler(NeedKeysPopup popup) {
        this.popup = popup;
    }

    @Override
    public void accept(Actor actor, String code, int value, Object data) {
        switch (code) {
            case "show":
                // data must be the chest's Runnable; it is kept until the next "show" replaces it.
                openChest = (Runnable) data;
                popup.setX(0);
                MainGame.getHudStage().addAt(popup, 0, 0, Align.center);
                popup.toFront();
                popup.show();
                LevelController.setPaused(true);
                break;
            case "watch_ad":
                SoundPlayer.playSound("u_click.mp3");
                // With no video ready, only a toast is shown; the popup and the pause stay.
                if (!MainGame.getAdService().isRewardedVideoReady()) {
                    Popup.showToast(popup.getBundle().get("video_not_ready"));
                    return;
                }
                MainGame.runWithAd(success -> {
                    // Runs on success and failure alike, so play resumes either way; only success
                    // opens the chest.
                    hide();
                    if (success) {
                        // as with a key in hand, the chest is saved open before it plays the key
                        MainGame.getSession().profile.openChest(LevelController.levelIndex);
                        openChest.run();
                    }
                });
                break;
            case "hide":
                SoundPlayer.playSound("u_click.mp3");
                hide();
                break;
        }
    }

    private void hide() {
        LevelController.setPaused(false);
        popup.remove();
    }
}
