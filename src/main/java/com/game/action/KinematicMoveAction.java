/*
 * Moves a PhysicsActor's body by a fixed offset over a duration, switching it to a kinematic body
 * while it moves and restoring its former type in end.
 */
package com.game.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RelativeTemporalAction;
import game.actor.PhysicsActor;

public class KinematicMoveAction extends RelativeTemporalAction {

	private float dx, dy;
	PhysicsActor physicsActor;
	BodyDef.BodyType originalType;
	Vector2 startPos;
	
	
	public static KinematicMoveAction create(float dx, float dy, float duration) {
		return createWithInterpolation(dx, dy, duration, null);
	}
	
	public static KinematicMoveAction createWithInterpolation(float dx, float dy, float duration, Interpolation interpolation) {
		KinematicMoveAction action = Actions.action(KinematicMoveAction.class);
		action.dx = dx;
		action.dy = dy;
		action.setInterpolation(interpolation);
		action.setDuration(duration);

		return action;
	}
	
	@Override
	protected void begin () {
		super.begin();
		 
		physicsActor = (PhysicsActor)actor;
		// startPos serves as the running position that updateRelative advances.
		startPos = physicsActor.getBodyPosition();
		
		 originalType = physicsActor.getBody().getType();
		 physicsActor.getBody().setType(BodyDef.BodyType.KinematicBody);
		 
	}
	
	@Override
	protected void end () {
		super.end();
		physicsActor.getBody().setType(originalType);

	}
	
	@Override
	protected void updateRelative (float percentDelta) {
		float x = dx*percentDelta;
		float y = dy*percentDelta;
		
		// Vector2.add changes startPos in place, so each frame adds its share of the offset: with
		// dx 4 and four steps of percentDelta 0.25, the body moves 1 each time and 4 in all.
		Vector2 pos = startPos.add(x, y);
		
		physicsActor.getBody().setTransform(pos, physicsActor.getBody().getAngle());
	}
}
