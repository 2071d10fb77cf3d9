package com.core.utils.hud.builder;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.core.utils.hud.HudGroup;

/**
 * Builds a HudGroup and recursively builds every child builder into it, wiring hover debug
 * listeners when the resource provider reports debug mode.
 */
public class GroupBuilder extends HudBuilder<HudGroup> {
    boolean transform = true;

    public static GroupBuilder create() {
        return new GroupBuilder();
    }

    @Override
    public HudGroup build() {
        boolean isWidthAutomatic = false;
        boolean isHeightAutomatic = false;
        // -1 means the size is taken from the resource provider for this build only
        if (width == -1f) {
            width = resources.getDefaultWidth();
            isWidthAutomatic = true;
        }
        if (height == -1f) {
            height = resources.getDefaultHeight();
            isHeightAutomatic = true;
        }

        HudGroup groupActor = new HudGroup(width, height);
        applyCommon(groupActor);
        groupActor.setTransform(transform);

        // Restores the -1 sentinel after construction so a later build re-reads the provider
        // instead of keeping this build's resolved size.
        if (isWidthAutomatic) {
            width = -1f;
        }
        if (isHeightAutomatic) {
            height = -1f;
        }


        //children
        if (children != null) {
            for (HudBuilder view : children) {
                // Child path is this group's path plus this group's name, so a group at path
                // "hud" named "menu" gives its children the path "hud/menu"; debug info then adds
                // the child's own name, as in "hud/menu/ok".
                view.setPath(path + "/" + name);
                Actor actor = view.withParent(groupActor).build();
                if (resources.isDebugEnabled()) {
                    actor.addListener(new ClickListener() {
                        @Override
                        public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                            // Unnamed children are skipped on enter, but exit still clears debug
                            // state for them.
                            if (view.name == null || view.name.equals("")) {
                                return;
                            }
                            actor.setDebug(true);
                            resources.setDebugInfo(view.path + "/" + view.name);
                        }

                        @Override
                        public void exit(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                            actor.setDebug(false);
                            resources.setDebugInfo("");
                        }
                    });
                }
            }
        }

        // Style is set last, after all children have been added to the group.
        groupActor.setStyle(clickStyle());
        return groupActor;
    }

    public GroupBuilder setTransform(boolean transform) {
        this.transform = transform;
        return this;
    }


}
