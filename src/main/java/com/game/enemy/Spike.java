/*
 * A falling spike built on DropEnemy. It has a kinematic box body plus a thin ground sensor
 * registered as hitFixture. A sound plays 0.5 seconds after the fall begins, and onWallHit spawns
 * an effect and completes the death. act clears the horizontal velocity each frame, so only
 * vertical motion remains.
 */
package com.game.enemy;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.util.SoundPlayer;
import com.game.hazard.boss.DropEnemy;

import app.animation.particle.EffectFactory;
import game.actor.PhysicsActor;

public class Spike extends DropEnemy {

	@Override
	protected void triggerFall() {
		super.triggerFall();
		addAction(Actions.delay(0.5f, Actions.run(() -> {
			SoundPlayer.playSound("spikedrop.mp3");
		})));
	}
	

	@Override
	public void act(float dt) {
		super.act(dt);
		if (body != null) {
			body.setLinearVelocity(0,body.getLinearVelocity().y);	
		}
		
	}
	
	@Override
	public void setBodyPosition(float x, float y) {
		// Every position is shifted by +0.5 on both axes. For example, (3, 7) puts the body at
		// (3.5, 7.5).
		super.setBodyPosition(x+0.5f, y+0.5f);
	}
	

	@Override
	public void onInit(World world, MapObject mapObject) {
		String region = mapObject.getProperties().get("Region", "1", String.class);
		setFallSpeedScale(1.2f);
		// The Region property picks the spike_ texture variant, defaulting to spike_1.
		setup(world, mapObject, "object", "spike_" + region);

	}

	@Override
	protected void onWallHit(Vector2 pos) {
		EffectFactory.get("spikehit").spawn(getParent(), pos.x, pos.y);
		onDeathComplete();
	};

	@Override
	public void onWorldReady(World world) {
		BodyDef bDef = new BodyDef();
		bDef.type = BodyType.KinematicBody;
		this.body = world.createBody(bDef);
		this.body.setSleepingAllowed(false);
		FixtureDef fDef = new FixtureDef();
		PolygonShape shape = new PolygonShape();

		shape.setAsBox(0.45f, 0.5f);
		fDef.friction = 0;
		fDef.shape = shape;
		Fixture fixture = body.createFixture(fDef);
		fixture.setUserData(this);

		// thin sensor below the spike to detect the ground
		shape.setAsBox(0.40499997f, 0.f, PhysicsActor.tmpVecB.set(0,- 0.55f), 0);
		fDef.isSensor = true;
		fDef.shape = shape;
		fDef.filter.maskBits = 128;
		Fixture edgeFixture = body.createFixture(fDef);
		edgeFixture.setUserData(this);
		hitFixture = edgeFixture;

		shape.dispose();
	}
}
