/*
 * Fires fireballs on a repeating timer from a small static sensor. act adds frame time to timer.
 * Each time timer passes delay, it resets timer and queues an action that fires after beginDelay
 * seconds. The shot creates a Fireball through PhysicsActor.create, launches it with the trap's
 * direction and speed from the actor position, and inserts it into the parent. The sound plays
 * only while the trap is on screen.
 */
package com.game.hazard;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.util.SoundPlayer;
import com.game.entity.EntityType;
import com.game.actor.projectile.Fireball;

import game.actor.PhysicsActor;

public class FireTrap extends PhysicsActor {
	float speed, delay;
	float timer, beginDelay;
	int direction;

	private void scheduleShot() {
		// Every shot, not only the first, waits beginDelay after the timer fires; Delay 3 and
		// Begin 1 give shots near 4 s, 7 s, 10 s.
		addAction(Actions.delay(beginDelay,Actions.run(()-> {
			fireBullet();
		})));
	}

	private void fireBullet() {
		Fireball fireball;
		if(isOnScreen()){
		SoundPlayer.playSound("fire_trap.mp3");
		}
		fireball = (Fireball) PhysicsActor.create(EntityType.FIRE_BULLET);
		fireball.launch(world,direction, speed, getX(), getY());
		// Index 0 draws the fireball behind its siblings.
		getParent().addActorAt(0,fireball);
	}

	@Override public void act(float delta) {
		super.act(delta);

		// No shots are queued before onWorldReady has created the body.
		if(body == null)
			return;

		timer += delta;

		if(timer > delay) {
			timer = 0;
			scheduleShot();
		}
	}

	@Override public void setBodyPosition(float x, float y) {
		super.setBodyPosition(x, y);
	}

	@Override public void onInit(World world, MapObject mapObject) {
		init(world, mapObject);
		speed = mapObject.getProperties().get("Speed", 5f, Float.class);
		direction = mapObject.getProperties().get("Dir", 0, Integer.class);
		delay = mapObject.getProperties().get("Delay", 3f, Float.class);
		onWorldReady(world);
		allowActive = false;
		beginDelay = mapObject.getProperties().get("Begin", 0f, Float.class);
		// A zero or negative Delay would fire every frame, so it falls back to 3 seconds.
		if(delay <= 0) {
			delay = 3f;
		}
		timer = 0;
	}

	@Override public void onWorldReady(World world) {
		// Static body
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;

		body = world.createBody(bodyDef);
		body.setSleepingAllowed(false);

		FixtureDef fixtureDef = new FixtureDef();
		PolygonShape shape = new PolygonShape();
		// A 0.2 by 0.2 sensor centred on the body.
		shape.setAsBox(0.1f, 0.1f, PhysicsActor.tmpVecB.set(0, 0), 0.0f);
		fixtureDef.friction = 0.0f;
		fixtureDef.shape = shape;
		fixtureDef.isSensor = true;
		body.createFixture(fixtureDef).setUserData(this);
		shape.dispose();
	}
}
