/*
 * Static box that tells the player what kind of surface it is standing on. Each pre-solve with the
 * player sets the player's ground type to this zone's surface, and the end of any contact with the
 * player sets it back to GROUND. The surface is CLOUD when OnCloud is set, else BRIDGE when
 * OnBridge is set, else GROUND.
 */
package com.game.platform;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.game.play.MapController;
import com.game.entity.PlayerActor;
import com.game.play.types.SurfaceType;
import game.actor.PhysicsActor;

public class SurfaceZone extends PhysicsActor {
    Rectangle                bounds;
    SurfaceType              surface    = SurfaceType.GROUND;

    @Override
    public void onEndContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onEndContact(other, otherFixture, contact, ownFixture);
        if (other instanceof PlayerActor){
            PlayerActor player = (PlayerActor) other;
            // Any contact that ends resets the ground type, even if another zone still touches the
            // player, until the next pre-solve sets it again.
            player.setGroundType(SurfaceType.GROUND);
        }
    }

    @Override
    public void onPreSolve(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        if (other instanceof PlayerActor){
            PlayerActor player = (PlayerActor) other;
            player.setGroundType(surface);
        }
    }

    public void initialize(World world, MapObject object, int src) {
        Rectangle bound = ((RectangleMapObject)object).getRectangle();
        // The zone is a new rectangle moved up by src world units (converted to pixels), so the
        // map's own rectangle is left unchanged.
        this.bounds = new Rectangle(bound.x, bound.y + src * MapController.pixelsPerUnit, bound.width, bound.height);

        // The body has to exist before init and bindUserData, and onWorldReady needs bounds set
        // just above.
        onWorldReady(world);
        init(world, object);

        bindUserData();

        // OnCloud wins when both flags are set.
        if (object.getProperties().get("OnCloud", false, Boolean.class)){
            this.surface = SurfaceType.CLOUD;
        }
        else if (object.getProperties().get("OnBridge", false, Boolean.class)){
            this.surface = SurfaceType.BRIDGE;
        }
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape polygon = new PolygonShape();
        float width = bounds.getWidth() / MapController.pixelsPerUnit;
        float height = bounds.getHeight() / MapController.pixelsPerUnit;

        // Centre of the bounds, converted from pixels to world units.
        bodyDef.position.set((bounds.getX() + bounds.getWidth()/2f)/MapController.pixelsPerUnit, (bounds.getY() + bounds.getHeight()/2f)/MapController.pixelsPerUnit);

        body = world.createBody(bodyDef);

        polygon.setAsBox(width / 2f, height / 2f);
        fixtureDef.shape = polygon;
        // Same group index 1024 as the fall platform; in Box2D, fixtures sharing a positive group
        // index always collide.
        fixtureDef.filter.groupIndex = 1024;
        body.createFixture(fixtureDef).setUserData(this);
        polygon.dispose();
    }
}
