package com.core.utils.hud.resource;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Callback taking an actor, its name, a level and an arbitrary value.
 */
@FunctionalInterface
public interface ActorCallback {
    void accept(Actor actor, String name, int level, Object value);
}
