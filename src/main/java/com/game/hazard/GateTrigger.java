/*
 * Marks a rectangular map area where the player can use a gate. The body is a static box sized
 * from the map rectangle. Every contact is disabled in pre-solve, so nothing collides with it. The
 * first pre-solve from the player's body fixture stores this trigger as the player's climbable and
 * asks the HUD to show the gate button. Ending that contact clears the climbable and re-arms the
 * trigger, and getDirection exposes the map's Direction value.
 */
package com.game.hazard;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.game.MainGame;
import com.game.play.MapController;
import com.game.entity.PlayerActor;

import game.actor.PhysicsActor;

public class GateTrigger extends PhysicsActor {


    /**
     * triggered stops the HUD event from repeating on every pre-solve step while the player stays
     * inside.
     */
    boolean triggered = false,render;

    @Override
    public void onEndContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onEndContact(other,otherFixture, contact, ownFixture);
        // Re-enables the contact that pre-solve turned off.
        contact.setEnabled(true);
        if(other instanceof PlayerActor){
            PlayerActor pa = (PlayerActor) other;
            // Only the player's main body fixture counts, so other fixtures such as feet or
            // sensors neither arm nor clear the gate.
            if(otherFixture.equals(pa.bodyFixture)){
                triggered = false;
                pa.setClimbable(null);
            }
        }
    }

    @Override
    public void onPreSolve(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture){
        super.onPreSolve(other, otherFixture, contact, ownFixture);
        contact.setEnabled(false);

        if(other instanceof PlayerActor) {
            PlayerActor pa = (PlayerActor) other;
            if(otherFixture.equals(pa.bodyFixture) && triggered == false) {
                triggered = true;

                pa.setClimbable(this);
                MainGame.getHudStage().sendEvent("hudPlayHandler", "showBtnGate", 0, true);
            }
        }

    }

    private Rectangle bounds;
    private int direction;

    public int getDirection(){
        return direction;
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        init(world,mapObject);
        bounds = ((RectangleMapObject)mapObject).getRectangle();
        direction = mapObject.getProperties().get("Direction",0,Integer.class);
        render = mapObject.getProperties().get("Render",false,Boolean.class);

        onWorldReady(world);
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bd = new BodyDef();
        FixtureDef def = new FixtureDef();

        bd.type = BodyDef.BodyType.StaticBody;

        body = world.createBody(bd);

        PolygonShape shape = new PolygonShape();
        // Map rectangles are in pixels; the half extents are converted to world units. For
        // example, 64 px at 32 px per unit gives a half width of 1.
        shape.setAsBox((bounds.getWidth()/2) /MapController.pixelsPerUnit,(bounds.getHeight()/2) / MapController.pixelsPerUnit);

        // No sensor flag is set, because pre-solve only fires for non-sensor contacts; the contact
        // is disabled there instead.
        def.filter.maskBits = 2;
        def.shape = shape;


        body.createFixture(def).setUserData(this);
        shape.dispose();
    }

}
