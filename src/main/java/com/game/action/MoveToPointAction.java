/*
 * Walks a Character toward a given X, and optionally Y, by setting its velocity each frame at its
 * move speed, until the point is passed or an optional timeout expires, then returns the character
 * to its normal behaviour. begin runs while elapsed is zero; it faces the character toward the
 * point, starts an optional looping animation and may override the move speed.
 */
package com.game.action;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.game.entity.Character;

public class MoveToPointAction extends Action {
	float elapsed;
	float timeout;

	String animation;
	
	Character mover;
	float moveSpeed;
	Vector2 bodyPosition;
	private float targetX;
	private float targetY;
	
	boolean moveX;
	boolean moveY;
	
	/**
	 * Sign of the X offset from the point to the body, from begin: 1 when the body lies to the
	 * right of targetX.
	 */
	int direction;
	
	/**
	 * Moves along X only, with no speed override, no timeout and no animation.
	 */
	public static MoveToPointAction create(float x) {
		return MoveToPointAction.createNamed(x, 0, 0, "");
	}
	
	public static MoveToPointAction createFull(float x, float y, float speed, float timeout, String animation, boolean moveX, boolean moveY) {
		MoveToPointAction action = Actions.action(MoveToPointAction.class);
		// targetX and targetY hold the destination given by the caller; begin stores the body
		// position.
		action.targetX = x;
		action.targetY = y;
		action.elapsed = 0;
		action.animation = animation;
		action.moveSpeed = speed;
		action.timeout = timeout;
		action.moveX = moveX;
		action.moveY = moveY;

		return action;		
	}
	
	public static MoveToPointAction createNamed(float x, float speed, float timeout, String animation) {
		return MoveToPointAction.createTimed(x, speed, timeout, animation, true);
	}
	
	public static MoveToPointAction createTimed(float x, float speed, float timeout, String animation, boolean moveX) {
		return MoveToPointAction.createFull(x, 0, speed, timeout, animation, moveX, false);
	}
	
	
	public static MoveToPointAction createWithAnimation(float x, String animation) {
		return MoveToPointAction.createNamed(x, 0, 0, animation);
	}

	
	public boolean act (float delta){
		boolean done = false;
		// elapsed doubles as the not-yet-started flag; restart zeroes it so the next act runs
		// begin again.
		if (elapsed == 0) {
			begin();
		}
		
		elapsed += delta;
		float xDelta = bodyPosition.x-targetX;
		float yDelta = bodyPosition.y-targetY;
		
		// Velocity sign points toward the target: a body at x 8 with target 5 gives xDelta 3 and
		// velocity -moveSpeed.
		if (moveX) mover.setVelocityX(xDelta > 0 ? -mover.getMoveSpeed() : mover.getMoveSpeed());
		if (moveY) mover.setVelocityY(yDelta > 0 ? -mover.getMoveSpeed() : mover.getMoveSpeed());
		
		// finished once the point has been passed or the timeout ran out
		done = xDelta*direction < 0 || (timeout != 0 && elapsed >= timeout);
		
		// Completion looks only at X and the timeout: direction 1 (started right of the point)
		// ends once xDelta goes negative, and a timeout of 0 never expires.
		if (done) {
			mover.setScripted(false);
			mover.updateBehavior();

			return true;
		}
		
	
		return false;
	}
	
	protected void begin() {
		mover = (Character)actor;
		bodyPosition = mover.getBodyPosition();
		direction = bodyPosition.x-targetX > 0 ? 1 : -1;
		
		if (moveX) {
			boolean rightOfPoint = bodyPosition.x > targetX;
			float scaleX = Math.abs(mover.getScaleX());
			int flip = mover.isFlying() ? -1 : 1;
			
			scaleX = rightOfPoint ? scaleX*flip : -scaleX*flip;
			mover.setScale(scaleX, mover.getScaleY());
		}
		if (!animation.isEmpty()) mover.playAnimation(animation, true);
		// A speed of 0 keeps the character's current move speed.
		if (moveSpeed != 0) mover.setMoveSpeed(moveSpeed);
	}
	
	public void restart () {
		super.restart();
		elapsed = 0;
	}

}
