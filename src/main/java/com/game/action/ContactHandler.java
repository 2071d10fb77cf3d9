/*
 * Callbacks a PhysicsActor listener receives for contact pre-solve, begin and end, each giving the
 * other actor, both fixtures and the Box2D contact.
 */
package com.game.action;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import game.actor.PhysicsActor;

public interface ContactHandler {

	public abstract void onContactPreSolve(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) ;
	/**
	 * Called when a contact begins; BounceAction uses it to detect landing.
	 */
	public abstract void onContactBegin(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) ;	
	public abstract void onContactEnd(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) ;	;

}
