/*
 * A collectible map item that reacts when a player touches it, gives a reward chosen by its
 * numeric id, plays feedback and then removes itself. Player contact arrives through onPreSolve,
 * which sets the collected flag once and branches on itemId. Coins pay out at once and play the
 * pop animation. Most other ids go through collectAfter, which bounces the body, waits, and then
 * plays the collect effect. For ids 1 and 3 that effect also flies a HUD icon via rewardPlayer,
 * whose callback applies the reward on arrival. cloneMapObject stores the skin and ItemId, and
 * removeOldCheckpoint reads ItemId back to rebuild the item at a checkpoint.
 */
package com.game.hazard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.util.SoundPlayer;
import com.core.utils.LightConfig;
import com.game.gamelogic.model.CheckpointObject;
import com.game.MainGame;
import com.game.play.GameConfig;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.game.action.MoveToPositionAction;
import com.game.entity.Character;
import com.game.entity.PlayerActor;
import com.game.play.entity.item.ItemTypes;
import com.game.play.effect.EffectType;
import com.core.util.Layer;
import com.game.screen.PlayScreen;

import box2dLight.PointLight;

import app.animation.particle.EffectFactory;
import app.animation.particle.ParticleActor;
import game.actor.AnimatedActor;
import game.actor.PhysicsActor;

public class ItemPickup extends AnimatedActor {

	/**
	 * Chooses the sprite, the scale, the pickup reaction and the reward; onPreSolve handles ids 0,
	 * 1, 3 to 8, 10 and 12.
	 */
	int itemId;
	/**
	 * Set on the first contact with a live player, so later pre-solve calls for the same or
	 * another contact give no second reward.
	 */
	boolean collected;
	/**
	 * When true, a coin ends at once through onDeathComplete instead of playing the pop animation.
	 */
	boolean hidden;
	String skin;
	/**
	 * A separate Color instance, so initItem can lower this alpha to 0.7 for the key light without
	 * touching other instances.
	 */
	Color tint = new Color(Color.valueOf(LightConfig.lightColorYellow));
	PointLight glow;

	public ItemPickup() {

	}

	/**
	 * Keeps the horizontal speed and sets an upward speed of 3 units per second; this is the first
	 * step of collectAfter.
	 */
	private void bounceUp() {
		body.setLinearVelocity(body.getLinearVelocity().x, 3);
	}

	/**
	 * Picks the particle name and scale by itemId, falling back to "eatItem" at scale 1. Ids 1 and
	 * 3 also start the HUD flight through rewardPlayer, and id 3 gets a random rotation from -140
	 * to 70 plus a 500 score popup.
	 */
	private void playCollectEffect() {

		String effName = "eatItem";
		float scale = 1.f;
		float rotation = 0;

		switch (itemId) {
		case 0:
			effName = "eatItem";
			break;
		case 1:
			rewardPlayer(1);
			effName = "claim_heart";
			scale = 0.48f;
			break;
		case 12:
			effName = "eatItem";
			break;
		case 10:
			effName = "d_eff_collect_key.p";
			break;
		case 3:
			rewardPlayer(1);
			effName = "star.p";
			scale = 0.7f;
			rotation = MathUtils.random(-140, 70);
			showScoreText(500);
			break;
		}
		if (itemId == 0) {
			SoundPlayer.playSound("sf_take_coin.mp3", 0.5f);
		}

		// createEffect has already applied the uniform scale, so setting scaleX afterwards only
		// flips the sign; with scale 0.48 the x scale becomes -0.48 or 0.48.
		ParticleActor p = createEffect(effName, scale);
		p.setRotation(rotation);
		p.setScaleX(MathUtils.randomBoolean() ? -scale : scale);

		// The particle lives in the player layer group, not in this actor, so it keeps playing
		// after the item ends here.
		onDeathComplete();
	}

	/**
	 * Makes the body kinematic and removes every fixture so the coin stops colliding while it
	 * animates. animateCoinPop posts this through postRunnable because it is reached from
	 * onPreSolve during the world step, when Box2D does not allow fixtures to be destroyed.
	 */
	private void clearFixtures() {
		body.setType(BodyDef.BodyType.KinematicBody);
		for (Fixture f : body.getFixtureList()) {
			body.destroyFixture(f);
		}
	}

	private void floatUp() {
		// Draws the popping coin above items, which initItem places at z-index 1.
		setZIndex(4);
	}

	private void playEatEffect() {
		ParticleActor p = createEffect("eatItem", 1);
		p.setScaleX(MathUtils.randomBoolean() ? -1 : 1);
	}

	private ParticleActor createEffect(String effectName, float scale) {
		// Spawns at the actor's current position in the player layer group.
		ParticleActor p = EffectFactory.get(effectName).spawn(Layer.player.getGroup(),
				getX(), getY());
		p.setScale(scale);
		return p;
	}

	public void scheduleCollect() {
		// Uses a fixed delay of 0.4 seconds.
		collectAfter(.4f);
	}

	public void collectAfter(float time) {
		// The bounce runs first and the effect runs only after the given number of seconds;
		// onPreSolve passes 0.
		addAction(Actions.sequence(Actions.run(() -> bounceUp()), Actions.delay(time,
				Actions.run(() -> playCollectEffect()))));
	}

