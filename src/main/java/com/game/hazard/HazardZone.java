/*
 * Handles lethal map zones: abysses, water and ground traps. loadFromMap builds the zone from a
 * map rectangle shifted by a row offset, creates its body, then runs init. When the player touches
 * a zone, the player takes damage and the death reason is recorded. A trap spares players with
 * harmless, immortal or invincible effects. A non-trap zone kills enemies after a 2 second delay.
 * Water zones are sensors and record which fixtures are inside.
 */
package com.game.hazard;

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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ObjectMap;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.game.entity.Character;
import com.game.entity.PlayerActor;
import com.game.enemy.Enemy;
import com.core.util.Layer;

import game.actor.PhysicsActor;

import java.util.ArrayList;

public class HazardZone extends PhysicsActor {


    @Override
    public void onBeginContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(other,otherFixture, contact, ownFixture);
        // Only water zones track fixtures inside.
        if(underWater && other != null) {
            recordContact(otherFixture,ownFixture);
        }

        if(other instanceof PlayerActor){
            Character pa = (Character) other;
            if(pa.isDead())return;

            String reason = "Abyss";
            if(underWater){
                // Water re-adds the player to the behind layer so it is drawn under the water
                // graphics.
                LevelController.getGameMap().addActor(Layer.behind,pa);
                reason = "UnderWater";
            }

            if(trap){
                // When the touched fixture is trapFixture, the player passes through it but can
                // still take damage.
                if(trapFixture != null && trapFixture == ownFixture){
                    contact.setEnabled(false);
                }

                if(!pa.hasHarmlessEffect() && !pa.hasImmortalEffect() && !pa.hasInvincibleEffect()) {
                    MainGame.getSession().playData.reason_dead = "GroundTrap";
                    LevelController.getPlayer().takeDamage(1, true);
                }
            }else{
                MainGame.getSession().playData.reason_dead = reason;
                LevelController.getPlayer().takeDamage(1,true);
            }
        }else if(other instanceof Enemy){
            // Traps ignore enemies here, leaving their contact enabled.
            if(trap){
                return;
            }
            contact.setEnabled(false);
            Enemy pa = (Enemy) other;
            // The isDead check stops a second contact from scheduling another removal.
            if(pa.isDead()  == false) {
                System.out.println("enemy dead ");
                pa.setDead(true);
                other.addAction(Actions.delay(2f,Actions.run(()->{
                    other.onDeathComplete();
                })));
            }
        }

    }

    @Override
    public void onEndContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onEndContact(other,otherFixture, contact, ownFixture);
        contact.setEnabled(true);
        if(underWater) removeContact(otherFixture);

    }

    /**
     * Box2D calls pre-solve every step for touching non-sensor fixtures, so solid zones repeat
     * this check while the player stays in contact. Water zones are sensors and only act in
     * onBeginContact.
     */
    @Override
    public void onPreSolve(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onPreSolve(other,otherFixture, contact,ownFixture);

        if(other instanceof PlayerActor){
            Character pa = (Character) other;
            if(pa.isDead())return;
            String reason = "Abyss";
            if(underWater) {
                LevelController.getGameMap().addActor(Layer.behind, pa);
                reason = "UnderWater";
            }

            if(trap){
                if(trapFixture != null && trapFixture == ownFixture){
                    contact.setEnabled(false);
                }
                if(!pa.hasHarmlessEffect() && !pa.hasImmortalEffect() && !pa.hasInvincibleEffect()) {
                    MainGame.getSession().playData.reason_dead = "GroundTrap";
                    LevelController.getPlayer().takeDamage(1, true);
                }
            }else {
                MainGame.getSession().playData.reason_dead = reason;
                LevelController.getPlayer().takeDamage(1, true);
            }
        }else if(other instanceof Enemy){
            contact.setEnabled(false);
            Enemy pa = (Enemy) other;
            // The contact is disabled for every enemy, but only non-trap zones kill.
            if(pa.isDead()  == false && !trap) {
                System.out.println("enemy dead ");
                pa.setDead(true);
                other.addAction(Actions.delay(2f,Actions.run(()->{
                    other.onDeathComplete();
                })));
            }
        }
    }

    Rectangle bounds;
    boolean underWater,trap;
    Fixture trapFixture;
    /**
     * Stored by loadFromMap.
     */
    private Vector2 origin;
    /**
     * Keyed by the fixture touching this zone, holding the zone's fixture it touches; a second
     * contact from the same fixture replaces the earlier entry.
     */
    private final ObjectMap<Fixture,Fixture> insideFixtures = new ObjectMap<>();

    /**
     * Fixtures without user data are not recorded.
     */
    public void recordContact(Fixture f,Fixture f2){
        if(f.getUserData() != null){
            insideFixtures.put(f,f2);
        }
    }

    public void loadFromMap(World world, MapObject mapObject, int mapOffset, Vector2 origin){
        Rectangle rect = ((RectangleMapObject) mapObject).getRectangle();
        // mapOffset is in world units, so it is scaled to pixels before shifting y. For example,
        // an offset of 3 at 32 px per unit raises the zone by 96 px.
        bounds =  new Rectangle(rect.x, rect.y + (mapOffset * MapController.pixelsPerUnit), rect.width, rect.height);

        underWater = mapObject.getProperties().get("UnderWater",false,Boolean.class);

        trap = mapObject.getProperties().get("Trap",false,Boolean.class);
        this.origin = origin;


        // The body is built from bounds before init, which needs the body to exist.
        onWorldReady(world);
        init(world,mapObject);
        bindUserData();

    }
    public boolean isTrap(){
        return trap;
    }

    public void removeContact(Fixture f){
        insideFixtures.remove(f);
    }

    ArrayList<Vector2> pointsA = new ArrayList<>();
    ArrayList<Vector2> pointsB = new ArrayList<>();
    ArrayList<Vector2> pointsC = new ArrayList<>();

    @Override
    public void onWorldReady(World world) {
        BodyDef bd = new BodyDef();

        float rWidth = bounds.getWidth() / MapController.pixelsPerUnit,rHeight = bounds.getHeight() / MapController.pixelsPerUnit;

        // The body is centered on the rectangle, converted from pixels to world units.
        bd.position.set((bounds.getX() + bounds.getWidth() / 2) / MapController.pixelsPerUnit, (bounds.getY() + bounds.getHeight() / 2) / MapController.pixelsPerUnit);

        body = world.createBody(bd);
        FixtureDef def = new FixtureDef();
        PolygonShape box = new PolygonShape();
        // 18 is 0x2 | 0x10, so the zone touches fixtures in either category bit.
        def.filter.maskBits = 18;


        box.setAsBox(rWidth / 2,rHeight / 2);


        def.shape = box;
        def.restitution = 0.0f;
        // water zones are sensors so bodies can pass into them
        if(underWater){
            def.isSensor = true;
            def.density = 3f;
            def.friction = 0.2f;
        }

        body.createFixture(def).setUserData(this);

        box.dispose();

    }
}
