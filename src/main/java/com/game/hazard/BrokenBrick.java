/*
 * Short-lived dynamic debris with a broken-brick image: initDebris sets the image, runs init
 * without a map object, then builds the body, and a contact with anything but another piece
 * removes it 0.3 seconds later.
 */
package com.game.hazard;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import game.actor.PhysicsActor;
import game.actor.SpriteActor;

public class BrokenBrick extends SpriteActor {

    @Override
    public void onBeginContact(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture thisFixture) {
        super.onBeginContact(otherActor, otherFixture, contact, thisFixture);
        // Category 4 is inside mask 5, so pieces do hit each other; those hits are ignored here.
        if (otherActor instanceof BrokenBrick) {
            return;
        }
        addAction(Actions.delay(.3f, Actions.run(this::onDeathComplete)));
    }

    public void initDebris(World world, String name) {
        // Any name containing "dungeon" maps to "brick_broken_dungeon"; any other name is appended
        // as is, so "_ice" gives "brick_broken_ice".
        super.setImage("object", "brick_broken" + (name.contains("dungeon") ? "_dungeon" : name));
        init(world, null);
        onWorldReady(world);
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;

        body = world.createBody(def);
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape shape = new PolygonShape();
        // A 0.4 by 0.4 square turned by a random whole number from 15 to 75, which setAsBox reads
        // as radians.
        shape.setAsBox(0.2f, 0.2f, tmpVecB.set(0, 0), MathUtils.random(15, 75));

        fixtureDef.density = 1;
        fixtureDef.filter.categoryBits = 4;
        fixtureDef.filter.maskBits = 5;

        fixtureDef.shape = shape;
        body.createFixture(fixtureDef).setUserData(this);
        shape.dispose();
    }
}
