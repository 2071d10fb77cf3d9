/*
 * Describes an enlarged touch area for a HudGroup as a hidden actor of a set size, placed inside
 * the group by offset and align on every test.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.core.utils.hud.HudGroup;

/**
 * Touch area of a HUD group, placed in the group like a child of the given size.
 */
public class ClickStyle {
    final Actor area = new Actor();
    float x, y;
    int align = Align.center;

    public static ClickStyle create() {
        return new ClickStyle();
    }

    public ClickStyle size(float width, float height) {
        area.setSize(width, height);
        return this;
    }

    public ClickStyle position(float x, float y, int align) {
        this.x = x;
        this.y = y;
        return align(align);
    }

    public ClickStyle align(int align) {
        this.align = align;
        return this;
    }

    public boolean contains(Actor group, float px, float py) {
        // Placed again on each call so the area follows the group's current size; e.g. a 120x80
        // area centred in a 100x50 group spans x -10 to 110 and y -15 to 65.
        HudGroup.place(area, group, x, y, align);
        return px >= area.getX() && px < area.getRight() && py >= area.getY() && py < area.getTop();
    }
}
