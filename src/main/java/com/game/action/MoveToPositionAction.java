package com.game.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;
import com.game.entity.Character;
import game.actor.PhysicsActor;

/**
 * Moves a PhysicsActor body to an absolute position over the duration, turning Characters to face
 * the way they move.
 */
public class MoveToPositionAction extends TemporalAction {
	private int alignment = Align.bottomLeft;
	float elapsed;
	private PhysicsActor body;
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
		body = (PhysicsActor)actor;
		
		// The start comes from the target's bottom-left corner, while the end values are the raw
		// given coordinates.
		startX = target.getX(alignment);
		startY = target.getY(alignment);
		
		if (body instanceof Character) {
			if (endX != body.getX()) {
				float scaleX = Math.abs(body.getScaleX());
				
				if (((Character)body).isFlying()) scaleX = -scaleX;
				
				// A leftward move keeps a positive scale and a rightward move makes it negative,
				// with the sign swapped for flying characters.
				scaleX = startX > endX ? scaleX : -scaleX;
				body.setScale(scaleX, body.getScaleY());
			}
		}
	}
	
	public void restart () {
		super.restart();
		elapsed = 0;
	}
	
	protected void update (float percent) {
		float armX;
		float armY;
		
		// The exact endpoints at 0 and 1 stop float drift from lerping, so the body lands on endX
		// and endY.
		if (percent == 0) {
			armX = startX;
			armY = startY;
		} else if (percent == 1) {
			armX = endX;
			armY = endY;
		} else {
			armX = startX + (endX - startX) * percent;
			armY = startY + (endY - startY) * percent;
		}
		if (body != null && body.getBody() != null)
		body.setBodyTransform(armX, armY, body.getBody().getAngle());
	}
}
