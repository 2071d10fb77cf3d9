/*
 * Moves a kinematic platform either around a circle or along a Path, and lets switches start, stop
 * or reverse the path motion. onInit reads the map properties; the base onInit calls onWorldReady,
 * which here builds a thin kinematic strip. act then steers the body each frame by setting its
 * linear velocity, never its position. A nonzero radius selects circling. Otherwise the platform
 * follows the path once the start delay passes and pauses at waypoints, and the switch handlers
 * change followsPath and the velocity. When pinned, updateEndpoints must run after a path is set
 * so that draw can render the track line between its ends.
 */
package com.game.platform;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.core.util.Path;
import com.game.play.LevelController;
import com.game.play.MapController;

public class CircularPlatform extends Platform
{
   /**
    * Scratch vector shared by every instance; act overwrites it with the circle target and uses it
    * at once, so no value carries from one call to the next.
    */
   static Vector2 tmpVector = new Vector2();
   Path path;
   /**
    * Track line geometry in pixels, filled by updateEndpoints and read by draw; angleDeg is the
    * line's rotation in degrees.
    */
   float startX, startY, endX, endY, deltaX, deltaY, length, angleDeg;
   boolean circular;
   float radius;
   int direction;
   /**
    * Read from DurationCircle but applied in act as degrees per 1/60 s, so a value of 2 turns the
    * platform about 2 degrees per frame at 60 fps.
    */
   float angularSpeed;
   /**
    * delayTimer counts seconds both toward delayStart before the first move and toward delay
    * during each waypoint pause.
    */
   float delay, delayStart, delayTimer;
   float angle;
   int switchId; // The id of the switch that controls this platform.
   boolean followsPath; // Whether the platform may follow its path.
   boolean activated;
   boolean holdButton;
   NinePatch patch;
   boolean atWaypoint; // Set when a waypoint is reached, cleared when the platform moves on.

   public int getSwitchId()
   {
      return switchId;
   }

   @Override
   public void onInit(World world, MapObject object)
   {
      super.onInit(world, object);
      targetXEnabled = false;
      targetYEnabled = false;
      allowActive = false;

      switchId = object.getProperties().get("idSwitch", -1, Integer.class);
      radius = object.getProperties().get("CircleRadius", 0f, Float.class);
      angularSpeed = object.getProperties().get("DurationCircle", 0f, Float.class);
      angle = object.getProperties().get("StartAngle", 0f, Float.class);
      delay = object.getProperties().get("Delay", 0f, Float.class);
      delayStart = object.getProperties().get("DelayStart", 0f, Float.class);
      holdButton = object.getProperties().get("HoldButton", false, Boolean.class);

      direction = radius > 0 ? 1 : -1; // the sign of the radius sets the direction of rotation
      // Radius 0 means path following; radius -3 circles at distance 3 starting below the spawn
      // point, with direction -1.
      circular = radius != 0;
      renderRegion = false;
      renderImages = true;
      followsPath = switchId == -1;
      // lineRegion is loaded by the base onInit just above, so the patch can be built from it
      // here; the null check keeps one patch across repeated onInit calls.
      if (patch == null)
         patch = new NinePatch(lineRegion, 15, 15, 2, 3);
      delayTimer = 0;
      activated = false;
      atWaypoint = false;
   }

   @Override
   public void onWorldReady(World world)
   {
      BodyDef def = new BodyDef();
      FixtureDef fdef = new FixtureDef();
      def.type = BodyDef.BodyType.KinematicBody;
      
      // Half extents in world units; only w sets the fixture width, while h places the strip near
      // the top edge.
      float w = bounds.getWidth() / 2 / MapController.pixelsPerUnit;
      float h = bounds.getHeight() / 2 / MapController.pixelsPerUnit;
      body = world.createBody(def);
      PolygonShape shape = new PolygonShape();
      // The strip is 0.36 tall with its top 0.05 below the top of the bounds: with h = 0.5 its
      // center sits at 0.27 and it spans 0.09 to 0.45.
      shape.setAsBox(w, 0.18f, tmpVecB.set(0, h - 0.18f - 0.05f), 0);
      fdef.shape = shape;
      fdef.friction = 1;
      Fixture fixture = body.createFixture(fdef);
      fixture.setUserData(this);

      // Box2D copies the shape into the fixture, so the shape can be released here.
      shape.dispose();
   }

   @Override
   public void draw(Batch batch, float parentAlpha)
   {
      if (pinned && patch != null)
      {
         batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
         // Centers a patch of width length on the midpoint of the two ends, 12 pixels below it,
         // and rotates it by angleDeg about its own center so it lies along the track.
         float pX = (startX + (endX - startX) / 2) - length / 2;
         float pY = (startY + (endY - startY) / 2) - 12;
         patch.draw(batch, pX, pY, length / 2, lineRegion.getRegionHeight() / 2f, length, lineRegion.getRegionHeight(), 1, 1, angleDeg);
      }

      // Platform images are drawn after the line, so the platform appears over its track.
      super.draw(batch, parentAlpha);
   }

