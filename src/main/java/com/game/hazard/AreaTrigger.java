/*
 * Creates a static solid box from a rectangle map object that pushes the player across itself when
 * touched. Contact from a player starts a scripted move away from the side the player is on. The
 * move is vertical when the box is wider than tall and horizontal otherwise. While the move runs,
 * onPreSolve disables the box's contacts with the player so the player passes through. onBounceEnd
 * then hands control back, records a checkpoint and, unless the trigger is one-way, re-arms it.
 * The same contact loads the first listed area that is not the current one.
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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.game.action.MoveToPointAction;
import com.game.action.MoveToPositionAction;
import com.game.entity.Character;
import com.game.entity.PlayerActor;
import com.game.play.LevelController;
import com.game.play.MapController;

import game.actor.PhysicsActor;

public class AreaTrigger extends PhysicsActor {

    /**
     * Pixel rectangle from the map object; onInit sets it before calling onWorldReady, which sizes
     * the box from it, and its aspect ratio decides horizontal.
     */
    Rectangle bounds;
    /**
     * When false, activated is cleared at bounce end so the trigger fires again; when true it
     * fires once until reset().
     */
    boolean oneWay = false;
    boolean activated = false;
    /**
     * True from the start of a push until onBounceEnd; onPreSolve reads it to let the player
     * through the solid box.
     */
    boolean launching = false;
    boolean horizontal = false;


    /**
     * Area names from the comma-separated "area" property, kept in order and not trimmed.
     */
    Array<String> areas = new Array<>();

    /**
     * Last step of the push sequence: gives control back, re-arms unless oneWay, and records a
     * checkpoint where the player landed.
     */
    private void onBounceEnd(Character character){
        character.setScripted(false);
        if(!oneWay)
            activated = false;

        launching = false;

        LevelController.pushCheckpointFrom(character.getBodyPosition());
        LevelController.setCheckpointPosition((int)character.getX(), character.getY());
    }

    @Override
    public void onBeginContact(PhysicsActor actor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(actor, otherFixture, contact, ownFixture);

        if (actor instanceof PlayerActor) {

            // Guards against repeated begin-contact events while the push is still running or
            // after a one-way trigger has fired.
            if(activated)
                return;

            activated = true;
            launching = true;

            Character character = (Character) actor;
            // Signs pick the push direction: a player 0.4 units right of centre gets a target of
            // getX() - 3, and one below centre gets getY() + 5.
            float deltaX = actor.getBodyPosition().x - getBodyPosition().x;
            float deltaY = actor.getBodyPosition().y - getBodyPosition().y;

            character.setScripted(true);

            // SequenceAction extends ParallelAction, so the move finishes before onBounceEnd runs.
            ParallelAction action = new SequenceAction();

            if(horizontal) {
                System.out.println("move by : " + (deltaY > 0 ? -5 : 5));
                action.addAction(MoveToPositionAction.create(character.getX(), character.getY() + (deltaY > 0 ? -5 : 5), 1f));
            }
            else
                action.addAction(MoveToPointAction.createWithAnimation(character.getX() + (deltaX > 0 ? -3 : 3), character.getMoveAnimation()));

            action.addAction(Actions.run(() -> onBounceEnd(character)));

            character.addAction(action);

            // only the first area that is not already the current one gets loaded
            for(String str : areas){

                if(LevelController.getCurrentArea().equals(str))
                    continue;

                LevelController.loadArea(str);
                break;
            }
        }
    }

    @Override
    public void onEndContact(PhysicsActor actor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onEndContact(actor, otherFixture, contact, ownFixture);

        contact.setEnabled(true);
    }

    @Override
    public void onPreSolve(PhysicsActor actor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onPreSolve(actor, otherFixture, contact, ownFixture);

        // Disabling the contact for this step keeps the solid box from blocking the player while
        // the push runs.
        if(actor instanceof PlayerActor && launching)
            contact.setEnabled(false);
    }

    @Override
    public void reset() {
        super.reset();

        activated = false;
        launching = false;
    }

    @Override
    public void onInit(World world, MapObject object) {
        this.init(world, object);

        bounds = ((RectangleMapObject) object).getRectangle();

        onWorldReady(world);

        oneWay = object.getProperties().get("oneway", false, Boolean.class);

        String areaString = object.getProperties().get("area", "", String.class);

        // An empty property leaves areas empty, so contact loads nothing; "a,b" with current area
        // "a" loads "b".
        if(!areaString.isEmpty()){
            String[] split = areaString.split(",");
            for(String str : split)
                areas.add(str);
        }

        // A 64 by 16 pixel trigger counts as horizontal and pushes vertically; a square one pushes
        // sideways.
        horizontal = bounds.getWidth() > bounds.getHeight();
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fd = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bodyDef);
        PolygonShape polygon = new PolygonShape();
        // setAsBox takes half extents: at 32 pixels per unit a 64 by 32 pixel rectangle gives 1
        // and 0.5, a 2 by 1 box.
        polygon.setAsBox(bounds.getWidth() / 2f / MapController.pixelsPerUnit, bounds.getHeight() / 2f / MapController.pixelsPerUnit);
        // Only fixtures whose category includes bit value 2 create contacts with this box.
        fd.filter.maskBits = 2;

        fd.shape = polygon;
        body.createFixture(fd).setUserData(this);

        polygon.dispose();
    }
}
