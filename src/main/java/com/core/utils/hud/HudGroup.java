package com.core.utils.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.utils.hud.builder.ClickStyle;

/**
 * Group whose children are found by "/"-separated paths of names, such as "time/countdownLabel".
 */
public class HudGroup extends Group {
    /**
     * Names registered here are tried before actor names during find. A registered actor need not
     * be a child of this group.
     */
    final ObjectMap<String, Actor> registry = new ObjectMap<>();
    ClickStyle style;

    public HudGroup() {
    }

    public HudGroup(float width, float height) {
        setSize(width, height);
    }

    /**
     * Each path segment is a registered name or the name of a descendant. Returns null when a
     * segment is missing or the actor found is not of the type asked for.
     */
    @SuppressWarnings("unchecked")
    public <T extends Actor> T find(String path, Class<T> type) {
        Actor actor = this;
        // Each segment is searched from the actor the previous segment found. A segment that lands
        // on a non-group ends the search with null.
        for (String name : path.split("/")) {
            if (!(actor instanceof Group)) return null;
            Actor next = actor instanceof HudGroup ? ((HudGroup) actor).registry.get(name) : null;
            // findActor searches all descendants, not only direct children, so the first match in
            // depth-first order wins.
            actor = next != null ? next : ((Group) actor).findActor(name);
        }
        return type.isInstance(actor) ? (T) actor : null;
    }

    /**
     * Names an actor for paths without changing its own name or parent.
     */
    public void register(String name, Actor actor) {
        registry.put(name, actor);
    }

    public void addAt(Actor actor, float x, float y, int align) {
        addActor(actor);
        place(actor, this, x, y, align);
    }

    /**
     * A style enlarges the touch area beyond the group's bounds.
     */
    public void setStyle(ClickStyle style) {
        this.style = style;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Children get the touch first. The style's area is tested only when no child was hit,
        // never for a hidden group, and, when touchability counts, never for a group that is not
        // enabled.
        Actor hit = super.hit(x, y, touchable);
        if (hit != null || style == null || !isVisible() || touchable && getTouchable() != Touchable.enabled) return hit;
        return style.contains(this, x, y) ? this : null;
    }

    /**
     * Puts the actor's align point at the parent's align point moved by (x, y); on the right and
     * top edges the offset counts inwards, so (10, 15) with topRight is 10 from the right and 15
     * from the top.
     */
    public static void place(Actor actor, Actor parent, float x, float y, int align) {
        // With a 200x100 parent and center align, (10, -5) puts the actor's center at (110, 45).
        float px = Align.isLeft(align) ? x : Align.isRight(align) ? parent.getWidth() - x : parent.getWidth() / 2 + x;
        float py = Align.isBottom(align) ? y : Align.isTop(align) ? parent.getHeight() - y : parent.getHeight() / 2 + y;
        actor.setPosition(px, py, align);
    }
}
