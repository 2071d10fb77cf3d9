/*
 * Builds a static sensor box from its map rectangle and sets the player's water flag when contact
 * with it starts and ends. onInit does the shared init and then onWorldReady, which creates the
 * body. Both contact callbacks first pass the event on to PhysicsActor and then act only when the
 * other actor is a PlayerActor.
 */
package com.game.play.entity;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.game.entity.PlayerActor;
import com.game.play.MapController;

import game.actor.PhysicsActor;

/**
 * Water volume: a static sensor the size of its map rectangle that puts the player in water while
 * the player's body overlaps it.
 */
public class UnderWater extends PhysicsActor {

    @Override
    public void onInit(World world, MapObject mapObject) {
        init(world, mapObject);
        onWorldReady(world);
    }

    @Override
    public void onWorldReady(World world) {
        Rectangle rect = ((RectangleMapObject) mapObject).getRectangle();
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        // setAsBox takes half extents, so halving the pixel size and dividing by pixelsPerUnit
        // gives the full rectangle in world units. A 64x32 pixel rectangle at 32 pixels per unit
        // gives half extents 1 and 0.5, which is a 2x1 box.
        shape.setAsBox(rect.width / 2f / MapController.pixelsPerUnit, rect.height / 2f / MapController.pixelsPerUnit);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        // As a sensor it reports overlaps without pushing bodies, and the mask limits those
        // overlaps to fixtures whose category has the bit of value 2.
        fixtureDef.isSensor = true;
        fixtureDef.filter.maskBits = 2;
        body.createFixture(fixtureDef);
        shape.dispose();
    }

    @Override
    public void onBeginContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture fixture) {
        super.onBeginContact(other, otherFixture, contact, fixture);
        if (other instanceof PlayerActor) ((PlayerActor) other).setInWater(true);
    }

    @Override
    public void onEndContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture fixture) {
        super.onEndContact(other, otherFixture, contact, fixture);
        // Each end of a contact clears the flag, whatever other water volumes the player still
        // overlaps.
        if (other instanceof PlayerActor) ((PlayerActor) other).setInWater(false);
    }
}
