/*
 * An enemy that waits in place until the player is under 4 units away horizontally and under 0.1
 * units vertically. It then turns toward the player, plays an opening animation and charges
 * sideways at 1.5 times speed scale. act switches it from STANDING to ATTACK and queues the charge
 * as an action sequence. The attack ends through returnToStanding when the player's body is more
 * than 8 units away, or when onBeginContact finds a side contact in the moving direction. During
 * ATTACK, a stomp damages the stomping character.
 */
package com.game.enemy;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.game.play.LevelController;
import com.game.action.AnimationAction;
import com.game.action.FaceTargetAction;
import com.game.entity.Character;
import com.game.entity.Character.State;
import com.game.play.model.EnemyDef;

import game.actor.PhysicsActor;

public class Chaser extends Enemy {

	private void finishAttack() {
		setSpeedScale(1.5f);
		// The charge direction follows the x scale left by the face-target step: a negative scale
		// gives +5 and any other scale gives -5.
		float v = getScaleX() < 0 ? 5 : -5;
		setTargetVelocity(v, 0);
	}

	private void returnToStanding() {
		setSpeedScale(1f);
		playAnimation(idleAnimation, true);
		setTargetVelocity(0, 0);
		setState(State.STANDING);

	}

	@Override
	public void onStomped(Character chara) {
		// This method does not call the base version, so a stomp outside ATTACK does nothing here.
		if (getState().equals(State.ATTACK)) {
			chara.takeDamage(1);
		}
	}

	@Override
	public void initFromDef(EnemyDef enemyDef, World world, MapObject mapObject, float speedX) {
		super.initFromDef(enemyDef, world, mapObject, speedX);
		idleAnimation = "idle";
		deathAnimation = "move";
		moveAnimation = "move";
		playAnimation("idle", true);
		// A zero target velocity keeps it still until act triggers an attack.
		setTargetVelocity(0, 0);

		setSpeedScale(1);
		setDropItem(1);
	}

	@Override
	public void act(float dt) {
		super.act(dt);

		PhysicsActor p = LevelController.getPlayer();
		float dX = p.getX() - getX();
		float dY = p.getY() - getY();

		float distX = Math.abs(dX);
		// distY < 0.1 means the player must stand on practically the same height.
		float distY = Math.abs(dY);


		// attack when the player is close on the same height
		if (getState().equals(State.STANDING) && distX < 4 && distY < 0.1f) {
			// Leaving STANDING at once stops later frames from queuing a second sequence while
			// this one runs.
			setState(State.ATTACK);
			setTargetVelocity(0, 0);
			addAction(Actions.sequence(FaceTargetAction.create(LevelController.getPlayer()),
					AnimationAction.create("open", "move", true), Actions.run(() -> finishAttack())));

		} else if (getState().equals(State.ATTACK)) {
			// This check uses body positions and straight-line distance, unlike the trigger above.
			// For example, a player 6 units right and 6 units up is about 8.49 away, which ends
			// the attack.
			float dst = p.getBodyPosition().dst(getBodyPosition());
			if (dst > 8) {
				returnToStanding();
			}

		}


	}
	

	
	@Override
	public void onBeginContact(PhysicsActor physicsActor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
		super.onBeginContact(physicsActor, otherFixture, contact, ownFixture);
		// Combining both category words with OR makes the test the same whichever fixture is own
		// and whichever is other.
		int cat = ownFixture.getFilterData().categoryBits | otherFixture.getFilterData().categoryBits;
		if (getState().equals(State.ATTACK)) {
			if (cat == 17) {
				Vector2[] points = contact.getWorldManifold().getPoints();
				WorldManifold manifold = contact.getWorldManifold();
				int numberOfContactPoints = manifold.getNumberOfContactPoints();
				for (int i = 0; i < numberOfContactPoints; ++i) {
					Vector2 vector2 = points[i];
					// Makes the contact point relative to the body centre, and for a circle
					// fixture also relative to the circle's own offset.
					Vector2 sub = vector2.sub(getBody().getWorldCenter());
					if (ownFixture.getShape() instanceof CircleShape) {
						sub.sub(((CircleShape) ownFixture.getShape()).getPosition());
					}

					// Rounds each part to one decimal to absorb float noise before the side tests.
					// For example, 0.349 becomes 0.3.
					sub.x = Math.round(sub.x * 10f) / 10f;
					sub.y = Math.round(sub.y * 10f) / 10f;

					// stop the attack when running into a wall in the moving direction
					if (Side.Top.isBeyond(sub)) {
						continue;
					} else if (getVelocity().x > 0 && Side.Left.isBeyond(sub)) {
						// Returning right away keeps later contact points from resetting the state
						// again.
						returnToStanding();
						return;
					} else if (getVelocity().x < 0 && Side.Right.isBeyond(sub)) {
						returnToStanding();
						return;
					}
				}
			}

		}

	}

	@Override
	public void onWorldReady(World world) {
		createBodyScaled(0.6f, 0.6f, tmpVecB.set(0, 0.6f), (short) 16, (short) 103, false, false, true);
		flipFacing();
	}


}
