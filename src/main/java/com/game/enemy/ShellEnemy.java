/*
 * A shell enemy configured from map properties. Fly makes it a gravity-free kinematic flyer using
 * move2; otherwise it is a dynamic walker using move1, and Skin defaults to 1. act shows the idle
 * animation while the shell moves and kicks a standing shell once stillTime passes 5.
 */
package com.game.enemy;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.World;
import com.game.play.model.EnemyDef;

public class ShellEnemy extends ShellWalker {

	@Override
	public void initFromDef(EnemyDef enemyDef, World world, MapObject mapObject, float speedX) {
		boolean fly = mapObject.getProperties().get("Fly", false, Boolean.class);
		// Must precede super.initFromDef, which builds the body from shellState.
		shellState = fly ? ShellState.FLYING : ShellState.WALKING;
		super.initFromDef(enemyDef, world, mapObject, speedX);
		idleAnimation = "idle";
		moveAnimation = fly ? "move2" : "move1";
		playAnimation(moveAnimation, true);
		setSkin(mapObject.getProperties().get("Skin", "1", String.class));
		setScale(1);
		body.setGravityScale(fly ? 0 : 1);
		
	}

	@Override
	public void act(float dt) {
		super.act(dt);
		if (shellState.equals(ShellState.MOVING_SHELL)) {
			// Comparing first avoids restarting the looping animation on every frame.
			if (!currentAnimation.equals("idle")) {
				playAnimation("idle", true);
			}
		}

		if (stillTime > 5 && shellState == ShellState.STANDING_SHELL) {
			kick();

		}

	}

	@Override
	public void onWorldReady(World world) {
		BodyType type = shellState == ShellState.FLYING ? BodyType.KinematicBody : BodyType.DynamicBody;
		createBody(0.58f, 0.58f, tmpVecB.set(0, 0.58f), type, (short) 16, (short) 247, false, false, true);
	}
	
}
