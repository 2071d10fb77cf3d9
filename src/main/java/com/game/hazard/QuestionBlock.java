/*
 * Static one-unit block that hands out items when a category-128 fixture hits it while the player
 * is not jump-ready. Each counted hit bumps the block, flags the player, queues the configured
 * item, decrements countItem and switches to the used animation at zero. A hiding block is not
 * drawn and lets contacts through in onPreSolve except from below, and its first hit reveals it.
 * Respawnable blocks register a checkpoint on a hit, which removeOldCheckpoint later rebuilds
 * from.
 */
package com.game.hazard;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;
import com.game.gamelogic.model.CheckpointObject;
import com.game.play.MapController;
import com.core.util.Layer;
import com.game.entity.PlayerActor;
import com.game.play.entity.item.ItemSpawn;
import com.game.entity.EntityType;
import com.game.play.LevelController;

import game.actor.AnimatedActor;
import game.actor.PhysicsActor;

public class QuestionBlock extends AnimatedActor {

    static boolean playerTouched;

    private int itemId;
    private boolean hiding;
    private int countItem = 1;

    boolean sideTouching;
    boolean bumping;

    private void bump() {
        // Stops a second bump from stacking on one still running; the second half's end() clears
        // the flag.
        if (bumping) {
            return;
        }
        // countItem is read before the hit's decrement, so the last item still gets the large
        // bump.
        float distance = countItem == 0 ? .1f : .3f;
        float scale = countItem == 0 ? 1.1f : 1.3f;

        bumping = true;
        setZIndex(0);
        // Copied so both halves move relative to the same starting height.
        Vector2 position = getBodyPosition().cpy();
        addAction(Actions.sequence(
            Actions.parallel(Actions.scaleTo(scale, scale, .1f), new TemporalAction(.1f) {
                @Override
                protected void update(float percent) {
                    body.setTransform(getX(), position.y + percent * distance, 0);
                }
            }),
            Actions.parallel(Actions.scaleTo(1f, 1f, .1f), new TemporalAction(.1f) {
                @Override
                protected void end() {
                    super.end();
                    bumping = false;
                }

                @Override
                protected void update(float percent) {
                    // Lowers from y plus distance back to y over 0.1 s; with distance 0.3, percent
                    // 0.5 leaves it 0.15 up.
                    body.setTransform(getX(), position.y + (1 - percent) * distance, 0);
                }
            })
        ));
    }

    public boolean isHiding() {
        return hiding;
    }

    @Override
    public void removeOldCheckpoint(CheckpointObject checkpoint) {
        super.removeOldCheckpoint(checkpoint);
        onInit(checkpoint.getWorld(), checkpoint.getMapObject());

        // The checkpoint bounds are in pixels; adding 0.5 centres the one-unit body, so x 320 at
        // 32 pixels per unit gives 10.5.
        setBodyPosition(checkpoint.getBounds().getX() / MapController.pixelsPerUnit + 0.5f, checkpoint.getBounds().getY() / MapController.pixelsPerUnit + 0.5f);
        LevelController.getGameMap().addActor(Layer.spawn, this);
    }

    @Override
    public void onBeginContact(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture thisFixture) {
        super.onBeginContact(otherActor, otherFixture, contact, thisFixture);
        // Only contacts from a fixture of category 128 count; this block's own fixture has
        // category 4.
        if (otherFixture.getFilterData().categoryBits != 128) {
            return;
        }

        // A hidden block only reacts to a hit from below
        if (hiding && otherActor.getBody().getLinearVelocity().y < 0 && !sideTouching) {
            return;
        }
        PlayerActor player = LevelController.getPlayer();
        // jumpReady is set true below after an item hit, so further contacts in the same jump fail
        // this check.
        if (!player.isJumpReady()) {
            if (hiding) {
                hiding = false;
            }
            if (respawn) {
                // The checkpoint gets a clone of the map object rather than this block's own.
                LevelController.addCheckpoint(EntityType.fromClass(QuestionBlock.class), cloneMapObject(getMapObject()), this);
            }

            // An empty block only flags the player and returns, with no bump, item or jump reset.
            if (countItem == 0) {
                player.setHitBlockPending(true);
                return;
            } else {
                bump();
            }
            player.setHitBlockPending(true);
            player.setJumpReady(true);

            // ItemId defaults to -1, meaning no queued item; the spawn uses the actor's current x
            // and y.
            if (itemId >= 0) {
                LevelController.queueSpawn(new ItemSpawn(new Vector2(getX(), getY()), itemId, ItemSpawn.SpawnState.CLAIMED));
            }
            spawnItems();

            queueHideLayers();
            // Pre-decrement: a count of 1 reaches 0 here and the used animation plays once.
            if (--countItem == 0) {
                playAnimation("block_question2", false);
            }
        }
    }

    @Override
    public void onEndContact(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture thisFixture) {
        super.onEndContact(otherActor, otherFixture, contact, thisFixture);
        // Undoes any setEnabled(false) made in onPreSolve when the contact ends.
        contact.setEnabled(true);
        if (thisFixture.getFilterData().categoryBits == 128 || otherFixture.getFilterData().categoryBits == 128) {
            playerTouched = false;
        }
    }

    @Override
    public void onPreSolve(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture thisFixture) {
        if (!hiding) {
            return;
        }

        // A falling body passes straight through a hidden block.
        if (otherActor.getBody().getLinearVelocity().y < 0) {
            contact.setEnabled(false);
            sideTouching = false;
            return;
        }
        Vector2[] points = contact.getWorldManifold().getPoints();
        int pointCount = contact.getWorldManifold().getNumberOfContactPoints();

        for (int i = 0; i < pointCount; i++) {
            // Offset from the block centre to each contact point, rounded to 0.1 so (0.04, -0.53)
            // becomes (0.0, -0.5), then tested against the Top, Left and Right sides; any match
            // disables the contact.
            Vector2 spot = body.getWorldCenter().sub(points[i]);
            spot.x = Math.round(spot.x * 10.0f) / 10.0f;
            spot.y = Math.round(spot.y * 10.0f) / 10.0f;
            if (Side.Top.isBeyond(spot) || Side.Left.isBeyond(spot) || Side.Right.isBeyond(spot)) {
                contact.setEnabled(false);
                sideTouching = false;
                return;
            }
        }
        // Reached only when no point matched; sideTouching lets onBeginContact count a hit even
        // from a falling body.
        sideTouching = true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!hiding) {
            super.draw(batch, parentAlpha);
        }
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        initAnimation("object");
        init(world, mapObject);
        playAnimation("block_question", true);
        onWorldReady(world);
        // A bottom-centre origin makes the bump's scaleTo grow the sprite upward from its base.
        setOrigin(Align.bottom | Align.center);

        itemId = mapObject.getProperties().get("ItemId", -1, Integer.class);
        countItem = mapObject.getProperties().get("CountItem", 1, Integer.class);
        hiding = mapObject.getProperties().get("IsHiding", false, Boolean.class);

        if (countItem == 0) {
            // An empty block starts in the used look.
            playAnimation("block_question2", true);
        }
        // Reset so a re-initialised block can bump again.
        bumping = false;
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.StaticBody;

        body = world.createBody(bd);
        FixtureDef def = new FixtureDef();
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.5f, 0.5f, tmpVecB.set(0, 0), 0);

        // Default mask, so the block collides with every category.
        def.filter.categoryBits = 4;

        def.shape = shape;
        body.createFixture(def).setUserData(this);
        shape.dispose();
    }
}
