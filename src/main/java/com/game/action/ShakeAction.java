/*
 * Jitters a PhysicsActor's body around the position it had at begin for the action's duration.
 * Every frame it picks a fresh random offset within plus or minus range on each axis, and in the
 * final frame it puts the body back on the origin.
 */
package com.game.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;
import game.actor.PhysicsActor;

public class ShakeAction extends TemporalAction {

	private float elapsed;
	private PhysicsActor physicsActor;
	
	private float originX, originY;
	private float shakeRange;
	private int alignment = Align.bottomLeft;
	
	
	public static ShakeAction create(float duration, float range, Interpolation interpolation) {
		ShakeAction action = Actions.action(ShakeAction.class);
		action.reset();
		action.shakeRange = range;
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		action.setDuration(duration);
		return action;
	}
	
	
	@Override
	protected void begin() {
		physicsActor = (PhysicsActor)actor;
		originX = physicsActor.getX();
		originY = physicsActor.getY();
	}
	
	public void restart () {
		super.restart();
		elapsed = 0;
	}
	
	protected void update (float percent) {
		// With range 0.5 each offset falls between -0.5 and 0.5, so per axis the body never strays
		// further than that from the origin.
		float x = MathUtils.random(-shakeRange, shakeRange);
		float y = MathUtils.random(-shakeRange, shakeRange);
		if (physicsActor != null && physicsActor.getBody() != null) {
			physicsActor.setBodyPosition(originX+x, originY+y);
			// settle back on the original position at the end
			if (percent == 1) {
				physicsActor.setBodyPosition(originX, originY);
			}
		}
	}

}
