/*
 * Opens a chest when the player touches its sensor. initChest makes it golden only if the tag
 * contains "Golden" and the profile says this level's chest is not yet open. onBeginContact calls
 * onInteract for the first player contact with the sensor. A golden chest with a key plays the key
 * reward at once. Without a key, the level pauses and the HUD's "needKeysHandler" gets
 * showKeyReward as its callback. A silver chest goes straight to openEmpty. Both paths play the
 * open animation, lock input, spawn coinCount pickups and count the chest in playData.
 */
package com.game.hazard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.core.util.SoundPlayer;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.game.MainGame;
import com.game.play.MapController;
import com.game.play.LevelController;
import com.core.util.Layer;
import com.game.entity.PlayerActor;
import com.game.entity.EntityType;

import game.actor.PhysicsActor;
import game.actor.AnimatedActor;

public class TreasureChest extends AnimatedActor {

	/**
	 * opened is set at the start of showKeyReward and openEmpty, so later contacts are ignored; a
	 * keyless golden chest stays unopened until the HUD callback runs.
	 */
	boolean opened, golden;
	String chestPrefix;
	int coinCount;

	private void onInteract() {
		if (golden) {
			if (MainGame.getSession().profile.chestKey > 0) {
				// Uses the same level index that initChest checks through chestIsOpen.
				MainGame.getSession().profile.openChest(LevelController.levelIndex);
				showKeyReward();

			} else {
				LevelController.setPaused(true);
				MainGame.getHudStage().sendEvent("needKeysHandler", "show", 0, (Runnable) () -> showKeyReward());

			}

		} else {
			openEmpty();
		}



	}

	private void destroyFixtures() {
		// iterate over a copy, destroying a fixture removes it from the body's list
		for (Fixture fixture : new Array<Fixture>(getBody().getFixtureList())) {
			getBody().destroyFixture(fixture);
		}
	}


	private void dropCoins() {
		spawnCoins(coinCount);
		MainGame.getSession().playData.chest += 1;
	}

	private void openAndCollect() {
		playOpenAnimation();


		// The unlock runs right after dropCoins queues the coins, not after they land; with 15
		// coins, input frees at 0.5 s while the last coin appears near 1.9 s.
		LevelController.getPlayer().setInputLocked(true);
		this.addAction(Actions.sequence(
				Actions.delay(0.5f, Actions.run(()-> this.dropCoins())),
				Actions.run(()-> LevelController.getPlayer().setInputLocked(false))));
	}

	private void dropCoinsDelayed() {
		spawnCoins(coinCount);
		MainGame.getSession().playData.chest += 1;
	}


	private void spawnItem() {
		ItemPickup item = (ItemPickup) PhysicsActor.create(EntityType.SPAWNITEM);
		// Each pickup becomes dynamic with restitution 0.5. It starts 0.5 units above the chest
		// centre and gets an upward impulse of 18 with a random sideways part between -3 and 3.
		item.initItem(world, new RectangleMapObject(), 0);
		item.getBody().setType(BodyDef.BodyType.DynamicBody);

		for (Fixture fixture : item.getBody().getFixtureList()) {
			Filter f = fixture.getFilterData();

			fixture.setRestitution(0.5F);
			fixture.setFilterData(f);

		}

		Vector2 pos = getBodyPosition();
		item.setBodyPosition(pos.x, pos.y + 0.5F);
		item.getBody().applyLinearImpulse(PhysicsActor.tmpVecA.set(MathUtils.random(-3F, 3F), 18),
				item.getBody().getWorldCenter(), true);

		LevelController.getGameMap().addActor(Layer.spawn, item);

	}

	private void playOpenAnimation() {
		playAnimation(chestPrefix + "open", false);
		// Box2D forbids destroying fixtures while the world is locked during a contact callback,
		// so removal waits for the next frame. Both fixtures go, so the chest stops blocking and
		// sensing.
		Gdx.app.postRunnable(()-> this.destroyFixtures());
		SoundPlayer.playSound("open_chest_gold.mp3");
	}

