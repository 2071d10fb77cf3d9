package com.core.util;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Actor layers of a level, each drawn where the map has an object layer of its Tiled name, plus
 * the screen layer ui. MapRenderer.hitTest gives touch to earlier constants first, so they are
 * listed from the top of the drawing down.
 */
public enum Layer {
    TopObject("TopObject"),
    graphics("Graphics"),
    player("Player"),
    enemies("Enemies"),
    spawn("Spawn"),
    underwater("UnderWater"),
    ground("Ground"),
    behind("BackGround"),
    /**
     * ui has no Tiled name, so findGroup never returns its group.
     */
    ui(null);

    final String tiledName;
    /**
     * Each constant starts with its own group. After setGroup, findGroup returns the group that
     * replaced it.
     */
    ActorGroup group = new ActorGroup();

    Layer(String tiledName) {
        this.tiledName = tiledName;
    }

    public ActorGroup getGroup() {
        return group;
    }

    public void setGroup(ActorGroup group) {
        this.group = group;
    }

    /**
     * The group drawn for the Tiled object layer of this name, or null when no layer has it.
     */
    public static Group findGroup(String tiledLayerName) {
        for (Layer layer : values()) {
            // Case-sensitive match. A null name throws.
            if (tiledLayerName.equals(layer.tiledName)) {
                return layer.group;
            }
        }
        return null;
    }
}
