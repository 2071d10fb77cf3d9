/*
 * Two dynamic box platforms hang from a Box2D pulley joint whose ground anchors sit at the left
 * and right edges of the map bounds, halfway up. A static anchor body holds a sensor fixture that
 * carries this actor. act tracks both platform heights and releases the pulley once either
 * platform nears the middle. On release it destroys the joint and the anchor body and drops the
 * damping so both platforms fall. onPreSolve keeps a contact only for characters landing on top,
 * draw renders the ropes and platforms from the body positions, and resetPulley rebuilds the whole
 * assembly.
 */
package com.game.platform;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PulleyJointDef;
import com.game.play.MapController;
import com.game.entity.Character;
import com.game.entity.PlayerActor;
import game.actor.PhysicsActor;

public class PulleyPlatform extends Platform {

	/**
	 * Half the bounds height in world units, set in onInit.
	 */
	float halfHeight;
	/**
	 * The platform at the left bounds edge; rightBody starts one bounds width to its right.
	 */
	Body leftBody;
	Body rightBody;
	/**
	 * Gates the one-time release in act, the hanging-rope drawing, and what resetPulley has to
	 * destroy first.
	 */
	boolean released = false;

	// -- PRIVATE METHODS -----------------------------------------------------

	private Body createSideBody(World world, float x, float y, boolean isStatic) {
		// Builds a 96 by 24 px box (half extents 48 and 12) at a pixel position converted to world
		// units. Rotation is fixed and density is 1. Mask 34 covers bits 2 and 32. The body's user
		// data points to this platform.
		BodyDef bodyDef = new BodyDef();
		if (isStatic) {
			bodyDef.type = BodyDef.BodyType.StaticBody;
		} else {
			bodyDef.type = BodyDef.BodyType.DynamicBody;
		}
		bodyDef.position.set(x / MapController.pixelsPerUnit, y / MapController.pixelsPerUnit);
		bodyDef.fixedRotation = true;
		Body body = world.createBody(bodyDef);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(48f / MapController.pixelsPerUnit, 12f / MapController.pixelsPerUnit);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = 1;
		fixtureDef.filter.groupIndex = 0;
		fixtureDef.filter.maskBits = 34;
		body.createFixture(fixtureDef);
		body.setUserData(this);
		shape.dispose();
		return body;
	}

	// -- OVERRIDEN METHODS ---------------------------------------------------

	@Override
	public void act(float ft) {
		super.act(ft);
		// midY is the bounds centre in pixels, and posY is a platform body's y in pixels minus
		// half the sprite height. With bounds y 100, height 200 and a sprite 24 high, midY is 200;
		// a body at 214 px gives posY 202 and distance 2, which triggers the release.
		float midY = bounds.getY() + bounds.getHeight() / 2;
		float spriteH = platformRegion.getRegionHeight();
		float leftY = leftBody.getPosition().y * MapController.pixelsPerUnit;
		float posY = leftY - spriteH / 2;
		float dist = Math.abs(midY - posY);
		float rightY = rightBody.getPosition().y * MapController.pixelsPerUnit;
		float posYr = rightY - spriteH / 2;
		float distR = Math.abs(midY - posYr);
		// release the pulley once either platform reaches the middle height
		if ((dist <= 15 || distR <= 15) && !released) {
			released = true;
			// Removes the pulley joint attached to leftBody.
			for (JointEdge joint : leftBody.getJointList()) {
				world.destroyJoint(joint.joint);
			}
			// Damping drops from 13, or 15 after resetPulley, to 1 so the platforms fall quickly
			// once freed.
			leftBody.setLinearDamping(1);
			rightBody.setLinearDamping(1);
			// body is null after release, so later code must not use it before resetPulley recreates
			// it.
			world.destroyBody(body);
			body = null;
		}
	}

	/**
	 * Sensor fixtures and attached characters return without changing the contact. A player whose
	 * sensor touches both platforms is let through. Otherwise the other body's velocity at each
	 * manifold point is rounded to one decimal; for example, 1.26 becomes 1.3. The contact stays
	 * enabled only if some point passes Side.Top.isBeyond, which also notifies the carrier. Every
	 * other case, including a fixture without user data, falls through and disables the contact.
	 */
	@Override
	public void onPreSolve(PhysicsActor actor, Fixture actorFixture, Contact contact,
			Fixture myFixture) {

		if (actorFixture.isSensor()) {
			return;
		}

		if (actor instanceof Character
				&& ((Character) actor).isAttached()) {
			return;
		}
		Vector2[] pts = contact.getWorldManifold().getPoints();
		int ptCount = contact.getWorldManifold().getNumberOfContactPoints();
		if (actorFixture.getUserData() != null) {
			Body otherBody = actorFixture.getBody();
			boolean isPlayer = actor instanceof PlayerActor;
			if (isPlayer) {
				Character player = (Character) actor;
				Fixture playerSensor = player.getSensorFixture();
				// check if the player's sensor fixture touches both platforms
				if (isTouchingFixture(playerSensor, leftBody)
						&& isTouchingFixture(playerSensor, rightBody)) {
					contact.setEnabled(false);
					return;
				}
			}
			for (int ix = 0; ix < ptCount; ix++) {
				Vector2 myPt = otherBody.getLinearVelocityFromWorldPoint(pts[ix]);
				myPt.x = Math.round(myPt.x * 10) / 10f;
				myPt.y = Math.round(myPt.y * 10) / 10f;
				if (PhysicsActor.Side.Top.isBeyond(myPt)) {
					notifyCarrier(actor);
					if (isPlayer) {
						((PlayerActor) actor).setGroundType(surface);
					}
					return;
				}
			}
		}
		contact.setEnabled(false);
	}

