/*
 * A base projectile that flies horizontally no slower than its target speed, dies if its motion
 * reverses and hurts enemies it hits. act keeps the particle effect on it, and onDeathComplete
 * removes that effect.
 */
package com.game.actor.projectile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.game.enemy.Enemy;

import game.actor.PhysicsActor;
import app.animation.particle.ParticleActor;

public class Projectile extends PhysicsActor {
	
	/**
	 * Only the sign matters: positive means right, negative means left, and zero skips every speed
	 * check in act.
	 */
	int direction;
	ParticleActor effect;	

	@Override
	public void onDeathComplete() {
		super.onDeathComplete();  
		if (effect != null) effect.remove();
	}

	@Override
	public void act(float pDelta) {
		super.act(pDelta);
		if (body == null) return;
		if (effect != null) {
			effect.setPosition(getX(), getY());
		}
		
		// destroy projectile if movement changes direction
		if (direction > 0 && body.getLinearVelocity().x < 0
			|| direction < 0 && body.getLinearVelocity().x > 0) {
			// With direction 1, an x velocity of -1 ends the projectile here, while with target x
			// 5 a velocity of 3 is raised to 5 below.
			this.onDeathComplete();
		} else if (direction > 0 && body.getLinearVelocity().x < getTargetVelocity().x) {
			body.setLinearVelocity(getTargetVelocity().x, body.getLinearVelocity().y);
		} else if (direction < 0 && body.getLinearVelocity().x > -getTargetVelocity().x) {
			// For leftward flight the target x is taken as a speed and negated.
			body.setLinearVelocity(-getTargetVelocity().x, body.getLinearVelocity().y);
		}
		
	}	
	
	@Override
  public void onEndContact(PhysicsActor a, Fixture otherFixture, Contact contact, Fixture ownFixture) {    
    super.onEndContact(a, otherFixture, contact, ownFixture);
    contact.setEnabled(true);
  }
  
  @Override
  public void onPreSolve(final PhysicsActor a, Fixture otherFixture, Contact contact, Fixture ownFixture) {
    super.onPreSolve(a, otherFixture, contact, ownFixture);
    // Only a touched fixture of category 16 counts: an enemy takes damage, and any other actor
    // with such a fixture ends the projectile.
    if (otherFixture.getFilterData().categoryBits == 16) {
    	if (!(a instanceof Enemy)) {
    		this.onDeathComplete();
    		return;
    	}
    	
    	final Enemy enemy = (Enemy) a;
    	if (enemy.hasImmortalEffect() || enemy.hasHarmlessEffect() 
    			|| enemy.hasInvincibleEffect() || enemy.hasRedEnemyEffect()) {
    		// A protected enemy is passed through unharmed and the projectile flies on.
    		contact.setEnabled(false);    		
    	} else {
    		onDeathComplete();
    		// Damage is posted to run after the current physics step rather than inside this
    		// callback.
    		Gdx.app.postRunnable(()->{ enemy.takeHit(1);});
    	}
    }
  }

}
