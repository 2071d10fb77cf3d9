/*
 * Tweens a PhysicsActor's body from its current position to fixed coordinates over the action's
 * duration, keeping the body's angle. For a Character that has to move sideways, begin also sets
 * the X scale so it faces the direction of travel, inverted when flying.
 */
package com.game.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;
import com.game.entity.Character;
import game.actor.PhysicsActor;

public class MoveToPositionAction extends TemporalAction {
	private int alignment = Align.bottomLeft;
	float elapsed;
	private PhysicsActor physicsActor;
	private float startX, startY;
	private float endX, endY;

	public static MoveToPositionAction create(float posX, float posY, float duration) {
		MoveToPositionAction action = Actions.action(MoveToPositionAction.class);
		action.endX = posX;
		action.endY = posY;
		action.setDuration(duration);

		return action;
	}
	
	public static MoveToPositionAction createWithInterpolation(float posX, float posY, float duration, Interpolation interpolation) {
		MoveToPositionAction action = Actions.action(MoveToPositionAction.class);

		action.endX = posX;
		action.endY = posY;
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		
		return action;
	}

	protected void begin () {
		physicsActor = (PhysicsActor)actor;
		
		// The start comes from the target's bottom-left corner, while the end values are the raw
		// given coordinates.
		startX = target.getX(alignment);
		startY = target.getY(alignment);
		
		if (physicsActor instanceof Character) {
			// No flip when endX equals the current X, so the facing stays as it was.
			if (endX != physicsActor.getX()) {
				float scaleX = Math.abs(physicsActor.getScaleX());
				
				if (((Character)physicsActor).isFlying()) scaleX = -scaleX;
				
				// Moving left (startX > endX) keeps the sign from the flying check, and moving
				// right negates it.
				scaleX = startX > endX ? scaleX : -scaleX;
				physicsActor.setScale(scaleX, physicsActor.getScaleY());
			}
		}
	}
	
	public void restart () {
		super.restart();
		elapsed = 0;
	}
	
	protected void update (float percent) {
		float x;
		float y;
		
		if (percent == 0) {
			x = startX;
			y = startY;
		} else if (percent == 1) {
			x = endX;
			y = endY;
		} else {
			// Example: start (0,0) and end (10,4) at percent 0.5 put the body at (5,2).
			x = startX + (endX - startX) * percent;
			y = startY + (endY - startY) * percent;
		}
		// Skipped while the actor has no body, so the tween still runs out its time.
		if (physicsActor != null && physicsActor.getBody() != null)
		physicsActor.setBodyTransform(x, y, physicsActor.getBody().getAngle());
	}
}
