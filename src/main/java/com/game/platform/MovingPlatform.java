/*
 * Kinematic platform moved by setting its velocity, either around a circle or along a Path. A
 * nonzero CircleRadius selects circular motion; otherwise it follows the path only when no
 * idSwitch is set. The body is built inside onInit, so setPath, which reads the body, has to be
 * called after onInit.
 */
package com.game.platform;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.core.util.Path;
import com.game.MainGame;
import com.game.play.MapController;

import java.util.ArrayList;

public class MovingPlatform extends Platform {
    /**
     * Shared by all instances and overwritten on every circular act call, so it holds nothing
     * between frames.
     */
    static Vector2 scratch = new Vector2();
    Path     path;
    boolean  circular;
    float    circleRadius;
    /**
     * Sign of CircleRadius; it sets which way angle advances.
     */
    int      direction;
    /**
     * In circular mode, degrees per frame at 60 fps; e.g. 2 at delta 1/60 adds 2 degrees a frame,
     * a full turn in 3 seconds.
     */
    float    duration;
    float    delay;
    float    elapsed;
    float    angle;
    float    bodyWidth;
    int      switchId;
    boolean  followsPath;
    ArrayList<Vector2> points = new ArrayList<>();
    boolean          waiting = false;
    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.KinematicBody;
        float w = bodyWidth/2;
        body = world.createBody(bodyDef);
        PolygonShape polygon = new PolygonShape();
        // Box is bodyWidth world units wide and 0.36 tall, centred 0.23 below the body origin.
        polygon.setAsBox(w, 0.18f, tmpVecB.set(0,-0.23f), 0f);
        fixtureDef.shape = polygon;
        fixtureDef.friction = 1f;
        body.createFixture(fixtureDef).setUserData(this);
        polygon.dispose();

    }
    @Override
    public void act(float delta) {
        super.act(delta);
        if (circular){
            // steer the body towards the next point on the circle around the spawn position
            scratch.set(0, circleRadius).rotateDeg(angle).add(this.getSpawnPosition());
            // The target is computed before the angle advances, so the body chases the current
            // point.
            angle += duration * direction * 60f * delta;
            // Past ±360 the angle goes back to 0 and any excess over 360 is dropped.
            if (angle > 360 || angle < -360){
                angle = 0;
            }
            Vector2 bodyPos = getBody().getPosition();
            // Velocity equals the offset to the target point, so the body covers the gap in about
            // one second and trails slightly behind it.
            body.setLinearVelocity(scratch.x - bodyPos.x, scratch.y - bodyPos.y );
        }
        else if (followsPath){
            elapsed += delta;
            // A path with no points ends the platform.
            if (path.size() == 0){
                onDeathComplete();
                return;
            }
            // The double negation means this runs when checkReached returns true: waiting starts
            // and the timer resets; the body stops only if a delay is set.
            if (!path.checkReached(getBodyPosition()) == false){
                waiting = true;
                elapsed = 0;
                if (delay > 0) body.setLinearVelocity(Vector2.Zero);
            }
            // After the delay, motion resumes with the velocity the path gives at that point.
            if (elapsed >= delay && waiting){
                waiting = false;
                body.setLinearVelocity(path.getVelocity());
            }
        }
    }

    public void addPoint(int x, int y){
        points.add(new Vector2(x, y));
    }

    @Override
    public void onInit(World world, MapObject object) {
        init(world, object);
        bounds                  = ((RectangleMapObject)object).getRectangle();
        yOffset                 = 0;
        width                   = bounds.getWidth();
        height                  = bounds.getHeight();
        setSize(width, height);
        String renderImage      = object.getProperties().get("Render", "", String.class);
        cloud                   = renderImage.contains("cloud");
        renderImages            = !renderImage.isEmpty();
        leftTexture             = MainGame.getStorage().getTexture("platform/movingplatform_left.png");
        rightTexture            = MainGame.getStorage().getTexture("platform/movingplatform_right.png");
        midTexture              = MainGame.getStorage().getTexture("platform/movingplatform_mid.png");
        midTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
        platformRegion          = MainGame.getStorage().getRegion("object", "movingplatform");
        targetXEnabled          = false;
        targetYEnabled          = false;
        allowActive             = false;

        switchId                = object.getProperties().get("idSwitch", -1, Integer.class);
        circleRadius            = object.getProperties().get("CircleRadius", 0.f, Float.class);
        duration                = object.getProperties().get("Duration", 0.f, Float.class);
        angle                   = object.getProperties().get("StartAngle", 0f, Float.class);
        delay                   = object.getProperties().get("Delay", 0f, Float.class);
        bodyWidth               = object.getProperties().get("Width", 1f, Float.class);
        // A negative radius gives direction -1; rotating the negative radius vector keeps the
        // circle size the same.
        direction               = circleRadius > 0?1:-1;
        circular                = circleRadius != 0;

        renderRegion            = false;
        renderImages            = true;
        // With a switch id and no circle radius, neither branch in act runs, so the platform stays
        // still.
        followsPath             = this.switchId == -1;
        elapsed                 = 0;

        // The body needs bodyWidth, so it is built only after the properties are read.
        onWorldReady(world);
        // The actor width is taken from bodyWidth in pixels, replacing the map rectangle's width
        // set above.
        this.setSize(this.bodyWidth * MapController.pixelsPerUnit, this.getHeight());
    }

    /**
     * Resets the path and, for a path follower, starts it moving at once.
     */
    public void setPath(Path path){
        this.path = path;
        path.reset();
        if (followsPath) body.setLinearVelocity(path.getVelocity());
    }

}
