/*
 * A path-following hazard that turns its skeleton to match each new path direction and damages the
 * player on touch without pushing them. act checks reachedPoint before super.act, stops the body,
 * and after waitDelay calls this class's moveAlongPath. That method sets the root bone rotation
 * and the x scale, then applies the path velocity. Every contact is disabled in pre-solve and
 * enabled again when it ends.
 */
package com.game.enemy;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.game.entity.PlayerActor;

import game.actor.PhysicsActor;

public class Urchin extends PathFollower {

	private void moveAlongPath() {
		Vector2 v = path.getVelocity();
		// Horizontal movement is checked first, so a velocity with both parts nonzero counts as
		// horizontal. A zero velocity leaves the pose unchanged and only sets the velocity to
		// zero.
		if (v.x != 0) {
			playAnimation("idle", true);
			// Horizontal travel turns the root bone 90 degrees, and moving right also mirrors the
			// x scale. Vertical travel uses 0 degrees going up and 180 degrees going down.
			animationComponent.skeleton.getRootBone().setRotation(90);
			if (path.getVelocity().x > 0) {
				setScale(-1, 1);
			} else {
				setScale(1);
			}
		} else if (v.y != 0) {
			playAnimation("idle", true);
			if (path.getVelocity().y > 0) {
				animationComponent.skeleton.getRootBone().setRotation(0);
			} else {
				animationComponent.skeleton.getRootBone().setRotation(180);
			}
		}
		body.setLinearVelocity(path.getVelocity());
	}

	@Override
	public void act(float dt) {
		if (path.reachedPoint(getBodyPosition())) {
			setVelocity(0, 0);
			addAction(Actions.delay(waitDelay, Actions.run(() -> moveAlongPath())));
		}
		super.act(dt);
	}

	@Override
	public void onEndContact(PhysicsActor physicsActor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
		super.onEndContact(physicsActor, otherFixture, contact, ownFixture);
		contact.setEnabled(true);
	}

	@Override
	public void onPreSolve(PhysicsActor physicsActor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
		super.onPreSolve(physicsActor, otherFixture, contact, ownFixture);
		if (physicsActor instanceof PlayerActor) {
			PlayerActor player = (PlayerActor) physicsActor;
			player.takeDamage(1);
		}
		// Disabling the contact on every pre-solve means the kinematic body never pushes the
		// player; onEndContact turns it back on for the next touch.
		contact.setEnabled(false);
	}

	@Override
	public void onInit(World world, MapObject mapObject) {
		super.onInit(world, mapObject);
		initAnimation("E19");
		playAnimation("idle", true);
	}

	@Override
	public void onWorldReady(World world) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		bodyDef.type = BodyType.KinematicBody;

		this.body = world.createBody(bodyDef);

		CircleShape shapeA = new CircleShape();
		shapeA.setRadius(0.5f);
		// A kinematic circle of radius 0.5 centred on the body origin; the shape is disposed once
		// the fixture holds its own copy.
		shapeA.setPosition(tmpVecB.set(0, 0));

		Filter filter = fixtureDef.filter;
		filter.categoryBits = 256;
		filter.maskBits = 2;

		fixtureDef.shape = shapeA;
		fixtureDef.friction = 1f;

		Fixture tmpFixture = body.createFixture(fixtureDef);
		tmpFixture.setUserData(this);

		shapeA.dispose();
	}
}
