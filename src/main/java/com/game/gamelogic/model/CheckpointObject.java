/*
 * Holds, fixed at construction, what a respawn needs: the entity type, its source MapObject, the
 * Box2D World and the actor being replaced. Callers read it through plain getters, and only
 * getBounds derives a value.
 */
package com.game.gamelogic.model;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.World;
import com.game.entity.EntityType;

import game.actor.PhysicsActor;

/**
 * Respawn record: the type and map object to rebuild an entity from, and the actor it replaces
 * (may be null).
 */
public class CheckpointObject {
    private final EntityType objectType;
    private final MapObject mapObject;
    private final World world;
    private final PhysicsActor oldObject;

    public CheckpointObject(EntityType objectType, MapObject mapObject, World world, PhysicsActor oldObject) {
        this.objectType = objectType;
        this.mapObject = mapObject;
        this.world = world;
        this.oldObject = oldObject;
    }

    public EntityType getObjectType() {
        return objectType;
    }

    public MapObject getMapObject() {
        return mapObject;
    }

    public World getWorld() {
        return world;
    }

    /**
     * Casts the stored MapObject, so it works only when that object is a RectangleMapObject; any
     * other kind throws ClassCastException here, not at construction.
     */
    public Rectangle getBounds() {
        return ((RectangleMapObject) mapObject).getRectangle();
    }

    public PhysicsActor getOldObject() {
        return oldObject;
    }
}
