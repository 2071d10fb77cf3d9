/*
 * Runs a self-animated fire that leaps upward on a fixed cycle. setup plays the looping animation,
 * builds a dynamic circular sensor, reads the launch strength from DistMove, computes a start area
 * stacked by fireIndex and schedules launches. launch pushes the body up with an impulse and turns
 * on reduced gravity. act then detects the body falling back below the start area, cancels gravity
 * and hands the height back to y targeting. act also scales the sprite by speed and plays the jump
 * sound once per leap. Players without an effect or invincibility take 1 damage on contact.
 */
package com.game.hazard;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.play.MapController;
import com.game.play.effect.EffectType;
import com.game.entity.PlayerActor;

import game.actor.AnimatedActor;
import game.actor.PhysicsActor;

public class JumpingFire extends AnimatedActor {

    boolean active;
    float moveDistance;
    float flameScale = 0.9f;
    Rectangle startArea;

    public JumpingFire() {
    }
    /**
     * The impulse is applied at the world centre so the body gets no spin. Gravity 0.6 pulls it
     * back, and clearing jumpSoundReady arms the sound for this leap.
     */
    private void launch(){
        body.applyLinearImpulse(tmpVecA.set(0,moveDistance), body.getWorldCenter(), true);
        targetYEnabled = false;
        body.setGravityScale(0.6f);
        jumpSoundReady = false;
    }
    public void setup(World world, MapObject mapObject, int fireIndex) {
        this.initAnimation("object");
        init(world, mapObject);
        this.playAnimation("jumpingfire",  true);
        onWorldReady(world);
        // Both axes start untargeted, so the body rests until its first launch.
        targetXEnabled = false;
        targetYEnabled = false;
        setTargetVelocity(0,0);
        active = true;
        jumpSoundReady = true;

        Rectangle rect = ((RectangleMapObject)mapObject).getRectangle();
        // Each fire index lifts the area one map unit: fireIndex 2 moves the rectangle up 2 ×
        // pixelsPerUnit pixels.
        this.startArea = new Rectangle(rect.x, rect.y+ fireIndex* MapController.pixelsPerUnit, rect.width, rect.height);

        // A missing DistMove gives 0, an impulse with no upward push.
        this.moveDistance = mapObject.getProperties().get("DistMove", 0f, Float.class);
        setScale(0.7f);
        // The first launch comes after a random 0–3 s wait plus 5 s, then one follows every 5 s,
        // so several fires fall out of step.
        addAction(Actions.delay(MathUtils.random(0, 3f), Actions.forever((Actions.delay(5f, Actions.run(this::launch))))));

    }
    /**
     * False from launch until the upward speed drops under 0.65.
     */
    boolean jumpSoundReady = true;
    @Override
    public void act(float delta) {
        super.act(delta);
        // Landing is detected only while moving down and below the start area's bottom edge,
        // converted from pixels to world units.
        if(getY() < startArea.getY()/MapController.pixelsPerUnit && body.getLinearVelocity().y < 0){
            targetYEnabled = true;
            body.setGravityScale(0);
        }
        // The sign is -1 while falling and 1 while rising.
        float flip = body.getLinearVelocity().y <= 0 ? -1 : 1;
        if(!jumpSoundReady && body.getLinearVelocity().y < 0.65f){
            SoundPlayer.playSound("firejumpmove.mp3");
            jumpSoundReady = true;
        }
        if(body.isActive()){
            float v = Math.abs(body.getLinearVelocity().y);
            // Example: v = 0.4 gives 0.4 × 2 × 0.9 = 0.72. At 0.5 and above the height stays 0.9.
            if(v <= 0.5f)setScale(getScaleX(), flip * v * 2 *flameScale);
            else setScale(getScaleX(), flip * flameScale);
        }

    }

    @Override
    public void onBeginContact(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(otherActor,otherFixture, contact, ownFixture);
        if(otherActor instanceof PlayerActor){
            PlayerActor player = (PlayerActor) otherActor;
            if(player.getEffect() == EffectType.NONE && !player.hasInvincibleEffect()){
                MainGame.getSession().playData.reason_dead = getName();
                player.takeDamage(1);
            }
        }
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixDef = new FixtureDef();

        // A dynamic body responds to the impulse and gravity. As a sensor it reports overlaps
        // without pushing anything.
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bodyDef);
        CircleShape shape = new CircleShape();
        shape.setRadius(.5f);
        // maskBits 3 accepts fixtures whose category includes the value 1 or 2.
        fixDef.filter.maskBits = 3;
        fixDef.isSensor = true;
        fixDef.shape = shape;
        body.createFixture(fixDef).setUserData(this);
        shape.dispose();
    }
}
