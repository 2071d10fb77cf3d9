/*
 * Spawns child moving platforms at a fixed interval, each following a Path built from the
 * spawner's map properties. onInit reads those properties, builds a small static sensor body and
 * primes the timer, so act spawns on the first frame it finds an active body. Each spawn creates a
 * MovingPlatform, gives it a new Path and the spawner's map object, and adds it to the spawner's
 * parent. The spawner keeps that path so updateEndpoints and draw can render a pinned track line
 * along it, the only thing it draws.
 */
package com.game.platform;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.core.util.Path;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.game.entity.EntityType;
import game.actor.PhysicsActor;

public class MovingLineSpawner extends PhysicsActor
{
   /**
    * Seconds since the last spawn; onInit starts it at spawnDelay.
    */
   float timer;

   float startDelay;
   float spawnDelay;
   float speed;
   float lineWidth;

   /**
    * Track geometry in pixels, computed from the most recently spawned path.
    */
   float startX, startY, endX, endY, deltaX, deltaY, length, angleDeg;
   String positions;
   Path path;

   Rectangle bounds;
   NinePatch patch;
   TextureRegion region;
   boolean pinned;

   /** Spawns child moving platforms */
   private void spawnChildPlatform()
   {
      // The cast expects CHILDMULTIPLATFORM to produce a MovingPlatform; any other result throws
      // ClassCastException.
      MovingPlatform platform = (MovingPlatform) PhysicsActor.create(EntityType.CHILDMULTIPLATFORM);
      Vector2 spawnPos = new Vector2();
      // default spawn position from the spawner bounds
      spawnPos.set(bounds.getX() / MapController.pixelsPerUnit, bounds.getY() / MapController.pixelsPerUnit);
      // create the path
      Path path = new Path();
      if (!positions.isEmpty())
      {
         // waypoints are "x,y" pairs separated by ';', with y measured from the top of the map
         String[] vertices = positions.split(";");
         for (String v : vertices)
         {
            // Each entry must be two integers joined by a comma: a non-integer or empty entry
            // throws NumberFormatException, and one without a comma throws
            // ArrayIndexOutOfBoundsException, ending the spawn.
            String[] xy = v.split(",");
            // y is flipped to count from the bottom: with map height 20, the entry 4,5 becomes (4,
            // 15).
            Vector2 point = new Vector2(Integer.parseInt(xy[0]), LevelController.getMapHeight() - Integer.parseInt(xy[1]));
            // The pixelsPerUnit factors cancel, so this shifts x by half of lineWidth: Width 1
            // moves 4 to 4.5.
            point.add(lineWidth * MapController.pixelsPerUnit / MapController.pixelsPerUnit / 2, 0);
            path.addPoint(point, speed);
            path.setSpeed(speed);
            // The child also receives the unshifted coordinates as its own points.
            platform.addPoint(Integer.parseInt(xy[0]), LevelController.getMapHeight() - Integer.parseInt(xy[1]));
         }
      }
      // Without waypoints the path gets one point at the center of the bounds, in world units,
      // with speed 1.
      if (path.isEmpty())
         path.addPoint(new Vector2(spawnPos.x + bounds.getWidth() / MapController.pixelsPerUnit / 2, spawnPos.y + bounds.getHeight() / MapController.pixelsPerUnit / 2), 1);
      // The child is initialized from the spawner's map object, so it reads the same properties,
      // and is then moved to the path start.
      platform.onInit(world, getMapObject());
      platform.setBodyPosition(path.getStart().x, path.getStart().y);
      platform.setPath(path);
      // Each spawn replaces the stored path, so the drawn line follows the newest child's path.
      this.path = path;
      updateEndpoints();
      // The spawner must already belong to a group for the child to be added.
      getParent().addActor(platform);
   }

   @Override
   public void act(float delta)
   {
      super.act(delta);

      // A missing or inactive body pauses both spawning and the timer.
      if (body == null || !body.isActive())
         return;

      if ((timer += delta) >= spawnDelay)
      {
         // The timer restarts at zero, dropping any overshoot past spawnDelay.
         timer = 0;
         spawnChildPlatform();
      }
   }

   @Override
   public void draw(Batch batch, float parentAlpha)
   {
      if (pinned && patch != null)
      {
         batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
         float pX = (startX + (endX - startX) / 2) - length / 2;
         // Placed 18 pixels below the midpoint and rotated by angleDeg about the patch center.
         float pY = (startY + (endY - startY) / 2) - 6 - 12;
         patch.draw(batch, pX, pY, length / 2, region.getRegionHeight()/2f, length, region.getRegionHeight(), 1, 1, angleDeg);
      }
   }

   @Override
   public void setBodyPosition(float x, float y)
   {
      super.setBodyPosition(x, y);
   }

   /**
    * It is only called right after a spawn has set path.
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
      angleDeg = (float) (MathUtils.atan2(endY - startY, endX - startX) * 180 / Math.PI);
   }

   @Override
   public void onInit(World world, MapObject object)
   {
      init(world, object);

      speed = object.getProperties().get("Speed", 2f, Float.class);
      spawnDelay = object.getProperties().get("DelaySpawn", 4f, Float.class);
      startDelay = object.getProperties().get("DelayStart", 0f, Float.class);
      lineWidth = object.getProperties().get("Width", 1f, Float.class);
      positions = object.getProperties().get("Positions", "", String.class);
      pinned = object.getProperties().get("Pin", false, Boolean.class);
      // Only rectangle objects are accepted; any other MapObject throws ClassCastException here.
      bounds = ((RectangleMapObject) object).getRectangle();

      // The same region backs the track patch; its height sets the line thickness in draw.
      region = MainGame.getStorage().getRegion("object", "movingline");
      
      if (patch == null)
         patch = new NinePatch(region, 15, 15, 2, 3);

      // A zero or negative DelaySpawn falls back to 4 s; with 0, act would spawn on every frame.
      if (spawnDelay <= 0)
         spawnDelay = 4;
      onWorldReady(world);
      allowActive = false;
      // Priming the timer at spawnDelay makes the first act with an active body spawn immediately.
      timer = spawnDelay;
   }

   @Override
   public void onWorldReady(World world)
   {
      BodyDef def = new BodyDef();
      def.type = BodyDef.BodyType.StaticBody;
      body = world.createBody(def);
      body.setSleepingAllowed(false);
      FixtureDef fdef = new FixtureDef();
      PolygonShape shape = new PolygonShape();
      shape.setAsBox(0.1f, 0.1f, tmpVecB.set(0, 0), 0);
      fdef.shape = shape;
      // A 0.2 by 0.2 sensor at the body origin reports contacts but pushes nothing.
      fdef.isSensor = true;
      Fixture fixture = body.createFixture(fdef);
      fixture.setUserData(this);
      shape.dispose();
   }
}
