/*
 * Starts a boss intro when something first touches a sensor box built from a rectangle map object.
 * The first begin contact shows a HUD warning and plays a sound. It also hands the camera to a
 * plain actor that glides to centerX, where onIntroEnd gives the camera back and spawns the boss.
 * Meanwhile the player is scripted into place and a checkpoint is stored at that spot. triggered
 * blocks later contacts until reset(). On death the trigger can register a copy of its map object
 * as a boss checkpoint, and removeOldCheckpoint rebuilds it from such a checkpoint.
 */
package com.game.hazard;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.util.SoundPlayer;
import com.core.util.TilePos;
import com.game.MainGame;
import com.game.action.AnimationAction;
import com.game.action.MoveToPointAction;
import com.game.entity.EntityType;
import com.game.entity.PlayerActor;
import com.game.gamelogic.model.CheckpointObject;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.core.util.Layer;

import game.actor.PhysicsActor;

public class BossArenaTrigger extends PhysicsActor {

    Rectangle bounds;
    boolean triggered = false;

    int moveToX;
    /**
     * Boss x from the CenterBoss property, in the same world units as the camera viewport; it is
     * both the camera target and the spawn point.
     */
    int centerX;

    TilePos[] hiddenTiles;
    TiledMapTile[] tiles;

    /**
     * Runs when the intro actor reaches centerX, after 2 seconds: the camera is turned back on and
     * the boss is spawned there.
     */
    private void onIntroEnd() {
        LevelController.setCameraActive(true);
        LevelController.spawnBoss(this.centerX);
    }

    /**
     * When respawn is set, a clone of this trigger's map object is stored as a boss checkpoint so
     * the arena can be rebuilt later.
     */
    @Override
    public void onDeathComplete() {
        super.cleanup();

        if (this.respawn)
            LevelController.addBossCheckpoint(EntityType.fromClass(BossArenaTrigger.class), this.cloneMapObject(this.getMapObject()));
    }

    /**
     * Rebuilds the trigger from the checkpoint's map object, then centres the body on its pixel
     * bounds: x 320, width 64 at 32 pixels per unit gives 10 + 1 = 11.
     */
    @Override
    public void removeOldCheckpoint(CheckpointObject obj) {
        super.removeOldCheckpoint(obj);

        onInit(obj.getWorld(), obj.getMapObject());
        setBodyPosition(
                (obj.getBounds().getX() / MapController.pixelsPerUnit) + (obj.getBounds().getWidth() / MapController.pixelsPerUnit / 2f),
                (obj.getBounds().getY() / MapController.pixelsPerUnit) + (obj.getBounds().getHeight() / MapController.pixelsPerUnit / 2f)
        );
    }

    @Override
    public void onBeginContact(PhysicsActor actor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(actor, otherFixture, contact, ownFixture);

        // The first begin contact from any fixture that passes the mask starts the intro, not only
        // the player's.
        if (!triggered) {
            MainGame.getHudStage().sendEvent("hudPlayHandler", "showWarningBoss", 0, true);

            triggered = true;

            SoundPlayer.playSound("warning.mp3");

            PlayerActor player = LevelController.getPlayer();

            player.setScripted(true);

            // The player stops 3 units inside the left edge of a view centred on centerX.
            float viewportWidth = LevelController.getGameMap().getCamera().viewportWidth;

            // the camera follows this actor over to the boss
            Actor introActor = new Actor();
            // The camera follows this otherwise empty actor from the contact's x over to centerX,
            // leaving the player free to move on its own.
            LevelController.getGameMap().addActor(Layer.spawn, introActor);

            LevelController.setFollowTarget(introActor);

            // The actor starts level with the contact and half the box height below this trigger's
            // y.
            introActor.setPosition(actor.getX(), getY() - bounds.height / MapController.pixelsPerUnit / 2);

            introActor.addAction(sequence(
                    Actions.moveTo(centerX, introActor.getY(), 2f),
                    Actions.run(() -> onIntroEnd())
            ));

            // With no magmas the player walks to a fixed spot; otherwise it just waits one second
            // where it stands.
            if (LevelController.getMagmas() == null) {
                player.setMoving();

                // The spot is 3 units inside the left edge of a view centred on centerX: centerX
                // 50 with viewport width 20 gives x = 50 - 10 + 3 = 43.
                float x = (centerX - (viewportWidth / 2f) + 3f);

                player.addAction(sequence(
                        MoveToPointAction.create(x),
                        run(() -> {
                            player.setScripted(true);
                            LevelController.pushCheckpoint(x, player.getY());
                            LevelController.setCheckpointPosition(x, player.getY());
                        }),
                        AnimationAction.createSingle(player.getIdleAnimation(), true)
                ));
            }
            else{
                player.addAction(sequence(
                        delay(1f),
                        run(() -> {
                            player.setScripted(true);
                            LevelController.pushCheckpointFrom(player.getBodyPosition());
                            LevelController.setCheckpointPosition((int) player.getX(), player.getY());
                        }),
                        AnimationAction.createSingle(player.getIdleAnimation(), true)
                ));
            }
        }
    }

    @Override
    public void reset() {
        super.reset();

        triggered = false;
    }

    @Override
    public void onInit(World world, MapObject object) {
        this.init(world, object);

        bounds = ((RectangleMapObject) object).getRectangle();

        moveToX = object.getProperties().get("PlayerMoveTo", 0, Integer.class);
        // CenterBoss has no default, so the map object must define it; PlayerMoveTo falls back to
        // 0.
        centerX = object.getProperties().get("CenterBoss", Integer.class);

        String tilesStr = object.getProperties().get("TileHide", "", String.class);

        // entries are "x,y" pairs separated by ';'
        if (!tilesStr.isEmpty()) {
            // "3,4;5,6" becomes two TilePos entries, (3,4) and (5,6), in that order.
            String[] split = tilesStr.split(";");

            hiddenTiles = new TilePos[split.length];
            tiles = new TiledMapTile[split.length];

            for (int i = 0; i < split.length; ++i) {
                String[] coords = split[i].split(",");

                // Each entry needs two integer coordinates; a non-numeric value throws
                // NumberFormatException.
                TilePos pos = new TilePos(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]));

                hiddenTiles[i] = pos;
            }
        }

        // Called last because it sizes the box from bounds.
        onWorldReady(world);
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fd = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bodyDef);
        PolygonShape polygon = new PolygonShape();
        polygon.setAsBox(bounds.getWidth() / 2f / MapController.pixelsPerUnit, bounds.getHeight() / 2f / MapController.pixelsPerUnit);
        fd.filter.maskBits = 2;

        fd.shape = polygon;
        // As a sensor the box reports contacts but never blocks bodies, so the player walks
        // straight into the arena.
        fd.isSensor = true;
        fd.friction = 1F;
        body.createFixture(fd).setUserData(this);

        polygon.dispose();
    }
}
