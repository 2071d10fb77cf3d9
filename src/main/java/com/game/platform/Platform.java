/*
 * A static rectangular platform that works as a one-way floor and as the base for the moving
 * platforms. onInit reads the map object and stores its bounds before calling onWorldReady, which
 * subclasses override to build their own bodies from those bounds. During contacts onPreSolve
 * turns collision off unless a contact point passes the Side.Top velocity test, and attaches
 * characters and crates that land. onEndContact detaches them and restores the player's ground
 * type. draw renders either a three-piece texture strip or a single stretched region, chosen by
 * flags set in onInit or by subclasses.
 */
package com.game.platform;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.game.MainGame;
import com.game.play.MapController;
import com.game.entity.Character;
import com.game.entity.PlayerActor;
import com.game.hazard.WoodenCrate;
import com.game.play.types.SurfaceType;
import game.actor.PhysicsActor;

/** Platform that carries characters and crates standing on top of it. */
public class Platform extends PhysicsActor
{
   /**
    * Vertical offset in world units, applied in pixels when a map object is cloned; onInit resets
    * it to 0.
    */
   int yOffset = 0;
   Rectangle bounds;
   Texture leftTexture, rightTexture, midTexture;
   TextureRegion platformRegion, lineRegion;
   float width;
   float height;
   /**
    * Set by onInit when the Render property is non-empty; selects the three-piece texture drawing.
    */
   boolean renderImages;
   boolean pinned;
   boolean renderRegion;
   boolean cloud;
   boolean breakable;
   /**
    * Ground type handed to a player who lands on the platform.
    */
   SurfaceType surface = SurfaceType.GROUND;

   public Platform()
   {}

   @Override
   public void onEndContact(PhysicsActor actor, Fixture fixture, Contact contact, Fixture myFixture)
   {
      super.onEndContact(actor, fixture, contact, myFixture);
      // onPreSolve may have disabled this contact, so it is enabled again here.
      contact.setEnabled(true);
      // Characters always detach when contact ends; crates detach unless the ending contact is one
      // of their foot fixtures.
      if (actor instanceof Character)
         actor.setAttached(false, getBody());
      else if (actor instanceof WoodenCrate)
      {
         WoodenCrate woodenCrate = (WoodenCrate) actor;
         if (woodenCrate.getLeftFoot() == fixture || woodenCrate.getRightFoot() == fixture)
            return;
         actor.setAttached(false, getBody());
      }
      // A player leaving goes back to GROUND, whatever this platform's surface is.
      if (actor instanceof PlayerActor)
      {
         PlayerActor character = (PlayerActor) actor;
         character.setGroundType(SurfaceType.GROUND);
      }
   }

   /** Lets actors pass through from below and attaches actors that land on top of the platform. */
   @Override
   public void onPreSolve(PhysicsActor actor, Fixture fixture, Contact contact, Fixture myFixture)
   {
      // Sensor fixtures on the other actor are left as they are.
      if (fixture.isSensor())
         return;
      // Circular platforms and wooden trunks skip one-way filtering for actors already attached,
      // so a carried actor's contact stays solid.
      if (actor.isAttached())
         if (this instanceof CircularPlatform || this instanceof WoodenTrunk)
            return;
      // A crate's foot fixtures return before any filtering, so their contacts stay enabled.
      if (actor instanceof WoodenCrate)
      {
         WoodenCrate woodenCrate = (WoodenCrate) actor;
         if (woodenCrate.getLeftFoot() == fixture || woodenCrate.getRightFoot() == fixture)
            return;
      }
      boolean ok = false;
      Vector2 vPoints[] = contact.getWorldManifold().getPoints();
      int nPoints = contact.getWorldManifold().getNumberOfContactPoints();
      // With no user data on the other fixture, ok stays false and the contact is disabled below,
      // except for crates.
      if (fixture.getUserData() != null)
      {
         Body otherBody = fixture.getBody();
         if (actor instanceof PlayerActor)
         {
            Character character = (Character) actor;
            // When isTouchingFixture is false for the player's sensor fixture, the contact is
            // switched off for this step and the player passes through.
            if (!isTouchingFixture(character.getSensorFixture()))
            {
               contact.setEnabled(false);
               return;
            }
         }
         // Checks each manifold point; the first one that passes the Side.Top test is enough.
         for (int i = 0; i < nPoints; i++)
         {
            Vector2 velocity = otherBody.getLinearVelocityFromWorldPoint(vPoints[i]);
            // Velocities are rounded to one decimal before the test, so -2.47 becomes -2.5 and
            // -0.04 becomes 0.
            velocity.x = Math.round(velocity.x * 10) / 10f;
            velocity.y = Math.round(velocity.y * 10) / 10f;
            if (Side.Top.isBeyond(velocity))
            {
               // Landing attaches the actor to this body and gives a player this platform's
               // surface.
               notifyCarrier(actor);
               if (actor instanceof PlayerActor)
               {
                  PlayerActor character = (PlayerActor) actor;
                  character.setGroundType(surface);
               }
               ok = true;
               break;
            }
         }
      }
      // Crates keep the contact even when no point passed; every other actor collides only when ok
      // is set.
      if (!(actor instanceof WoodenCrate))
      {
         if (!ok)
            contact.setEnabled(false);
      }
   }