	/**
	 * getX and getY are read while the sequence is built, so both targets are relative to the
	 * touch point. The coin rises 1.5 units, then drops back to 0.2 above the start, 0.2 seconds
	 * each way. It then plays the eat effect and ends 0.3 seconds later.
	 */
	public void animateCoinPop() {

		Gdx.app.postRunnable(() -> clearFixtures());

		addAction(Actions.sequence(
				Actions.run(() -> floatUp()),
				MoveToPositionAction.createWithInterpolation(getX(), getY() + 1.5f, .2f, Interpolation.fastSlow),
				MoveToPositionAction.createWithInterpolation(getX(), getY() + 0.2f, .2f, Interpolation.slowFast),
				Actions.run(() -> playEatEffect()),
				Actions.delay(0.3f, Actions.run(() -> onDeathComplete()))));
	}

	/**
	 * The callback runs when collectToHud finishes the flight. For a heart it adds hearts only
	 * while health is below the level maximum, then copies the session heart count into the
	 * player's health. For a coin it adds money and refreshes the HUD counter. For a star it adds
	 * a star. Finally it removes the flying actor.
	 */
	public void rewardPlayer(final int amount) {

		// get position in stage
		PooledActor actor = PooledActor.create();
		actor.playAnimation(skin, true);
		float startX = getX();
		float startY = getY();
		// Projects the world position to screen pixels and divides by MainGame.scale to get HUD
		// coordinates; with scale 2, screen point (400, 300) becomes (200, 150).
		Vector3 dst = LevelController.getGameMap().getCamera().project(new Vector3(startX, startY, 0));
		dst.scl(1.f / MainGame.scale);
		actor.setPosition(dst.x, dst.y);
		// Copied so the callback branches on the id as it was when the flight started.
		final int type = itemId;
		PlayScreen playScreen = (PlayScreen) MainGame.getRootScreen();
		playScreen.controller.collectToHud(actor, itemId, () -> {

			if (type == 1) {
				if (LevelController.getPlayer().getHealth() < LevelController.currentLevel.getMaxHP()) {
					LevelController.addHearts(amount);
					LevelController.getPlayer().setHealth(MainGame.getSession().playData.heart);
				}
			} else if (type == 0) {
				MainGame.getSession().profile.addMoney(amount);
				MainGame.getHudStage().sendEvent("hudPlayHandler",
						"updateCoin", 0, true);
			} else if (type == 3) {

				LevelController.addStar();
			}
			actor.remove();
		});

	}

