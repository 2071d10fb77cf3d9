/*
 * Moves a body by path velocities. Whenever the path reports a reached point, it stops and uses a
 * delayed action to apply the next path velocity after waitDelay seconds. onInit builds the body
 * through onWorldReady and turns off target X/Y steering and allowActive.
 */
package com.game.enemy;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.util.Path;

import game.actor.AnimatedActor;

/**
 * Actor that moves along a path and pauses at each reached point.
 */
public class PathFollower extends AnimatedActor {
	
	Rectangle bounds;
	Path path;
	float waitDelay;

	private void moveAlongPath() {
		body.setLinearVelocity(path.getVelocity());
	}

	@Override
	public void act(float dt) {
		super.act(dt);
		if (path.reachedPoint(getBodyPosition())) {
			setVelocity(0, 0);
			addAction(Actions.delay(waitDelay, Actions.run(() -> moveAlongPath())));
		}
	}

	@Override
	public void onInit(World world, MapObject mapObject) {
		init(world, mapObject);
		// The map object must be a RectangleMapObject, or this cast throws.
		bounds = ((RectangleMapObject) mapObject).getRectangle();
		onWorldReady(world);
		targetXEnabled = false;
		targetYEnabled = false;
		allowActive = false;
		waitDelay = 0;
	}

	
}
