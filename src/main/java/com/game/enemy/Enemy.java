/*
 * Sets up an enemy from an enemy definition and a map object, moves it with scene2d actions or
 * target velocity, and handles hits, stun knockback, death and item drops. initFromMap reads the
 * map properties (Scale, HP, Velocity, DropItem, DistMoveX/Y, MoveDuration) into fields, and
 * onStart later turns moveStart, moveEnd and moveDuration into endless patrol actions.
 * knockBackThen removes those actions and resumeAfterStun adds the same instances back, so
 * moveActionX and moveActionY are state shared across these methods. Physics callbacks count head
 * sensor contacts and, in onPreSolve, turn the enemy around or disable contacts by category pair.
 * kill defers knockOffScreen to the next frame; the body then spins and falls until it is below
 * the camera, and draw overlays an HP bar that flashHpBar animates and fades.
 */
package com.game.enemy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.gamelogic.model.CheckpointObject;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.game.action.MoveToPointAction;
import com.game.action.MoveToPositionAction;
import com.game.action.SetFlipAction;
import com.game.entity.Character;
import com.game.entity.EntityType;
import com.game.hazard.boss.Boss;
import com.game.hazard.boss.DropEnemy;
import com.game.hazard.ItemPickup;
import com.game.play.entity.item.MagnetAttractor;
import com.game.play.model.EnemyDef;
import com.core.util.Layer;

import engine.game.scene.action.CallbackAction;
import app.animation.particle.EffectFactory;
import app.animation.particle.ParticleActor;
import game.actor.PhysicsActor;

public abstract class Enemy extends Character
{
	/**
	 * hpBarFill is the region whose width flashHpBar animates; hpBarFilledTexture keeps the full
	 * width that stands for full health.
	 */
	TextureRegion hpBarEmpty, hpBarFill, hpBarFilledTexture;
	/**
	 * Set true in initFromMap; onEndContact only turns the enemy around when this is true and the
	 * last head sensor contact has ended.
	 */
	boolean stompable;
	public Fixture headSensor;
	/**
	 * Either -1 or 1, written by flipFacing from the target velocity.
	 */
	int facingDir;
	
	/**
	 * A type of -1 means no drop is configured; a count of zero makes dropItems spawn nothing.
	 */
	int dropItemType, dropItemCount;
	int maxHp = 50;
	
	/**
	 * Spawned hidden and continuous in initFromMap, kept 1.5 units above the enemy by
	 * positionChanged, and freed in onDispose.
	 */
	ParticleActor stunEffect;
	
	/**
	 * Read from the map's Scale property; createBody multiplies the body radius, half height and
	 * offset by it, so it has to be set before the body is built.
	 */
	float scale;
	/**
	 * Goes from 1 to 0 during the 0.3 second fade step of flashHpBar and is applied as the batch
	 * alpha in draw.
	 */
	float hpBarAlpha;
	boolean showHpBar = true;
	/**
	 * showHpBar says whether this enemy ever shows a bar; hpBarVisible is only true while a flash
	 * is running.
	 */
	boolean hpBarVisible = false;
	
	
	/**
	 * Runs as a per-frame callback after knockOffScreen. With the camera at y 10 and a viewport 20
	 * high, the enemy is finished once its y drops below 10 - 14 = -4; it then returns true,
	 * otherwise false.
	 */
	private boolean spinAndCheckOffscreen(int dir, float d, Actor a){
		// The spin is 7.8 radians (about 447 degrees) per second times dir at any frame rate.
		body.setAngularVelocity(360f * 1.3f / 60f * dir);
		// auto-destroy if fell below the camera view
		Vector3 camPos = LevelController.getGameMap().getCamera().position;
		float camHeight = LevelController.getGameMap().getCamera().viewportHeight;
		// Compares against 0.7 viewport heights below the camera centre, which is lower than the
		// bottom edge at 0.5, so the enemy is fully out of view before it is removed.
		if(getY() < camPos.y - camHeight * 0.7f){
			onDeathComplete();
			return true;
		}
		return false;
	}
	