   @Override
   public void setBodyPosition(float x, float y)
   {
      super.setBodyPosition(x, y);
   }

   public void setPath(Path path)
   {
      this.path = path;
      path.reset();
   }

   /**
    * Returns the platform to the state onInit leaves it in: stopped, not activated, start delay
    * counting from zero, body at the path start lowered by 0.18, the fixture's half-height.
    */
   public void resetToStart()
   {
      if (path != null)
         path.reset();
      followsPath = switchId == -1;
      body.setLinearVelocity(Vector2.Zero);
      activated = false;
      delayTimer = 0;
      atWaypoint = false;
      setBodyPosition(path.getStart().x, path.getStart().y - 0.18f);
   }

   @Override
   public void act(float delta)
   {
      super.act(delta);

      if (circular)
      {
         // Target point on the circle is (0, radius) rotated by the current angle around the spawn
         // position, taken before angle advances this frame.
         tmpVector.set(0, radius).rotateDeg(angle).add(getSpawnPosition());

         // Scaled by 60 so angularSpeed is per 1/60 s; for example 1.5 * 1 * 60 * 0.0167 adds
         // about 1.5 degrees.
         angle += angularSpeed * direction * 60f * delta;

         if (angle > 360 || angle < -360)
            angle = 0;

         Vector2 Pos = getBody().getPosition();
         // Velocity equals the remaining offset to the target, so each step the body closes delta
         // of the gap rather than snapping onto the circle.
         Vector2 vel = tmpVector.sub(Pos);
         body.setLinearVelocity(vel);
      }
      else if (followsPath)
      {
         // The += runs before the || test, so delayTimer advances every frame; the first move
         // waits until it passes delayStart, for example 2 s with DelayStart 2, and after that
         // activated short-circuits the wait.
         if ((delayTimer += delta) > delayStart || activated)
         {
            // The path velocity is applied here only once; later changes come at waypoints or from
            // the switch handlers.
            if (!activated)
               body.setLinearVelocity(path.getVelocity());
            activated = true;
            // The waypoint check offset depends on whether the platform moves up or down
            float yres = body.getLinearVelocity().y < 0 ? 0.15f : 0.2f;
            if (path.reachedPoint(getBodyPosition().add(0, yres)))
            {
               // atWaypoint stays set until the pause below ends, so the resume test fires only
               // once per waypoint.
               atWaypoint = true; // Only change atWaypoint value when reaching a wayPoint.
               delayTimer = 0;
               // With delay 0 the body keeps its velocity, and the resume test below fires in the
               // same frame.
               if (delay > 0)
                  body.setLinearVelocity(Vector2.Zero);
            }

            // With delay 1.5 the platform resumes 1.5 s after arrival; holdButton platforms never
            // resume here, only through the switch handlers.
            if (delayTimer >= delay && atWaypoint && !holdButton)
            {
               atWaypoint = false;
               body.setLinearVelocity(path.getVelocity());
            }
         }
      }
   }

   /**
    * Start and end come from the current path. For example, start (100,100) and end (130,140) in
    * pixels give length 50 and angleDeg about 53.13.
    */
   public void updateEndpoints()
   {
      if (!pinned)
         return;
      startX = path.getStart().x * MapController.pixelsPerUnit;
      startY = path.getStart().y * MapController.pixelsPerUnit;
      endX = path.getEnd().x * MapController.pixelsPerUnit;
      endY = path.getEnd().y * MapController.pixelsPerUnit;
      deltaX = Math.abs(startX - endX);
      deltaY = Math.abs(startY - endY);
      length = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
      // MathUtils.atan2 returns radians; the signed differences keep the line's direction, which
      // deltaX and deltaY lose.
      angleDeg = (float) (MathUtils.atan2(endY - startY, endX - startX) * 180 / Math.PI);
   }

   /**
    * Ignored until onWorldReady has created the body.
    */
   public void onSwitchToggled()
   {
      if (body == null)
         return;

      // Hold-button platforms keep following the path; if already moving, path.reverse() is called
      // before the velocity is read again.
      if (holdButton)
      {
         followsPath = true;
         if (!body.getLinearVelocity().isZero())
            path.reverse();
         body.setLinearVelocity(path.getVelocity());
      }
      else
      {
         // Other platforms stop, and a non-circular one stays stopped because act moves it only
         // while followsPath is set.
         followsPath = false;
         body.setLinearVelocity(Vector2.Zero);
      }
      LevelController.addMovingItem(this);
   }

   /**
    * Unlike onSwitchToggled, always enables path following and applies the path velocity;
    * hold-button platforms that are already moving call path.reverse() first.
    */
   public void onSwitchActivated()
   {
      if (body == null)
         return;

      followsPath = true;
      if (holdButton)
      {
         if (!body.getLinearVelocity().isZero())
            path.reverse();
         body.setLinearVelocity(path.getVelocity());
      }
      else
         body.setLinearVelocity(path.getVelocity());
      LevelController.addMovingItem(this);
   }
}
