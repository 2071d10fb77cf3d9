package com.game.hazard;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.game.entity.PlayerActor;

import game.actor.PhysicsActor;

/**
 * Sensor-like rectangle that fades HiddenGraphic layers while the player is inside, and counts the
 * first discovery once.
 */
public class HiddenLayerTrigger extends PhysicsActor {


    @Override
    public void onBeginContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(other,otherFixture, contact, ownFixture);
        if(other instanceof PlayerActor) {
            // A player transformed on entry neither counts the secret nor fades the layers, nor
            // fades them back on exit.
            if(((PlayerActor) other).isTransform()){return;}
            entered++;

            // Counts is cleared after the first entry, so playData.hidden rises at most once per
            // trigger.
            if(counts) {
                counts = false;
                MainGame.getSession().playData.hidden++;
            }

            MapLayer mapLayer = LevelController.getGameMap().getLayer("HiddenGraphic");
            // The unnumbered layer is optional here, but onInit requires it to exist.
            if(mapLayer != null) fadeOut(mapLayer,other);
            // numbered layers HiddenGraphic1..5, stopping at the first missing one
            for(int i = 1; i <=5; i++) {
                mapLayer = LevelController.getGameMap().getLayer("HiddenGraphic" + i);
                if(mapLayer == null)break;
                fadeOut(mapLayer,other);
            }
            ((PlayerActor) other).changeHiddenCount(true);
        }

    }

    @Override
    public void onEndContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onEndContact(other,otherFixture, contact, ownFixture);
        if(other instanceof PlayerActor) {
            if(entered == 0){return;}
            entered--;
            ((PlayerActor) other).changeHiddenCount(false);
            MapLayer mapLayer = LevelController.getGameMap().getLayer("HiddenGraphic");
            if(mapLayer != null) fadeIn(mapLayer,other);

            for(int i = 1; i <=5; i++) {
                mapLayer = LevelController.getGameMap().getLayer("HiddenGraphic" + i);
                if(mapLayer == null)break;
                fadeIn(mapLayer,other);
            }
        }

    }

    @Override
    public void onPreSolve(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onPreSolve(other,otherFixture, contact,ownFixture);

        // The box never blocks bodies; it only reports overlap.
        contact.setEnabled(false);
    }

    Rectangle bounds;
    boolean counts = true;
    // Entries that raised the hidden count, so each exit lowers it once even if the player has
    // transformed inside.
    int entered;

    void fadeOut(MapLayer layer,PhysicsActor other){
        PlayerActor player = ((PlayerActor)other);

        // The hidden count acts as a nesting counter across overlapping triggers, raised once per
        // entry after every layer is seen; the fade starts only while no trigger holds it yet.
        if(!player.isInHiddenArea()) {

            addAction(new TemporalAction(0.1f) {
                @Override
                protected void update(float percent) {
                    // Opacity goes from 1 to 0.1 over 0.1 s, so the layer never fully vanishes.
                    layer.setOpacity(1f - (percent * 0.9f));
                }
            });
        }
    }

    void fadeIn(MapLayer layer,PhysicsActor other){

        PlayerActor player = ((PlayerActor)other);

        // Fades back in only once no trigger still holds the hidden count, so overlapping zones
        // keep the layer dim.
        if(!player.isInHiddenArea()){
            addAction(new TemporalAction(0.1f) {
                @Override
                protected void update(float percent) {
                    // Mirrors fadeOut: 0.1 back to 1.
                    layer.setOpacity(0.1f+ (percent * 0.9f));
                }
            });
        }
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        bounds =  ((RectangleMapObject) mapObject).getRectangle();
        onWorldReady(world);
        init(world,mapObject);
        // Throws NullPointerException if the map has no HiddenGraphic layer.
        LevelController.getGameMap().getLayer("HiddenGraphic").setOpacity(1f);
        // Count defaults to true, so a trigger counts unless the map sets it to false.
        counts = mapObject.getProperties().get("Count",true,Boolean.class);
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.KinematicBody;

        float rWidth = bounds.getWidth() / MapController.pixelsPerUnit,rHeight = bounds.getHeight() / MapController.pixelsPerUnit;

        bd.position.set((bounds.getX() + bounds.getWidth() / 2) / MapController.pixelsPerUnit, (bounds.getY() + bounds.getHeight() / 2) / MapController.pixelsPerUnit);

        body = world.createBody(bd);
        FixtureDef def = new FixtureDef();
        PolygonShape box = new PolygonShape();
        def.filter.maskBits = 2;

        box.setAsBox(rWidth / 2,rHeight / 2);

        def.shape = box;

        body.createFixture(def);
        // User data goes on the body here, not on the fixture as in the other hazards.
        body.setUserData(this);

        box.dispose();
    }
}
