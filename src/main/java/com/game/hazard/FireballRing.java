/*
 * Draws and moves a chain of fireballs that circles a solid base block. onInit reads ChildAmount,
 * FirstRotate and SpeedZ, then onWorldReady builds a kinematic body with one circular sensor per
 * child, spaced 0.5 units apart along local y. It also builds a separate static box at the map
 * rectangle. act spins the body each frame. draw puts each child sprite at the same rotated
 * offset, so the sprites follow the hitboxes. A player touching any sensor takes 1 damage unless
 * an effect or invincibility is active.
 */
package com.game.hazard;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.game.MainGame;
import com.game.play.MapController;
import com.game.entity.PlayerActor;
import com.game.play.effect.EffectType;

import game.actor.PhysicsActor;

public class FireballRing extends PhysicsActor {

		/**
		 * Must be set before onWorldReady, since it sizes both the regions array and the fixture
		 * count.
		 */
		int childAmount;
		int firstRotate;
		float speedZ;
		float rotation;
		Array<TextureRegion> regions;
		TextureRegion region;

		@Override
		public void act(float delta) {
			super.act(delta);
			// The minus sign makes a positive SpeedZ spin clockwise, because Box2D treats positive
			// angular velocity as counterclockwise.
			body.setAngularVelocity(-speedZ);
		}

		/**
		 * Shared by every instance; draw reads y right after the chained call that set it.
		 */
		static Vector2 scratchVector = new Vector2();

		@Override
		public void onBeginContact(PhysicsActor entity, Fixture other, Contact contact, Fixture self) {
			super.onBeginContact(entity, other, contact, self);
			if (entity instanceof PlayerActor) {
				PlayerActor player = (PlayerActor) entity;
				if(player.getEffect() == EffectType.NONE && !player.hasInvincibleEffect()) {
					// The ring's actor name is stored as the death reason before damage is
					// applied.
					MainGame.getSession().playData.reason_dead = this.getName();
					player.takeDamage(1);
				}
			}
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// Sprite spin advances 2 degrees per draw call, tied to frame rate rather than delta;
			// e.g. 362 resets to 0.
			rotation += 2;
			if(rotation > 360) rotation = 0;

			float px = getX() * MapController.pixelsPerUnit;
			float py = getY() * MapController.pixelsPerUnit;

			float width = region.getRegionWidth();
			float height = region.getRegionHeight();


			// The base sprite is centred on the actor position and never rotates.
			batch.draw(region, px - width/2f, py - height/2f, width/2f, height/2f, width, height, getScaleX(), getScaleY(), 0);

				for(int i = 0; i < regions.size; i++){
					TextureRegion childRegion = regions.get(i);

					float childWidth = childRegion.getRegionWidth();
					float childHeight = childRegion.getRegionHeight();

					// Child i sits at (0, 0.5*(i+1)) rotated by the body angle, matching its
					// fixture; e.g. i = 1 at angle π/2 gives (-1, 0), plus the body position, then
					// scaled to pixels.
					float cx = (scratchVector.set(0,0.5f*(i+1)).rotateRad(body.getAngle()).add(getBodyPosition()).scl(MapController.pixelsPerUnit)).x - childWidth/2f;
					float cy = scratchVector.y - childHeight/2f;

					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
					// The origin (3 + w/2, h/2 - 2) from the shifted corner (cx - 3, cy + 2) lands
					// on the fireball's centre. The sprite therefore spins about the hitbox centre
					// while the image sits 3 px left and 2 px up.
					batch.draw(childRegion,cx - 3,cy + 2,3f + childWidth/2f, childHeight/2f - 2, childWidth, childHeight, getScaleX(), getScaleY(), -rotation);
				}
		}

	@Override
	    public void onInit(World world, MapObject mapObject) {
		regions = new Array<>();
		childAmount = mapObject.getProperties().get("ChildAmount", 0, Integer.class);
		firstRotate = mapObject.getProperties().get("FirstRotate", 0, Integer.class);
		speedZ = mapObject.getProperties().get("SpeedZ", 0f, Float.class);
		region = MainGame.getStorage().getRegion( "object", "fireball_base");
		init(world,mapObject);
		onWorldReady(world);
	}

	  @Override public void onWorldReady(World world) {
		 BodyDef bodyDef = new BodyDef();
		 bodyDef.type = BodyDef.BodyType.KinematicBody;
		 body = world.createBody(bodyDef);

		 FixtureDef f = new FixtureDef();
		  CircleShape shape = new CircleShape();
		 shape.setRadius(0.2f);
		 f.filter.maskBits = 2;
		 f.isSensor = true;

		 for(int i = 0; i < childAmount; i++){
		 	regions.add(MainGame.getStorage().getRegion("object", "fireball"));
		 	// Box2D copies the shape on createFixture, so moving it for the next child leaves
		 	// earlier fixtures in place.
		 	shape.setPosition(new Vector2(0,(i+1) * 0.5f));
			f.shape = shape;
			body.createFixture(f).setUserData(this);
		 }

		 // The angle is in radians, and FirstRotate is an integer, so only whole-radian start
		 // angles are possible.
		 body.setTransform(0,0,firstRotate);
		 //==================== BODY BASE ================
		 bodyDef = new BodyDef();
		 PolygonShape shapeBase = new PolygonShape();
		 FixtureDef fixtureDefBase = new FixtureDef();
		 Rectangle rect = ((RectangleMapObject) mapObject).getRectangle();
		 bodyDef.type = BodyDef.BodyType.StaticBody;
		 // The rectangle corner is converted from pixels to world units. The 1x1 box offset by
		 // (0.5, 0.5) covers the unit square above and right of it, with the default filter and no
		 // user data.
		 bodyDef.position.set(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
		 Body baseBody = world.createBody(bodyDef);
		 shapeBase.setAsBox(0.5f, 0.5f, PhysicsActor.tmpVecB.set(0.5f, 0.5f), 0.0f);
		 fixtureDefBase.shape = shapeBase;
		 baseBody.createFixture(fixtureDefBase);
		 // Shapes are disposed only after all fixtures using them exist.
		 shape.dispose();
		 shapeBase.dispose();
	  }

}
