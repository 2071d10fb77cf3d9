/*
 * Handles a pad that, on first contact, carries the player across to the castle and ends the
 * level. The contact locks input, then chains a bounce toward the castle, a walk to just left of
 * it, a two-second idle and a callback. That callback advances and saves progress, stores the
 * remaining time, shows victory and clears the finish triggers. The pad also takes part in
 * checkpoints. When death completes it cleans up and, if respawn is set, registers a copy of its
 * map object as a boss checkpoint. removeOldCheckpoint rebuilds it from an old checkpoint's world
 * and map object, centred on that checkpoint's bounds.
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
import com.core.model.composite.Level;
import com.game.MainGame;
import com.game.action.AnimationAction;
import com.game.action.BounceAction;
import com.game.action.MoveToPositionAction;
import com.game.entity.EntityType;
import com.game.entity.PlayerActor;
import com.game.gamelogic.model.CheckpointObject;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.game.screen.PlayScreen;

import game.actor.PhysicsActor;

public class LaunchPad extends PhysicsActor {
    Rectangle area ;
    boolean triggered = false;
    public LaunchPad() {

    }
    @Override
    public void onDeathComplete(){
        super.cleanup();
        // respawn a fresh copy built from the original map object
        if(respawn)
            LevelController.addBossCheckpoint(EntityType.fromClass(LaunchPad.class), cloneMapObject(getMapObject()));
    }
    @Override
    public void removeOldCheckpoint(CheckpointObject old) {
        super.removeOldCheckpoint(old);
        onInit(old.getWorld(), old.getMapObject());
        // Uses the centre of the bounds in world units. Bounds at x = 64 px and width 32 px give
        // (64 + 16) / pixelsPerUnit.
        setBodyPosition(
                old.getBounds().getX()/MapController.pixelsPerUnit + old.getBounds().getWidth()/MapController.pixelsPerUnit/2,
                old.getBounds().getY()/MapController.pixelsPerUnit + old.getBounds().getHeight()/MapController.pixelsPerUnit/2);
    }


    @Override
    public void onBeginContact(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(otherActor, otherFixture, contact, ownFixture);
        // Fires once until reset clears the flag.
        if(triggered)return;

        triggered = true;
        // The cast relies on the sensor's mask (bits of value 2) letting only player fixtures
        // reach it.
        PlayerActor player = (PlayerActor) otherActor;
        player.setInputLocked(true);
        player.stopMovement();
        Vector2 endPoint = LevelController.getCastlePosition();

        // The sign points the bounce toward the castle: +10 if the castle is to the right,
        // otherwise -10.
        float w = endPoint.x - player.getX() >0 ? 10 : -10;

        // Travel time is the horizontal distance / 100, but at least 1 s. For example, a distance
        // of 350 takes 3.5 s and a distance of 40 takes 1 s.
        float dur = Math.max(1f , Math.abs(endPoint.x - player.getX())/100f);
        System.out.println("dur: "+Math.abs(endPoint.x - player.getX())/100f);
        player.addAction(Actions.sequence(
                BounceAction.create(w,5, player.getAnimPrefix()+"jump", player.getAnimPrefix()+"jump"),
                AnimationAction.createSingle(player.getMoveAnimation(), true),
                MoveToPositionAction.create(endPoint.x -2, endPoint.y, dur),
                AnimationAction.createSingle(player.getIdleAnimation(), true),
                Actions.delay(2f),
                Actions.run(() ->   {

                    PlayScreen screen = (PlayScreen) MainGame.getRootScreen();

                    // Same clamp as the exit door: progress only rises and never passes maxLevel.
                    MainGame.getSession().level.curLevel = Math.min(Math.max(LevelController.levelIndex+1, MainGame.getSession().level.curLevel), Level.maxLevel);

                    MainGame.saveSession();

                    MainGame.getSession().playData.time = screen.getRemainingTime();

                    System.out.println("finish or end game: "+ LevelController.levelIndex);

                    ((PlayScreen)MainGame.getRootScreen()).showVictory();
                    // Runs after the victory screen is requested.
                    LevelController.clearFinishTriggers();
                })));

    }

    @Override
    public void reset() {
        super.reset();
        this.triggered = false;
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        init(world, mapObject);

        this.area = ((RectangleMapObject)mapObject).getRectangle();
        onWorldReady(world);
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bDef = new BodyDef();
        FixtureDef fDef = new FixtureDef();

        bDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bDef);

        PolygonShape shape = new PolygonShape();
        // setAsBox takes half extents, so the pixel rectangle is halved and converted to world
        // units, centred on the body.
        shape.setAsBox(area.getWidth()/2/MapController.pixelsPerUnit, area.getHeight()/2/MapController.pixelsPerUnit);
        fDef.filter.maskBits = 2;

        fDef.shape = shape;
        fDef.isSensor = true;
        fDef.friction = 1;
        body.createFixture(fDef).setUserData(this);
        shape.dispose();
    }

}
