/*
 * Checks LevelController against the shipped maps. Each test starts a level with play(), makes its
 * assertions in one GameTestSupport.run block so they happen within one render-thread call, and
 * ends by tapping its own way to the home screen. There is no @After, so a test that fails before
 * reaching home leaves the next test to start from whatever screen is showing. The helpers find
 * actors by type and map object name, check popups and whether the player is alive, and count
 * physics bodies. The tests cover how a level is built, damage and death, respawn and revive, and
 * the map renderer.
 */
package com.game.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapGroupLayer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapImageLayer;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.core.util.Layer;
import com.core.util.ScreenUtil;
import com.game.GameTestSupport;
import com.game.MainGame;
import com.game.actor.projectile.Fireball;
import com.game.enemy.Enemy;
import com.game.enemy.LiquidPlatform;
import com.game.enemy.Walker;
import com.game.entity.EntityType;
import com.game.entity.PlayerActor;
import com.game.hazard.Checkpoint;
import com.game.hazard.ExitDoor;
import com.game.hazard.ItemPickup;
import com.game.platform.MovingLineSpawner;
import com.game.platform.PulleyPlatform;
import com.game.platform.SurfaceZone;
import com.game.play.model.EnemyDef;
import com.game.screen.HomeScreen;

import game.actor.PhysicsActor;

/** LevelController on the shipped maps: a level built from its map, damage and death, respawn and revive. */
public class LevelControllerRulesTest {
    @Before
    public void start() {
        // There is no teardown step; each test returns home by itself through pauseAndGoHome or a
        // popup's home button.
        GameTestSupport.start();
    }

    private static void play(int level) {
        GameTestSupport.startLevel(level, false);
        // Play counts as started once the HUD finds no actor named center, allowing up to 30 s.
        GameTestSupport.waitUntil(() -> MainGame.getHudStage().find("center", Actor.class) == null, 30);
    }

    /** On the render thread. */
    private static boolean isShown(String popup) {
        // find must return an actor here; a popup that has been closed still exists but is no
        // longer on the stage.
        return MainGame.getHudStage().find(popup, Actor.class).getStage() != null;
    }

    /** On the render thread. */
    private static boolean alive() {
        // Alive needs a body as well as not being dead, so a player who is dead or has no body yet
        // counts as not alive.
        return LevelController.getPlayer().getBody() != null && !LevelController.getPlayer().isDead();
    }

    private static <T extends Actor> T first(Layer layer, Class<T> type, String mapName) {
        for (Actor actor : layer.getGroup().getChildren()) {
            // A null map name matches any actor of the type. Every match is cast to PhysicsActor
            // to read its map object name.
            if (type.isInstance(actor) && (mapName == null || mapName.equals(((PhysicsActor) actor).getMapObject().getName()))) {
                return type.cast(actor);
            }
        }
        return null;
    }