	@Override
	public void draw(Batch batch, float alpha) {
		// Draws the top rope as a vertical strip rotated 90 degrees about its own centre, making
		// it horizontal, bounds width long and centred on midY. While unreleased, each side rope
		// runs from its platform's body centre up to half a sprite above midY. Each platform
		// sprite is then drawn centred on its body.
		super.draw(batch, alpha);
		float spriteW = platformRegion.getRegionWidth();
		float spriteH = platformRegion.getRegionHeight();
		float midY = bounds.getY() + bounds.getHeight() / 2;
		float midX = bounds.getX();
		float leftX = midX - lineRegion.getRegionWidth() / 2f;
		float rightX = leftX + bounds.getWidth();
		float dist = bounds.getWidth();
		float leftY = leftBody.getPosition().y * MapController.pixelsPerUnit;
		float posY = leftY - spriteH / 2;
		float dist2 = Math.abs(midY - posY);
		float rightY = rightBody.getPosition().y * MapController.pixelsPerUnit;
		float posYr = rightY - spriteH / 2;
		float distR = Math.abs(midY - posYr);
		float angle = 90;
		batch.draw(
				lineRegion,
				leftX + dist / 2,
				midY - dist / 2,
				lineRegion.getRegionWidth() / 2f,
				dist / 2,
				lineRegion.getRegionWidth(),
				dist,
				1,
				1,
				angle);
		if (!released) {
			batch.draw(
					lineRegion,
					leftX,
					midY - dist2 + spriteH / 2,
					lineRegion.getRegionWidth() / 2f,
					0,
					lineRegion.getRegionWidth(),
					dist2,
					1f,
					1f,
					0);
			batch.draw(
					lineRegion,
					rightX,
					midY - distR + spriteH / 2,
					lineRegion.getRegionWidth() / 2f,
					0,
					lineRegion.getRegionWidth(),
					distR,
					1f,
					1f,
					0);
		}
		float centerY = leftBody.getPosition().y * MapController.pixelsPerUnit - spriteH / 2;
		float xPos = leftBody.getPosition().x * MapController.pixelsPerUnit - spriteW / 2;
		batch.draw(
				platformRegion,
				xPos,
				centerY,
				spriteW / 2,
				spriteH / 2,
				spriteW,
				spriteH,
				getScaleX(),
				getScaleY(),
				leftBody.getAngle());
		xPos = rightBody.getPosition().x * MapController.pixelsPerUnit - spriteW / 2;
		centerY = rightBody.getPosition().y * MapController.pixelsPerUnit - spriteH / 2;
		batch.draw(
				platformRegion,
				xPos,
				centerY,
				spriteW / 2,
				spriteH / 2,
				spriteW,
				spriteH,
				getScaleX(),
				getScaleY(),
				rightBody.getAngle());
	}

	/**
	 * Only players are handled. The left platform wins when the player's x lies within 48 px,
	 * converted to world units, of its centre; otherwise the right one is checked in the same way.
	 * Outside both ranges no carrier is notified.
	 */
	@Override
	protected void notifyCarrier(PhysicsActor actor) {
		if (actor instanceof PlayerActor) {
			PlayerActor player = (PlayerActor) actor;
			// Carrier detection is based on the player's x lying within the 96 px of the left
			// platform (left body) or of the right one (right body).
			if (player.getX() >= leftBody.getPosition().x - 48f / MapController.pixelsPerUnit
					&& player.getX() < leftBody.getPosition().x + 48f / MapController.pixelsPerUnit) {
				notifyCarrierBody(actor, leftBody);
			} else if (player.getX() >= rightBody.getPosition().x - 48f / MapController.pixelsPerUnit
					&& player.getX() < rightBody.getPosition().x + 48f / MapController.pixelsPerUnit) {
				notifyCarrierBody(actor, rightBody);
			}
		}
	}

	@Override
	public void onInit(World world, MapObject obj) {
		// Resets the release state and clears renderRegion; the same two flags are cleared again
		// in resetPulley.
		super.onInit(world, obj);
		released = false;
		halfHeight = bounds.getHeight() / 2 / MapController.pixelsPerUnit;
		renderRegion = false;
	}