	/**
	 * Acts only while a body exists and the enemy is not yet dead. setDead(true) makes later calls
	 * from queued kill runnables do nothing.
	 */
	private void knockOffScreen(){
		if(body != null && !isDead()){
			System.out.println(getName() + " destroy");
			body.setType(BodyDef.BodyType.DynamicBody);
			body.setGravityScale(1);
			setVelocity(0, 0);
			body.setAngularVelocity(0f);
			setTargetVelocity(0, 0);
			// Removes patrol and stun actions so none of them move the body while it falls.
			clearActions();
			setDead(true);
			
			setState(State.DEAD);
			setColor(Color.GRAY);
			setTargetXEnabled(false);
			setTargetYEnabled(false);
			
			// disable collisions but fall off screen
			for(Fixture f : body.getFixtureList()){
				Filter filter = f.getFilterData();
				filter.maskBits = 1;
				f.setSensor(true);
				f.setFilterData(filter);
			}
			
			setScripted(true);
			// bounce and spin into air
			int dir = (LevelController.getPlayer().getX() > getX()) ? -1 : 1;
			setFixedRotation(false);
			body.applyLinearImpulse(PhysicsActor.tmpVecA.set(8 * dir, 8f), body.getWorldCenter(), true);
			addAction(CallbackAction.create((d, a) -> spinAndCheckOffscreen(dir, d, a)));
			
			dropItems();
		}
	}
	
	private void resumeAfterStun(){
		resetToIdle();
		setTargetXEnabled(true);
		setCanMove(true);
		resumeMoveActions();
	}
	

	
	/**
	 * Spawns one pickup half a unit above the body centre. Type 0 pickups become dynamic with
	 * restitution 0.5 and are popped up by an impulse of random x in [-3, 3] and y 18, so several
	 * drops scatter.
	 */
	private void spawnItemDrop(){
		ItemPickup p = (ItemPickup) PhysicsActor.create(EntityType.SPAWNITEM);
		p.initItem(world, new RectangleMapObject(), dropItemType);
		Vector2 pos = getBodyPosition();
		p.setBodyPosition(pos.x , pos.y + 0.5f);

		if(dropItemType == 0){
			p.getBody().setType(BodyDef.BodyType.DynamicBody);
			for(Fixture f : p.getBody().getFixtureList()){
				Filter filter = f.getFilterData();
				f.setRestitution(0.5f);
				f.setFilterData(filter);
			}
			p.getBody().applyLinearImpulse(PhysicsActor.tmpVecA.set(MathUtils.random(-3f, 3f), 18f), 
				p.getBody().getWorldCenter(), true);
		}
		
		LevelController.getGameMap().addActor(Layer.spawn, p);
	}
	
	/**
	 * Always builds a dynamic body; the scaling itself is done in createBody.
	 */
	protected void createBodyScaled(float radius, float halfHeight, Vector2 offset, 
			short catBit, short maskBit, boolean flying, boolean hasSensor, boolean hasHeadSensor)
	{
		createBody(radius, halfHeight, offset, BodyDef.BodyType.DynamicBody, 
				catBit, maskBit, flying, hasSensor, hasHeadSensor);
	}
	
	/**
	 * Adds a 0.2 by 0.2 sensor box that only reports contacts allowed by mask 5. The fixture's
	 * user data points back to this enemy, and the polygon can be disposed once createFixture
	 * returns because Box2D copies the shape into the fixture. updateHeadSensor then moves the box
	 * to the side the enemy faces.
	 */
	public void createHeadSensor(){
		PolygonShape poly = new PolygonShape();
		FixtureDef fixtureDef = new FixtureDef();
		poly.setAsBox(0.1f, 0.1f, spawnOffset.cpy().add(0.5f, -0.15f), 0f);
		fixtureDef.filter.maskBits = 5;
		fixtureDef.isSensor = true;
		fixtureDef.shape = poly;
		headSensor = body.createFixture(fixtureDef);
		headSensor.setUserData(this);
		poly.dispose();
		updateHeadSensor();
	}
	
