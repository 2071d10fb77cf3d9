package com.core.utils.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.utils.hud.resource.ActorCallback;

/**
 * Root of the HUD. Handlers are registered by name; clicks on actors found by path and messages
 * sent by name reach them as ActorCallback.accept(actor, event, value, data).
 */
public class HudManager extends HudGroup {
    final ObjectMap<String, ActorCallback> handlers = new ObjectMap<>();

    public HudManager(float width, float height) {
        super(width, height);
    }

    /**
     * A second registration under the same name replaces the first one.
     */
    public void registerHandler(String name, ActorCallback handler) {
        handlers.put(name, handler);
    }

    /**
     * Every child that bears the path's last name is bound, so two actors named "hide" both
     * close their popup. The handler is looked up at click time.
     */
    public void bindEvent(String path, String handler, String event, int value, Object data) {
        // Only direct children of the parent group are matched by name. A path without "/" binds
        // children of the root.
        int slash = path.lastIndexOf('/');
        Group parent = slash < 0 ? this : find(path.substring(0, slash), Group.class);
        // An unknown parent path binds nothing, without error.
        if (parent == null) return;
        String name = path.substring(slash + 1);
        for (Actor actor : parent.getChildren()) {
            if (!name.equals(actor.getName())) continue;
            actor.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent e, float x, float y) {
                    // Looked up on each click, so a handler registered or replaced after binding
                    // is still the one that runs.
                    ActorCallback callback = handlers.get(handler);
                    if (callback != null) callback.accept(actor, event, value, data);
                }
            });
        }
    }

    /**
     * Calls the handler at once with a null actor; a handler not registered yet gets nothing.
     */
    public void sendEvent(String handler, String event, int value, Object data) {
        ActorCallback callback = handlers.get(handler);
        if (callback != null) callback.accept(null, event, value, data);
    }
}
