/*
 * A kinematic circular mine, moved along a path by PathFollower, that hurts the player on touch
 * without pushing anything. onWorldReady builds one circle fixture; onPreSolve deals damage and
 * disables the contact, and onEndContact turns it back on.
 */
package com.game.enemy;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.game.entity.PlayerActor;

import game.actor.PhysicsActor;

public class Mine extends PathFollower {

    @Override
    public void onEndContact(PhysicsActor other, Fixture otherShape, Contact contact, Fixture selfShape) {
        super.onEndContact(other, otherShape, contact, selfShape);
        contact.setEnabled(true);
    }

    @Override
    public void onPreSolve(PhysicsActor other, Fixture otherShape, Contact contact, Fixture selfShape) {
        super.onPreSolve(other, otherShape, contact, selfShape);
        // Pre-solve fires on every step while touching, so the player can receive takeDamage(1)
        // repeatedly during one overlap.
        if (other instanceof PlayerActor) {
            ((PlayerActor) other).takeDamage(1);
        }
        // Disabled for every contact, not just the player, so the mine never blocks or is blocked.
        contact.setEnabled(false);
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        super.onInit(world, mapObject);
        setSkin("N-B9");
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fd = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        body = world.createBody(bodyDef);
        final CircleShape shape = new CircleShape();
        shape.setRadius(0.6f);
        // Radius 0.6, centred 0.35 above the body origin.
        shape.setPosition(tmpVecB.set(0, 0.35f));
        // Category 256 and mask 2: the mine only meets fixtures whose category has bit 2 set.
        fd.filter.categoryBits = 256;
        fd.filter.maskBits = 2;
        fd.shape = shape;
        fd.friction = 1f;

        Fixture f = body.createFixture(fd);
        f.setUserData(this);
        shape.dispose();
    }
}