	public void kill(){
		// Repeated calls before the posted runnable runs each post one; knockOffScreen acts on the
		// first only, as it marks the enemy dead.
		if(!isDead()){
			// Death is deferred with postRunnable because knockOffScreen changes body type, fixtures
			// and impulses, which Box2D does not allow while the world is stepping, e.g. from a
			// contact callback.
			Gdx.app.postRunnable(() -> knockOffScreen());
		}
	}
	
	/**
	 * Subtracts directly from health rather than going through takeDamage, so the sounds are
	 * chosen here. For example, health 3 and a hit of 3 leave 0, which plays the death sound and
	 * kills; a hit of 2 leaves 1 and stuns instead.
	 */
	public void takeHit(int dmg){
		if(isDead()) return;
		
		setState(State.HURT);
		health -= dmg;
		flashHpBar();
		
		if(getHealth() <= 0){
			SoundPlayer.playSound("sf_enemy_die.mp3");
			kill();
		}else{
			SoundPlayer.playSound("e_hurt.mp3");
			// knockback animation
			stun();
		}
	}
	
	/**
	 * Only reverses this enemy's X direction; the other enemy is not changed here.
	 */
	public void bounceOffEnemy(Enemy other){
		bounce(true, false);
	}
	
	/**
	 * Plays the hit effect one unit above the enemy, then takeDamage(1) picks the sound and
	 * flashes the bar.
	 */
	public void onStomped(Character stompedBy){
		EffectFactory.get("hit_head.p").spawn(Layer.enemies.getGroup(), getX(), getY() + 1f);
		takeDamage(1);
	}
	
	public void initFromDef(EnemyDef def, World world, MapObject mo, float speedX){
		initFromMap(def, "", world, mo, speedX);
	}
	
	/**
	 * The order matters: the animation and scale are set before init builds the body, and the
	 * movement, health and drop fields are set after it.
	 */
	public void initFromMap(EnemyDef def, String name, World world, MapObject mo, float speedX){
		initAnimation(def.getSpriteName(), name);
		if(!def.getExtraSpriteName().isEmpty()){
			loadExtraSprite(def.getExtraSpriteName());
		}
		scale = mo.getProperties().get("Scale", 1f, Float.class);
		setScale(scale);
		
		init(world, mo);
		onWorldReady(world);
		setMoveSpeed(speedX);
		// Starts moving left at the given speed with a y component of -5; the Velocity, DistMoveX
		// and DistMoveY properties below can replace this.
		setTargetVelocity(-speedX, -5f);
		setState(State.STANDING);
		setColor(Color.WHITE);
		// HP defaults to 1, and health and max health are set to the same value, so the HP bar
		// ratio starts at 1.
		int hp = mo.getProperties().get("HP", 1, Integer.class);
		setHealth(hp);
		setMaxHealth(hp);
		stompable = true;
		canMove = true;
		// An enemy with 1 HP never shows a bar, because a single hit kills it.
		showHpBar = hp > 1 && def.hasHpBar();
		// Drops are reset on every init, including a rebuild from a checkpoint, so only the
		// DropItem property or a later setDropItem call sets them.
		dropItemType = -1;
		dropItemCount = 0;
		hpBarEmpty = MainGame.getStorage().getRegion("play", "HpBar_Enemy_Empty");
		hpBarFilledTexture = MainGame.getStorage().getRegion("play", "HpBar_Enemy Filled");
		// The copy gives hpBarFill its own width, so shrinking it leaves the stored region
		// untouched.
		hpBarFill = new TextureRegion(hpBarFilledTexture);
		
		String vel = mo.getProperties().get("Velocity", "", String.class);
		// The value must be "x,y". For example, "1.5,0" sets the target velocity to (1.5, 0); a
		// missing part or a non-number throws.
		if(!vel.isEmpty()){
			String[] sp = vel.split(",");
			setTargetVelocity(Float.parseFloat(sp[0]), Float.parseFloat(sp[1]));
		}
		// map will contain drop property e.g.,  DropItem : 0,1
		String drop = mo.getProperties().get("DropItem", "", String.class);
		// Both parts must be integers. "0,3" gives type 0 and three pickups, and a value without a
		// comma throws.
		if(!drop.isEmpty()){
			String[] sp = drop.split(",");
			dropItemType = Integer.parseInt(sp[0]);
			dropItemCount = Integer.parseInt(sp[1]);
		}
		
		// move back and forth in X, Y
		Rectangle r;
		if(mo instanceof TiledMapTileMapObject){
			// A tile object moves around its tile's centre, where createEnemy places it.
			TiledMapTileMapObject tile = (TiledMapTileMapObject)mo;
			r = new Rectangle(tile.getX() + tile.getTextureRegion().getRegionWidth() / 2f, tile.getY() + tile.getTextureRegion().getRegionHeight() / 2f, 0, 0);
		}else r = ((RectangleMapObject)mo).getRectangle();
		// Converts the map rectangle's pixel position to world units by dividing by pixelsPerUnit.
		Vector2 startPos = new Vector2(r.getX() / MapController.pixelsPerUnit, r.getY() / MapController.pixelsPerUnit);
		// DistMoveX is a half range around the start. With distX 3 and a start x of 10, the patrol
		// runs from 7 to 13. setCanMove(false) makes bounce ignore this enemy while it patrols.
		float distX = mo.getProperties().get("DistMoveX", 0f, Float.class);
		moveHorizontal = distX > 0f;
		if(moveHorizontal){
			setCanMove(false);
			System.out.println(getName() + " allowDistMoveX");
			moveStart.x = startPos.x - distX;
			moveEnd.x = startPos.x + distX;
			setTargetVelocity(2f, 0f);
			targetXEnabled = true;
		}
		float distY = mo.getProperties().get("DistMoveY", 0f, Float.class);
		moveVertical = distY > 0f;
		// If both distances are set, this target velocity of (0, 2) replaces the (2, 0) set for
		// horizontal movement.
		if(moveVertical){
			System.out.println("allowDistMoveY");
			moveStart.y = startPos.y - distY;
			moveEnd.y = startPos.y + distY;
			setTargetVelocity(0f, 2f);
			targetYEnabled = true;
		}
		// Duration of each leg of the patrol, in seconds; it defaults to 4.
		moveDuration = mo.getProperties().get("MoveDuration", 4f, Float.class);
		stunEffect = EffectFactory.get("stun").spawn(Layer.enemies.getGroup(), getX(), getY() + 1f);
		stunEffect.setVisible(false);
		stunEffect.setContinuous(true);
	}
	
