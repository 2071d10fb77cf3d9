/*
 * Turns a map rectangle into a sensor gate that moves the player on touch. onInit reads the
 * object's properties, builds a kinematic sensor body, and adds an animated arrow to the spawn
 * layer. While the gate is enabled and not blocked, a touching entity is cast to PlayerActor and
 * records this gate. LEFT and RIGHT gates then call LevelController.gotoGate unless the player is
 * already transitioning. Ending contact clears the player's gate. setEnabled, setBlocked and a
 * non-null moveType in setBodyPosition all use the arrow, which onInit creates.
 */
package com.game.hazard;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.game.play.types.Direction;
import com.core.util.Layer;
import com.game.entity.PlayerActor;

import game.actor.PhysicsActor;
import app.animation.AnimationActor;

public class DirectionalGate extends PhysicsActor {
	Rectangle area;
	/**
	 * enabled controls both the contact response and the arrow's visibility, and blocked also
	 * stops the contact response.
	 */
	boolean enabled, blocked, swims;
	Direction moveType;
	public String areaName;
	/**
	 * Parsed from the "Spawn" property as two integers; default "0,0".
	 */
	public Vector2 playerSpawn;
	AnimationActor arrow;
	Vector2 scratchVector = new Vector2();

	@Override public void onBeginContact(PhysicsActor entity, Fixture other, Contact contact, Fixture fixture) {
		super.onBeginContact(entity, other, contact, fixture);
		if(!isEnabled() || blocked) return;
		// The cast holds only for PlayerActor entities; mask bits 2 limit contacts to fixtures in
		// category bit 2.
		PlayerActor p =  (PlayerActor) entity;
		p.setGate(this);

		// UP and DOWN gates stop here, with the gate still recorded on the player; only horizontal
		// gates start a transition on touch.
		if(moveType == Direction.LEFT || moveType == Direction.RIGHT) {

			if(!p.isTransitioning()) {
				System.out.println("begin contact gate");
				LevelController.gotoGate();
			}
		}
	}

	@Override public void onEndContact(PhysicsActor entity, Fixture other, Contact contact, Fixture fixture) {
		super.onEndContact(entity, other, contact, fixture);
		PlayerActor p =  (PlayerActor) entity;
		// Runs even when the gate is disabled or blocked, so the player never keeps a stale gate.
		p.setGate(null);
	}

	@Override public void setBodyPosition(float x, float y) {
		super.setBodyPosition(x, y);

		// Offsets are in world units before scaling to pixels; e.g. RIGHT at (10, 4) puts the
		// arrow at (8, 5). DOWN leaves the arrow's rotation as it was.
		if(moveType != null) {
			switch (moveType) {
				case UP:
					scratchVector.set(x, y -1f);
					arrow.setRotation(180);
					break;
				case DOWN:
					scratchVector.set(x, y + 1f);
					break;
				case LEFT:
					scratchVector.set(x +2f, y + 1f);
					arrow.setRotation(-90f);
					break;
				case RIGHT:
					scratchVector.set(x -2f, y + 1f);
					arrow.setRotation(90f);
					break;
			}

			arrow.setPosition(scratchVector.x * MapController.pixelsPerUnit, scratchVector.y * MapController.pixelsPerUnit);
		}
	}

	public Direction getMoveType() {
		return moveType;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		arrow.setVisible(enabled);
	}

	@Override public void onInit(World world, MapObject mapObject) {
		area = ((RectangleMapObject) mapObject).getRectangle();

		enabled = mapObject.getProperties().get("Enable", true, Boolean.class);
		swims = mapObject.getProperties().get("Swim", false, Boolean.class);
		// TypeMove is an integer mapped through Direction.fromValue, default 1.
		moveType = Direction.fromValue(mapObject.getProperties().get("TypeMove", 1, Integer.class));
		areaName = mapObject.getProperties().get("area", "area0", String.class);
		String spawnValue = mapObject.getProperties().get("Spawn","0,0" ,String.class);

		// Spawn must be "int,int"; e.g. "3,7" gives (3, 7). A value without a comma throws
		// ArrayIndexOutOfBoundsException, and a non-integer part throws NumberFormatException.
		String spawn[] = spawnValue.split(",");
		playerSpawn = new Vector2(Integer.parseInt(spawn[0]), Integer.parseInt(spawn[1]));

		// The body exists before init and bindUserData run.
		onWorldReady(world);

		init(world, mapObject);

		bindUserData();

		arrow = new AnimationActor("object","object", true);
		arrow.playAnimation("arrow", true);
		arrow.setTimeScale(0.7f);
		arrow.setOrigin(Align.center);
		LevelController.getGameMap().addActor(Layer.spawn, arrow);
		// Called after the arrow exists so its visibility matches the Enable property.
		setEnabled(enabled);
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
		// A blocked gate hides its arrow; unblocking puts it back.
		if(blocked) arrow.remove();
		else LevelController.getGameMap().addActor(Layer.spawn, arrow);
	}

	@Override public void onWorldReady(World world) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.KinematicBody;
		body = world.createBody(bodyDef);

		FixtureDef fDef = new FixtureDef();
		PolygonShape shape = new PolygonShape();
		// A 2/3-wide, 1-tall box centred 0.5 above the body origin, so it spans y 0 to 1 from the
		// body position.
		shape.setAsBox(0.33333334f, 0.5f, PhysicsActor.tmpVecB.set(0,0.5f), 0);
		fDef.filter.maskBits = 2;
		fDef.shape =shape;
		fDef.isSensor = true;
		body.createFixture(fDef).setUserData(this);
		shape.dispose();
	}


}
