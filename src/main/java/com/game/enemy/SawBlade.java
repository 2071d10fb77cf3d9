/*
 * A kinematic blade hazard with two modes. When CircleRadius is nonzero it orbits its spawn
 * position; otherwise, when no idSwitch is set, it runs along a Path, waiting Delay seconds at
 * each reached point. The blade sprite spins faster as the body moves faster. Touching the player
 * causes damage in pre-solve and the contact is disabled, so the blade never pushes; onEndContact
 * enables it again. When Pin is set, draw renders a nine-patch line between the path ends, using
 * values that updateLine computes from path.
 */
package com.game.enemy;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.core.util.Path;
import com.game.MainGame;
import com.game.play.MapController;
import com.game.entity.Character;
import com.game.entity.PlayerActor;

import game.actor.PhysicsActor;

public class SawBlade extends PhysicsActor {
	static Vector2 TMP_VECTOR = new Vector2();
	
	Path path;
	NinePatch patch;
	TextureRegion bladeRegion, lineRegion;
	float startX, startY, endX, endY, deltaX, deltaY;
	float lineLength, lineAngle;
	boolean circular;

	float circleRadius;
	int spinDirection;
	float circleDuration;
	float delay, delayStart;
	float timer;
	float angle;
	int switchId;
	boolean autoStart;
	boolean started;
	boolean holdButton;
	boolean pin;
	boolean reached;
	
	float drawRotation = 0;
	float rotationSpeedDefault = 300;