	/**
	 * Stops the target and angular motion before the base death handling, then schedules the item
	 * drops.
	 */
	@Override
	public void die(){
		setTargetVelocity(0, 0);
		body.setAngularVelocity(0f);
		super.die();
		dropItems();
	}
	
	/**
	 * Only removes the actions from the actor. moveActionX and moveActionY stay set, so
	 * resumeMoveActions can add the same instances back.
	 */
	public void pauseMoveActions(){
		Array<Action> actions = getActions();
		if(actions.contains(moveActionX, true)){
			System.out.println("pauseMoveAction X" + getName());
			actions.removeValue(moveActionX, true);
		}
		if(actions.contains(moveActionY, true)){
			System.out.println("pauseMoveAction Y" + getName());
			actions.removeValue(moveActionY, true);
		}
	}
	
	@Override
	public void removeOldCheckpoint(CheckpointObject checkpoint){
		super.removeOldCheckpoint(checkpoint);
		EnemyDef def = EnemyDef.fromName(checkpoint.getMapObject().getName());
		float speedX = checkpoint.getMapObject().getProperties().get("Speed", Float.class);
		initFromDef(def, checkpoint.getWorld(), checkpoint.getMapObject(), speedX);
		// Puts the body half a unit inside the checkpoint bounds, converted from pixels to world
		// units.
		setBodyPosition(checkpoint.getBounds().getX() / MapController.pixelsPerUnit + 0.5f, 
				checkpoint.getBounds().getY() / MapController.pixelsPerUnit + 0.5f);
		LevelController.getGameMap().addActor(Layer.enemies, this);
	}
	
	public void stun(){
		knockBackThen(() -> {});
	}
	
