/*
 * Places an animated home gate at a map position. It builds a static sensor body, loops the "run"
 * animation, sizes the hit box from the actor's pixel size, and centers the origin. When
 * activated, it only logs a message.
 */
package com.game.hazard;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.game.play.MapController;

import game.actor.AnimatedActor;

public class LevelGate extends AnimatedActor {


    @Override
    public void onActivated() {
        System.out.println("level gate click");
    }

    Rectangle bounds;
    @Override
    public void onInit(World world, MapObject mapObject) {
        init(world,mapObject);
        initAnimation("home_gate");
        playAnimation("run",true);
        // setTargetVelocity and targetYEnabled run after the body is created by onWorldReady.
        onWorldReady(world);
        setTargetVelocity(0,0);
        targetYEnabled = true;
        bounds =  ((RectangleMapObject) mapObject).getRectangle();
        // Actor size is in pixels; dividing by pixelsPerUnit gives the hit size in world units.
        setHitSize(getWidth()/ MapController.pixelsPerUnit,getHeight()/MapController.pixelsPerUnit);
        setOrigin(Align.center);
    }

    @Override
    public void onWorldReady(World world) {

        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.StaticBody;

        body = world.createBody(bd);
        FixtureDef def = new FixtureDef();
        PolygonShape box = new PolygonShape();
        def.filter.maskBits = 2;
        def.isSensor = true;

        // A 2 by 2 sensor centered 1 unit above the body origin, so it rises from the base; mask 2
        // limits which fixtures it reports.
        box.setAsBox(1f,1f,tmpVecB.set(0f,1f),0f);

        def.shape = box;
        body.createFixture(def).setUserData(this);

        box.dispose();
    }
}