	private void showKeyReward() {
		opened = true;

		LevelController.getPlayer().setInputLocked(true);
		// The label shows the keys held, or the 1 that a watched ad gives, and then drops by the
		// key used.
		MainGame.getSession().profile.chestKey = Math.max(1, MainGame.getSession().profile.chestKey);
		Vector2 pos = LevelController.getPlayer().getBodyPosition();

		HudGroup group = (HudGroup) GroupBuilder.create().size(78, 63).scale(1)
				.addTo(Layer.player.getGroup())
				.children(
						HudElementBuilder.create().region("bubble_pop").place(0, 0, Align.center),
						HudElementBuilder.create().region("key-G").place(10, 10, 9).scale(0.6f).origin(9).name("ic"),
						HudLabelBuilder.create().text("" + MainGame.getSession().profile.chestKey).font("font_blank").position(40, 0).name("lbContent").align(Align.center)).build();
		// The bubble is centred 3 world units above the player.
		group.setPosition(pos.x * MapController.pixelsPerUnit, (pos.y + 3)*MapController.pixelsPerUnit, Align.center);

		// A separate key icon, not part of the group, so it can fly to the chest on its own.
		Actor ic = HudElementBuilder.create().region("key-G").place(10, 10, 9).
				scale(0.6f).origin(9).name("key").addTo(Layer.player.getGroup()).build();

		ic.setPosition(pos.x * MapController.pixelsPerUnit + 10, (pos.y + 3)*MapController.pixelsPerUnit + 10, Align.center);

		Label lb = group.find("lbContent", Label.class);
		group.toFront();
		group.addAction(Actions.sequence(
				Actions.scaleTo(1, 1, 0.2f, Interpolation.swingOut),
				Actions.run(() -> ic.setVisible(true)),
				Actions.delay(0.5f),
				Actions.run(() -> lb.setText(--MainGame.getSession().profile.chestKey)),
				Actions.delay(1.5f),
				Actions.run(()->LevelController.getPlayer().setInputLocked(false)),
				Actions.removeActor()));


		// After 0.4 s the key moves for 1 s to the chest's top-centre point while shrinking, then
		// hides and opens the chest, about 1.4 s in.
		ic.addAction(Actions.sequence(Actions.delay(0.4f), Actions.parallel(
				Actions.moveToAligned((getX() + 0.5f) * MapController.pixelsPerUnit, getY() * MapController.pixelsPerUnit, Align.center, 1f, Interpolation.pow2),
				Actions.scaleTo(0.3f, 0.3f, 1f)),
				Actions.visible(false), Actions.run(() -> {
			openAndCollect();
		}), Actions.removeActor()));

	}


	private void openEmpty() {
		opened = true;
		playOpenAnimation();

		LevelController.getPlayer().setInputLocked(true);
		this.addAction(Actions.sequence(
				Actions.delay(0.5f, Actions.run(()-> this.dropCoinsDelayed())),
				Actions.run(()-> LevelController.getPlayer().setInputLocked(false))));
	}

	/**
	 * Pickup i spawns after 0.1*i seconds; 15 coins spread from 0 to 1.4 s.
	 */
	private void spawnCoins(int amount) {
		for(int i = 0; i < amount; i++){
			addAction(Actions.delay(0.1f*i,Actions.run(()-> spawnItem())));
		}
	}

	public void initChest(World world, MapObject mapObject, String tag) {
		initAnimation("object");
		init(world, mapObject);
		golden = !MainGame.getSession().profile.chestIsOpen(LevelController.levelIndex) && tag.contains("Golden");
		chestPrefix = golden ? "it/chestG_" :"it/chestS_";
		playAnimation(chestPrefix + "idle", true);
		onWorldReady(world);
		opened = false;
		// Defaults to 15 pickups when CoinSpawn is absent.
		coinCount = mapObject.getProperties().get("CoinSpawn", 15, Integer.class);
	}

	@Override public void onBeginContact(PhysicsActor entity, Fixture other, Contact contact, Fixture fixture) {
		// Only the sensor fixture reacts; contacts on the solid box are ignored, and the parent
		// handler is not called.
		if (fixture.isSensor()) {
			if (entity instanceof PlayerActor) {
				if (opened)
					return;
				onInteract();
			}
		}
	}

	@Override public void onWorldReady(World world) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;
		body = world.createBody(bodyDef);

		final PolygonShape shape = new PolygonShape();
		shape.setAsBox(0.5f, 0.5f, PhysicsActor.tmpVecB.set(0, 0), 0.0f);
		// The solid 1x1 box collides with category bits 1, 2, 4 and 32 (39). The wider, flatter
		// 1.2 by 0.6 sensor below it reacts to bit 2 only.
		fixtureDef.filter.maskBits = 39;
		fixtureDef.shape = shape;
		body.createFixture(fixtureDef).setUserData(this);
		// Box2D copied the first shape into its fixture, so resizing it for the sensor leaves the
		// solid box unchanged.
		shape.setAsBox(0.6f, 0.3f);
		fixtureDef.filter.maskBits = 2;
		fixtureDef.shape = shape;
		fixtureDef.isSensor = true;
		body.createFixture(fixtureDef).setUserData(this);
		shape.dispose();
	}
}