	/**
	 * Returns at once when a horizontal patrol action exists, so patrolling enemies are not
	 * knocked back. Otherwise the enemy stops, regains gravity, and is pushed up and away from the
	 * player by (5 * dir, 6); after 0.47 seconds resumeAfterStun runs, followed by runThis.
	 */
	public void knockBackThen(Runnable runThis){
		if(moveActionX != null) return;
		setTargetXEnabled(false);
		setCanMove(false);
		pauseMoveActions();
		setVelocity(0, 0);
		getBody().setGravityScale(1f);
		// knock back away from the player
		int dir = (LevelController.getPlayer().getX() > getX()) ? -1 : 1;
		body.applyLinearImpulse(PhysicsActor.tmpVecA.set(5 * dir, 6f), body.getWorldCenter(), true);
		addAction(Actions.sequence(Actions.delay(0.47f), Actions.run(() -> resumeAfterStun()), Actions.run(runThis)));
	}
	
	/**
	 * Adds each patrol action back only if it is not already running, so repeated calls add
	 * nothing twice. The X scale sign comes from getDamage and is inverted for flying enemies; for
	 * example, scale 2 with damage 1 on a walker stays at 2.
	 */
	public void resumeMoveActions(){
		if(isDead()) return;
		Array<Action> actions = getActions();
		
		if(moveActionX != null){
			if(!actions.contains(moveActionX, true)){
				System.out.println(getName() + " resumeMoveAction X");
				addAction(moveActionX);
				setMoving();
				float sc = Math.abs(getScaleX());
				int invert = isFlying() ? -1 : 1;
				setScaleX((getDamage() <= 0 ? -sc : sc) * invert);
			}
		}
		if(moveActionY != null){
			if(!actions.contains(moveActionY, true)){
				System.out.println(getName() + " resumeMoveAction Y");
				addAction(moveActionY);
				setMoving();
			}
		}
	}
	
	// reverse the movement direction
	public void bounce(boolean dirX, boolean dirY){
		// Ignored while dead or while canMove is false, which covers stunned enemies and
		// horizontal patrols. A target x of 2 sets the velocity x to -2.
		if(isDead() || !isCanMove()) return;
		if(dirX){
			setVelocityX(-getTargetVelocity().x);
		}
		if(dirY){
			setVelocityY(-getTargetVelocity().y);
		}
		flipFacing();
	}
	
	public void setCanMove(boolean isMove){
		canMove = isMove;
	}
	
	/**
	 * Only takes effect when no DropItem property was set; the drops then use type 0.
	 */
	public void setDropItem(int cnt){
		if(dropItemType == -1){
			dropItemType = 0;
			dropItemCount = cnt;
		}
	}
	
	/**
	 * Staggers the drops on the parent, so with three items they spawn at 0, 0.1 and 0.2 seconds.
	 * Nothing drops when the enemy has no parent.
	 */
	protected void dropItems(){
		for(int i = 0;  i < dropItemCount; i++){
			if(getParent() != null){
				getParent().addAction(Actions.delay(i * 0.1f,
						Actions.run(() -> spawnItemDrop())));
			}
		}
	}
	
	/**
	 * Faces left when the target x is 0 or less, and keeps the current scale sign when the target
	 * velocity is zero. For example, a target of (-2, 0) on a walker with scale -1 gives flip
	 * true, scale 1 and facingDir -1.
	 */
	public void flipFacing(){
		boolean flip = ((getTargetVelocity().x <= 0f));
		flip = getTargetVelocity().isZero() ? (getScaleX() < 0) : flip;
		facingDir = flip ? -1 : 1;
		float sc = Math.abs(getScaleX());
		int invert = isFlying() ? -1 : 1;
		setScale(flip ? (sc * invert) : (-sc * invert), getScaleY());
		updateHeadSensor();
	}
	
