/*
 * Switches the Box2D body type of a PhysicsActor when first acted on. The actor is cast on the
 * first act, the type is set and act returns true, so the action completes in that same frame.
 */
package com.game.action;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.actor.PhysicsActor;

public class BodyTypeAction extends Action {

	BodyDef.BodyType bodyType;
	PhysicsActor physicsActor;
	
	boolean begun = false;
	
	private void begin() {
		physicsActor = (PhysicsActor)actor;

	}

	public static BodyTypeAction create(BodyDef.BodyType bodyType) {
		BodyTypeAction action = Actions.action(BodyTypeAction.class);
		action.bodyType = bodyType;
		return action;

	}
	
	public boolean act (float delta){
		if (!begun) {
			begin();
			begun = true;
		}
		physicsActor.getBody().setType(bodyType);
		return true;
	}
		
	public void reset(){
		super.reset();
		begun = false;
	}
	
	public void restart () {
		super.restart();
		begun = false;
	}
	
	
}
