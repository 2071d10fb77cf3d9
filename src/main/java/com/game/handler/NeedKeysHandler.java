package com.game.handler;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.popup.Popup;

/**
 * Handles "needKeysHandler": a chest was touched without a key. A toast tells the player, and the
 * level, paused by the chest, resumes when the toast has gone.
 */
public class NeedKeysHandler implements ActorCallback {

    @Override
    public void accept(Actor actor, String code, int value, Object data) {
        if (code.equals("show")) {
            Popup.showToast("You need a key to open this chest!");
            // The toast slides in, stays 2 s and slides out.
            MainGame.getHudStage().addAction(Actions.delay(2.4f, Actions.run(() -> LevelController.setPaused(false))));
        }
    }
}
