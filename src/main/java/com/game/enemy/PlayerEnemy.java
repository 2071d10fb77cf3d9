package com.game.enemy;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.World;
import com.game.play.model.EnemyDef;

/**
 * Enemy drawn with the player's skeleton, reusing the enemy base class's body, animation and
 * facing logic.
 */
public class PlayerEnemy extends Enemy {

	/**
	 * Uses the "player" skeleton. The idle animation is also the run loop, so standing still still
	 * shows running.
	 */
	@Override
	public void initFromDef(EnemyDef enemyDef, World world, MapObject mapObject, float speedX) {
		super.initFromMap(enemyDef, "player", world, mapObject, speedX);
		idleAnimation = "normal/run";
		moveAnimation = "normal/run";
		deathAnimation = "normal/died";

		playAnimation("normal/run", true);

		// Scale magnitude 1. flipFacing and onUpdate keep this magnitude and only change its sign.
		setScale(1);
	}

	@Override
	public void flipFacing() {
		boolean left = true;

		Vector2 vec = getVelocity();
		// Moving left or standing still counts as left; a zero velocity then keeps the current
		// facing taken from the sign of the x scale, which flying inverts.
		left = vec.x <= 0;
		if (getVelocity().isZero()) {
			left = (getScaleX() < 0) != isFlying();
		}

		// facingDir is -1 for left and 1 for right.
		facingDir = left ? -1 : 1;
		float s = Math.abs(getScaleX());
		// Flying inverts the flip, so with s = 1 a left-facing flyer gets scale x = 1 and a
		// right-facing one gets -1.
		setScale(left ? -(isFlying() ? -1 : 1) * s : (isFlying() ? -1 : 1) * s, getScaleY());

		// The head sensor is updated after the scale flip so it matches the new facing.
		updateHeadSensor();
	}

	@Override
	protected void onUpdate() {
		// Re-enabled every frame, so the body stays active however the base class handles
		// off-screen bodies.
		body.setActive(true);
		// While a scripted move action runs, facing and bouncing are left to that action.
		if (moveActionX != null || moveActionY != null) {
			return;
		}
		// Same facing rule as flipFacing, but facingDir and the head sensor are left unchanged.
		boolean left = true;

		Vector2 vec = getVelocity();
		left = vec.x <= 0;

		if (getVelocity().isZero()) {
			left = (getScaleX() < 0) != isFlying();
		}

		float s = Math.abs(getScaleX());
		setScale(left ? -(isFlying() ? -1 : 1) * s : (isFlying() ? -1 : 1) * s, getScaleY());

		// Map property read every frame; when set, the enemy bounces each update.
		boolean moveRight = mapObject.getProperties().get("IsMoveRight", false, Boolean.class);
		if (moveRight) {
			bounce(true, false);
		}
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	public void onWorldReady(World world) {
		createBody(0.3f, 0.3f, tmpVecB.set(0, 0.3f), BodyType.DynamicBody, (short) 16, (short) 247, false, false, true);
	}
	
}
