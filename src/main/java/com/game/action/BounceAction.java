/*
 * Drives a scripted hop for a Character. begin sets horizontal speed, facing and an upward
 * impulse, and ContactAction routes the owner's contacts here until a matching fixture pair ends
 * the bounce and hands control back.
 */
package com.game.action;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.actor.PhysicsActor;

public class BounceAction extends ContactAction {

	float speedX;
	String animation;
	String landAnimation;
	float jumpImpulse;
	
	
	public static BounceAction create(float speedX, float jumpImpulse, String animation, String landAnimation) {
		BounceAction action = Actions.action(BounceAction.class);
		action.speedX = speedX;
		action.jumpImpulse = jumpImpulse;
		action.animation = animation;
		action.landAnimation = landAnimation;
		return action;
	}
	
	public void onContactBegin(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
			// the bounce ends when the combined category bits of both fixtures match
			if ((ownFixture.getFilterData().categoryBits | otherFixture.getFilterData().categoryBits) == 33) {
				ownerActor.setScripted(false);
				ownerActor.updateBehavior();
				ownerActor.setTargetVelocity(0, 0);
				ownerActor.playAnimation(landAnimation, true);
				finished = true;
			}
	}
	
	void begin() {
		super.begin();
		ownerActor.setScripted(true);
		ownerActor.setVelocityX(speedX);
		
		float scaleX = Math.abs(ownerActor.getScaleX());
		
		// Moving right (speedX > 0) gives a negative X scale; a flying character then has the sign
		// inverted again.
		scaleX = speedX > 0 ? -scaleX : scaleX;
		int flip = ownerActor.isFlying() ? -1 : 1;
		
		ownerActor.setScale(flip*scaleX, ownerActor.getScaleY());
		scaleX = Math.abs(ownerActor.getScaleX());
		// Velocity is recomputed after scaling so it grows with size: speedX 3 with scale 2 gives
		// 6, replacing the value set earlier in begin.
		ownerActor.setVelocityX(speedX*scaleX);
		
		ownerActor.getBody().applyLinearImpulse(new Vector2(0, jumpImpulse), ownerActor.getBody().getWorldCenter(), true);
		
		if (!animation.isEmpty())
			ownerActor.playAnimation(animation, false);
	}
}
