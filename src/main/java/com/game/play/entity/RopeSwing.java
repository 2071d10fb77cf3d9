package com.game.play.entity;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.entity.Character;
import com.game.entity.PlayerActor;
import com.game.play.MapController;
import com.game.screen.PlayScreen;

import game.actor.PhysicsActor;

/**
 * Rope hanging from the top centre of its map rectangle down to the bottom. The body is a static
 * anchor at the rectangle corner; the rope end is a sensor body on a revolute joint, so it swings
 * as a pendulum. The player grabs the end on contact, pumps it with left/right and lets go by
 * jumping.
 */
public class RopeSwing extends PhysicsActor {
    TextureRegion chain;
    Body end;
    float length, anchorX;
    PlayerActor holder, touching;
    float regrabDelay;
    final Vector2 grabPosition = new Vector2();
    final Vector2 releaseVelocity = new Vector2();

    @Override
    public void onInit(World world, MapObject mapObject) {
        init(world, mapObject);
        chain = MainGame.getStorage().getRegion("object", "chain");
        onWorldReady(world);
        // The anchor stays active, or the joint would let the rope end fall away.
        allowActive = false;
    }

    @Override
    public void onWorldReady(World world) {
        Rectangle rect = ((RectangleMapObject) mapObject).getRectangle();
        // The rope is never shorter than 1 unit, even for a flat rectangle.
        length = Math.max(rect.height / MapController.pixelsPerUnit, 1f);
        anchorX = rect.width / 2f / MapController.pixelsPerUnit;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        // The anchor body sits at the rectangle's lower-left corner; its joint point (anchorX,
        // length) is the top centre.
        bodyDef.position.set(rect.x / MapController.pixelsPerUnit, rect.y / MapController.pixelsPerUnit);
        body = world.createBody(bodyDef);

        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // The end starts directly below the joint point at the rectangle bottom, with localAnchorB
        // (0, length) on the same world point, so the joint holds from the first step without a
        // jerk.
        bodyDef.position.add(anchorX, 0);
        bodyDef.linearDamping = 0.2f;
        end = world.createBody(bodyDef);
        CircleShape shape = new CircleShape();
        shape.setRadius(0.4f);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1f;
        // As a sensor, the end reports contacts but pushes nothing; maskBits 2 limits which
        // fixtures it reports.
        fixtureDef.isSensor = true;
        fixtureDef.filter.maskBits = 2;
        end.createFixture(fixtureDef);
        // The user data is set on the body, not the fixture.
        end.setUserData(this);
        shape.dispose();

        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.bodyA = body;
        jointDef.bodyB = end;
        jointDef.localAnchorA.set(anchorX, length);
        jointDef.localAnchorB.set(0, length);
        world.createJoint(jointDef);
    }

    @Override
    public void onBeginContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture fixture) {
        super.onBeginContact(other, otherFixture, contact, fixture);
        // Only the last player to touch is kept.
        if (other instanceof PlayerActor) touching = (PlayerActor) other;
    }

    @Override
    public void onEndContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture fixture) {
        super.onEndContact(other, otherFixture, contact, fixture);
        // An end contact from another actor leaves the current one in place.
        if (other == touching) touching = null;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (end == null) return;
        // The delay is allowed to go negative; only <= 0 is tested.
        regrabDelay -= delta;
        PlayScreen screen = MainGame.getPlayScreen();
        if (holder == null) {
            // A grab needs the toucher's body, no delay left, and a living player.
            if (touching != null && touching.getBody() != null && regrabDelay <= 0
                    && touching.getState() != Character.State.DEAD) {
                holder = touching;
                // The rope end takes over the player's speed, so a running jump keeps swinging.
                end.setLinearVelocity(holder.getBody().getLinearVelocity());
                holder.setRope(this);
                SoundPlayer.playSound("sf_vine.mp3");
            }
            return;
        }
        // Detaches a holder that has lost its body or died.
        if (holder.getBody() == null || holder.getState() == Character.State.DEAD) {
            holder.setRope(null);
        }
        // The player lets go by a fresh jump press (PlayerActor.jump); the rope only notices it here.
        if (!holder.isOnRope()) {
            holder = null;
            touching = null;
            // Clearing touching means a regrab needs a new begin contact, and after that 0.5 s
            // must pass.
            regrabDelay = 0.5f;
            return;
        }
        // The force is scaled by mass, so the push is 12 units/s² at any density; holding both
        // directions cancels out.
        if (screen.isRightHeld()) end.applyForceToCenter(12f * end.getMass(), 0, true);
        if (screen.isLeftHeld()) end.applyForceToCenter(-12f * end.getMass(), 0, true);
    }

    public Vector2 getGrabPosition() {
        // Returns a shared vector, overwritten on the next call; callers that keep it must copy
        // it.
        return grabPosition.set(end.getPosition());
    }

    /**
     * The rope end's velocity, which the player keeps when jumping off.
     */
    public Vector2 getReleaseVelocity() {
        // Shared vector as well; copy it before the next call.
        return releaseVelocity.set(end.getLinearVelocity());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (end == null) return;
        float ppu = MapController.pixelsPerUnit;
        float topX = (body.getPosition().x + anchorX) * ppu;
        float topY = (body.getPosition().y + length) * ppu;
        float dx = end.getPosition().x * ppu - topX;
        float dy = end.getPosition().y * ppu - topY;
        // A rope hanging straight down has dx 0 and dy < 0, so the angle is -90 + 90 = 0 and the
        // region stays unrotated.
        float w = chain.getRegionWidth();
        // Drawn length in pixels, e.g. dx 30 and dy -40 give 50.
        float h = (float) Math.sqrt(dx * dx + dy * dy);
        // The region hangs down from the anchor and is turned towards the rope end.
        batch.draw(chain, topX - w / 2, topY - h, w / 2, h, w, h, 1, 1, MathUtils.atan2(dy, dx) * MathUtils.radiansToDegrees + 90);
    }

    @Override
    public void destroyBody() {
        // The end body is created here rather than by super, so it is destroyed here; Box2D also
        // removes the joint with it.
        if (end != null) end.getWorld().destroyBody(end);
        end = null;
        super.destroyBody();
    }

    @Override
    public void reset() {
        super.reset();
        holder = null;
        touching = null;
        // Allows an immediate grab after a reset.
        regrabDelay = 0;
    }
}
