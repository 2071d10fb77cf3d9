/*
 * A stompable shell walker. In its flying form, a stomp knocks it down to walking; in its walking
 * form, a stomp kills it. initFromDef chooses flying or walking from the map's Fly property, and
 * onWorldReady makes flying bodies kinematic and walking ones dynamic.
 */
package com.game.enemy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.World;
import com.core.util.SoundPlayer;
import com.game.entity.Character;
import com.game.play.effect.EffectType;
import com.game.play.model.EnemyDef;
import com.core.util.Layer;

import app.animation.particle.EffectFactory;

public class Walker extends ShellWalker {

	private void setDynamic() {
		body.setType(BodyType.DynamicBody);
	}

	@Override
	public void onStomped(Character chara) {
		EffectFactory.get("hit_head.p").spawn(Layer.enemies.getGroup(), getX(), getY() + 1);
		SoundPlayer.playSound("sf_enemy_die.mp3");
		if (shellState == ShellState.FLYING) {
			clearActions();
			setCanMove(true);
			applyEffect(EffectType.HARMLESS, 0.5f);
			setShellState(ShellState.WALKING);
			// After the switch it walks at negative move speed, with gravity on and 0.5 seconds of
			// HARMLESS applied just above.
			setTargetVelocity(-getMoveSpeed(), 0);
			body.setGravityScale(1);
			// The change of body type is posted to run later on the application thread, so it is
			// not applied while the physics world may be in the middle of a step.
			Gdx.app.postRunnable(() -> setDynamic());
			targetYEnabled = false;
			bounce(true, false);
			playAnimation("move1", true);
		} else {
			playAnimation("died", false);
			SoundPlayer.playSound("sf_enemy_die.mp3");
			die();
		}
	}

	@Override
	public void initFromDef(EnemyDef enemyDef, World world, MapObject mapObject, float speedX) {
		boolean fly = mapObject.getProperties().get("Fly", false, Boolean.class);
		// Set before super.initFromDef because createBody reads shellState to choose kinematic or
		// dynamic.
		shellState = fly ? ShellState.FLYING : ShellState.WALKING;
		super.initFromDef(enemyDef, world, mapObject, speedX);
		idleAnimation = "move";
		playAnimation(moveAnimation, true);
		setScale(0.8f);
		body.setGravityScale(fly ? 0 : 1);

		respawn = true;
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	public void onWorldReady(World world) {
		BodyType type = shellState == ShellState.FLYING ? BodyType.KinematicBody : BodyType.DynamicBody;
		createBody(0.38F, 0.38F, tmpVecB.set(0, 0.38F), type, (short) 16, (short) 247, false, false, true);
	}
	
}