	@Override
	public void act(float dt) {
		super.act(dt);
		if (circular) {
			// steer the body towards the next point on the circle around the spawn position
			TMP_VECTOR.set(0, circleRadius).rotateDeg(angle).add(getSpawnPosition());
			// The angle advances by spinDirection * 60 * circleDuration degrees per second. For
			// example, a duration of 2 at dt 1/60 adds 2 degrees per frame, and the angle drops
			// back to 0 once it passes a full turn in either direction.
			angle += spinDirection * 60 * circleDuration * dt;
			if (angle > 360 || angle < -360) {
				angle = 0;
			}
			Vector2 position = getBody().getPosition();
			Vector2 targetPosition = TMP_VECTOR;
			// The velocity equals the whole offset to the target point, so the body is steered
			// toward it each frame rather than placed on it.
			float vX = targetPosition.x - position.x;
			float vY = targetPosition.y - position.y;
			body.setLinearVelocity(vX, vY);
		} else if (autoStart) {
			timer += dt;
			// Nothing moves before DelayStart elapses. After that, started keeps this branch
			// running, and timer then counts the time since the last reached point.
			if (timer > delayStart || started) {
				if (!started) {
					body.setLinearVelocity(path.getVelocity());
				}
				started = true;

				Vector2 pos = getBodyPosition();
				// The probe point is shifted up by 0.15 when moving down and by 0.2 otherwise
				// before reachedPoint tests it.
				float amount = body.getLinearVelocity().y < 0 ? 0.15f : 0.2f;
				if (path.reachedPoint(pos.add(0, amount))) {
					reached = true;
					timer = 0;
					// The blade only stops when a delay exists; with a delay of 0, the block below
					// reassigns the velocity in the same frame.
					if (delay > 0) {
						body.setLinearVelocity(Vector2.Zero);
					}
				}

				if (timer >= delay && reached) {
					// With HoldButton set, reached stays true, so the blade stays parked after its
					// first arrival.
					if (!holdButton) {
						reached = false;
						body.setLinearVelocity(path.getVelocity());
					}
				}

			}
		}
		// Speed is the larger absolute velocity part, truncated to an int and at least 1. For
		// example, (2.7, -0.5) gives 2, so the rotation falls by 600 degrees per second.
		int speed = (int) Math.max(1,
				Math.max(Math.abs(body.getLinearVelocity().x), Math.abs(body.getLinearVelocity().y)));
		drawRotation -= dt * rotationSpeedDefault * speed;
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
			Character chara = (Character) physicsActor;
			chara.takeDamage(1);
		}
		// This runs on every pre-solve, so the player passes through while damage is applied on
		// each step of overlap.
		contact.setEnabled(false);
	}

	@Override
	public void draw(Batch batch, float alpha) {
		if (pin) {
			if (patch != null) {
				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				// The line is centred on the midpoint of start and end, lowered 6 pixels, and
				// rotated about its own centre by lineAngle.
				patch.draw(batch, startX + (endX - startX) / 2 - lineLength / 2, startY + (endY - startY) / 2 - 6,
						lineLength / 2, lineRegion.getRegionHeight() / 2f, lineLength, lineRegion.getRegionHeight(), 1,
						1, lineAngle);
			}
		}
		super.draw(batch, alpha);

		if (bladeRegion != null) {
			float w = bladeRegion.getRegionWidth();
			float h = bladeRegion.getRegionHeight();
			float cX = getX() * MapController.pixelsPerUnit;
			float cY = getY() * MapController.pixelsPerUnit;
			batch.draw(bladeRegion, cX - w / 2.0f, cY - h / 2.0f, w / 2.0f, h / 2.0f, w, h, getScaleX(), getScaleY(),
					drawRotation);
		}
	}

	@Override
	public void setBodyPosition(float x, float y) {
		super.setBodyPosition(x, y);
	}

	public void setPath(Path path) {
		this.path = path;
		path.reset();
	}

	public void updateLine() {
		if (!pin) {
			return;
		}
		startX = path.getStart().x * MapController.pixelsPerUnit;
		startY = path.getStart().y * MapController.pixelsPerUnit;
		endX = path.getEnd().x * MapController.pixelsPerUnit;
		endY = path.getEnd().y * MapController.pixelsPerUnit;
		deltaX = Math.abs(startX - endX);
		deltaY = Math.abs(startY - endY);
		// For example, pixel ends (0,0) and (30,40) give a length of 50 and an angle of about
		// 53.13 degrees.
		lineLength = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		lineAngle = (float) (MathUtils.atan2(endY - startY, endX - startX) * 180 / Math.PI);
	}

	@Override
	public void onInit(World world, MapObject obj) {
		super.onInit(world, obj);
		onWorldReady(world);
		targetXEnabled = false;
		targetYEnabled = false;
		allowActive = false;
		lineRegion = MainGame.getStorage().getRegion("object", "movingline");
		bladeRegion = MainGame.getStorage().getRegion("object", "blade");
		
		switchId = obj.getProperties().get("idSwitch", -1, Integer.class);
		circleRadius = obj.getProperties().get("CircleRadius", 0f, Float.class);
		circleDuration = obj.getProperties().get("DurationCircle", 0f, Float.class);
		angle = obj.getProperties().get("StartAngle", 0f, Float.class);
		delay = obj.getProperties().get("Delay", 0f, Float.class);
		delayStart = obj.getProperties().get("DelayStart", 0f, Float.class);
		holdButton = obj.getProperties().get("HoldButton", false, Boolean.class);
		pin = obj.getProperties().get("Pin", false, Boolean.class);
		// A radius of 0 gives -1 here, but circular is then false, so the value is unused.
		spinDirection = (circleRadius > 0) ? 1 : -1;
		circular = (circleRadius != 0);
		autoStart = switchId == -1;
		// The patch is built on the first onInit only and reused after later calls.
		if (patch == null) {
			patch = new NinePatch(lineRegion, 15, 15, 2, 3);
		}
		// Clears the runtime state so that a repeated onInit restarts the start delay and the
		// spin.
		timer = 0;
		started = false;
		reached = false;
		drawRotation = 0;
	}

	@Override
	public void onWorldReady(World world) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		bodyDef.type = BodyDef.BodyType.KinematicBody;

		this.body = world.createBody(bodyDef);

		Shape shapeA = new CircleShape();
		shapeA.setRadius(0.5f);

		Filter filter = fixtureDef.filter;
		filter.categoryBits = 256;
		filter.maskBits = 2;

		fixtureDef.shape = shapeA;
		fixtureDef.friction = 1f;

		Fixture tmpFixture = body.createFixture(fixtureDef);
		tmpFixture.setUserData(this);

		// Box2D copies the shape into the fixture, so the shape can be disposed here.
		shapeA.dispose();
	}

}
