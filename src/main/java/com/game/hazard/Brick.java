/*
 * Runs a one-unit static brick that the player can bump from below and, when transformed, break. A
 * head contact from the player always plays a bump animation that lifts the physics body briefly.
 * If the player is transformed and not jump-ready, enemies touching the brick near its centre are
 * hit. The brick then removes itself through onDeathComplete and schedules four debris pieces.
 * onInit picks the sprite from the map's Region property and builds the body, and
 * removeOldCheckpoint reruns it to restore the brick on a checkpoint reset.
 */
package com.game.hazard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.core.util.SoundPlayer;
import com.game.entity.EntityType;
import com.game.entity.PlayerActor;
import com.game.enemy.Enemy;
import com.game.gamelogic.model.CheckpointObject;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.core.util.Layer;

import game.actor.SpriteActor;
import game.actor.PhysicsActor;

import java.util.Iterator;

public class Brick extends SpriteActor {

    String region;
    boolean broken = false;
    boolean animating;

    /**
     * The animating flag blocks a second bump until the first finishes; it is cleared only in the
     * second phase's end(). Phase one lasts 0.15 s, scaling to 1.3 and raising the body 0.3 units.
     * Phase two lasts 0.1 s, scaling back to 1 and lowering the body to its start.
     */
    private void playBumpAnimation() {
        if (animating) return;
        animating = true;
        setZIndex(0);
        // The resting position is captured once, so both phases offset from the same base y rather
        // than compounding on the moving body.
        Vector2 start = getBodyPosition().cpy();
        addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1.3f, 1.3f, 0.15f), new TemporalAction(0.15f) {
            @Override
            protected void update(float percent) {
                // The body is moved directly, not just the sprite. For example, at percent 0.5 the
                // body sits 0.15 units above its start.
                body.setTransform(getX(), start.y + 0.3f * percent, 0f);
            }
        }), Actions.parallel(Actions.scaleTo(1, 1, 0.1f), new TemporalAction(0.1f) {
            @Override
            protected void end() {
                super.end();
                animating = false;
            }

            @Override
            protected void update(float percent) {
                // The body falls back as percent grows: 0 is the full 0.3 lift and 1 is the
                // resting y, so the brick ends exactly where it began.
                body.setTransform(getX(), start.y + 0.3f * (1 - percent), 0f);
            }
        })));
    }

    /**
     * Scans every contact in the world, not just this body's, and keeps those where one fixture is
     * on this body and the other fixture's user data is an Enemy. Such an enemy is kept if any
     * manifold point lies within 0.5 units horizontally of the brick's centre. For example, with
     * the centre at x 10, a point at 10.3 counts and one at 10.6 does not.
     */
    private Array<Enemy> findRidersAbove() {
        Array<Enemy> result = new Array<>();
        for (Contact contact : body.getWorld().getContactList()) {
            // The points array may hold more entries than are valid, so the loop below stops at
            // getNumberOfContactPoints.
            Vector2[] points = contact.getWorldManifold().getPoints();
            Enemy enemy = null;
            if (contact.getFixtureA().getBody() == body) {
                if (contact.getFixtureB().getUserData() instanceof Enemy) {
                    enemy = (Enemy) contact.getFixtureB().getUserData();
                }
            } else {
                if (contact.getFixtureB().getBody() == body) {
                    if (contact.getFixtureA().getUserData() instanceof Enemy) {
                        enemy = (Enemy) contact.getFixtureA().getUserData();
                    }    
                }
            }
            if (enemy != null) {
                Vector2 center = body.getWorldCenter().cpy();
                int riding = 0;
                // It breaks on the first qualifying point, so riding is only ever 0 or 1 for each
                // contact.
                for (int i = 0, j = contact.getWorldManifold().getNumberOfContactPoints(); i < j; i++) {
                    if (Math.abs(center.x - points[i].x) < 0.5f) {
                        riding++;
                        break;
                    }
                }
                if (riding > 0) result.add(enemy);
            }
        }
        return result;
    }

    /**
     * Creates one BRICK_PIECE actor with the brick's own region, so the debris matches the sprite.
     * The piece is placed at the captured brick position plus positions[i] and given a random
     * sideways impulse in [-1, 1] with a fixed upward 1.5. Each piece also shows 100 score text.
     */
    private void spawnPiece(Vector2 shared, Vector2[] positions, int i) {
        BrokenBrick brick = (BrokenBrick) PhysicsActor.create(EntityType.BRICK_PIECE);
        brick.initDebris(world, region);
        brick.setBodyPosition(shared.x + positions[i].x, shared.y + positions[i].y);
        LevelController.getGameMap().addActor(Layer.spawn, brick);
        float r = MathUtils.random(-1f, 1f);
        brick.getBody().applyLinearImpulse(tmpVecA.set(r, 1.5f), brick.getBody().getWorldCenter(), true);
        showScoreText(100);
    }

    @Override
    public void removeOldCheckpoint(CheckpointObject checkpoint) {
        super.removeOldCheckpoint(checkpoint);
        onInit(checkpoint.getWorld(), checkpoint.getMapObject());
        // The checkpoint bounds are in pixels, so they are divided by pixelsPerUnit and 0.5 is
        // added to centre the one-unit body. With 32 pixels per unit, a bound x of 320 gives 10.5.
        setBodyPosition(checkpoint.getBounds().getX() / MapController.pixelsPerUnit + 0.5f, checkpoint.getBounds().getY() / MapController.pixelsPerUnit + 0.5f);
        LevelController.getGameMap().addActor(Layer.spawn, this);
    }

    @Override
    public void onBeginContact(PhysicsActor actor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(actor, otherFixture, contact, ownFixture);
        // Only player contacts go past this point; the superclass still sees every contact first.
        if (!(actor instanceof PlayerActor)) return;
        PlayerActor player = (PlayerActor) actor;
        // Category 128 is the player fixture that triggers the bump. The brick breaks only when
        // the player is big (transformed) and not jump-ready, which also resets the player's jump flags.
        if (otherFixture.getFilterData().categoryBits == 128) {
            playBumpAnimation();
            // The bump animation has already run, so a player who is not transformed only bumps
            // the brick and it stays intact.
            if (!player.isTransform()) return;
            System.out.println("contact head: " + player.getState());
            if (!player.isJumpReady()) {
                player.setJumpReady(true);
                player.setHitBlockPending(false);
                // Riders are collected while this brick's body is still in the world, before
                // breakBrick removes it.
                Array<Enemy> riders = findRidersAbove();
                for (Enemy enemy : riders) {
                    enemy.takeHit(1);
                    // Enemies that survive the hit are knocked upward.
                    if (!enemy.isDead()) enemy.jump();
                }
                breakBrick();
            }
        }
    }

    @Override
    public void onPreSolve(PhysicsActor actor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        if (!(actor instanceof PlayerActor)) return;
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        // Region defaults to "1", so a map object without that property uses the image "brick1".
        region = mapObject.getProperties().get("Region", "1", String.class);
        super.setImage("object", "brick" + region);
        init(world, mapObject);
        onWorldReady(world);
        broken = false;
    }

    @Override
    public void onWorldReady(World world) {
        // Builds a static one-by-one unit box centred on the body, with category 4. Its user data
        // is this brick so contact callbacks can find it. The shape is disposed once the fixture
        // exists, because Box2D copies shape data into the fixture.
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.5f, 0.5f, tmpVecB.set(0, 0), 0);
        fixtureDef.filter.categoryBits = 4;
        fixtureDef.shape = shape;
        body.createFixture(fixtureDef).setUserData(this);
        shape.dispose();
    }

    public void breakBrick() {
        // The position is copied before super.onDeathComplete() so the debris spawns where the
        // brick stood.
        Vector2 shared = getBodyPosition().cpy();
        super.onDeathComplete();
        SoundPlayer.playSound("sf_brickex_1.mp3");
        // Five offsets are listed, but the loop uses only the first four: (0,1), (0,1.5), (0.5,1)
        // and (0.5,1.5).
        Vector2[] positions = new Vector2[]{new Vector2(0, 1), new Vector2(0, 1.5f), new Vector2(0.5f, 1), new Vector2(0.5f, 1.5f), new Vector2(0.25f, 1.25f)};
        for (int i = 0; i < 4; i++) {
            int finalI = i;
            // Pieces are created through postRunnable because Box2D does not allow creating bodies
            // inside a contact callback while the world is stepping.
            Gdx.app.postRunnable(() -> spawnPiece(shared, positions, finalI));
        }
    }
}
