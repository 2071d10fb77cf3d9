/*
 * Builds one static body at the camera centre of LevelController's game map and gives it two thin
 * box fixtures lying just outside the left and right edges of the current view. onInit runs the
 * shared init, then onWorldReady reads the camera's size and position, adds the fixtures and binds
 * the user data.
 */
package com.game.play.entity;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.game.play.LevelController;

import game.actor.PhysicsActor;

/**
 * Two walls at the left and right edges of the camera view, moved with the camera by
 * LevelController.updateCamera, that keep the boss fight on screen.
 */
public class BoundBoss extends PhysicsActor {

    @Override
    public void onInit(World world, MapObject mapObject) {
        init(world, mapObject);
        onWorldReady(world);
    }

    @Override
    public void onWorldReady(World world) {
        // Half extents of the camera view in world units; the wall boxes are placed relative to
        // them.
        float halfWidth = LevelController.getGameMap().getCamera().viewportWidth / 2f;
        float halfHeight = LevelController.getGameMap().getCamera().viewportHeight / 2f;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(LevelController.getGameMap().getCamera().position.x, LevelController.getGameMap().getCamera().position.y);
        body = world.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        for (int side = -1; side <= 1; side += 2) {
            // side is -1 and then +1. Each box is 0.5 wide and as tall as the view, and is centred
            // 0.25 beyond the view edge so its inner face lies on the edge. With a viewport 16
            // wide, the centres are at -8.25 and 8.25 and the inner faces at -8 and 8.
            shape.setAsBox(0.25f, halfHeight, tmpVecA.set(side * (halfWidth + 0.25f), 0), 0);
            body.createFixture(fixtureDef);
        }
        // Box2D copies the shape into each fixture, so it can be disposed once both fixtures
        // exist.
        shape.dispose();
        bindUserData();
    }
}
