/*
 * Subclasses gather settings through chained setters and, in build(), create their actor and pass
 * it to applyCommon, which applies the shared settings in a fixed order: size, name, parent and
 * placement, then origin, scale, rotation, visibility, touchability and z-index. The shared
 * setters return HudBuilder, so subclass setters must come before them in a chain.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.core.utils.hud.HudController;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.resource.ResourceProvider;

/**
 * Fluent description of one HUD actor. build() creates it, names it, adds it to the parent and
 * places it there by align and position (see HudGroup.place).
 */
public abstract class HudBuilder<T extends Actor> {
    /**
     * Set once the HUD stage exists; every builder created after that reads resources from it.
     */
    public static HudController controller;
    /**
     * Captured when the builder is constructed, so a builder made before controller is assigned
     * keeps a null provider.
     */
    protected ResourceProvider resources = controller;

    // -1 means automatic: the resource provider's size for groups, the image's own size otherwise
    float width = -1f, height = -1f;
    float x, y, scaleX = 1f, scaleY = 1f, rotation;
    /**
     * Placement defaults to bottom-left, so position(x, y) alone measures from the parent's
     * bottom-left corner; a zIndex below zero keeps the add order.
     */
    int align = Align.bottomLeft, origin = Align.center, zIndex = -1;
    boolean visible = true, touchable = true;
    String path = "";
    String name;
    HudBuilder<?>[] children;
    Group parent;
    ClickStyle clickStyle;

    public abstract T build();

    public HudBuilder<T> size(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public HudBuilder<T> position(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public HudBuilder<T> place(float x, float y, int align) {
        this.align = align;
        return position(x, y);
    }

    public HudBuilder<T> align(int align) {
        this.align = align;
        return this;
    }

    public HudBuilder<T> name(String name) {
        this.name = name;
        return this;
    }

    public HudBuilder<T> children(HudBuilder<?>... children) {
        this.children = children;
        return this;
    }

    public HudBuilder<T> add(ClickStyle clickStyle) {
        this.clickStyle = clickStyle;
        return this;
    }

    public HudBuilder<T> addTo(Group parent) {
        this.parent = parent;
        return this;
    }

    public HudBuilder<T> visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public HudBuilder<T> touchable(boolean touchable) {
        this.touchable = touchable;
        return this;
    }

    public HudBuilder<T> scale(float scale) {
        return scaleXY(scale, scale);
    }

    public HudBuilder<T> scaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        return this;
    }

    public HudBuilder<T> rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public HudBuilder<T> origin(int align) {
        this.origin = align;
        return this;
    }

    public HudBuilder<T> setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    void setPath(String path) {
        this.path = path;
    }

    HudBuilder<T> withParent(Group parent) {
        return addTo(parent);
    }

    protected ClickStyle clickStyle() {
        return clickStyle;
    }

    protected void applyCommon(Actor actor) {
        // Size comes first because placement by a right, top or centre align uses the actor's
        // width and height.
        if (width >= 0) actor.setWidth(width);
        if (height >= 0) actor.setHeight(height);
        actor.setName(name);
        if (parent != null) {
            parent.addActor(actor);
            // Without a parent the actor is left unplaced, and x, y and align have no effect.
            HudGroup.place(actor, parent, x, y, align);
        }
        // Origin is set after sizing so an align such as center is measured on the final size, and
        // scale and rotation turn around that point.
        actor.setOrigin(origin);
        actor.setScale(scaleX, scaleY);
        actor.setRotation(rotation);
        actor.setVisible(visible);
        actor.setTouchable(touchable ? Touchable.enabled : Touchable.disabled);
        // The z-index is applied last, once the actor is among its parent's children.
        if (zIndex >= 0) actor.setZIndex(zIndex);
    }
}
