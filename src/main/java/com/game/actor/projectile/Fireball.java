/*
 * Launches a short-lived, glowing fireball that flies straight along one of four axes and explodes
 * on contact. launch builds the body through onWorldReady, places it, sets its axis velocity and
 * rotation, and attaches a point light to the body. act then reapplies the target velocity every
 * step, zeroing the cross axis. onPreSolve passes through pickups and sends every other contact to
 * onDeathComplete, which plays the impact animation and after 0.3 s calls finishDestroy, and the
 * exploding flag lets that sequence run once per launch.
 */
package com.game.actor.projectile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.utils.LightConfig;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.entity.PlayerActor;
import com.game.hazard.ItemPickup;
import com.game.play.effect.EffectType;

import game.actor.AnimatedActor;
import game.actor.PhysicsActor;
import box2dLight.PointLight;

public class Fireball extends AnimatedActor {

	/**
	 * Holds one of the four direction constants below, compared by value in launch and act; any
	 * other value leaves the fireball with zero velocity.
	 */
	float direction;
	static int LEFT = 0;// x, -1
	static int RIGHT = 1;// x, 1
	static int UP = 2;// y, 1
	static int DOWN = 3; // y, -1 
	float lifetime;
	
	PointLight glow;
	/**
	 * Set by onDeathComplete and cleared by launch, so a relaunched fireball can explode again.
	 */
	boolean exploding;
	
	/**
	 * Runs at the end of the impact delay and calls the inherited onDeathComplete directly, since
	 * the override's exploding guard would return at once.
	 */
	private void finishDestroy() {
		if (glow !=null)glow.setActive(false);
		super.onDeathComplete();
	}
		
	public void launch(World world, float direction, float intialVelocity,
			float x, float y) {
		initAnimation("fire_eff");
		init(world, null);	
		playAnimation("fireball",true);
		this.direction = direction;	
		setScale(0.7f);
		// The body must exist before the position, velocity and light attachment below, all of
		// which act on it.
		onWorldReady(world);
		setBodyPosition(x, y);
		float dx = 0;
		float dy = 0;
		// For example, RIGHT with velocity 5 gives dx 5 and dy 0, while DOWN gives dx 0 and dy -5.
		dx = direction == LEFT ? -intialVelocity : direction == RIGHT ? intialVelocity: 0;				
		dy = direction == UP ? intialVelocity : direction == DOWN ? -intialVelocity: 0;
		setVelocityX(dx);
		setVelocityY(dy);
		
		// LEFT gives 180, RIGHT 0 and UP 90; DOWN and any unmatched value fall through to -90.
		float rotate = direction == LEFT ? 180 : direction == RIGHT ? 0 : direction == UP ? 90 : -90;
		setBodyRotation(rotate);
		lifetime = 0.3f;		
		exploding = false;
		Color color = new Color(Color.valueOf(LightConfig.lightColorDefault));
		color.a = 0.7f;		
		glow = LightConfig.createAttachedDefaultLight(LevelController.getLightSystem(), body, color, 3);
		
		allowActive = false;
	}
	
	@Override
	public void onDeathComplete() {
		// Stops the fireball and plays the impact animation, which runs for 0.3 s before removal;
		// later calls in the same life, from further contacts or steps, do nothing.
		if (exploding) return;
		exploding = true;
		setTargetVelocity(0, 0);
		playAnimation("eff",false);
		addAction(Actions.delay(0.3f, Actions.run(()->{finishDestroy();})));
	}
	
	@Override
	public void act(float pDelta) {
		super.act(pDelta);
		lifetime-=pDelta;
		
		if (body == null) return;
		
		// keep the fireball on its axis
		if (direction == Fireball.RIGHT || direction == Fireball.LEFT) {
			// Because the target velocity is reapplied each step, the zero target set in
			// onDeathComplete is what halts the body during the impact animation.
			body.setLinearVelocity(getTargetVelocity().x,0f);
		} else if (direction == Fireball.DOWN || direction == Fireball.UP) {
			body.setLinearVelocity(0f,getTargetVelocity().y);
		}
	}

	@Override
	public void onEndContact(PhysicsActor a, Fixture otherFixture, Contact contact,
			Fixture ownFixture) {
		super.onEndContact(a, otherFixture, contact, ownFixture);
		// Restores the enabled flag that onPreSolve may have cleared, so a later touch by the same
		// pair starts out enabled.
		contact.setEnabled(true);
	}
	
	@Override
	public void onPreSolve(PhysicsActor a, Fixture otherFixture, Contact contact,
			Fixture ownFixture) {
		super.onPreSolve(a, otherFixture, contact, ownFixture);		
		if (a instanceof ItemPickup) {
			// Pickups are passed through without ending the fireball.
			contact.setEnabled(false);
			return;
		}

		if (a instanceof PlayerActor) {
			PlayerActor player = (PlayerActor) a;
			// A player with any active effect or with invincibility takes no damage, though the
			// fireball still ends below.
			if (player.getEffect() != EffectType.NONE || player.hasInvincibleEffect()) {
				contact.setEnabled(false);
			} else {
				this.onDeathComplete();
				// Records the fireball's name as the cause of death before taking one point of the
				// player's health.
				MainGame.getSession().playData.reason_dead  = getName();								
				player.takeDamage(1);
			}
		}
		// Every contact other than a pickup disables collision response and ends the fireball; for
		// a damaged player, onDeathComplete has already ended it above.
		contact.setEnabled(false);
		this.onDeathComplete();
	}
	
	@Override
	public void onWorldReady(World world) {
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		def.bullet = true;

		body = world.createBody(def);

		FixtureDef fdef = new FixtureDef();

		CircleShape shape = new CircleShape();
		// The large centre circle collides against mask 2, and the small circle 0.2 ahead on x
		// uses mask 519; both get restitution 1 because the FixtureDef is reused.
		shape.setRadius(0.25f);		
		shape.setPosition(tmpVecB.set(0f, 0));		
		fdef.filter.maskBits = 2;
		fdef.shape = shape;
		fdef.restitution = 1;
		body.createFixture(fdef).setUserData(this);
		
		shape.setRadius(0.05f);
		shape.setPosition(tmpVecB.set(0.2f, 0));		
		fdef.filter.maskBits = 519;
		fdef.shape = shape;
		body.createFixture(fdef).setUserData(this);
		
		body.setBullet(true);
		// Zero gravity scale keeps the flight straight, driven only by the velocity set in launch
		// and act.
		body.setGravityScale(0);		
		
		// Disposed only after both fixtures exist, since the same shape is edited and reused for
		// the second one.
		shape.dispose();
	}

}