    private static void home(String button) {
        GameTestSupport.tap(button);
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof HomeScreen, 30);
    }

    private static void pauseAndGoHome() {
        GameTestSupport.tap("hud_play/pause");
        // The pause popup must finish its opening actions before its home button is tapped.
        GameTestSupport.waitUntil(() -> !MainGame.getHudStage().find("pause", Actor.class).hasActions(), 10);
        home("pause/home");
    }

    private static void waitForRevive() {
        // The failed popup counts as ready once it is on the stage and its actions have ended.
        GameTestSupport.waitUntil(() -> isShown("failed") && !MainGame.getHudStage().find("failed", Actor.class).hasActions(), 30);
    }

    @Test
    public void aLevelIsBuiltFromItsMapWithThePlayerGroundAnEnemyTheKeyAndTheDoor() {
        play(2);
        GameTestSupport.run(() -> {
            // Level 2 puts the player at x 3 and builds four SurfaceZone actors among the ground
            // entities.
            assertEquals(3f, LevelController.getPlayer().getBodyPosition().x, 0.1f);
            int ground = 0;
            for (PhysicsActor actor : LevelController.groundEntities) {
                if (actor instanceof SurfaceZone) ground++;
            }
            assertEquals(4, ground);
            assertTrue(first(Layer.enemies, Walker.class, null) != null);
            // The key pickup, taken by its map name Key, lies at x 26 and the exit door at x 36,
            // each checked to within 1.
            assertEquals(26f, first(Layer.spawn, ItemPickup.class, "Key").getBodyPosition().x, 1f);
            assertTrue(LevelController.getFinishEntity() instanceof ExitDoor);
            assertEquals(36f, LevelController.getFinishEntity().getX(), 1f);
        });
        pauseAndGoHome();
    }

    @Test
    public void damageCostsAHeartThenProtectsAWhileAndTheLastHeartOpensTheReviveHandler() {
        play(1);
        GameTestSupport.run(() -> {
            PlayerActor player = LevelController.getPlayer();
            // With 2 hearts, the first hit leaves 1 and gives the player immunity, so the second
            // hit costs nothing.
            LevelController.setHeart(2);
            player.takeDamage(1);
            assertEquals(1, MainGame.getSession().playData.heart);
            assertFalse(player.isDead());
            assertTrue(player.hasImmortalEffect());
            player.takeDamage(1);
            assertEquals(1, MainGame.getSession().playData.heart);
            // Once the effect is cleared, the third hit takes the last heart and the player dies.
            player.clearEffect();
            player.takeDamage(1);
            assertEquals(0, MainGame.getSession().playData.heart);
            assertTrue(player.isDead());
        });
        // A death at 0 hearts opens the failed popup, and the test goes home from it.
        waitForRevive();
        home("failed/home");
    }

    @Test
    public void aDeathWithHeartsLeftRespawnsAtTheCheckpointAndSoDoesARevive() {
        play(2);
        GameTestSupport.run(() -> LevelController.getPlayer().setBodyPosition(first(Layer.spawn, Checkpoint.class, null).getBodyPosition()));
        // A checkpoint position of zero means none has been reached yet; the wait ends when
        // touching the checkpoint sets it.
        GameTestSupport.waitUntil(() -> !LevelController.getCheckpointPosition().isZero(), 20);
        float checkpointX = GameTestSupport.call(() -> LevelController.getCheckpointPosition().x);

        GameTestSupport.run(() -> {
            // A lethal hit with 2 hearts leaves 1, so the player respawns at the checkpoint
            // instead of seeing the failed popup.
            LevelController.setHeart(2);
            LevelController.getPlayer().takeDamage(1, true);
        });
        GameTestSupport.waitUntil(LevelControllerRulesTest::alive, 30);
        assertEquals(checkpointX, GameTestSupport.call(() -> LevelController.getPlayer().getBodyPosition().x), 0.5f);
        assertEquals(1, GameTestSupport.session().playData.heart);
        assertFalse(GameTestSupport.call(() -> isShown("failed")));

        // With 1 heart left, the next lethal hit ends at 0 and opens the revive popup. Watching
        // the ad brings the player back at the checkpoint with the starting hearts.
        GameTestSupport.run(() -> LevelController.getPlayer().takeDamage(1, true));
        waitForRevive();
        GameTestSupport.tap("failed/watch_ad");
        GameTestSupport.waitUntil(LevelControllerRulesTest::alive, 30);
        assertEquals(checkpointX, GameTestSupport.call(() -> LevelController.getPlayer().getBodyPosition().x), 0.5f);
        assertEquals(GameConfig.getStartHP(), GameTestSupport.session().playData.heart);
        pauseAndGoHome();
    }

    @Test
    public void enemiesAndHazardsBuiltInALevelKeepTheirSizePlaceAndEnd() {
        play(2);
        GameTestSupport.run(() -> {
            // a map Scale of 2 doubles the chest enemy's 0.6 body once
            RectangleMapObject chest = new RectangleMapObject(288, 96, 48, 48);
            chest.getProperties().put("Scale", 2f);
            Enemy enemy = (Enemy) PhysicsActor.create(EnemyDef.CHEST_ENEMY);
            // The object carries Scale 2 and initFromDef is also given 2f; the radius must be 0.6
            // * 2 = 1.2, not 2.4.
            enemy.initFromDef(EnemyDef.CHEST_ENEMY, LevelController.world, chest, 2f);
            assertEquals(1.2f, enemy.getBody().getFixtureList().first().getShape().getRadius(), 0.001f);
        });
        Array<LiquidPlatform> magmas = GameTestSupport.call(() -> {
            Array<LiquidPlatform> placed = new Array<>();
            // Each magma type is built from a 96 by 96 rectangle with AllowActive false, left
            // inactive and added to the enemies layer.
            for (EntityType type : new EntityType[] {EntityType.MAGMAVERTICAL, EntityType.MAGMAINFINITY}) {
                LiquidPlatform magma = (LiquidPlatform) PhysicsActor.create(type);
                RectangleMapObject liquid = new RectangleMapObject(288, -240, 96, 96);
                liquid.getProperties().put("AllowActive", false);
                magma.onInit(LevelController.world, liquid);
                // below the ground, out of the player's way
                magma.setBodyPosition(6f, -5f);
                magma.setActive(false);
                LevelController.getGameMap().addActor(Layer.enemies, magma);
                placed.add(magma);
            }
            return placed;
        });
        Fireball fireball = GameTestSupport.call(() -> {
            Fireball f = (Fireball) PhysicsActor.create(EntityType.FIRE_BULLET);
            // The fireball is launched into the live world and added to the enemies layer, so it
            // flies and lands during play.
            f.launch(LevelController.world, 3, 4f, 8.5f, 4f);
            LevelController.getGameMap().addActor(Layer.enemies, f);
            return f;
        });
        // the fireball stops on the ground and ends once, not once per physics step
        GameTestSupport.waitUntil(() -> fireball.getTargetVelocity().isZero(), 5);
        // Once its velocity is zero the fireball must hold exactly one action, the action that
        // ends it.
        assertEquals(1, (int) GameTestSupport.call(() -> fireball.getActions().size));
        // an inactive magma stays where it was placed
        for (LiquidPlatform magma : magmas) assertEquals(-5f, GameTestSupport.call(magma::getY), 0.01f);
        pauseAndGoHome();
    }

    @Test
    public void anEnemyPlacedAsATileObjectIsBuiltAtTheCentreOfItsTile() {
        play(5);
        GameTestSupport.run(() -> {
            Walker slime = first(Layer.enemies, Walker.class, "Slime");
            // A tile object is centred in its tile: a tile spanning x 15 to 16 and y 2 to 3 gives
            // 15.5 and 2.5.
            assertEquals(15.5f, slime.getSpawnPosition().x, 0.01f);
            assertEquals(2.5f, slime.getSpawnPosition().y, 0.01f);
        });
        pauseAndGoHome();
    }

    /** On the render thread: the bodies in the world whose actor is the balance platform. */
    private static int sides(PulleyPlatform platform) {
        // Counts the world's bodies whose user data is the platform. A balance platform has two
        // sides, so a respawn that added bodies without removing the old ones would give 4.
        Array<Body> bodies = new Array<>();
        LevelController.world.getBodies(bodies);
        int count = 0;
        for (Body body : bodies) {
            if (body.getUserData() == platform) count++;
        }
        return count;
    }

    @Test
    public void theMultiPlatformSpawnerSitsAtItsCentreAndABalancePlatformKeepsOnePairOfSidesThroughARespawn() {
        play(4);
        GameTestSupport.run(() -> {
            MovingLineSpawner spawner = first(Layer.behind, MovingLineSpawner.class, null);
            // On level 4 the spawner sits at the centre of its area, at 29.5, 7.5.
            assertEquals(29.5f, spawner.getX(), 0.01f);
            assertEquals(7.5f, spawner.getY(), 0.01f);
            assertEquals(2, sides(LevelController.balancePlatforms.first()));
            // A lethal hit with 2 hearts forces a respawn; after it the platform must still have
            // exactly 2 bodies.
            LevelController.setHeart(2);
            LevelController.getPlayer().takeDamage(1, true);
        });
        GameTestSupport.waitUntil(LevelControllerRulesTest::alive, 30);
        GameTestSupport.run(() -> assertEquals(2, sides(LevelController.balancePlatforms.first())));
        pauseAndGoHome();
    }

    @Test
    public void theRendererDrawsDeferredLayersInsideGroupsAndReportsAnAreaChangeOnce() {
        play(1);
        GameTestSupport.run(() -> {
            // A throwaway map holds a TopObject layer inside a group. The renderer uses a unit
            // scale of 1 over pixelsPerUnit and the stage's batch.
            TiledMap map = new TiledMap();
            MapGroupLayer group = new MapGroupLayer();
            MapLayer top = new MapLayer();
            top.setName("TopObject");
            group.getLayers().add(top);
            map.getLayers().add(group);
            MapRenderer renderer = new MapRenderer(map, 1f / MapController.pixelsPerUnit, ScreenUtil.getStage().getBatch());
            // The renderer is given one map state with an empty map of its own.
            renderer.mapStates.add(new MapRenderer.MapState());
            renderer.mapStates.first().map = new TiledMap();
            boolean[] drawn = {false};
            Actor probe = new Actor() {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    drawn[0] = true;
                }
            };
            // The probe draws only if the renderer reaches the TopObject layer's actor group
            // through the map group. It is removed before the assertion so the shared layer is
            // left as it was.
            Layer.TopObject.getGroup().addActor(probe);
            renderer.render();
            probe.remove();
            assertTrue(drawn[0]);

            // Two image layers share a name and differ only in their area property: one holds the
            // current area, the other "elsewhere".
            TiledMapImageLayer here = new TiledMapImageLayer(null, 0, 0);
            here.setName("BG_DUNGEON");
            here.getProperties().put("area", LevelController.getCurrentArea());
            TiledMapImageLayer there = new TiledMapImageLayer(null, 0, 0);
            there.setName("BG_DUNGEON");
            there.getProperties().put("area", "elsewhere");
            // Over two frames, rendering the other area's layer after the current one must leave
            // inArea true each time.
            for (int frame = 0; frame < 2; frame++) {
                renderer.renderImageLayer(here);
                assertTrue(LevelController.inArea);
                renderer.renderImageLayer(there);
                assertTrue(LevelController.inArea);
            }
        });
        pauseAndGoHome();
    }
}
