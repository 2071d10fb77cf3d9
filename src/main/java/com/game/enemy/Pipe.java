/*
 * A static sensor rectangle built from a rectangle map object, carrying a list of points parsed
 * from the map. onInit parses the "Positions" property, then runs init and onWorldReady straight
 * away to create the body. The contact callbacks hand this pipe to the player on entry and clear
 * it on exit.
 */
package com.game.enemy;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.game.play.MapController;
import com.game.entity.PlayerActor;

import game.actor.PhysicsActor;

/**
 * Static sensor area; while the player is inside it, the player's pipe is set to this one.
 */
public class Pipe extends PhysicsActor {

    /**
     * Points parsed from "Positions", each shifted by (0.5, 0.8).
     */
    Array<Vector2> positions = new Array<>();

    @Override
    public void onBeginContact(PhysicsActor other, Fixture otherShape, Contact contact, Fixture selfShape) {
        if (selfShape.isSensor() && other instanceof PlayerActor) {
            ((PlayerActor) other).setPipe(this);
        }
    }

    @Override
    public void onEndContact(PhysicsActor other, Fixture otherShape, Contact contact, Fixture selfShape) {
        super.onEndContact(other, otherShape, contact, selfShape);
        if (selfShape.isSensor() && other instanceof PlayerActor) {
            ((PlayerActor) other).setPipe(null);
        }
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        // Clearing first keeps a repeated onInit from appending to an old list.
        positions.clear();

        // Format is "x,y;x,y;...": "3,4;7,2" yields (3.5, 4.8) and (7.5, 2.8); an empty value
        // leaves the list empty, a pair without a comma throws ArrayIndexOutOfBoundsException and
        // a non-number throws NumberFormatException.
        String val = mapObject.getProperties().get("Positions", "", String.class);
        if (!val.isEmpty()) {
            String[] tmp = val.split(";");

            for (int i = 0; i < tmp.length; i++) {
                String[] xy = tmp[i].split(",");
                Vector2 tmpVec = new Vector2(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                tmpVec.add(0.5f, 0.8f);
                positions.add(tmpVec);
            }
        }
        System.out.println("list pos: " + positions);

        // The body is built here, right after init.
        init(world, mapObject);
        onWorldReady(world);
    }

    @Override
    public void onWorldReady(World world) {
        // The cast throws ClassCastException unless the map object is a RectangleMapObject.
        Rectangle rectangle = ((RectangleMapObject) mapObject).getRectangle();

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        body = world.createBody(bodyDef);

        FixtureDef fdef = new FixtureDef();

        PolygonShape shape = new PolygonShape();
        // Half-extents are converted from pixels to world units: a 64x32 px rectangle at 32 pixels
        // per unit gives half sizes 1 and 0.5.
        shape.setAsBox(rectangle.getWidth() / 2f / MapController.pixelsPerUnit, rectangle.getHeight() / 2f / MapController.pixelsPerUnit);

        fdef.filter.maskBits = 2;
        fdef.shape = shape;
        fdef.isSensor = true;
        body.createFixture(fdef).setUserData(this);
        shape.dispose();
    }
}