	/**
	 * init must run before onWorldReady, and the body must exist before id 10 attaches its light
	 * of distance 3 to it. The scale is 0.5 for a heart, 1.2 for a star and 0.7 otherwise.
	 */
	public void initItem(World world, MapObject obj, int id) {

		skin = ItemTypes.spriteNameForId(id);
		itemId = id;
		collected = false;
		hidden = false;
		init(world, obj);
		initAnimation("object");
		setZIndex(1);
		playAnimation(skin, true);
		onWorldReady(world);
		float s = 0.7f;
		if (id == 0) {
			s = 0.7f;
		} else if (id == 1) {
			s = 0.5f;
		} else if (id == 3) {
			s = 1.2f;
		} else {
			s = 0.7f;
		}
		setScale(s);
		// Key item (id 10): it respawns and carries a light at 70% alpha. onPreSolve disables that
		// light on pickup, so the glow field is only set up for this id.
		if (id == 10) {
			respawn = true;
			tint.a = .7f;
			glow = LightConfig.createAttachedDefaultLight(LevelController.getLightSystem(), body, tint, 3);
		}
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isCollected() {
		return collected;
	}

	/**
	 * Does nothing while the camera is inactive. Otherwise it rebuilds the item from the
	 * checkpoint's map object, converts the checkpoint bounds from pixels to world units for the
	 * body position, and puts the actor back into the spawn layer. It then locks the exit door
	 * again, the door that picking up id 10 opens.
	 */
	@Override
	public void removeOldCheckpoint(CheckpointObject checkpoint) {
		if (!LevelController.isCameraActive()) {
			return;
		}
		super.removeOldCheckpoint(checkpoint);
		int id = checkpoint.getMapObject().getProperties().get("ItemId", Integer.class);
		initItem(checkpoint.getWorld(), checkpoint.getMapObject(), id);
		setBodyPosition(checkpoint.getBounds().getX() / MapController.pixelsPerUnit, checkpoint.getBounds().getY()
				/ MapController.pixelsPerUnit);
		LevelController.getGameMap().addActor(Layer.spawn, this);
		((ExitDoor) LevelController.getFinishEntity()).lockDoor();
	}

	// -- OVERRIDEN METHODS ---------------------------------------------------

	@Override
	public void act(float ft) {
		// Caps upward speed at 10 units per second and applies a downward impulse of 0.3 every
		// frame.
		super.act(ft);
		if (body != null) {
			if (body.getLinearVelocity().y > 10) {
				body.setLinearVelocity(body.getLinearVelocity().x, 10);
			}
			body.applyLinearImpulse(PhysicsActor.tmpVecA.set(0, -0.3f), body.getWorldCenter(), true);
		}
	}

	/**
	 * A kinematic body with a circle of radius 0.4 and restitution 0.4. Its category bit is 512,
	 * and its mask 7 covers bits 1, 2 and 4. The fixture's user data points to this actor so
	 * contact callbacks reach it. The shape is disposed because Box2D copies it into the fixture.
	 */
	@Override
	public void onWorldReady(World world) {
		// Create physical body
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.KinematicBody;
		body = world.createBody(bodyDef);
		// create main shape and fixture
		FixtureDef fixtureDef = new FixtureDef();
		CircleShape shape;
		shape = new CircleShape();
		shape.setRadius(0.4f);
		fixtureDef.filter.categoryBits = 512;
		fixtureDef.filter.maskBits = 7;
		fixtureDef.shape = shape;
		fixtureDef.restitution = 0.4f;
		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setUserData(this);
		shape.dispose();
	}

	public void setHidden(boolean aFlag) {
		hidden = aFlag;
	}

	/**
	 * Re-enables the contact that onPreSolve may have disabled.
	 */
	@Override
	public void onEndContact(PhysicsActor actor, Fixture actorFixture, Contact contact,
			Fixture myFixture) {
		contact.setEnabled(true);
	}

	public void setCollected(boolean aFlag) {
		collected = aFlag;
	}

	/**
	 * worth starts at 1 and only coins replace it with the level item value. Coins add it straight
	 * to the session coins and profile money and refresh both the coin and bullet HUD. The key
	 * opens the finish door, turns off its glow and records itself as last spawned. Ids 8 and 7
	 * apply buff tweens lasting 10 and 15, and id 6 grants IMMORTAL for 15. Any other id is only
	 * marked collected.
	 */
	@Override
	public void onPreSolve(PhysicsActor actor, Fixture actorFixture, Contact contact,
			Fixture myFixture) {
		// This branch disables contacts while the touching fixture has category bit 2. Pickups
		// and crates pass through each other.
		if (actorFixture.getFilterData().categoryBits == 2) {
			contact.setEnabled(false);
		}
		if (actor instanceof ItemPickup || actor instanceof WoodenCrate) {
			contact.setEnabled(false);
		}
		if (actor instanceof PlayerActor) {
			Character player = (Character) actor;
			if (!player.isDead() && !collected) {
				setVelocity(0, 0);
				// set collected
				setCollected(true);
				int worth = 1;
				switch (itemId) {
				case 0:
					worth = LevelController.getItemValue();
					SoundPlayer.playSound("sf_take_coin.mp3", 0.5f);
					showGainText(worth);
					showScoreText(10);
					MainGame.getSession().playData.coin += worth;
					MainGame.getSession().profile.money += worth;
					MainGame.getHudStage().sendEvent("hudPlayHandler",
							"updateCoin", 0, true);
					MainGame.getHudStage().sendEvent("hudPlayHandler",
							"updateBullet", 0, true);
					if (isHidden()) {
						onDeathComplete();
					} else {
						animateCoinPop();
					}
					break;
				case 1:
					SoundPlayer.playSound("it_collect.mp3");
					collectAfter(0);
					break;
				case 3:
					SoundPlayer.playSound("sf_take_star.mp3");
					collectAfter(0);
					break;
				case 12:
					SoundPlayer.playSound("it_collect.mp3");
					MainGame.getSession().playData.diamond++;
					collectAfter(0);
					break;
				case 10:
					SoundPlayer.playSound("collect_key.mp3");
					ExitDoor door = (ExitDoor) LevelController.getFinishEntity();
					door.openDoor();
					glow.setActive(false);
					collectAfter(0f);
					LevelController.setLastSpawned(this);
					break;
				case 5:
					SoundPlayer.playSound("it_collect.mp3");
					LevelController.getPlayer().tryPowerUp(true);
					collectAfter(0);
					break;
				case 4:
					SoundPlayer.playSound("it_collect.mp3");
					LevelController.addBullets(GameConfig.getBulletCollect());
					collectAfter(0);
					break;
				case 8:
					SoundPlayer.playSound("it_collect.mp3");
					LevelController.getPlayer().applyBuffTween(8, 10);
					onDeathComplete();
					break;
				case 7:
					LevelController.getPlayer().applyBuffTween(7, 15);
					onDeathComplete();
					SoundPlayer.playSound("it_collect.mp3");
					break;
				case 6:
					LevelController.getPlayer().applyEffect(EffectType.IMMORTAL, 15);
					onDeathComplete();
					break;
				}
			}
		}
	}

	@Override
	public void draw(Batch batch, float alpha) {
		super.draw(batch, alpha);
	}

	/**
	 * Adds Skin and ItemId, which removeOldCheckpoint reads back to rebuild this item.
	 */
	@Override
	public MapObject cloneMapObject(MapObject original) {
		MapObject obj = super.cloneMapObject(original);
		obj.getProperties().put("Skin", skin);
		obj.getProperties().put("ItemId", itemId);
		return obj;
	}
}