	/**
	 * Picks the boss or regular sound depending on whether the damage killed the enemy, then
	 * flashes the bar.
	 */
	@Override
	public void takeDamage(int dmg){
		super.takeDamage(dmg);
		if(isDead()){
			if(this instanceof Boss){
				SoundPlayer.playSound("b_die.mp3");
			}else{
				SoundPlayer.playSound("sf_enemy_die.mp3");
			}
		}else{
			if(this instanceof Boss){
				SoundPlayer.playSound("b_hurt.mp3");
			}else{
				SoundPlayer.playSound("e_hurt.mp3");
			}
		}
		flashHpBar();
	}
	
	/**
	 * Reshapes the existing polygon in place, 0.5 units to one side depending on the sign of
	 * scaleX. It does nothing when the enemy was built without a head sensor.
	 */
	public void updateHeadSensor(){
		if(headSensor == null) return;
		float headXOffset = getScaleX() < 0 ? 0.5f : -0.5f;
		if(headSensor.getShape() instanceof PolygonShape){
			((PolygonShape)headSensor.getShape()).setAsBox(0.1f, 0.1f, 
					PhysicsActor.tmpVecB.set(headXOffset, -0.15f), 0f);
		}
	}
	
	@Override
	public void act(float d){
		super.act(d);
		// cpy keeps extraVelocity from sharing the vector that Box2D returns and reuses.
		if(attached){
			extraVelocity = platformBody.getLinearVelocity().cpy();
		}
	}

	@Override
	public void onBeginContact(PhysicsActor actor, Fixture otherFixture, Contact c, Fixture ownFixture){
		// Magnets, drop enemies and pickups are skipped here and in onEndContact with the same
		// test, so the begin and end counts stay paired.
		super.onBeginContact(actor, otherFixture, c, ownFixture);
		if(actor instanceof MagnetAttractor || actor instanceof DropEnemy
				|| actor instanceof ItemPickup) return;
		if(ownFixture == headSensor){
			enemyContactCount++;
		}
	}
	
	/**
	 * Runs on the enemies group rather than on this actor, so clearActions in knockOffScreen does
	 * not cut the flash short. The first step moves the fill width toward health/maxHealth over
	 * 0.2 seconds; with a full width of 40 and health 3 of 4, it goes from 40 to 30 and is 35
	 * halfway. The second step fades the bar over 0.3 seconds.
	 */
	public void flashHpBar(){
		hpBarVisible = true;
		hpBarAlpha = 1f;
		Layer.enemies.getGroup().addAction(Actions.sequence(new TemporalAction(0.2f, Interpolation.fastSlow){
			final float ratio = (float) health / (float) maxHealth;
			final int endWidth = (int) (hpBarFilledTexture.getRegionWidth() * ratio);
			final int curWidth = hpBarFill.getRegionWidth();
			final int diff = endWidth - curWidth;
			protected void update(float d){
				hpBarFill.setRegionWidth(curWidth + (int)(d * diff));
			}
		}, new TemporalAction(0.3f){
			protected void end(){
				super.end();
				hpBarVisible = false;
			}
			protected void update(float d){
				hpBarAlpha = 1f - d;
			}
		}));
	}
	
