/*
 * Drives a fire hazard that rises and falls, drawn by an attached particle flame. Each frame, act
 * checks whether the body is falling below the bottom of area; if so, it turns gravity off and
 * lets y targeting hold it. It also sounds once as an ascent slows and stretches the flame by
 * vertical speed. A contact with a player who has no effect and is not invincible records the
 * hazard name as the cause of death and deals 1 damage.
 */
package com.game.hazard;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.play.MapController;
import com.game.play.effect.EffectType;
import com.game.entity.PlayerActor;

import app.animation.particle.ParticleActor;
import game.actor.PhysicsActor;

public class FireHazard extends PhysicsActor {
    float flameScale = 0.9f;
    Rectangle area;
    ParticleActor flame;
    boolean jumpSoundReady = true;
    public FireHazard() {
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // area is in map pixels and is divided by pixelsPerUnit to compare with the actor's world
        // y.
        if(getY() < area.getY()/MapController.pixelsPerUnit && body.getLinearVelocity().y < 0){
            targetYEnabled = true;
            body.setGravityScale(0);
        }
        // flip is 1 while falling or at rest and -1 while rising, and it mirrors the flame
        // vertically.
        float flip = body.getLinearVelocity().y <= 0 ? 1 : -1;
        // The sound plays once, when vertical speed drops under 0.65, and then re-arms the flag.
        if(!jumpSoundReady && body.getLinearVelocity().y < 0.65f){
            SoundPlayer.playSound("firejumpmove.mp3");
            jumpSoundReady = true;
        }
        if(flame != null && body.isActive()){
            flame.setPosition(getX(), getY());
            float v = Math.abs(body.getLinearVelocity().y);
            // Height grows with speed up to 0.5. For example, v = 0.25 gives 0.25 × 2 × 0.9 =
            // 0.45, and v at 0.5 or above stays at 0.9.
            if(v <= 0.5f)flame.setScale(flame.getScaleX(), flip * v * 2 *flameScale);
            else flame.setScale(flame.getScaleX(), flip * flameScale);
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
    public void setBodyPosition(float x, float y) {
        super.setBodyPosition(x, y);
        // Keeps the flame on the body when it is teleported.
        if(flame != null)flame.setPosition(getX(), getY());
    }

}