	/**
	 * Scans every contact in the world for a touching pair of the given fixture and any fixture of
	 * the body, in either order. The cost grows with the contact count, and onPreSolve calls it
	 * twice per player contact.
	 */
	public boolean isTouchingFixture(Fixture aFixture, Body body) {
		com.badlogic.gdx.utils.Array<Contact> contacts = body.getWorld().getContactList();
		for (int i = 0; i < contacts.size; i++) {
			Contact contact = contacts.get(i);
			if (contact.isTouching()) {
				Fixture fA = contact.getFixtureA();
				Fixture fB = contact.getFixtureB();
				Body bodyA = fA.getBody();
				Body bodyB = fB.getBody();
				if ((bodyA == body && fB == aFixture) ||
						(bodyB == body && fA == aFixture)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * If the pulley is still intact, it first performs the same teardown as the release in act, so
	 * the joint and anchor body are gone before the side bodies are destroyed. It then rebuilds
	 * everything as onWorldReady does, except that the damping is 15.
	 */
	public void resetPulley() {

		if (!released) {
			for (JointEdge joint : leftBody.getJointList()) {
				world.destroyJoint(joint.joint);
			}
			leftBody.setLinearDamping(1);
			rightBody.setLinearDamping(1);
			world.destroyBody(body);
			body = null;
		}
		// The old side bodies go, so the new ones below replace them.
		world.destroyBody(leftBody);
		world.destroyBody(rightBody);
		released = false;
		renderRegion = false;
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		// anchor body
		bodyDef.type = BodyDef.BodyType.StaticBody;
		body = world.createBody(bodyDef);
		float height = bounds.getHeight() / MapController.pixelsPerUnit;
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(0, 0);
		fixtureDef.shape = shape;
		fixtureDef.friction = 1;
		fixtureDef.isSensor = true;
		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setUserData(this);
		shape.dispose();
		float x = bounds.getX();
		float y = bounds.getY();
		leftBody = createSideBody(world, x, y, false);
		rightBody = createSideBody(world, x + bounds.getWidth(), y, false);
		leftBody.setLinearDamping(15);
		rightBody.setLinearDamping(15);
		// Both lengths equal the full bounds height, and the ground anchors lie at the bounds
		// edges at mid height. With bounds x 320, y 100, width 192, height 200 and 32 px per unit,
		// the anchors are (10, 6.25) and (16, 6.25) and each length is 6.25.
		PulleyJointDef jointdef = new PulleyJointDef();
		jointdef.bodyA = leftBody;
		jointdef.bodyB = rightBody;
		jointdef.localAnchorA.set(0, 0);
		jointdef.localAnchorB.set(0, 0);
		jointdef.lengthA = height;
		jointdef.lengthB = height;
		Vector2 groundAnchorA = jointdef.groundAnchorA;
		groundAnchorA.x = x / MapController.pixelsPerUnit;
		groundAnchorA.y = (bounds.getHeight() / 2 + y) / MapController.pixelsPerUnit;
		Vector2 groundAnchorB = jointdef.groundAnchorB;
		groundAnchorB.x = (x + bounds.getWidth()) / MapController.pixelsPerUnit;
		groundAnchorB.y = (y + bounds.getHeight() / 2) / MapController.pixelsPerUnit;
		world.createJoint(jointdef);
	}

	@Override
	public void onWorldReady(World world) {
		// Builds the anchor, both side bodies and the pulley joint; the initial damping here is
		// 13.
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		// anchor body
		bodyDef.type = BodyDef.BodyType.StaticBody;
		body = world.createBody(bodyDef);
		float height = bounds.getHeight() / MapController.pixelsPerUnit;
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(0, 0);
		fixtureDef.shape = shape;
		fixtureDef.friction = 1;
		fixtureDef.isSensor = true;
		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setUserData(this);
		shape.dispose();
		float x = bounds.getX();
		float y = bounds.getY();
		leftBody = createSideBody(world, x, y, false);
		rightBody = createSideBody(world, x + bounds.getWidth(), y, false);
		leftBody.setLinearDamping(13);
		rightBody.setLinearDamping(13);
		PulleyJointDef jointdef = new PulleyJointDef();
		jointdef.bodyA = leftBody;
		jointdef.bodyB = rightBody;
		jointdef.localAnchorA.set(0, 0);
		jointdef.localAnchorB.set(0, 0);
		jointdef.lengthA = height;
		jointdef.lengthB = height;
		Vector2 groundAnchorA = jointdef.groundAnchorA;
		groundAnchorA.x = x / MapController.pixelsPerUnit;
		groundAnchorA.y = (bounds.getHeight() / 2 + y) / MapController.pixelsPerUnit;
		Vector2 groundAnchorB = jointdef.groundAnchorB;
		groundAnchorB.x = (x + bounds.getWidth()) / MapController.pixelsPerUnit;
		groundAnchorB.y = (y + bounds.getHeight() / 2) / MapController.pixelsPerUnit;
		world.createJoint(jointdef);
	}
}
