/*
 * Base for actions that react to their owner's physics contacts. The first act casts the actor to
 * Character and registers the action as its listener; later acts run update until a contact
 * callback sets finished, after which the listener is removed and the action completes.
 */
package com.game.action;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.game.entity.Character;
import game.actor.PhysicsActor;

public abstract class ContactAction extends Action implements ContactHandler {

	boolean begun = false;
	protected boolean finished = false;	
	protected Character ownerActor;
	
	@Override
	public boolean act(float delta) {
		if (!begun) {
			begin();
			begun = true;
		}
		if (finished) {
			end();
			return true;
		}
		
		update(delta);
		return false;
	}
	
	/**
	 * Called each frame the action is still waiting; the base does nothing.
	 */
	protected void update(float delta) {
		
	}
	
	void begin() {
		ownerActor = (Character) this.getActor();
		ownerActor.addListener(this);
	}
	
	void end() {
		ownerActor.removeListener(this);
	}
	
	public void reset(){
		// An action removed before it finished stops receiving its owner's contacts.
		if (begun) end();
		super.reset();
		begun = false;
		finished = false;
	}
	
	public void restart () {
		super.restart();
		begun = false;
		finished = false;
	}
	
	@Override
	public void onContactPreSolve(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {}
	@Override
	public void onContactBegin(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {}
	@Override
	public void onContactEnd(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {}

}