	@Override 
	public void onEndContact(PhysicsActor actor, Fixture otherFixture, Contact c, Fixture ownFixture){
		super.onEndContact(actor, otherFixture, c, ownFixture);
		if(actor instanceof MagnetAttractor || actor instanceof DropEnemy
				|| body == null || actor instanceof ItemPickup) return;
		if(ownFixture == headSensor){
			// Clamped at 0, so an end without a matching counted begin cannot make the count
			// negative.
			enemyContactCount = Math.max(--enemyContactCount, 0);
			if(stompable && enemyContactCount == 0){
				bounce(true, false);
			}
		}
		c.setEnabled(true);
	}
	@Override 
	public void onPreSolve(PhysicsActor actor, Fixture otherFixture, Contact c, Fixture ownFixture){
		
		// Contacts with drop enemies are always disabled before any category check.
		if(actor instanceof DropEnemy){
			c.setEnabled(false);
			return;
		}
		// The switch value is the OR of both fixtures' category bits, so each case stands for one
		// pair of categories, whichever fixture has which category.
		int categories = ownFixture.getFilterData().categoryBits | otherFixture.getFilterData().categoryBits;

		switch(categories){
		// Each value is the OR of two categories; for example, 16 and 1 give 17, and 512 and 4
		// give 516.
		case 17 : 
		case 20 : 
		case 513 : 
		case 516 : 
			// turn around when hitting something from the side
			Vector2[] m = c.getWorldManifold().getPoints();
			int cp = c.getWorldManifold().getNumberOfContactPoints();
			for(int i = 0; i < cp; i++){
				Vector2 s = m[i].sub(getBody().getWorldCenter());
				if(ownFixture.getShape() instanceof CircleShape){
					s.sub(((CircleShape)ownFixture.getShape()).getPosition());
				}
				s.x = (float)(Math.round(s.x * 10f)) / 10f;
				s.y = (float)(Math.round(s.y * 10f)) / 10f;
	
				if(!PhysicsActor.Side.Top.isBeyond(s)){
					if(getTargetVelocity().x > 0 && PhysicsActor.Side.Left.isBeyond(s)){
						bounce(true, false);
						return;
					}
					if(getTargetVelocity().x < 0 && PhysicsActor.Side.Right.isBeyond(s) ){
						bounce(true, false);
						return;
					}
				}
			}
			return;
		case 16 :
		// 16 is both fixtures in category 16, and 528 is 512 with 16. Bosses pass through, and
		// other enemies use the same side test as above through bounceOffEnemy.
		case 528 :
			// Enemy does not collide with boss
			if(actor instanceof Boss){
				c.setEnabled(false);
				return;
			}
			if((actor instanceof Enemy)){
				// bounce off when hit from the left or right side
				Vector2[] m2 = c.getWorldManifold().getPoints();
				int cp2 = c.getWorldManifold().getNumberOfContactPoints();
				for(int i = 0; i < cp2; i++){
					Vector2 s = m2[i].sub(getBody().getWorldCenter());
					if(ownFixture.getShape() instanceof CircleShape){
						s.sub(((CircleShape)ownFixture.getShape()).getPosition());
					}
					s.x = (float)(Math.round(s.x * 10f)) / 10f;
					s.y = (float)(Math.round(s.y * 10f)) / 10f;
		
					if(!PhysicsActor.Side.Top.isBeyond(s)){
						if(getTargetVelocity().x > 0 && PhysicsActor.Side.Left.isBeyond(s)){
							bounceOffEnemy((Enemy)actor);
							return;
						}
						if(getTargetVelocity().x < 0 && PhysicsActor.Side.Right.isBeyond(s) ){
							bounceOffEnemy((Enemy)actor);
							return;
						}
					}
				}
			}
			return;
		case 48 :
			// Here the contact only takes effect while blockedFromBelow is set.
			if(!blockedFromBelow){
				c.setEnabled(false);
			}
			return;
		case 18 :
		// These category pairs never collide.
		case 80 :
		case 144 :
			c.setEnabled(false);
			return;
		}
	}
	
	@Override
	public void draw(Batch batch, float d) {
		super.draw(batch, d);
		// The bar is drawn in pixels, centred on the enemy's x and one unit above it, with the
		// fill inset 2 pixels. Batch alpha is put back to 1 afterwards so later draws are not
		// faded.
		if(showHpBar && hpBarVisible){
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			float w = hpBarEmpty.getRegionWidth(); 
			float h = hpBarEmpty.getRegionHeight();
			float x = getX() * MapController.pixelsPerUnit - (w / 2f);
			float y = (getY() + 1f) * MapController.pixelsPerUnit;
			Color c = batch.getColor();
			c.a = hpBarAlpha;
			batch.setColor(c);
			batch.draw(hpBarEmpty, x, y, w, h);
			w = hpBarFill.getRegionWidth(); 
			h = hpBarFill.getRegionHeight();
			batch.draw(hpBarFill, x + 2, y + 2, w, h);
			c.a = 1f;
			batch.setColor(c);
		}
	}
	
