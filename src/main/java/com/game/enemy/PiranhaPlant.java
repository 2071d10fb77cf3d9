/*
 * Moves a plant in and out on an endless timed loop and hurts whoever stomps it. initPlant sets
 * the stop heights from the map rectangle and flips the sprite when the Flip property is set.
 * onStart then queues the loop along the spawn x.
 */
package com.game.enemy;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.game.play.MapController;
import com.game.action.MoveToPositionAction;
import com.game.entity.Character;
import com.game.play.model.EnemyDef;

import game.actor.PhysicsActor;

public class PiranhaPlant extends Enemy {
    /**
     * These are static, so all plants share them; each initPlant overwrites them, and onStart
     * copies the current y values into its actions when it runs.
     */
    static Vector2 basePos = new Vector2();
    static Vector2 upPos = new Vector2();
    static Vector2 downPos = new Vector2();

    boolean flip;
    float upDelay= 2;
    float downDelay = 1;

    @Override
    public void onStomped(Character player) {
        player.takeDamage(1);
    }

    public void initPlant(EnemyDef def, World world, MapObject plantObj, int yOffset) {
        flip = plantObj.getProperties().get("Flip", false, Boolean.class);
        super.initFromDef(def, world, plantObj, 0);
        playAnimation(idleAnimation, true);
        setTargetVelocity(0, 0.6f);
        Rectangle rect = ((RectangleMapObject) plantObj).getRectangle();
        rect = new Rectangle(rect.x, rect.y+yOffset*MapController.pixelsPerUnit, rect.width, rect.height);

        basePos.set(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
        // Not flipped, up is 1.5 below base and down 0.45 above it; flipped, up is 1.5 above and
        // down 1 below.
        upPos.y = flip ? basePos.y + 1.5f : basePos.y - 1.5f;
        downPos.y = flip ? basePos.y - 1 : basePos.y + 0.45f;
        setScaleY(flip ? -1 : 1);
    }

    public void initBody(Vector2 pos){
        createBody(0.75f, 0.75f, pos, BodyDef.BodyType.KinematicBody, (short) 16, (short) 103, false, false, false);
    }

    @Override
    public void onWorldReady(World world) {
        initBody(PhysicsActor.tmpVecB.set(0,0));
    }

    @Override
    public void onStart() {
        // A random 0 to 4.5 s start delay staggers the plants, after which each cycle takes 0.5 +
        // 2 + 2 + 1 = 5.5 s.
        addAction(Actions.delay(MathUtils.random(0, 4.5f), Actions.forever(Actions.sequence(
                MoveToPositionAction.create(getSpawnPosition().x, upPos.y, 0.5f),
                Actions.delay(upDelay),
                MoveToPositionAction.create(getSpawnPosition().x, downPos.y, 2),
                Actions.delay(downDelay)
        ))));
    }
}
