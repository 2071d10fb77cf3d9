/*
 * A kinematic log platform that moves horizontally along a Path, bobs 0.1 units up and down, dips
 * when the player lands and carries a grounded player. setPath must run after the body exists and
 * before the first act, because it resets the path, sets the starting velocity and fixes the bob
 * range. Contacts from a category 32 fixture switch riding and the player's on-platform flag, and
 * act uses them to snap the player onto the log.
 */
package com.game.platform;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.core.util.Path;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.game.entity.Character;
import com.game.entity.PlayerActor;

import game.actor.PhysicsActor;

import java.util.ArrayList;

public class WoodenTrunk extends Platform {
	
	Path path;
	private float startY, endY;
	/**
	 * Bob progress swept between 0 and 1 at one unit per second, so each half cycle lasts about a
	 * second.
	 */
	float phase;
	boolean movingUp;
	/**
	 * A 0.1 dip set on landing, which drains by delta each step until it reaches zero or below.
	 */
	float riderOffset;
	float riderTimer;
	boolean riding;
	ArrayList<Vector2> points = new ArrayList<Vector2>();
	/**
	 * Makes each landing and departure count once, even if several begin or end contacts arrive.
	 */
	boolean touched = false;


	@Override
	public void act(float delta) {
		super.act(delta);
		
		// advance to the next path point once the current one has been passed
		Vector2 end = path.getTargetPoint();
		// Signed distance still to travel toward the target in the current x direction; moving
		// right at x 4.2 with target 4 gives -0.2, so the next point is taken, and zero x velocity
		// uses the leftward form.
		float distance = body.getLinearVelocity().x > 0 ? end.x - body.getPosition().x
				: body.getPosition().x - end.x;
				
     	if (distance <= 0) {				
			path.nextPoint();
			body.setLinearVelocity(path.getVelocity().x, body.getLinearVelocity().y);
		}
		
     	// bob the platform between startY and endY
     	if (movingUp) phase+=delta;
     	else phase-=delta;
     	
    	float targetY;
		
    	// Phase can overshoot 0 or 1 by one delta; the ends clamp targetY and reverse direction,
    	// and midway a phase of 0.5 gives startY plus 0.05.
    	if (phase <= 0) {
    		targetY = startY;
    		movingUp = true;    		
    	}
    	else if (phase >= 1) {
    		targetY = endY;
    		movingUp = false;
    	}
    	else targetY = startY + (endY-startY) * phase;
		
		// update platform position
    	setBodyTransform(body.getPosition().x, targetY - riderOffset, 0);
		
		// move rider with platform
		if (riding) {
    		// riderTimer grows only while grounded; leaving the ground clears riding, and since
    		// touched stays set, riding resumes only after a fresh end and begin contact.
    		if (LevelController.getPlayer().isGrounded()) {
    			riderTimer+=delta;
    			PlayerActor player = LevelController.getPlayer();
    			if (riderTimer >= 0.3f) {
    				if (!player.getState().equals(Character.State.JUMPING)) {
    					// Puts the player 0.5 above the log's target height, following the same
    					// dip.
    					player.setBodyPosition(player.getBody().getPosition().x, targetY + 0.5f
    							- riderOffset);
    				}
    			}
			// not grounded
    		} else {
    			riding = false;
    		}
		}
		riderOffset-=riderOffset <= 0 ? 0 : delta;
	}
	
	@Override
	public void onBeginContact(PhysicsActor a, Fixture f, Contact c, Fixture o) {
		super.onBeginContact(a, f, c, o);
		// A touching fixture of category 32 is treated as the player, which is fetched from
		// LevelController.
		if (f.getFilterData().categoryBits == 32) {
			if (touched) return;
			riderTimer = 0;
			riding = true;	
			touched = true;
			riderOffset = 0.1f;
			LevelController.getPlayer().setOnPlatform(true);
		}
	}
	
	@Override
	public void onEndContact(PhysicsActor a, Fixture f, Contact c, Fixture o) {
		super.onEndContact(a, f, c, o);
		if (f.getFilterData().categoryBits == 32) {
			if (!touched) return;
			riding = false;
			touched = false;
			LevelController.getPlayer().setOnPlatform(false);
		}
	}
	
	
	
	@Override
	public void draw (Batch batch, float parentAlpha) {
		float w = platformRegion.getRegionWidth();
		float h = platformRegion.getRegionHeight();

		// Centres the region on the actor horizontally and drops it by half its height less 13
		// pixels, rotating about its centre.
		float x = getX() * MapController.pixelsPerUnit - getWidth() / 2.0f;
		float y = getY() * MapController.pixelsPerUnit;
		
		batch.draw(platformRegion, x, y - h / 2 + 13, w / 2, h / 2, w, h, getScaleX(), getScaleY(), getRotation());								
	}
	
	public void addPoint(int x, int y) {
		points.add(new Vector2(x,y));		
	}
	
	@Override
	public void onInit(World pWorld, MapObject mapObject) {
		super.onInit(pWorld, mapObject);
		this.targetXEnabled = false;
		this.targetYEnabled = false;
		allowActive = false;
		this.renderRegion = true;
		platformRegion = MainGame.getStorage().getRegion("object","woodentrunk");
		riding = false;
		riderTimer = 0;
	}
	



	public void setPath(Path path) {
		this.path = path;
		path.reset();
		body.setLinearVelocity(this.path.getVelocity());
		startY = getY();
		endY = getY() + 0.1f;
	}
	
	@Override
	public void onWorldReady(World pWorld) { 
		BodyDef def = new BodyDef();		
		FixtureDef fdef = new FixtureDef();
		// Kinematic, so the body ignores forces and moves only by the velocities and transforms
		// set on it.
		def.type = BodyDef.BodyType.KinematicBody;		

		float ox = 0.07f;
		
		// Half-width shrinks by 0.06 and half-height is capped at 0.8, and the box is raised so
		// its top stays flush with the bounds: a 1 unit half-height gives hh 0.8 centred at 0.2,
		// with its top at 1.
		float hw = (bounds.getWidth()/2/MapController.pixelsPerUnit)-0.06f;
		float hh = Math.min(bounds.getHeight()/2/MapController.pixelsPerUnit, 0.8f);
	
		body = pWorld.createBody(def);		
		PolygonShape shape = new PolygonShape();														
		shape.setAsBox(hw,hh,tmpVecB.set(ox, (bounds.getHeight()/2/MapController.pixelsPerUnit)-hh),0);						
		fdef.shape = shape;	
		// Full friction so bodies resting on the log tend to be carried along.
		fdef.friction = 1;
		body.createFixture(fdef).setUserData(this);		
		shape.dispose();
		
	}
}
