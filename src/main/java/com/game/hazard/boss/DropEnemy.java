/*
 * A hanging sprite hazard that shakes for 0.5 s and then drops when the player passes beneath it
 * near the camera. setup must run first: it loads the images, stores the bounds, builds the body
 * and resets the flags. act checks the trigger each frame and holds the body to a straight
 * vertical fall scaled by fallSpeedScale. Contacts send wall hits to onWallHit with an averaged
 * point and damage the player.
 */
package com.game.hazard.boss;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.play.effect.EffectType;
import com.game.entity.PlayerActor;
import com.game.enemy.Enemy;
import com.game.hazard.ItemPickup;
import com.game.play.entity.item.MagnetAttractor;

import com.game.action.ShakeAction;
import game.actor.SpriteActor;
import game.actor.PhysicsActor;

public class DropEnemy extends SpriteActor {

    protected Rectangle bounds;
    protected Fixture hitFixture;
    protected boolean falling = false;
    protected float fallTimer = 0f;
    protected float fallSpeedScale = 1.0f;

    private boolean isPlayerBelow(Body playerBody) {
        // False if the player is dead or the drop is not above the player's body.
        if (LevelController.getPlayer().isDead() || getY() <= playerBody.getPosition().y) {
            return false;
        }
        Vector3 cam = LevelController.getGameMap().getCamera().position;
        // The drop must be within half the viewport height plus 2 of the camera centre: a viewport
        // 12 tall allows up to 8 units.
        if (Math.abs(getBodyPosition().dst(cam.x, cam.y)) >= (LevelController.getGameMap().getCamera().viewportHeight / 2f) + 2f) {
            return false;
        }
        // The player must also be within 2 units horizontally.
        return Math.abs(getX() - playerBody.getPosition().x) < 2f;
    }

    private void startFalling() {
        // fallTimer restarts here, so the 0.1 s wall-hit guard counts from release rather than
        // from the shake.
        fallTimer = 0f;
        body.setType(BodyDef.BodyType.DynamicBody);
        onStartFall();
    }

    protected void triggerFall() {
        // falling is set before the shake, so act cannot trigger it again during the 0.5 s delay.
        falling = true;
        addAction(Actions.sequence(
            ShakeAction.create(0.5f, 0.02f, Interpolation.swing),
            Actions.run(() -> startFalling())
        ));
    }

    @Override
    public void act(float delta) {
        Body playerBody = LevelController.getPlayer().getBody();
        // Without a player body nothing acts, not even the queued shake action.
        if (playerBody == null) return;
        super.act(delta);
        if (!falling && isPlayerBelow(playerBody)) {
            triggerFall();
        }
        if (body != null) {
            // x velocity is forced to 0, and y is multiplied by fallSpeedScale every frame: a
            // scale of 0.5 turns -10 into -5.
            body.setLinearVelocity(0, body.getLinearVelocity().y * fallSpeedScale);
        }
        fallTimer += delta;
    }

    protected void onStartFall() {
    }

    @Override
    public void onBeginContact(PhysicsActor other, Fixture otherShape, Contact contact, Fixture selfShape) {
        // Enemies and magnet attractors never trigger a hit.
        if (other instanceof Enemy || other instanceof MagnetAttractor) {
            return;
        }
        // A category 1 fixture counts as a wall only after 0.1 s of falling, and pickups are
        // excluded.
        if (otherShape.getFilterData().categoryBits == 1 && !(other instanceof ItemPickup) && fallTimer > 0.1f) {
            // average of the manifold's contact points (its points array always holds two)
            Vector2[] points = contact.getWorldManifold().getPoints();
            // The sum is built in points[0] itself: points (1,2) and (3,4) with count 2 give
            // (2,3); a count of 0 divides by zero and yields NaN or infinity.
            int pointCount = contact.getWorldManifold().getNumberOfContactPoints();
            Vector2 hitPoint = points[0];
            for (int i = 1; i < pointCount; i++) {
                hitPoint.x += points[i].x;
                hitPoint.y += points[i].y;
            }
            hitPoint.x /= pointCount;
            hitPoint.y /= pointCount;
            onWallHit(hitPoint);
        } else if (otherShape.getFilterData().categoryBits == 128 && other instanceof PlayerActor) {
            PlayerActor player = (PlayerActor) other;
            // The player takes damage only with no active effect and no invincibility; the drop's
            // name is recorded as the cause of death and the respawn position is zeroed.
            if (player.getEffect() == EffectType.NONE && !player.hasInvincibleEffect()) {
                MainGame.getSession().playData.reason_dead = getName();
                player.takeDamage(1);
                LevelController.getRespawnPosition().setZero();
            }
        }
    }

    protected void onWallHit(Vector2 pos) {
        // This base version throws a NullPointerException through throw null.
        throw null;
    }

    @Override
    public void onEndContact(PhysicsActor other, Fixture otherShape, Contact contact, Fixture selfShape) {
        super.onEndContact(other, otherShape, contact, selfShape);
        contact.setEnabled(true);
    }

    @Override
    public void onPreSolve(PhysicsActor other, Fixture otherShape, Contact contact, Fixture selfShape) {
        super.onPreSolve(other, otherShape, contact, selfShape);
        // Turning off the physical response lets the drop pass through categories 128, 0 and 4,
        // pickups and enemies, while category 1 walls still stop it.
        if (otherShape.getFilterData().categoryBits == 128 || otherShape.getFilterData().categoryBits == 0 || otherShape.getFilterData().categoryBits == 4 || other instanceof ItemPickup || other instanceof Enemy) {
            contact.setEnabled(false);
        }
    }

    public void setup(World world, MapObject mapObject, String idle, String fall) {
        super.setImage(idle, fall);

        bounds = ((RectangleMapObject) mapObject).getRectangle();
        init(world, mapObject);
        onWorldReady(world);

        // Resetting the targets, velocity and falling after the body is built makes a reused drop
        // start hanging again.
        targetXEnabled = false;
        targetYEnabled = false;
        falling = false;
        setTargetVelocity(0, 0);
    }

    public void setFallSpeedScale(float scale) {
        fallSpeedScale = scale;
    }
}