	@Override
	protected void onUpdate(){
		super.onUpdate();
		// face the movement direction when not moved by actions
		if(moveActionX == null && moveActionY == null){
			boolean flip = (getTargetVelocity().x <= 0f);
			flip = getTargetVelocity().isZero() ? (getScaleX() < 0) : flip;
			float sc = Math.abs(getScaleX());
			int invert = isFlying() ? -1 : 1;
			setScale(flip ? (sc * invert) : (-sc * invert), getScaleY());
			boolean isMoveRight = mapObject.getProperties().get("IsMoveRight", false, Boolean.class);
			if(isMoveRight){
				bounce(true, false);
			}
		}
	}
	
	@Override
	public MapObject cloneMapObject(MapObject mo){
		MapObject savedObject = super.cloneMapObject(mo);
		// Stores the current speed so removeOldCheckpoint can rebuild the enemy with it.
		savedObject.getProperties().put("Speed", getMoveSpeed());
		return savedObject;
	}
	
	


	@Override
	public void onDispose(){
		super.onDispose();
		if(stunEffect != null){
			stunEffect.free();
			stunEffect.remove();
		}
		// remove move actions from enemy
		moveActionX = moveActionY = null;
	}

	@Override
	public void updateBehavior()
	{
		// default = idle
		playAnimation(idleAnimation, true);
		setState(State.STANDING);
		if(body != null){
			// Zeroes horizontal motion but keeps the current vertical velocity, so a falling enemy
			// keeps falling.
			setTargetVelocity(0, body.getLinearVelocity().y);
		}
	}
	
	@Override
	public boolean stopMoving(){
		if(body != null){
			setVelocity(0, 0);
		}
		return true;
	}
	
	@Override
	protected void positionChanged(){
		super.positionChanged();
		if(stunEffect != null){
			// Converts world units to pixels for the effect's position, 1.5 units above the enemy.
			stunEffect.setPosition(getX() * MapController.pixelsPerUnit, (getY() + 1.5f) * MapController.pixelsPerUnit);
		}
	}
	
	@Override
	public void onStart(){
		// Depends on initFromMap having set moveStart, moveEnd and moveDuration. The horizontal
		// loop goes to the start x, flips, goes to the end x and flips again; the vertical loop
		// eases between the two y values at the spawn x.
		if(moveHorizontal){
			addAction(moveActionX = Actions.forever(
					Actions.sequence(MoveToPointAction.createNamed(moveStart.x, 0, moveDuration, ""),
					SetFlipAction.create(true, false),
					MoveToPointAction.createNamed(moveEnd.x, 0, moveDuration, ""),
					SetFlipAction.create(true, false))));
			setMoving();
		}
		
		if(moveVertical){
			addAction(moveActionY = Actions.forever(
					Actions.sequence(MoveToPositionAction.createWithInterpolation(getSpawnPosition().x, 
							moveStart.y, moveDuration, Interpolation.smooth),
					MoveToPositionAction.createWithInterpolation(getSpawnPosition().x, 
									moveEnd.y, moveDuration, Interpolation.smooth))));
			setMoving();
		}
	}
	
	float moveDuration = 4f;
	Vector2 moveStart = new Vector2(), moveEnd = new Vector2();
	/**
	 * The number of open contacts on the head sensor, counted in onBeginContact and onEndContact.
	 */
	int enemyContactCount;
	public boolean blockedFromBelow;
	/**
	 * A non-null value also makes knockBackThen return without doing anything.
	 */
	public Action moveActionX;
	public Action moveActionY;
	boolean moveHorizontal, moveVertical;
	boolean canMove;
	public boolean isCanMove(){
		return canMove;
	}
	
	protected void createBody(float radius, float halfHeight, Vector2 offset, 
			BodyDef.BodyType bodyType,
			short catBit, short maskBit, boolean flying, boolean hasSensor, boolean hasHeadSensor){
		// Radius, half height and offset are scaled here, the offset in place, so createBodyScaled
		// passes them as given.
		super.initBody(radius * scale, halfHeight * scale, offset.scl(scale), bodyType, catBit, maskBit, flying, hasSensor);
		if(hasHeadSensor){
			createHeadSensor();
		}
		// The body is left inactive, so it takes no part in the simulation until it is activated.
		body.setActive(false);
	}
}
