/*
 * Static one-unit brick that switches between solid and passable on a fixed cycle, with a smoke
 * animation for each change. While solid, onPreSolve keeps a contact only for a fixture carrying
 * user data whose velocity at some contact point passes the Top side test, and for the player only
 * while its sensor fixture also touches the brick.
 */
package com.game.hazard;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.game.entity.PlayerActor;
import com.game.entity.Character;

import game.actor.PhysicsActor;
import game.actor.AnimatedActor;

public class TimedBrick extends AnimatedActor {

    boolean solid = true;
    float delay;

    private void fadeOut() {
        solid = false;
        playAnimation("brick/smoke_fadeout", false);
    }

    private void fadeIn() {
        solid = true;
        playAnimation("brick/smoke_fadein", false);
    }

    @Override
    public void onEndContact(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture thisFixture) {
        super.onEndContact(otherActor, otherFixture, contact, thisFixture);
        // Undoes onPreSolve's setEnabled(false) when the contact ends.
        contact.setEnabled(true);
    }

    @Override
    public void onPreSolve(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture thisFixture) {
        if (!solid) {
            contact.setEnabled(false);
            return;
        }
        Vector2[] points = contact.getWorldManifold().getPoints();
        int pointCount = contact.getWorldManifold().getNumberOfContactPoints();

        // Fixtures without user data fall through to the disable at the end.
        if (otherFixture.getUserData() != null) {
            Body otherBody = otherFixture.getBody();
            if (otherActor instanceof PlayerActor) {
                // The player counts only while isTouchingFixture reports its sensor fixture on
                // this brick.
                if (!isTouchingFixture(((Character) otherActor).getSensorFixture())) {
                    contact.setEnabled(false);
                    return;
                }
            }
            // Keep the contact only if a contact point's velocity is on the top side
            for (int i = 0; i < pointCount; i++) {
                // Velocity of the other body at the contact point, rounded to 0.1 per axis, so
                // -0.26 becomes -0.3.
                Vector2 point = otherBody.getLinearVelocityFromWorldPoint(points[i]);
                point.x = Math.round(point.x * 10.0f) / 10.0f;
                point.y = Math.round(point.y * 10.0f) / 10.0f;
                if (Side.Top.isBeyond(point)) {
                    return;
                }
            }
        }
        // No point passed the test, so the body passes through.
        contact.setEnabled(false);
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        initAnimation("object");
        init(world, mapObject);
        playAnimation("brick/smoke_idle", true);
        onWorldReady(world);
        setOrigin(Align.bottom | Align.center);

        solid = true;
        // Each cycle waits delay, fades out, waits delay, fades in; with the default 3 the brick
        // is solid for 3 s, passable for 3 s, and repeats. The field is assigned inside the first
        // delay's argument, so the second delay already reads the new value.
        addAction(Actions.forever(Actions.sequence(
            Actions.delay(delay = mapObject.getProperties().get("Delay", 3f, Float.class), Actions.run(this::fadeOut)),
            Actions.delay(delay, Actions.run(this::fadeIn))
        )));
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;

        body = world.createBody(def);
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.5f, 0.5f, tmpVecB.set(0, 0), 0);

        fixtureDef.filter.categoryBits = 4;
        fixtureDef.shape = shape;
        body.createFixture(fixtureDef).setUserData(this);
        shape.dispose();
    }
}
