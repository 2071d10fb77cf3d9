package com.game.action;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import game.actor.PhysicsActor;

/**
 * Receives physics contact events for an actor; ContactAction registers itself with its owner to
 * get them.
 */
public interface ContactHandler {

	public abstract void onContactStart(PhysicsActor actor, Fixture actorFixture, Contact contact, Fixture fixtureHit) ;
	/**
	 * Called between start and end for contacts that hit; BounceAction uses it to detect landing.
	 */
	public abstract void onContactHit(PhysicsActor actor, Fixture actorFixture, Contact contact, Fixture fixtureHit) ;	
	public abstract void onContactEnd(PhysicsActor actor, Fixture actorFixture, Contact contact, Fixture fixtureHit) ;	;

}
