package com.core.utils.hud.resource;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Handler of HUD events: the actor clicked (null for a sent event), the event name, a value and
 * arbitrary data.
 */
@FunctionalInterface
public interface ActorCallback {
    void accept(Actor actor, String event, int value, Object data);
}