   @Override
   public void onInit(World world, MapObject object)
   {
      init(world, object);
      // bounds must be stored before onWorldReady, which reads it, including any subclass
      // override.
      bounds = ((RectangleMapObject) object).getRectangle();
      onWorldReady(world);
      targetXEnabled = true;
      targetYEnabled = true;
      yOffset = 0;
      width = bounds.getWidth();
      height = bounds.getHeight();
      // Actor size is in pixels, matching the pixel offsets used by draw.
      setSize(width, height);
      lineRegion = MainGame.getStorage().getRegion("object", "movingline");
      // Any non-empty Render value turns on image rendering, and a value containing cloud also
      // sets cloud.
      String renderImages = object.getProperties().get("Render", "", String.class);
      pinned = object.getProperties().get("Pin", false, Boolean.class);
      cloud = renderImages.contains("cloud");
      this.renderImages = !renderImages.isEmpty();
      leftTexture = MainGame.getStorage().getTexture("platform/movingplatform_left.png");
      rightTexture = MainGame.getStorage().getTexture("platform/movingplatform_right.png");
      midTexture = MainGame.getStorage().getTexture("platform/movingplatform_mid.png");
      // Repeat wrap along the width lets draw tile the middle texture across any width.
      midTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
      platformRegion = MainGame.getStorage().getRegion("object", "movingplatform");
      allowActive = false;
   }

   @Override
   public void onWorldReady(World world)
   {
      BodyDef bdef = new BodyDef();
      FixtureDef fdef = new FixtureDef();
      bdef.type = BodyDef.BodyType.StaticBody;
      // Half extents in world units; the box fills the whole bounds.
      float w = bounds.getWidth() / 2 / MapController.pixelsPerUnit;
      float h = bounds.getHeight() / 2 / MapController.pixelsPerUnit;
      body = world.createBody(bdef);
      PolygonShape shape = new PolygonShape();
      shape.setAsBox(w, h);
      fdef.shape = shape;
      Fixture fixture = body.createFixture(fdef);
      fixture.setUserData(this);
      shape.dispose();
   }

   @Override
   public void draw(Batch batch, float parentAlpha)
   {
      if (renderImages)
      {
         batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
         // Caps sit 24 pixels either side of each end: width 128 draws the left cap at x - 24, the
         // middle from x + 24 over 80 pixels, and the right cap at x + 104.
         float pieceW = getWidth() - 48f;
         // getX is in world units, so it is converted to pixels; subtracting half the width moves
         // x to the left edge.
         float x = getX() * MapController.pixelsPerUnit - getWidth() / 2f;
         float y = getY() * MapController.pixelsPerUnit + getHeight() / 2f - 24;
         // At 48 pixels or less only the two caps are drawn, 12 pixels lower.
         if (getWidth() <= 48f)
         {
            y -= 12;
            batch.draw(leftTexture, x - 24, y);
            batch.draw(rightTexture, x + getWidth() - 24, y);
         }
         else
         {
            if (leftTexture != null)
            {
               batch.draw(leftTexture, x - 24, y - 12);
               // A source width of (int) pieceW with repeat wrap tiles the texture instead of
               // stretching it.
               batch.draw(midTexture, x + 24, y - 12, 0, 0, pieceW, midTexture.getHeight(), 1.0f, 1.0f, 0f, 0, 0, (int) pieceW, midTexture.getHeight(), false, false);
            }
            else
               batch.draw(midTexture, x + 24 - midTexture.getWidth() / 2f, y - 24, midTexture.getWidth(), midTexture.getHeight());

            if (rightTexture != null)
               batch.draw(rightTexture, x + getWidth() - 24, y - 12);
         }
      }
      else if (renderRegion)
      {
         // Stretches platformRegion to the bounds width, centered vertically on the body, using
         // the actor's scale and rotation.
         TextureRegion region = platformRegion;
         if (region != null)
         {
            float originX;
            float originY;
            float width = region.getRegionWidth();
            float height = region.getRegionHeight();
            float x = getX() * MapController.pixelsPerUnit - getWidth() / 2f;
            float y = getY() * MapController.pixelsPerUnit;
            originX = width / 2f;
            originY = height / 2f;
            batch.draw(region, x, y - originY, originX, originY, bounds.getWidth(), height, getScaleX(), getScaleY(), getRotation());
         }
      }
   }

   @Override
   public MapObject cloneMapObject(MapObject mapObject)
   {
      // Rectangles are copied with y moved up by yOffset in pixels, along with name, color,
      // opacity, visibility and all properties; any other map object yields an empty
      // RectangleMapObject.
      if (mapObject instanceof RectangleMapObject)
      {
         Rectangle rectangle = ((RectangleMapObject) mapObject).getRectangle();
         RectangleMapObject newRectangle = new RectangleMapObject(rectangle.x, rectangle.y + yOffset * MapController.pixelsPerUnit, rectangle.width, rectangle.height);
         newRectangle.setName(mapObject.getName());
         newRectangle.setColor(mapObject.getColor());
         newRectangle.setOpacity(mapObject.getOpacity());
         newRectangle.setVisible(mapObject.isVisible());
         newRectangle.getProperties().putAll(mapObject.getProperties());
         return newRectangle;
      }
      return new RectangleMapObject();
   }

   /**
    * Only characters and crates can be attached; other actors are ignored.
    */
   protected void notifyCarrier(PhysicsActor carrier)
   {
      if (carrier instanceof Character || carrier instanceof WoodenCrate)
         carrier.setAttached(true, getBody());
   }

   /**
    * Same rule as notifyCarrier, but attaches to the given body instead of this platform's.
    */
   protected void notifyCarrierBody(PhysicsActor carrier, Body body)
   {
      if (carrier instanceof Character || carrier instanceof WoodenCrate)
         carrier.setAttached(true, body);
   }
}
