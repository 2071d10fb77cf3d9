/*
 * Places the shop icon as a sprite on the map. It builds a static 2 by 2 sensor body, sizes the
 * hit box from the sprite, and centers the origin. positionChanged keeps the sprite in pixel
 * space, aligned with the body. When activated, it only logs a message.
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

import game.actor.SpriteActor;

public class ShopButton extends SpriteActor {


    @Override
    public void onActivated() {
        System.out.println("home shop click");
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // Converts the world position to pixels, subtracts the sprite origin, and lifts the sprite
        // by half its height. If the origin is the sprite center, its bottom edge sits at the body
        // position. For example, y = 2 at 32 px per unit puts the bottom at 64 px.
        getSprite().setPosition(getX() * MapController.pixelsPerUnit - getSprite().getOriginX(),
                getY() * MapController.pixelsPerUnit - getSprite().getOriginY() + (getSprite().getHeight()/2));
    }

    Rectangle bounds;
    @Override
    public void onInit(World world, MapObject mapObject) {
        init(world,mapObject);
        // setImage precedes setHitSize so getWidth and getHeight reflect the sprite.
        setImage("ui","shop");
        onWorldReady(world);
        setTargetVelocity(0,0);
        targetYEnabled = true;
        bounds =  ((RectangleMapObject) mapObject).getRectangle();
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

        // Same footprint as the level gate: 2 by 2, centered 1 unit above the body origin.
        box.setAsBox(1f,1f,tmpVecB.set(0f,1f),0f);

        def.shape = box;
        body.createFixture(def).setUserData(this);

        box.dispose();
    }
}
