/*
 * Holds a mutable description of an item to spawn: its id, entity kind (SPAWNITEM by default),
 * spawn state, body type and position. The setters return this so calls can be chained. The
 * one-argument constructor leaves state, bodyType and position null, while the three-argument
 * constructor derives the body type from the state.
 */
package com.game.play.entity.item;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.game.entity.EntityType;

public class ItemSpawn {
    public int itemId;
    public EntityType kind = EntityType.SPAWNITEM;
    public SpawnState state;
    public BodyDef.BodyType bodyType;
    public Vector2 position;


    public ItemSpawn setBodyType (BodyDef.BodyType type){
        bodyType = type;
        return this;
    }

    public ItemSpawn setKind (EntityType k){
        kind = k;
        return this;
    }

    public ItemSpawn setState (SpawnState s ){
        state = s;
        return this;
    }

    public ItemSpawn setPosition (Vector2 v){
        position = v;
        return this;
    }

    public ItemSpawn (int itemId) {
        this.itemId = itemId;
    }

    public ItemSpawn (Vector2 v, int itemId, SpawnState s){
       // The vector is stored as given, so changing the caller's Vector2 later moves this spawn
       // point too.
       position = v;
       this.itemId = itemId;
       state = s;

       // state must not be null here, because equals is called on it. CLAIMED gives a kinematic
       // body and every other state a dynamic one.
       if(state.equals(SpawnState.CLAIMED)) this.bodyType = BodyDef.BodyType.KinematicBody;
       else this.bodyType = BodyDef.BodyType.DynamicBody;
    }

    public enum SpawnState {
        CLAIMED, POWER_UP, IDLE
    }
}
