/*
 * Builds and runs one level from a tiled map, with all state held in static fields. loadLevel
 * resets that state, loads the map and its camera areas, and creates a new Box2D world and light
 * handler. It then walks the map layers in loadLayers to spawn bodies and actors into the
 * MapController layers, and attaches the player lights last. Each frame, update steps physics,
 * animates map lights, the flashlight and the fog boost, then takes one request from each of five
 * stack-like queues that other code fills through the queue methods; updateCamera eases and clamps
 * the camera. respawnPlayer and respawnBoss put the player back and process the objects registered
 * since the last checkpoint, so loadLevel must run before any of these.
 */
package com.game.play;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.Map;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Queue;
import com.core.util.BaseScreen;
import com.core.util.Path;
import com.core.util.SoundPlayer;
import com.core.utils.LightConfig;
import com.game.MainGame;
import com.game.gamelogic.model.CheckpointObject;
import com.game.gamelogic.model.Level;
import com.game.gamelogic.model.LostCastleDifficult;
import com.game.gamelogic.model.MapData;
import com.game.gamelogic.model.MapInfo;
import com.game.action.BodyTypeAction;
import com.game.action.FadeColorAction;
import com.game.action.KinematicMoveAction;
import com.game.action.MoveToPositionAction;
import com.game.play.entity.BoundActor;
import com.game.play.entity.BoundBoss;
import com.game.entity.Character;
import com.game.entity.EntityType;
import com.game.entity.PlayerActor;
import com.game.play.entity.RopeSwing;
import com.game.play.entity.UnderWater;
import com.game.enemy.Enemy;
import com.game.enemy.PiranhaPlant;
import com.game.enemy.Pipe;
import com.game.enemy.SawBlade;
import com.game.enemy.Spike;
import com.game.enemy.Thwomp;
import com.game.hazard.boss.Boss;
import com.game.play.entity.item.ItemSpawn;
import com.game.play.entity.item.ItemTypes;
import com.game.hazard.AdBonusItem;
import com.game.hazard.AreaTrigger;
import com.game.hazard.Brick;
import com.game.hazard.BossArenaTrigger;
import com.game.hazard.ChainBridge;
import com.game.hazard.Checkpoint;
import com.game.hazard.Chest;
import com.game.hazard.DirectionalGate;
import com.game.hazard.TutorialTrigger;
import com.game.hazard.ExitDoor;
import com.game.hazard.LaunchPad;
import com.game.hazard.FireTrap;
import com.game.hazard.FireballRing;
import com.game.hazard.GateBar;
import com.game.hazard.HazardZone;
import com.game.hazard.HiddenLayerTrigger;
import com.game.hazard.ItemPickup;
import com.game.hazard.JumpingFire;
import com.game.hazard.GateTrigger;
import com.game.hazard.LeverSwitch;
import com.game.hazard.QuestionBlock;
import com.game.hazard.Spring;
import com.game.hazard.SwitchButton;
import com.game.hazard.TreasureChest;
import com.game.hazard.TutorialSign;
import com.game.hazard.WoodenCrate;
import com.game.platform.Platform;
import com.game.platform.CircularPlatform;
import com.game.platform.FlipPlatform;
import com.game.platform.MovingLineSpawner;
import com.game.platform.WoodenTrunk;
import com.game.platform.PulleyPlatform;
import com.game.platform.SurfaceZone;
import com.game.play.types.Direction;
import com.game.play.model.EnemyDef;
import com.core.util.Layer;

import engine.game.scene.action.CallbackAction;
import game.actor.PhysicsActor;
import app.animation.particle.EffectFactory;
import box2dLight.ConeLight;
import box2dLight.Light;
import box2dLight.PointLight;
import box2dLight.PositionalLight;
import box2dLight.RayHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * All members are static, so one level is live at a time and every caller shares the same world,
 * map, player and collections.
 */
public class LevelController {
    /**
     * In updateCamera, NORMAL clamps the camera's vertical position to the area bounds while any
     * other mode, such as INFINITY_H, leaves it unclamped; horizontal clamping happens in every
     * mode.
     */
    public static enum CameraMode { NORMAL, INFINITY_H }
    /**
     * updateLights reads this to choose the player light: DEFAULT keeps only normalLight, TORCH
     * swaps normalLight for torchLight, and FLASHLIGHT adds the cone on top of normalLight;
     * loadLevel resets it to DEFAULT.
     */
    public static enum LightMode { DEFAULT, TORCH, FLASHLIGHT }

    /**
     * Map size in tiles, read from the map's width and height properties in loadMap. mapHeight
     * also flips top-down tile coordinates into the world's upward y axis, as in getMapHeight() -
     * y for path points and gate spawns: with mapHeight 30 a point at y 10 lands at world y 20.
     */
    static int mapWidth;
    static int mapHeight;
    /**
     * Actor the camera eases toward in updateCamera; loadLevel and gotoGate point it at the
     * player, and respawnPlayer re-points it to the player only when it already holds a
     * PlayerActor.
     */
    static Actor followTarget;
    /**
     * Grows by the frame time in update, and only while the game is not paused.
     */
    static float elapsedTime;
    static String currentArea;
    /**
     * Seconds since the flashlight pulse last changed; advanced in update only while the
     * flashlight is active.
     */
    static float flashlightPulseTimer;
    /**
     * Coins paid for each CLAIMED item spawn in spawnQueued, added to both the run's coin total
     * and the profile's money; resetState reloads it from GameConfig.getCoinCollect.
     */
    static int itemValue;
    /**
     * Number of stars placed in the level, counted while loading: Star objects, BrickItem objects
     * whose WhatItem is 3, and enemies whose DropItem list starts with 3 each add one. resetState
     * zeroes it along with chestCount and hiddenTriggerCount.
     */
    static int starCount;
    /**
     * Silver, golden and normal chests from the Spawn layer each add one.
     */
    static int chestCount;
    /**
     * Each HiddenTrigger object adds one unless its Count property is false.
     */
    static int hiddenTriggerCount;

    /**
     * When true, loadLevel builds the level from the map name "Map_C_" plus the level number
     * instead of the plain number, and the maxHP HUD event gets false as its flag.
     */
    public static boolean chapterMode;
    /**
     * When true, updateCamera returns at once and the camera stays where it is.
     */
    static boolean cameraLocked;

    /**
     * Set by setPaused; update skips the physics step and light animation while it is true, but
     * the deferred queues and the boss reset still run.
     */
    static boolean paused;
    static boolean introPlaying;
    static boolean resetFlag;

    /**
     * Light handler built on the current world; loadLevel calls removeAll on the previous one and
     * builds a new one on the new world.
     */
    static RayHandler lightSystem;
    /**
     * Copied from the current area's MapData in loadArea.
     */
    static boolean isTransform;
    /**
     * The three player lights are created in loadLevel after the player exists; updateLights does
     * nothing while any of them is null.
     */
    static PointLight normalLight;
    /**
     * Set through setFrozen and cleared by resetState.
     */
    static boolean frozen;
    static PointLight torchLight;
    public static boolean playerBig;
    static ConeLight flashlight;
    static boolean hasFog;
    static boolean cameraActive;

    /**
     * The last Enemies-layer object whose name contains "Boss"; createEnemy stores it instead of
     * spawning it, and spawnBoss builds the boss from it later.
     */
    static MapObject bossObject;
    /**
     * Full length of a fog-removal boost from GameConfig; update divides the remaining boost time
     * by it to lift ambient light above baseFog.
     */
    static float fogRemoveTime;
    /**
     * Ambient light level of a foggy map, from LightConfig; loadLevel, refreshArea and update all
     * fall back to it.
     */
    static float baseFog;
    static PhysicsActor lastSpawned;
    /**
     * Flashlight reach, set again by the pulse in update after each dark moment.
     */
    static float coneDistance;
    /**
     * The last exit door created from the Finish layer; a later one overwrites an earlier one.
     */
    static PhysicsActor finishEntity;
    /**
     * Lower end of the flashlight cone sweep in update; the upper end is this plus 3 degrees.
     */
    static float coneBaseDegree;
    static PhysicsActor secondaryEntity;
    static float torchDistance;
    static PhysicsActor pendingEntity;
    /**
     * Boss built by spawnBoss; isBossAbsent reports whether it is null, and both the boss reset in
     * update and resetState clear it.
     */
    static Boss currentBoss;
    /**
     * Physics world, rebuilt by each loadLevel with a downward gravity of 25; every spawn method
     * creates its bodies in it.
     */
    static World world;

    public static CameraMode cameraMode;
    public static LightMode lightMode;

    /**
     * Map the level runs on, set in loadMap; spawned actors go into its layers and its camera is
     * the one updateCamera moves.
     */
    static MapController gameMap;
    static Box2DDebugRenderer debugRenderer;
    /**
     * Area bounds the camera is clamped to, with y measured from the top of the map. gotoGate and
     * resetState null it before a new area is loaded; updateCamera reads it without a null check,
     * so an area must be loaded before the camera is updated.
     */
    static Rectangle cameraBounds;
    static BaseScreen screen;

    /**
     * Level being played, rebuilt by loadLevel; its start point is the last fallback when
     * respawnPlayer has no checkpoint.
     */
    public static Level currentLevel;
    /**
     * Background name of the current area, with its first letter upper-cased by loadArea.
     */
    public static String backgroundMap;
    public static int startOffset;

    /**
     * The one player actor; respawnPlayer reuses it across deaths and creates one only when it is
     * null.
     */
    static PlayerActor player;

    /**
     * Lights from the map's Light layer, flickered each frame in update and emptied by resetState.
     */
    private static Array<Light> lights = new Array<>();

    /**
     * Deferred world changes. Producers use addFirst and consumers removeFirst, so each queue
     * works as a stack: the newest request runs first and one request per queue is handled each
     * update. Queuing A then B in the same frame handles B that frame and A on the next.
     */
    private static final Queue<ItemSpawn> spawnQueue = new Queue<>();
    private static final Queue<ItemSpawn> destroyQueue = new Queue<>();
    private static final Queue<ObjectMap<String, Object>> moveQueue = new Queue<>();
    private static final Queue<ObjectMap<String, Object>> tutorialQueue = new Queue<>();
    private static final Queue<ObjectMap<String, Object>> layerHideQueue = new Queue<>();

    /**
     * Shared scratch vector overwritten by most spawn methods and by spawnBoss; its value holds
     * only until the next of those calls.
     */
    static Vector2 tmpPosition = new Vector2();
    /**
     * World position of the Finish layer's Castle object.
     */
    static Vector2 castlePosition = new Vector2();
    /**
     * Set through respawnBoss or setResetPending; update consumes it once and tears down the boss
     * fight.
     */
    static boolean resetPending = false;

    /**
     * Suffix of the area key loadMap loads first, so 0 starts the level in "area0".
     */
    public static int areaIndex = 0;
    /**
     * While true, updateCamera leaves the camera where it is.
     */
    static boolean cameraFixed = false;

    // camera
    static Vector2 cameraOffset = new Vector2();
    /**
     * Scratch vectors for updateCamera: the camera's current position and the distance still to
     * cover to the target.
     */
    static Vector2 cameraPosition = new Vector2();

    /**
     * Area rectangles and backgrounds parsed from the map's "area" properties, keyed by property
     * name; each loadMap rebuilds it.
     */
    static HashMap<String, MapData> areas = new HashMap<>();
    /**
     * Bodies made by createBoundBoss after a boss entrance; updateCamera keeps them on the camera
     * centre, and the boss reset in update destroys them.
     */
    static Array<BoundBoss> boundBosses = new Array<>();
    /**
     * Actors whose y updateCamera pins to the camera's y each frame, keeping their own x.
     */
    static Array<BoundActor> attachedActors = new Array<>();
    /**
     * Gates from the Gate layer; the boss reset in update re-enables each of them and then empties
     * the list.
     */
    static Array<DirectionalGate> gates = new Array<>();
    /**
     * Balance platforms from the Platform layer; respawnPlayer resets each pulley.
     */
    static Array<PulleyPlatform> balancePlatforms = new Array<>();

    /**
     * Level number used for disposable-item records, extra items and the music chapter.
     */
    public static int levelIndex = 1;
    /**
     * When true, setupStartPosition builds collision boxes from the "prototype" tile layer instead
     * of loading object layers, and the camera bounds cover that layer.
     */
    static boolean useDebugPrototype = false;

    /**
     * Objects registered since the last checkpoint through addCheckpoint; respawnPlayer rebuilds
     * each and clears the list.
     */
    static Array<CheckpointObject> checkpointEntities = new Array<>();
    /**
     * Objects registered through addBossCheckpoint; respawnBoss rebuilds them when a boss fight
     * restarts.
     */
    static Array<CheckpointObject> bossCheckpoints = new Array<>();
    /**
     * Respawnable entities reported through addPersistentEntity; respawnPlayer calls
     * onDeathComplete on each and clears the list.
     */
    static Array<PhysicsActor> persistentEntities = new Array<>();
    /**
     * Platforms reported through addMovingItem; respawnPlayer calls onSwitchActivated on each and
     * clears the list.
     */
    static Array<CircularPlatform> movingItems = new Array<>();
    /**
     * Entities that get onDeathComplete the next time loadArea runs.
     */
    static Array<PhysicsActor> pendingRemoval = new Array<>();
    /**
     * Entities that get onDeathComplete when removeDelayed runs.
     */
    static Array<PhysicsActor> delayedRemovals = new Array<>();
    /**
     * Launch pads from the Spawn layer's FinishTrigger objects; clearFinishTriggers handles them
     * all.
     */
    static Array<PhysicsActor> finishTriggers = new Array<>();
    /**
     * Gate bars from the Spawn layer, opened, closed or removed by switch id.
     */
    static Array<GateBar> cellBars = new Array<>();
    /**
     * Move platforms from the Platform layer, driven by switch id through setMovingPlatformsActive
     * and stopMovingPlatforms.
     */
    static Array<CircularPlatform> movingPlatforms = new Array<>();
    /**
     * Ad bonus items, created only when GameConfig.isItemTVEnabled is true.
     */
    static Array<PhysicsActor> adsItems = new Array<>();
    /**
     * Magma enemies; respawnPlayer calls onDeathComplete on each and clears the list.
     */
    static Array<PhysicsActor> magmas = new Array<>();
    /**
     * Ground and Dead layer bodies; disposeLevel disposes each, while resetState only empties the
     * list.
     */
    static Array<PhysicsActor> groundEntities = new Array<>();

    /**
     * Respawn point for the player. (0,0) counts as unset, in which case respawnPlayer uses the
     * level start; resetState zeroes it.
     */
    static Vector2 checkpointPosition = new Vector2();
    /**
     * Two-slot checkpoint history for boss respawns: first() is the newest point and peek(), the
     * last slot, the one before it. pushCheckpoint copies the newest into the older slot before
     * overwriting it, so pushing (10,2) onto [(3,4),(1,1)] gives [(10,2),(3,4)].
     */
    static Array<Vector2> checkpointPositions = new Array<Vector2>() {
        {
            this.add(new Vector2());
            this.add(new Vector2());
        }
    };

    static int attemptCount = 0;

    public static ArrayList<MapInfo> mapInfos = new ArrayList<>();
    public static ArrayList<LostCastleDifficult> difficulties = new ArrayList<>();

    static int defaultLevelNumber = 1;

    static Array<Actor> actorList = new Array<>();

    /**
     * Flicker bounds for the map lights; update rewrites both for each light, 6.3 to 8 for cone
     * lights and 4.3 to 5 for the rest, before using them.
     */
    static float lightMinDistance = 4.3F;
    static float lightMaxDistance = 5.0F;
    /**
     * Seconds the flashlight stays lit before update blanks it briefly.
     */
    static float lightPulseDuration = 5.0F;

    public static float gameSpeed = 1.0F;
    /**
     * Current flashlight cone angle, swept back and forth in update; coneSweepDirection is +1
     * while widening and -1 while narrowing.
     */
    public static float coneDegree = LightConfig.getConeDegree();
    public static float coneSweepDirection = 1.0F;
    /**
     * Zeroed by resetState.
     */
    public static int sessionCounter = 0;
    public static int respawnCount = 0;
    /**
     * Chapters that get bgkenru_3 in playMusic when the map has fog.
     */
    static int[] musicChapters = new int[]{1, 3};

    /**
     * Shared timer for both phases of gotoGate's move; each phase sets it back to zero when it
     * ends.
     */
    static float elapsedMoveTime = 0;

    public static int frameCount = 0;

    public static long startTimeNanos = 0;

    public static Array<PhysicsActor> getMagmas() {
        return magmas;
    }

    public static void setFollowTarget(Actor target) {
        followTarget = target;
    }

    /**
     * Queues a point query that calls die on the entities at the spawn position on a later update;
     * the newest request is handled first.
     */
    public static void queueDestroy(ItemSpawn request) {
        destroyQueue.addFirst(request);
    }

    public static void setPendingEntity(PhysicsActor entity) {
        pendingEntity = entity;
    }

    /**
     * Tears down the level: the level object and the ground entities go before the world their
     * bodies were created in, then the light handler and the debug renderer.
     */
    public static void disposeLevel() {
        currentLevel.dispose();
        disposeGroundEntities();
        world.dispose();
        lightSystem.dispose();
        debugRenderer.dispose();
    }

    public static void setLastSpawned(PhysicsActor actor) {
        lastSpawned = actor;
    }

    /**
     * Disposes without clearing the list; resetState empties it.
     */
    private static void disposeGroundEntities() {
        for (PhysicsActor entity : groundEntities) {
            entity.dispose();
        }
    }

    public static void setResetPending(boolean pending) {
        resetPending = pending;
    }

    /**
     * Draws the physics shapes with the map camera's combined matrix.
     */
    public static void renderDebug() {
        debugRenderer.render(world, gameMap.getCamera().combined);
    }

    public static void setFrozen(boolean value) {
        frozen = value;
    }

    public static Array<GateBar> getCellBars() {
        return cellBars;
    }

    /**
     * Shifts the boss checkpoint history: the newest point moves to the older slot, then (x, y)
     * becomes the newest. The boss reset in update pushes (0,0), which makes getRespawnPosition
     * fall back to the point stored before it.
     */
    public static void pushCheckpoint(float x, float y) {
        checkpointPositions.peek().set(checkpointPositions.first());
        checkpointPositions.first().set(x, y);
    }

    public static int getItemValue() {
        return itemValue;
    }

    /**
     * Same shift as pushCheckpoint, copying the new point's values from the vector.
     */
    public static void pushCheckpointFrom(Vector2 pos) {
        checkpointPositions.peek().set(checkpointPositions.first());
        checkpointPositions.first().set(pos);
    }

    public static PhysicsActor getFinishEntity() {
        return finishEntity;
    }

    /**
     * Sets the ordinary respawn point, which is separate from the boss history in
     * checkpointPositions.
     */
    public static void setCheckpointPosition(float x, float y) {
        checkpointPosition.set(x, y);
    }

    public static PhysicsActor getLastSpawned() {
        return lastSpawned;
    }

    public static void setCheckpointFrom(Vector2 pos) {
        setCheckpointPosition(pos.x, pos.y);
    }

    /**
     * Builds pickups from the JSON array GameConfig gives for the level: each entry's Name, X, Y
     * and Respawn fill a fresh RectangleMapObject. X and Y are pixels with y measured from the
     * top, so with pixelsPerUnit 32 and mapHeight 20, X 64 and Y 96 give world (2, 17). Parse and
     * lookup errors propagate to loadLayers, which logs them.
     */
    private static void spawnExtraItems(int level) {
        JsonReader jsonReader = new JsonReader();
        JsonValue jsonValue = jsonReader.parse(GameConfig.getExtraItemObject(level));
        for (JsonValue val : jsonValue) {
            RectangleMapObject object = new RectangleMapObject();
            object.setName(val.get("Name").asString());
            object.getRectangle().setX(val.get("X").asFloat());
            object.getRectangle().setY(val.get("Y").asFloat());
            object.getProperties().put("Respawn", val.get("Respawn").asBoolean());
            Rectangle rectangle = object.getRectangle();
            String itemName = object.getName();
            float worldX = rectangle.getX() / MapController.pixelsPerUnit;
            // Unlike map objects, the JSON y is flipped against the map height.
            float worldY = getMapHeight() - (rectangle.getY() / MapController.pixelsPerUnit);
            int itemType = ItemTypes.idForName(itemName);
            // Names with a negative item id are not items and spawn nothing.
            if (itemType < 0) continue;
            ItemPickup item = (ItemPickup) PhysicsActor.create(EntityType.SPAWNITEM);
            item.initItem(world, object, itemType);
            item.setBodyPosition(worldX, worldY);
            gameMap.addActor(Layer.spawn, item);
        }
    }

    public static void setCameraLocked(boolean locked) {
        cameraLocked = locked;
    }

    public static Vector2 getCastlePosition() {
        return castlePosition;
    }

    public static void setCameraActive(boolean active) {
        cameraActive = active;
    }

    public static int getMapHeight() {
        return mapHeight;
    }

    /**
     * Chooses which player light is on and which animation prefix the player uses; the flag
     * switches the mode light on. In TORCH mode true gives the torch prefix with torchLight
     * instead of normalLight, and false gives normalLight only; in FLASHLIGHT mode true adds the
     * cone to normalLight. DEFAULT, or a false flag, leaves only normalLight. Nothing changes
     * while the player is on a ladder.
     */
    public static void updateLights(boolean reset) {
        if (normalLight == null || torchLight == null || flashlight == null) return;
        if (player.isOnLadder()) return;

        // Every call starts from the default state, so switching modes leaves no light from the
        // previous mode on.
        normalLight.setActive(true);
        torchLight.setActive(false);
        flashlight.setActive(false);
        player.setAnimPrefix("normal/");

        if (lightMode == LightMode.TORCH) {
            player.setAnimPrefix(reset ? "torch/" : "normal/");
            normalLight.setActive(!reset);
            torchLight.setActive(reset);
        } else if (lightMode == LightMode.FLASHLIGHT) {
            player.setAnimPrefix("normal/");
            flashlight.setActive(reset);
        }

        // Only a true flag reloads the animation names for the new prefix and puts the player into
        // a standing state.
        if (reset) {
            player.updateAnimNames();
            player.standStill();
        }
    }

    public static PlayerActor getPlayer() {
        return player;
    }

    /**
     * Spawns the boss from bossObject at its rectangle position divided by pixelsPerUnit. One
     * action sequence plays the entrance for bossId, then creates the BoundBoss and gives control
     * back to the player, then runs the idle action. The HUD gets the boss bar with the maximum
     * and current health. Returns after logging if no boss object was loaded or its name has no
     * EnemyDef.
     */
    public static void spawnBoss(int bossId) {
        System.out.println("spawn boss");
        if (bossObject == null) {
            Gdx.app.error("SPAWN BOSS", "bossObject is null");
            return;
        }

        EnemyDef spine = EnemyDef.fromName(bossObject.getName());
        if (spine == null) {
            Gdx.app.error("spawn boss", "Spine is null: " + bossObject.getName());
            return;
        }

        // A boss already present only has clearEffects called before the new one replaces it in
        // currentBoss.
        if (currentBoss != null) {
            System.out.println("remove bullet current boss");
            currentBoss.clearEffects();
        }

        Boss boss = (Boss) PhysicsActor.create(spine.getDefinition());
        boss.initFromDef(spine, world, bossObject, 2.0F);

        Rectangle bounds = ((RectangleMapObject) bossObject).getRectangle();
        tmpPosition.set(bounds.getX() / MapController.pixelsPerUnit, bounds.getY() / MapController.pixelsPerUnit);

        // The boss joins the behind layer before its body is moved.
        gameMap.addActor(Layer.behind, boss);

        boss.setBodyPosition(tmpPosition.x, tmpPosition.y);

        Action entrance = boss.createEntrance(bossId);
        Action idle = boss.createIdleAction();

        // The run step sits between entrance and idle, so the player stays scripted and no
        // BoundBoss exists until the entrance ends.
        Action full = Actions.sequence(entrance, Actions.run(() -> {
            createBoundBoss();
            player.setScripted(false);
        }), idle);

        boss.addAction(full);
        currentBoss = boss;

        MainGame.getHudStage().sendEvent("hudPlayHandler", "showBossHealthBar", boss.getMaxHealth(), true);
        MainGame.getHudStage().sendEvent("hudPlayHandler", "updateBossHealthBar", boss.getHealth(), null);
    }

    public static RayHandler getLightSystem() {
        return lightSystem;
    }

    /**
     * Queues a spawn for spawnQueued; the newest request is handled first.
     */
    public static void queueSpawn(ItemSpawn spawn) {
        spawnQueue.addFirst(spawn);
    }

    public static Array<CircularPlatform> getMovingItems() {
        return movingItems;
    }

    /**
     * For every move platform on switchId, true calls onSwitchActivated and false calls
     * onSwitchToggled; platforms with other ids are untouched.
     */
    public static void setMovingPlatformsActive(int switchId, boolean active) {
        for (CircularPlatform platform : movingPlatforms) {
            if (platform.getSwitchId() == switchId) {
                if (active) {
                    platform.onSwitchActivated();
                } else {
                    platform.onSwitchToggled();
                }
            }
        }
    }

    public static Array<PhysicsActor> getPersistentEntities() {
        return persistentEntities;
    }

    /**
     * Same as setMovingPlatformsActive with false: each platform on switchId gets onSwitchToggled.
     */
    public static void stopMovingPlatforms(int switchId) {
        for (CircularPlatform platform : movingPlatforms) {
            if (platform.getSwitchId() == switchId) {
                platform.onSwitchToggled();
            }
        }
    }

    public static MapController getGameMap() {
        return gameMap;
    }

    /**
     * Replaces the run's heart count and sends it to the HUD; addHearts adds to it instead.
     */
    public static void setHeart(int amount) {
        MainGame.getSession().playData.heart = amount;
        MainGame.getHudStage().sendEvent("hudPlayHandler", "updateHeart", MainGame.getSession().playData.heart, null);
    }

    /**
     * Moves the player through the gate it stands at. In phase one the body turns kinematic and
     * moves for one second along a direction picked from the gate's move type and the player's
     * side; then the target area loads and the player appears at the gate's playerSpawn. Phase two
     * moves the player up at 1.3 until the shared timer reaches one second and then hands control
     * back. Does nothing without a player body or a gate.
     */
    public static void gotoGate() {
        if (getPlayer().getBody() == null) return;

        DirectionalGate gate = getPlayer().getGate();
        if (gate == null) return;

        gate.setBlocked(true);
        // Detaching the gate from the player makes another gotoGate call return early.
        player.setGate(null);
        player.resetCounters();
        player.setInWater(false);
        player.setScripted(true);
        SoundPlayer.playSound("sf_gopipe.mp3");
        System.out.println("goto gate: " + gate.areaName);

        Vector2 direction = new Vector2();
        // Restored after the area switch, since side gates shrink the player during the move.
        float originalScale = player.getScaleY();

        if (gate.getMoveType() == Direction.DOWN) {
            if (player.getBodyPosition().x > gate.getBodyPosition().x) {
                direction.set(-1.5F, -1.3F);
            } else {
                direction.set(1.5F, -1.3F);
            }
        } else if (gate.getMoveType() == Direction.RIGHT) {
            if (player.getBodyPosition().y > gate.getBodyPosition().y + 0.3F) {
                direction.set(1.5F, -1.3F);
            } else {
                direction.set(1.5F, 1.3F);
            }
        } else if (gate.getMoveType() == Direction.LEFT) {
            if (player.getBodyPosition().y > gate.getBodyPosition().y + 0.3F) {
                direction.set(-1.5F, -1.3F);
            } else {
                direction.set(-1.5F, 1.3F);
            }
        }

        // direction is shared by both callbacks and changed in place, so an axis zeroed in one
        // frame stays zero for the rest of the move.
        getPlayer().addAction(Actions.parallel(
                BodyTypeAction.create(BodyDef.BodyType.KinematicBody),
                CallbackAction.create((delta, actor) -> {
                    // Once the player is within 0.1 of the gate's x, horizontal motion stops and
                    // only the downward part remains.
                    if (gate.getMoveType() == Direction.DOWN) {
                        float xOffset = player.getBodyPosition().x - gate.getBodyPosition().x;
                        if (Math.abs(xOffset) < 0.1F) {
                            direction.x = 0.0F;
                        }
                    } else if (gate.getMoveType() == Direction.LEFT || gate.getMoveType() == Direction.RIGHT) {
                        // Side gates shrink the player's y scale by 0.4 per second while the x
                        // scale changes at the same rate, growing for LEFT and shrinking for
                        // RIGHT; over the one-second phase a y scale of 1.0 ends near 0.6.
                        float yOffset = player.getBodyPosition().y - (gate.getBodyPosition().y + 0.3F);
                        float scaleX;
                        if (gate.getMoveType() == Direction.LEFT) {
                            scaleX = player.getScaleX() + 0.4F * delta;
                        } else {
                            scaleX = player.getScaleX() - 0.4F * delta;
                        }
                        player.setScale(scaleX, player.getScaleY() - 0.4F * delta);
                        // Within 0.1 of the gate line the vertical part stops and the player
                        // slides straight in.
                        if (Math.abs(yOffset) < 0.1F) {
                            direction.y = 0.0F;
                        }
                    }

                    player.playIdleAnimation();
                    player.getBody().setLinearVelocity(direction);
                    elapsedMoveTime += delta;

                    // After one second in total the area switch happens: the bounds are dropped so
                    // loadArea can set new ones, then player and camera jump to playerSpawn
                    // flipped against the map height. With mapHeight 30 and playerSpawn (12, 8)
                    // both land at (12, 22).
                    if (elapsedMoveTime >= 1.0F) {
                        cameraBounds = null;
                        loadArea(gate.areaName);
                        player.setScale(originalScale);
                        getPlayer().setBodyPosition(gate.playerSpawn.x, getMapHeight() - gate.playerSpawn.y);
                        gameMap.getCamera().position.set(gate.playerSpawn.x, getMapHeight() - gate.playerSpawn.y, 0.0F);
                        // Phase two moves straight up.
                        direction.set(0.0F, 1.3F);
                        elapsedMoveTime = 0.0F;

                        // Side gates use a full second of upward motion; any other gate sets the
                        // timer to 1, so phase two ends on its first frame after one velocity
                        // write.
                        getPlayer().addAction(CallbackAction.create((nextDelta, nextActor) -> {
                            if (gate.getMoveType() == Direction.LEFT || gate.getMoveType() == Direction.RIGHT) {
                                elapsedMoveTime += nextDelta;
                            } else {
                                elapsedMoveTime = 1.0F;
                            }

                            player.getBody().setLinearVelocity(direction);
                            if (elapsedMoveTime >= 1.0F) {
                                elapsedMoveTime = 0.0F;
                                // Hands the body back to physics and the player back to input,
                                // with the camera following the player again.
                                getPlayer().getBody().setType(BodyDef.BodyType.DynamicBody);
                                getPlayer().setScripted(false);
                                setFollowTarget(getPlayer());
                                player.playIdleAnimation();
                                player.updateBehavior();
                                // The new checkpoint x is cast to int, so 12.7 becomes 12, while y
                                // keeps its fraction.
                                setCheckpointPosition((int) player.getBodyPosition().x, player.getBodyPosition().y);
                                player.updateLeftContact(false);
                                player.updateRightContact(false);
                                player.resetCounters();
                                return true;
                            }
                            return false;
                        }));
                        return true;
                    }
                    return false;
                })
        ));
    }

    /**
     * Handles the newest destroy request: a query at its position calls die on the actor of each
     * fixture found, leaving hidden triggers, platforms, the player and water alone. The query
     * reports fixtures whose bounding box covers the point, once per fixture. Returning true keeps
     * the query going past the first hit.
     */
    public static void destroyItems() {
        if (destroyQueue.isEmpty()) return;

        ItemSpawn spawn = destroyQueue.removeFirst();
        float x = spawn.position.x;
        float y = spawn.position.y;

        world.QueryAABB(fixture -> {
            if (fixture.getBody().getUserData() instanceof PhysicsActor) {
                PhysicsActor entity = (PhysicsActor) fixture.getBody().getUserData();
                if (!(entity instanceof HiddenLayerTrigger) && !(entity instanceof Platform)
                        && !(entity instanceof PlayerActor) && !(entity instanceof UnderWater)) {
                    entity.die();
                    System.out.println("destroy item: " + entity + ": " + x + "," + y);
                } else {
                    System.out.println("ignore obj destroy");
                }
            }
            return true;
        }, x, y, x, y);
    }

    /**
     * Handles the newest layer-hide request by making the layer named by LayerName fully
     * transparent while keeping it in the map. A missing key becomes "" through the string
     * concatenation, and a name with no layer is ignored.
     */
    public static void hideLayerFromQueue() {
        if (layerHideQueue.isEmpty()) return;

        ObjectMap<String, Object> map = layerHideQueue.removeFirst();
        String layerName = "" + map.get("LayerName", "");
        MapLayer layer = gameMap.getLayer(layerName);
        if (layer != null) {
            layer.setOpacity(0.0F);
        }
    }

    /**
     * Handles the newest move request: each body whose fixture box covers SourcePos, except hidden
     * triggers and the player, turns kinematic, moves to DestPos over 0.5 seconds with smooth
     * easing, then gets its original body type back. Missing positions default to Vector2.Zero, so
     * the query then runs at the world origin.
     */
    public static void moveItems() {
        if (moveQueue.isEmpty()) return;

        ObjectMap<String, Object> map = moveQueue.removeFirst();
        Vector2 sourcePos = (Vector2) map.get("SourcePos", Vector2.Zero);
        Vector2 destPos = (Vector2) map.get("DestPos", Vector2.Zero);

        world.QueryAABB(fixture -> {
            if (fixture.getBody().getUserData() instanceof PhysicsActor) {
                PhysicsActor entity = (PhysicsActor) fixture.getBody().getUserData();
                if (!(entity instanceof HiddenLayerTrigger) && !(entity instanceof PlayerActor)) {
                    System.out.println("move from: " + sourcePos + " to " + destPos);
                    // The type is read before the sequence switches the body to kinematic, so the
                    // last step puts back the type the body had.
                    BodyDef.BodyType originalType = entity.getBody().getType();
                    entity.addAction(Actions.sequence(
                            BodyTypeAction.create(BodyDef.BodyType.KinematicBody),
                            MoveToPositionAction.createWithInterpolation(destPos.x, destPos.y, 0.5F, Interpolation.smooth),
                            BodyTypeAction.create(originalType)
                    ));
                } else {
                    System.out.println("ignore move trigger");
                }
            }
            return true;
        }, sourcePos.x, sourcePos.y, sourcePos.x, sourcePos.y);
    }

    /**
     * Handles the newest spawn request. SPAWNITEM requests become item pickups whose state decides
     * placement and behaviour; other requests become a question block, a platform or a generic
     * actor of the requested kind.
     */
    public static void spawnQueued() {
        if (spawnQueue.isEmpty()) return;

        ItemSpawn spawn = spawnQueue.removeFirst();
        // The spawn kind selects the branch. Item id 106 is checked before PLATFORM, so a platform
        // request with item id 106 spawns a block instead.
        if (spawn.kind.equals(EntityType.SPAWNITEM)) {
            ItemPickup item = (ItemPickup) PhysicsActor.create(EntityType.SPAWNITEM);
            item.initItem(world, null, spawn.itemId);
            gameMap.addActor(Layer.spawn, item);

            // This only logs; the item is still spawned with that id.
            if (ItemTypes.nameForId(spawn.itemId).isEmpty()) {
                System.out.println("spawn item name is empty: " + spawn.itemId);
            }

            switch (spawn.state) {
                // CLAIMED items appear 0.5 above the point already collected, and itemValue is
                // paid to the run's coins and the profile's money at once.
                case CLAIMED:
                    item.setBodyPosition(spawn.position.x, spawn.position.y + 0.5F);
                    item.setCollected(true);
                    item.toBack();
                    item.scheduleCollect();
                    item.showGainText(itemValue);
                    item.showScoreText(10);
                    MainGame.getSession().playData.coin += itemValue;
                    MainGame.getSession().profile.money += itemValue;
                    MainGame.getHudStage().sendEvent("hudPlayHandler", "updateCoin", 0, true);
                    MainGame.getHudStage().sendEvent("hudPlayHandler", "updateBullet", 0, null);
                    break;
                // IDLE items keep the requested body type, sit 0.1 above the point and start fully
                // transparent with a fade action added, and an eatItem effect plays at the point.
                case IDLE:
                    item.getBody().setType(spawn.bodyType);
                    item.setBodyPosition(spawn.position.x, spawn.position.y + 0.1F);
                    item.getColor().a = 0.0F;
                    item.addAction(FadeColorAction.create(1.0F, 0.3F));
                    EffectFactory.get("eatItem").spawn(Layer.player.getGroup(), spawn.position.x, spawn.position.y);
                    break;
                // POWER_UP items sit 0.1 above the point. Dynamic ones bob 0.1 up and down every
                // 0.3 seconds after a one-second delay; others first rise 0.9 over 0.7 seconds and
                // then bob the same way. A state with no case keeps the position initItem gave it.
                case POWER_UP:
                    item.getBody().setType(spawn.bodyType);
                    item.setBodyPosition(spawn.position.x, spawn.position.y + 0.1F);
                    if (spawn.bodyType == BodyDef.BodyType.DynamicBody) {
                        item.scheduleCollect();
                        item.addAction(Actions.delay(1.0F, Actions.forever(Actions.sequence(
                                KinematicMoveAction.create(0.0F, 0.1F, 0.3F),
                                KinematicMoveAction.create(0.0F, -0.1F, 0.3F)
                        ))));
                    } else {
                        item.addAction(Actions.sequence(
                                KinematicMoveAction.create(0.0F, 0.9F, 0.7F),
                                Actions.forever(Actions.sequence(
                                        KinematicMoveAction.create(0.0F, 0.1F, 0.3F),
                                        KinematicMoveAction.create(0.0F, -0.1F, 0.3F)
                                ))
                        ));
                    }
                    break;
            }
        } else if (spawn.itemId == 106) {
            // A block with CountItem 0 is placed at the requested position.
            QuestionBlock brick = (QuestionBlock) PhysicsActor.create(EntityType.BRICK_ITEM);
            MapObject obj = new RectangleMapObject();
            obj.getProperties().put("CountItem", 0);
            brick.onInit(world, obj);
            brick.setMap(getGameMap().getMap());
            brick.setBodyPosition(spawn.position);
            gameMap.addActor(Layer.spawn, brick);
        } else if (spawn.kind.equals(EntityType.PLATFORM)) {
            PhysicsActor platform = PhysicsActor.create(spawn.kind);
            // The platform measures 3 units by 0.5, converted to pixels with pixelsPerUnit for the
            // map object.
            float len = 3.0F * MapController.pixelsPerUnit;
            float thickness = 0.5F * MapController.pixelsPerUnit;
            MapObject obj = new RectangleMapObject(spawn.position.x, spawn.position.y, len, thickness);
            obj.getProperties().put("Render", "ground");
            platform.onInit(world, obj);
            platform.setBodyPosition(spawn.position.x, spawn.position.y);
            gameMap.addActor(Layer.ground, platform);
        } else {
            PhysicsActor generic = PhysicsActor.create(spawn.kind);
            generic.onInit(world, new RectangleMapObject());
            generic.setMap(getGameMap().getMap());
            generic.setBodyPosition(spawn.position);
            gameMap.addActor(Layer.spawn, generic);
        }
    }

    /**
     * Handles the newest tutorial request: SourcePos places the sign, and Title and Description
     * become its Title and Content. Missing keys give empty text or a sign at the origin.
     */
    public static void spawnTutorials() {
        if (tutorialQueue.isEmpty()) return;

        ObjectMap<String, Object> map = tutorialQueue.removeFirst();
        Vector2 position = (Vector2) map.get("SourcePos", Vector2.Zero);
        String title = "" + map.get("Title", "");
        String content = "" + map.get("Description", "");
        MapObject obj = new RectangleMapObject(position.x, position.y, 0.0F, 0.0F);
        obj.getProperties().put("Title", title);
        obj.getProperties().put("Content", content);

        TutorialSign sign = (TutorialSign) PhysicsActor.create(EntityType.TUTORIAL);
        sign.onInit(world, obj);
        sign.setBodyPosition(position.x, position.y);
        gameMap.addActor(Layer.spawn, sign);
    }

    /**
     * Builds a level from scratch, in an order that matters. State is reset, then the Level and
     * its map with the first area are loaded, then a fresh world and light handler are built, and
     * only then does setupStartPosition run, because the layer spawns need the world and the Light
     * layer needs the handler. The three player lights come last, since they attach to the player
     * body that respawnPlayer creates.
     */
    public static void loadLevel(int level, BaseScreen screen) {
        LevelController.screen = screen;
        // Caution: resetState does not touch the world, so anything created before the new World below
        // would belong to the old world.
        resetState();
        currentLevel = chapterMode ? new Level("Map_C_" + level) : new Level(level);
        // Hit points are fixed at 3 and reported to the HUD.
        currentLevel.setMaxHP(3);
        MainGame.getHudStage().sendEvent("hudPlayHandler", "maxHP", 3, !chapterMode);
        loadMap(currentLevel.getMap());
        world = new World(new Vector2(0.0F, -25.0F), true);
        world.setContactListener(new ContactHandler());
        debugRenderer = new Box2DDebugRenderer();

        // A player kept from a previous level is made visible again and has its buffs and effects
        // cleared before respawnPlayer reuses it.
        if (player != null) {
            player.setVisible(true);
            player.clearBuffs();
            player.clearEffect();
        }

        if (lightSystem != null) lightSystem.removeAll();
        lightSystem = new RayHandler(world);

        // A map without an IsFog property counts as clear.
        hasFog = gameMap.getMap().getProperties().get("IsFog", Boolean.FALSE, Boolean.class);
        baseFog = LightConfig.getAmbientLightFog();
        lightSystem.setAmbientLight(hasFog ? baseFog : LightConfig.getAmbientLight());
        fogRemoveTime = GameConfig.getTimeRemoveFog();
        lightMode = LightMode.DEFAULT;
        setupStartPosition();
        setHeart(MainGame.getSession().playData.heart);
        MainGame.getHudStage().sendEvent("hudPlayHandler", "updateLevel", level, null);
        MainGame.getHudStage().sendEvent("hudPlayHandler", "showBossHealthBar", 0, false);
        MainGame.getHudStage().sendEvent("hudPlayHandler", "showWarningBoss", 0, false);
        Gdx.app.error("Init", "Star on map: " + starCount);
        // Adding 0 only refreshes the bullet display.
        addBullets(0);
        setFollowTarget(player);
        // The camera starts on the player instead of easing toward it from its old position.
        getGameMap().getCamera().position.set(player.getX(), player.getY(), 0.0F);
        System.out.println("world cam: " + getGameMap().getCamera().position);

        Color normalLightColor = new Color(Color.valueOf(LightConfig.getPlayerLightDefaultColor()));
        // Fog maps take the player-light alpha from LightConfig; clear maps use 0.4.
        normalLightColor.a = hasFog ? LightConfig.getPlayerAlpha() : 0.4F;
        normalLight = LightConfig.createAttachedDefaultLight(lightSystem, player.getBody(), normalLightColor, LightConfig.getDefaultLightDistance());
        normalLight.attachToBody(player.getBody(), 0.0F, 0.5F);

        Color coneColor = new Color(Color.valueOf(LightConfig.getFlashlightColor()));
        coneColor.a = LightConfig.getConeAlpha();
        coneDistance = LightConfig.getConeDistance();
        coneBaseDegree = LightConfig.getConeDegree();
        torchDistance = LightConfig.getPointLightDistance();
        // The cone starts at the origin and switched off; update attaches it to the player while
        // it is active.
        flashlight = LightConfig.createConeLight(lightSystem, 0.0F, 0.0F, coneColor, coneDistance, 0.0F, coneBaseDegree);
        flashlight.setXray(false);
        flashlight.setActive(false);

        Color torchColor = new Color(Color.valueOf(LightConfig.getPlayerLightTorchColor()));
        torchColor.a = LightConfig.getPointLightAlpha();
        // The torch has 120 rays, is attached 0.8 above the body and starts switched off.
        torchLight = LightConfig.createAttachedLight(lightSystem, 120, player.getBody(), torchColor, torchDistance);
        torchLight.attachToBody(player.getBody(), 0.0F, 0.8F);
        torchLight.setXray(false);
        torchLight.setActive(false);

        Light.setGlobalContactFilter((short) 1024, (short) 1024, (short) 1024);
        // The support-item panel is shown only on fog maps.
        if (hasFog) {
            MainGame.getHudStage().sendEvent("supportItemHandler", "show", 0, null);
        } else {
            MainGame.getHudStage().sendEvent("supportItemHandler", "hide", 0, null);
        }
    }

    /**
     * Creates the static level contents and places the player. In prototype mode each filled cell
     * of the prototype tile layer with at least one empty neighbour becomes a 1 by 1 static box,
     * the start point is the layer's top-left corner, and no object layers load. Otherwise
     * loadLayers spawns everything. Both paths end in respawnPlayer.
     */
    private static void setupStartPosition() {
        if (useDebugPrototype) {
            TiledMapTileLayer layer = (TiledMapTileLayer) gameMap.getMap().getLayers().get("prototype");
            for (int x = 0; x < layer.getWidth(); x++) {
                for (int y = 0; y < layer.getHeight(); y++) {
                    // only cells with at least one empty neighbour get a collision box
                    if ((layer.getCell(x, y) == null || layer.getCell(x, y + 1) != null)
                            && (layer.getCell(x, y) == null || layer.getCell(x, y - 1) != null)
                            && (layer.getCell(x, y) == null || layer.getCell(x + 1, y) != null)
                            && (layer.getCell(x, y) == null || layer.getCell(x - 1, y) != null)) continue;
                    // Example: in a solid 3 by 3 block only the eight outer cells get boxes,
                    // because the centre cell has four filled neighbours. getCell returns null
                    // outside the layer, so cells on the layer edge count as exposed.
                    BodyDef bdef = new BodyDef();
                    PolygonShape shape = new PolygonShape();
                    FixtureDef fdef = new FixtureDef();
                    bdef.type = BodyDef.BodyType.StaticBody;
                    // The box centre is the cell centre, so cell (4, 2) gives (4.5, 2.5).
                    bdef.position.set(x + 0.5F, y + 0.5F);
                    Body body = world.createBody(bdef);
                    shape.setAsBox(0.5F, 0.5F);
                    fdef.shape = shape;
                    body.createFixture(fdef);
                    shape.dispose();
                }
            }
            currentLevel.setLevelStartPoint(0.0F, layer.getHeight());
            startOffset = 4;
            respawnPlayer(false);
        } else {
            loadLayers();
            System.out.println("checkpoint at init");
            respawnPlayer(false);
        }
    }

    /**
     * Walks the map's layers in file order and spawns the objects of each layer it knows by name;
     * other layers are skipped. Positions come from the rectangle's pixel corner divided by
     * pixelsPerUnit, and most objects add half their size to reach the centre. Spawned actors go
     * into the gameMap layer matching their role, and some are also kept in the lists above for
     * switches, respawns and resets.
     */
    public static void loadLayers() {
        for (MapLayer layer : gameMap.getMap().getLayers()) {
            String layerName = layer.getName();
            switch (layerName) {
                case "Player":
                    for (MapObject obj : layer.getObjects()) {
                        Rectangle rect = ((RectangleMapObject) obj).getRectangle();
                        // Points in the Player layer sit 0.5 below the rectangle corner.
                        tmpPosition.set(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit - 0.5F);
                        if (obj.getName().equals("Spawn")) {
                            // The Spawn object sets the level start, and its IsBig property sets
                            // playerBig, which respawnPlayer passes to resetPlayer.
                            currentLevel.setLevelStartPoint(tmpPosition.x, tmpPosition.y);
                            startOffset = 4;
                            playerBig = obj.getProperties().get("IsBig", Boolean.FALSE, Boolean.class);
                        } else if (obj.getName().equals("CheckPoint")) {
                            // Checkpoint markers are centred on their rectangle.
                            Checkpoint checkpoint = (Checkpoint) PhysicsActor.create(EntityType.CHECKPOINT_PLAYER);
                            checkpoint.onInit(world, obj);
                            checkpoint.setBodyPosition(
                                    tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F,
                                    tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit / 2.0F
                            );
                            gameMap.addActor(Layer.spawn, checkpoint);
                        }
                    }
                    break;
                case "Ground":
                    spawnGround(layer);
                    break;
                case "Line":
                    spawnLines(layer);
                    break;
                case "UnderWater":
                    spawnWater(layer);
                    break;
                case "Light":
                    // For Light objects, IdColor (default 1) picks the colour, Type the kind
                    // (PointLight by default) and Distance the point-light reach (default 5). Cone
                    // lights ignore Distance and point down with a 30 degree cone and a reach of
                    // 10. IsEphemera adds a firefly effect 0.45 below the light.
                    for (MapObject obj : layer.getObjects()) {
                        if (obj.getName() == null) {
                            obj.setName("Light");
                        }
                        Rectangle rect = ((RectangleMapObject) obj).getRectangle();
                        int colorType = obj.getProperties().get("IdColor", 1, Integer.class);
                        String lightType = obj.getProperties().get("Type", "PointLight", String.class);
                        boolean isEphemera = obj.getProperties().get("IsEphemera", Boolean.FALSE, Boolean.class);
                        float radius = obj.getProperties().get("Distance", 5.0F, Float.class);
                        Color lightColor = new Color(Color.valueOf(LightConfig.colorForLightType(colorType)));
                        // All map lights share a fixed alpha of 0.65.
                        lightColor.a = 0.65F;
                        PositionalLight light = null;
                        switch (lightType) {
                            case "PointLight":
                                light = LightConfig.createPointLight(lightSystem, rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit, lightColor, radius);
                                break;
                            case "ConeLight":
                                light = LightConfig.createConeLight(lightSystem,
                                        rect.getX() / MapController.pixelsPerUnit + 0.01F,
                                        rect.getY() / MapController.pixelsPerUnit + 0.1F,
                                        lightColor, 10.0F, -90.0F, 30.0F);
                                break;
                        }
                        lights.add(light);
                        if (isEphemera) {
                            EffectFactory firefly = EffectFactory.get("d_eff_firefly.p");
                            firefly.spawn(Layer.player.getGroup(), rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit - 0.45F);
                        }
                    }
                    break;
                case "Ladder":
                    spawnLadders(layer);
                    break;
                case "Spawn":
                    for (MapObject obj : layer.getObjects()) {
                        String objName = obj.getName();
                        if (objName == null) continue;
                        Rectangle rect = ((RectangleMapObject) obj).getRectangle();
                        tmpPosition.set(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
                        switch (objName) {
                            case "FreezeTime":
                            case "Magnet":
                            case "Shield":
                            case "DoubleCoin":
                            case "TripleJump":
                            case "Invincible":
                            case "Transform":
                            case "Diamond":
                            case "GoldenHeart":
                            case "Key":
                            case "Coin":
                            case "Star":
                            case "Heart":
                            case "HeartBundle":
                            case "Bullet":
                                // Stars are counted and raised 0.5. Disposable pickups are
                                // recorded in the profile under the level index, item id and
                                // truncated position, and spawn only while that record is not
                                // claimed.
                                float x = tmpPosition.x;
                                float y = tmpPosition.y;
                                if (objName.equals("Star")) {
                                    starCount++;
                                    y += 0.5F;
                                }
                                int itemType = ItemTypes.idForName(objName);
                                if (obj.getProperties().get("Disposable", Boolean.FALSE, Boolean.class)) {
                                    if (!MainGame.getSession().profile.putDisposableItem(levelIndex, itemType, (int) x, (int) y).isClaimed()) {
                                        ItemPickup item = (ItemPickup) PhysicsActor.create(EntityType.SPAWNITEM);
                                        item.initItem(world, obj, itemType);
                                        item.setBodyPosition(x, y);
                                        gameMap.addActor(Layer.spawn, item);
                                    }
                                } else {
                                    ItemPickup item = (ItemPickup) PhysicsActor.create(EntityType.SPAWNITEM);
                                    item.initItem(world, obj, itemType);
                                    item.setBodyPosition(x, y);
                                    gameMap.addActor(Layer.spawn, item);
                                }
                                break;
                            // Cell bars are kept in cellBars so switches can open, close or remove
                            // them by id.
                            case "CellBar":
                                GateBar cellBar = (GateBar) PhysicsActor.create(EntityType.CELL_BAR);
                                cellBar.onInit(world, obj);
                                cellBar.setBodyPosition(
                                        tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F,
                                        tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit / 2.0F
                                );
                                cellBars.add(cellBar);
                                gameMap.addActor(Layer.spawn, cellBar);
                                break;
                            // Silver and golden chests both use the GOLDEN_CHEST type; the object
                            // name passed to initChest tells them apart.
                            case "SilverChest":
                            case "GoldenChest":
                                TreasureChest chest = (TreasureChest) PhysicsActor.create(EntityType.GOLDEN_CHEST);
                                chest.initChest(world, obj, obj.getName());
                                chest.setBodyPosition(tmpPosition.x + 0.5F, tmpPosition.y + 0.5F);
                                gameMap.addActor(Layer.spawn, chest);
                                chestCount++;
                                break;
                            // Springs, crates and colour buttons are centred and then moved 0.5
                            // further right.
                            case "Spring":
                                Spring spring = (Spring) PhysicsActor.create(EntityType.SPRING);
                                spring.onInit(world, obj);
                                spring.setBodyPosition(
                                        tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F + 0.5F,
                                        tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit / 2.0F
                                );
                                gameMap.addActor(Layer.spawn, spring);
                                break;
                            case "Switch":
                                LeverSwitch lever = (LeverSwitch) PhysicsActor.create(EntityType.SWITCH);
                                lever.onInit(world, obj);
                                lever.setBodyPosition(
                                        tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F,
                                        tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit / 2.0F
                                );
                                gameMap.addActor(Layer.spawn, lever);
                                break;
                            case "AreaTrigger":
                                AreaTrigger areaTrigger = (AreaTrigger) PhysicsActor.create(EntityType.AREA_TRIGGER);
                                areaTrigger.onInit(world, obj);
                                areaTrigger.setBodyPosition(
                                        tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F,
                                        tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit / 2.0F
                                );
                                break;
                            case "BoxMoving":
                                WoodenCrate crate = (WoodenCrate) PhysicsActor.create(EntityType.BOX_MOVING);
                                crate.onInit(world, obj);
                                crate.setBodyPosition(
                                        tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F + 0.5F,
                                        tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit / 2.0F
                                );
                                gameMap.addActor(Layer.underwater, crate);
                                break;
                            // BrickItemEmpty forces CountItem to 0 before init, and both block
                            // kinds sit one pixel below the cell centre.
                            case "BrickItem":
                            case "BrickItemEmpty":
                                QuestionBlock brickItem = (QuestionBlock) PhysicsActor.create(EntityType.BRICK_ITEM);
                                if (objName.contains("Empty")) {
                                    obj.getProperties().put("CountItem", 0);
                                }
                                brickItem.onInit(world, obj);
                                brickItem.setMap(gameMap.getMap());
                                brickItem.setBodyPosition(tmpPosition.x + 0.5F, tmpPosition.y + 0.5F - 1.0F / MapController.pixelsPerUnit);
                                gameMap.addActor(Layer.spawn, brickItem);
                                // Blocks whose WhatItem is 3 add to the star count.
                                if (obj.getProperties().get("WhatItem", -1, Integer.class) == 3) {
                                    starCount++;
                                }
                                break;
                            case "FireTrap":
                                FireTrap fireTrap = (FireTrap) PhysicsActor.create(EntityType.FIRETRAP);
                                fireTrap.onInit(world, obj);
                                fireTrap.setBodyPosition(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
                                gameMap.addActor(Layer.spawn, fireTrap);
                                break;
                            case "ButtonColor":
                                SwitchButton button = (SwitchButton) PhysicsActor.create(EntityType.BUTTON_COLOR);
                                button.onInit(world, obj);
                                button.setBodyPosition(
                                        tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F + 0.5F,
                                        tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit / 2.0F
                                );
                                gameMap.addActor(Layer.underwater, button);
                                button.toBack();
                                break;
                            case "Pipe":
                                Pipe pipe = (Pipe) PhysicsActor.create(EntityType.PIPE);
                                pipe.onInit(world, obj);
                                pipe.setBodyPosition(
                                        tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F,
                                        tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit / 2.0F
                                );
                                break;
                            case "Brick":
                                Brick brick = (Brick) PhysicsActor.create(EntityType.BRICK);
                                brick.onInit(world, obj);
                                brick.setMap(gameMap.getMap());
                                brick.setBodyPosition(tmpPosition.x + 0.5F, tmpPosition.y + 0.5F - 1.0F / MapController.pixelsPerUnit);
                                gameMap.addActor(Layer.spawn, brick);
                                break;
                            case "Tutorial":
                                TutorialSign tutorial = (TutorialSign) PhysicsActor.create(EntityType.TUTORIAL);
                                tutorial.onInit(world, obj);
                                tutorial.setBodyPosition(tmpPosition.x, tmpPosition.y);
                                gameMap.addActor(Layer.spawn, tutorial);
                                break;
                            // Ad bonus items exist only when GameConfig enables them.
                            case "AdsItem":
                                if (GameConfig.isItemTVEnabled()) {
                                    AdBonusItem adsItem = (AdBonusItem) PhysicsActor.create(EntityType.ADSITEM);
                                    adsItem.onInit(world, obj);
                                    adsItem.setBodyPosition(tmpPosition.x, tmpPosition.y);
                                    gameMap.addActor(Layer.spawn, adsItem);
                                    adsItems.add(adsItem);
                                }
                                break;
                            // Normal chests are centred on x only.
                            case "NormalChest":
                                Chest normalChest = (Chest) PhysicsActor.create(EntityType.NORMAL_CHEST);
                                normalChest.initFromMap(world, obj, obj.getName());
                                normalChest.setBodyPosition(tmpPosition.x + 0.5F, tmpPosition.y);
                                gameMap.addActor(Layer.spawn, normalChest);
                                chestCount++;
                                break;
                            // Chain boxes are centred on x and placed at the top edge of their
                            // rectangle.
                            case "ChainBox":
                                ChainBridge chainBox = (ChainBridge) PhysicsActor.create(EntityType.CHAIN_BOX);
                                chainBox.onInit(world, obj);
                                chainBox.setBodyPosition(
                                        tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F,
                                        tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit
                                );
                                gameMap.addActor(Layer.spawn, chainBox);
                                break;
                            case "BossTrigger":
                                BossArenaTrigger bossTrigger = (BossArenaTrigger) PhysicsActor.create(EntityType.BOSSTRIGGER);
                                bossTrigger.onInit(world, obj);
                                bossTrigger.setBodyPosition(
                                        tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F,
                                        tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit / 2.0F
                                );
                                gameMap.addActor(Layer.spawn, bossTrigger);
                                break;
                            case "FinishTrigger":
                                LaunchPad finishTrigger = (LaunchPad) PhysicsActor.create(EntityType.FINISHTRIGGER);
                                finishTrigger.onInit(world, obj);
                                finishTrigger.setBodyPosition(
                                        tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F,
                                        tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit / 2.0F
                                );
                                finishTriggers.add(finishTrigger);
                                break;
                        }
                    }
                    // Extra items are added after each Spawn layer's own objects; any failure is
                    // logged with its message and loading goes on.
                    try {
                        spawnExtraItems(levelIndex);
                    } catch (Exception e) {
                        Gdx.app.log("getExtraItemObject", e.getMessage());
                    }
                    break;
                // Only objects named Gate become gates, with their bodies on the rectangle corner.
                case "Gate":
                    for (MapObject obj : layer.getObjects()) {
                        if (obj.getName() == null) continue;
                        System.out.println("create gate");
                        Rectangle rect = ((RectangleMapObject) obj).getRectangle();
                        if ("Gate".equals(obj.getName())) {
                            DirectionalGate gate = (DirectionalGate) PhysicsActor.create(EntityType.GATE);
                            gate.onInit(world, obj);
                            gate.setBodyPosition(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
                            gates.add(gate);
                        }
                    }
                    break;
                // Unnamed enemy objects are skipped; see createEnemy.
                case "Enemies":
                    for (MapObject obj : layer.getObjects()) {
                        if (obj.getName() == null) continue;
                        spawnEnemy(obj);
                    }
                    break;
                case "HiddenTrigger":
                    for (MapObject obj : layer.getObjects()) {
                        if (obj.getName() == null) {
                            obj.setName("HiddenTrigger");
                        }
                        RectangleMapObject rectObj = (RectangleMapObject) obj;
                        Rectangle rect = rectObj.getRectangle();
                        tmpPosition.set(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
                        HiddenLayerTrigger trigger = (HiddenLayerTrigger) PhysicsActor.create(EntityType.HIDDENTRIGGER);
                        trigger.onInit(world, obj);
                        trigger.setBodyPosition(
                                (rect.getX() + rect.getWidth() / 2.0F) / MapController.pixelsPerUnit,
                                (rect.getY() + rect.getHeight() / 2.0F) / MapController.pixelsPerUnit
                        );
                        gameMap.addActor(Layer.behind, trigger);
                        if (obj.getProperties().get("Count", Boolean.TRUE, Boolean.class)) {
                            hiddenTriggerCount++;
                        }
                    }
                    break;
                case "Dead":
                    for (MapObject obj : layer.getObjects()) {
                        if (obj.getName() == null) {
                            obj.setName("Dead");
                        }
                        // Dead-zone bodies are given the world's gravity and kept in
                        // groundEntities for disposal.
                        HazardZone hazard = (HazardZone) PhysicsActor.create(EntityType.GROUNDDEAD);
                        hazard.loadFromMap(world, obj, 0, world.getGravity());
                        groundEntities.add(hazard);
                    }
                    break;
                case "Rope":
                    spawnRopes(layer);
                    break;
                case "Platform":
                    // Platforms start from the rectangle centre. Named kinds may replace that
                    // position or run the whole spawn themselves, setting platform to null so the
                    // shared init at the end is skipped.
                    for (MapObject obj : layer.getObjects()) {
                        Rectangle rect = ((RectangleMapObject) obj).getRectangle();
                        tmpPosition.set(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit)
                                .add(rect.getWidth() / MapController.pixelsPerUnit / 2.0F, rect.getHeight() / MapController.pixelsPerUnit / 2.0F);
                        if (obj.getName() == null) {
                            obj.setName("Platform");
                        }
                        String platformName = obj.getName();
                        Platform platform = null;
                        switch (platformName) {
                            case "BalancePlatform":
                                platform = (Platform) PhysicsActor.create(EntityType.BALANCEPLATFORM);
                                balancePlatforms.add((PulleyPlatform) platform);
                                break;
                            case "FallPlatform":
                                platform = (Platform) PhysicsActor.create(EntityType.FALLPLATFORM);
                                break;
                            case "FallResetPlatform":
                                platform = (Platform) PhysicsActor.create(EntityType.FALLRESETPLATFORM);
                                break;
                            case "WoodenTrunk":
                                platform = (Platform) PhysicsActor.create(EntityType.WOODEN_TRUNK);
                                // Wooden trunks follow a path from Positions, written as "x,y;x,y"
                                // in tiles with y counted from the top. Each point is flipped
                                // against the map height and moved by half the size: with
                                // mapHeight 30, pixelsPerUnit 32 and a 64 by 32 rectangle, "5,10"
                                // gives (6, 19.5). Each point gets the Time value, default 4, and
                                // without Positions the path is the rectangle centre alone.
                                tmpPosition.set(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
                                Path trunkPath = new Path();
                                float speed = obj.getProperties().get("Time", 4.0F, Float.class);
                                String positions = obj.getProperties().get("Positions", "", String.class);
                                if (!positions.isEmpty()) {
                                    String[] points = positions.split(";");
                                    for (String point : points) {
                                        String[] coords = point.split(",");
                                        trunkPath.addPoint(
                                                new Vector2(Integer.parseInt(coords[0]), getMapHeight() - Integer.parseInt(coords[1]))
                                                        .add(rect.getWidth() / MapController.pixelsPerUnit / 2.0F, -rect.getHeight() / MapController.pixelsPerUnit / 2.0F),
                                                speed
                                        );
                                        ((WoodenTrunk) platform).addPoint(Integer.parseInt(coords[0]), getMapHeight() - Integer.parseInt(coords[1]));
                                    }
                                }
                                if (trunkPath.isEmpty()) {
                                    trunkPath.addPoint(
                                            new Vector2(tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F,
                                                    tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit / 2.0F),
                                            1.0F
                                    );
                                }
                                platform.onInit(world, obj);
                                platform.setBodyPosition(trunkPath.getStart().x, trunkPath.getStart().y);
                                gameMap.addActor(Layer.behind, platform);
                                ((WoodenTrunk) platform).setPath(trunkPath);
                                // Cleared so the shared init at the end does not initialise the
                                // trunk a second time.
                                platform = null;
                                break;
                            case "MultiPlatform":
                                MovingLineSpawner multi = (MovingLineSpawner) PhysicsActor.create(EntityType.MULTIPLATFORM);
                                multi.onInit(world, obj);
                                multi.setBodyPosition(
                                        tmpPosition.x,
                                        tmpPosition.y
                                );
                                gameMap.addActor(Layer.behind, multi);
                                break;
                            case "MovePlatform":
                                // Move platforms parse Positions like wooden trunks but only shift
                                // x by half the width. A non-zero Speed replaces the per-point
                                // Time, and only when Positions is given. The body starts 0.18
                                // below the path start, and the platform joins movingPlatforms for
                                // switch control.
                                platform = (Platform) PhysicsActor.create(EntityType.MOVEPLATFORM);
                                tmpPosition.set(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
                                Path movePath = new Path();
                                float moveSpeed = obj.getProperties().get("Speed", 0.0F, Float.class);
                                float moveDuration = obj.getProperties().get("Time", 4.0F, Float.class);
                                String movePositions = obj.getProperties().get("Positions", "", String.class);
                                if (!movePositions.isEmpty()) {
                                    String[] moves = movePositions.split(";");
                                    for (String move : moves) {
                                        String[] coords = move.split(",");
                                        movePath.addPoint(
                                                new Vector2(Integer.parseInt(coords[0]), getMapHeight() - Integer.parseInt(coords[1]))
                                                        .add(rect.getWidth() / MapController.pixelsPerUnit / 2.0F, 0.0F),
                                                moveDuration
                                        );
                                    }
                                    if (moveSpeed != 0.0F) {
                                        movePath.setSpeed(moveSpeed);
                                    }
                                }
                                if (movePath.isEmpty()) {
                                    movePath.addPoint(
                                            new Vector2(tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F,
                                                    tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit / 2.0F),
                                            1.0F
                                    );
                                }
                                platform.onInit(world, obj);
                                platform.setBodyPosition(movePath.getStart().x, movePath.getStart().y - 0.18F);
                                ((CircularPlatform) platform).setPath(movePath);
                                ((CircularPlatform) platform).resetToStart();
                                gameMap.addActor(Layer.underwater, platform);
                                movingPlatforms.add((CircularPlatform) platform);
                                platform = null;
                                break;
                            case "FlipPlatform":
                                FlipPlatform flip = (FlipPlatform) PhysicsActor.create(EntityType.FLIPPLATFORM);
                                flip.onInit(world, obj);
                                flip.setBodyPosition(tmpPosition.x, tmpPosition.y);
                                gameMap.addActor(Layer.ground, flip);
                                break;
                            // Unnamed objects were renamed Platform above and, like any unknown
                            // name, become a plain platform.
                            default:
                                platform = (Platform) PhysicsActor.create(EntityType.PLATFORM);
                                break;
                        }
                        if (platform != null) {
                            platform.onInit(world, obj);
                            platform.setBodyPosition(tmpPosition.x, tmpPosition.y);
                            gameMap.addActor(Layer.ground, platform);
                        }
                    }
                    break;
                case "Finish":
                    for (MapObject obj : layer.getObjects()) {
                        if (obj.getName() == null) continue;
                        Rectangle rect = ((RectangleMapObject) obj).getRectangle();
                        // The Castle object only records a position; every other named object
                        // becomes an exit door, and the last one becomes finishEntity.
                        if (obj.getName().equals("Castle")) {
                            castlePosition.set(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
                        } else {
                            System.out.println("create Finish");
                            ExitDoor finish = (ExitDoor) PhysicsActor.create(EntityType.FINISH);
                            finish.onInit(world, obj);
                            finish.setBodyPosition(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
                            gameMap.addActor(Layer.spawn, finish);
                            finishEntity = finish;
                        }
                    }
                    break;
                case "WaterOVL":
                case "Water":
                    // Water layers are drawn at 0.65 opacity.
                    layer.setOpacity(0.65F);
                    break;
                case "autotile":
                case "prototypebg":
                case "prototypeobjects":
                case "prototype":
                case "decoRandom":
                case "prototypedeco":
                    System.out.println("layer prototype");
                    // These layers are hidden, not removed from the map.
                    if (layer.isVisible()) {
                        layer.setVisible(false);
                    }
                    break;
                // DeadEnd objects become tutorial triggers at the rectangle corner; unnamed ones
                // get the name DeadLock.
                case "DeadEnd":
                    for (MapObject obj : layer.getObjects()) {
                        if (obj.getName() == null) {
                            obj.setName("DeadLock");
                        }
                        Rectangle rect = ((RectangleMapObject) obj).getRectangle();
                        TutorialTrigger deadEnd = (TutorialTrigger) PhysicsActor.create(EntityType.DEADEND);
                        deadEnd.onInit(world, obj);
                        deadEnd.setBodyPosition(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
                        gameMap.addActor(Layer.spawn, deadEnd);
                    }
                    break;
            }
        }
    }

    /**
     * Adds to the run's bullet count and refreshes the HUD; a negative amount subtracts.
     */
    public static void addBullets(int amount) {
        MainGame.getSession().playData.bullet += amount;
        MainGame.getHudStage().sendEvent("hudPlayHandler", "updateBullet", 0, null);
    }

    public static boolean isFog() {
        return hasFog;
    }

    /**
     * True while the current area is the one of the map's BG_DUNGEON layer (MapRenderer keeps it
     * up to date; with several such layers, it follows the one that changed last).
     */
    public static boolean inArea;

    public static void setInArea(boolean value) {
        inArea = value;
    }

    /**
     * Runs when the player enters or leaves that area; puts the level's ambient light back.
     */
    public static void refreshArea() {
        // With fog the ambient light goes back to baseFog, otherwise to the clear-map level;
        // nothing happens before a level has built the light handler.
        if (lightSystem != null) lightSystem.setAmbientLight(hasFog ? baseFog : LightConfig.getAmbientLight());
    }

    /**
     * The same entity, compared by identity, is kept once.
     */
    public static void addPendingRemoval(PhysicsActor entity) {
        if (!pendingRemoval.contains(entity, true)) {
            pendingRemoval.add(entity);
        }
    }

    public static boolean isIntroPlaying() {
        return introPlaying;
    }

    /**
     * Adds to the run's hearts and sends the new total to the HUD.
     */
    public static void addHearts(int amount) {
        MainGame.getSession().playData.heart += amount;
        MainGame.getHudStage().sendEvent("hudPlayHandler", "updateHeart", MainGame.getSession().playData.heart, null);
    }

    public static boolean isCameraLocked() {
        return cameraLocked;
    }

    /**
     * Queues a move request for moveItems; the newest is handled first.
     */
    public static void queueMove(ObjectMap<String, Object> data) {
        moveQueue.addFirst(data);
    }

    public static boolean isCameraActive() {
        return cameraActive;
    }

    /**
     * Records a map object to rebuild when a boss fight restarts, bound to the current world.
     */
    public static void addBossCheckpoint(EntityType type, MapObject obj) {
        CheckpointObject checkpoint = new CheckpointObject(type, obj, world, null);
        if (!bossCheckpoints.contains(checkpoint, true)) {
            bossCheckpoints.add(checkpoint);
        }
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Records a map object and its actor to rebuild on the next respawn.
     */
    public static void addCheckpoint(EntityType type, MapObject obj, PhysicsActor actor) {
        CheckpointObject checkpoint = new CheckpointObject(type, obj, world, actor);
        if (!checkpointEntities.contains(checkpoint, true)) {
            checkpointEntities.add(checkpoint);
        }
    }

    /**
     * Null is ignored, and the same platform is kept once.
     */
    public static void addMovingItem(CircularPlatform platform) {
        if (platform == null) return;
        if (!movingItems.contains(platform, true)) {
            movingItems.add(platform);
        }
    }

    /**
     * Only entities whose isRespawn is true are kept, each once.
     */
    public static void addPersistentEntity(PhysicsActor entity) {
        if (entity == null) return;
        if (!entity.isRespawn()) return;
        if (!persistentEntities.contains(entity, true)) {
            persistentEntities.add(entity);
        }
    }

    /**
     * Adds to the run's score and sends the new total to the HUD.
     */
    public static void addScore(int amount) {
        MainGame.getSession().playData.score += amount;
        MainGame.getHudStage().sendEvent("hudPlayHandler", "updateScore", MainGame.getSession().playData.score, null);
    }

    /**
     * Queues a tutorial sign for spawnTutorials; the newest is handled first.
     */
    public static void queueTutorial(ObjectMap<String, Object> tutorial) {
        tutorialQueue.addFirst(tutorial);
    }

    /**
     * Queues a layer to hide for hideLayerFromQueue; the newest is handled first.
     */
    public static void queueLayerHide(ObjectMap<String, Object> hideLayer) {
        layerHideQueue.addFirst(hideLayer);
    }

    /**
     * Puts the player back into the level. An existing player is removed from its layer, loses its
     * body and actions and is reset in place; otherwise a new one is created. Afterwards every
     * persistent entity and magma gets onDeathComplete, every moving item gets onSwitchActivated,
     * each recorded checkpoint object is rebuilt through removeOldCheckpoint, those lists are
     * emptied, and all pulleys reset.
     */
    public static void respawnPlayer(boolean bossCheckpoint) {
        playMusic();
        Actor hudPlay = MainGame.getHudStage().find("hud_play", Actor.class);
        if (hudPlay != null) {
            hudPlay.getColor().a = 1.0F;
        }

        System.out.println("checkpointBossTrigger: " + bossCheckpoint);

        if (player != null) {
            System.out.println("player not null");
            player.remove();
            player.destroyBody();
            player.returnToPool();
            player.clearActions();
        } else {
            player = (PlayerActor) PhysicsActor.create(EntityType.PLAYER);
        }

        // resetPlayer builds the player in the current world; playerBig comes from the Spawn
        // object.
        player.resetPlayer(world, playerBig);

        // Order of precedence: a boss respawn when a checkpoint is stored, then the
        // checkpoint position, then the level start. A point at exactly (0,0) counts as unset in
        // both checks.
        if (bossCheckpoint && !getRespawnPosition().isZero()) {
            // Example: after a boss reset pushed (0,0), the history [(0,0),(40,12)] makes
            // respawnBoss use (40,12).
            respawnBoss();
        } else if (!getCheckpointPosition().isZero()) {
            player.setBodyPosition(getCheckpointPosition().x, getCheckpointPosition().y);
        } else {
            player.setBodyPosition(currentLevel.startX, currentLevel.startY);
        }

        System.out.println("checkpoint player at " + player.getX() + "-" + player.getY());
        // The player joins its layer only after its position is set.
        gameMap.addActor(Layer.player, player);

        if (followTarget instanceof PlayerActor) {
            setFollowTarget(player);
        }

        for (PhysicsActor entity : persistentEntities) {
            entity.onDeathComplete();
        }
        persistentEntities.clear();

        for (CircularPlatform platform : movingItems) {
            platform.onSwitchActivated();
        }
        movingItems.clear();

        for (PhysicsActor magma : magmas) {
            magma.onDeathComplete();
        }
        magmas.clear();

        for (CheckpointObject checkpoint : checkpointEntities) {
            // A fresh actor of the recorded type carries out the rebuild.
            PhysicsActor actor = PhysicsActor.create(checkpoint.getObjectType());
            actor.removeOldCheckpoint(checkpoint);
        }
        checkpointEntities.clear();

        for (PulleyPlatform platform : balancePlatforms) {
            platform.resetPulley();
        }
    }

    /**
     * Returns the newest boss checkpoint, or the older one when the newest is (0,0):
     * [(0,0),(18,6)] returns (18,6). The vector returned is the stored one, so writing to it
     * changes the history.
     */
    public static Vector2 getRespawnPosition() {
        if (checkpointPositions.first().isZero()) {
            return checkpointPositions.peek();
        } else {
            return checkpointPositions.first();
        }
    }

    /**
     * Restarts a boss fight: flags the reset for the next update, calls onDeathComplete on the
     * current boss, puts player and camera 1 left of and 1 above the respawn point, and rebuilds
     * the boss checkpoint objects. currentBoss must be set, since it is dereferenced.
     */
    private static void respawnBoss() {
        setResetPending(true);
        currentBoss.onDeathComplete();
        player.setBodyPosition(getRespawnPosition().x - 1.0F, getRespawnPosition().y + 1.0F);
        setFollowTarget(player);
        gameMap.getCamera().position.set(getRespawnPosition().x - 1.0F, getRespawnPosition().y + 1.0F, 0.0F);

        for (CheckpointObject checkpoint : bossCheckpoints) {
            PhysicsActor actor = PhysicsActor.create(checkpoint.getObjectType());
            actor.removeOldCheckpoint(checkpoint);
            System.out.println("respawn boss object: " + actor);
        }
        bossCheckpoints.clear();
    }

    public static Vector2 getCheckpointPosition() {
        return checkpointPosition;
    }

    /**
     * Passes state to close on every gate bar with this switch id.
     */
    public static void setCellBarState(int switchId, boolean state) {
        for (GateBar bar : cellBars) {
            if (bar.getSwitchId() == switchId) {
                bar.close(state);
            }
        }
    }

    /**
     * Takes the map, reads its size and parses each property whose key starts with "area" as
     * "x,y,width,height,background[,flag]", with the flag defaulting to true. For example
     * "0,0,40,20,cave" gives a 40 by 20 area with background cave. A value with fewer than five
     * parts or non-numeric bounds throws. Then the area named by areaIndex is loaded, so that key
     * must exist.
     */
    public static void loadMap(MapController map) {
        gameMap = map;
        areas.clear();
        Map mapData = map.getMap();
        mapWidth = mapData.getProperties().get("width", Integer.class);
        mapHeight = mapData.getProperties().get("height", Integer.class);

        Iterator<String> keys = mapData.getProperties().getKeys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.startsWith("area")) {
                String[] values = mapData.getProperties().get(key, String.class).split(",");
                boolean isFlip = true;
                Rectangle bounds = new Rectangle(
                        Float.parseFloat(values[0]),
                        Float.parseFloat(values[1]),
                        Float.parseFloat(values[2]),
                        Float.parseFloat(values[3])
                );
                String bgMap = values[4];
                if (values.length >= 6) {
                    isFlip = Boolean.parseBoolean(values[5]);
                }
                MapData data = new MapData(bgMap, bounds, isFlip);
                areas.put(key, data);
            }
        }
        loadArea("area" + areaIndex);
    }

    /**
     * Adds one star to the run and sends the new total to the HUD.
     */
    public static void addStar() {
        MainGame.getSession().playData.star++;
        MainGame.getHudStage().sendEvent("hudPlayHandler", "collectStar", MainGame.getSession().playData.star, null);
    }

    public static boolean isBossAbsent() {
        return currentBoss == null;
    }

    /**
     * Creation is posted with postRunnable, so the BoundBoss appears on a later frame rather than
     * inside the action that asks for it.
     */
    public static void createBoundBoss() {
        System.out.println("create bound boss");
        Gdx.app.postRunnable(() -> {
            BoundBoss bound = new BoundBoss();
            bound.onInit(world, new RectangleMapObject());
            boundBosses.add(bound);
        });
    }

    /**
     * Switches to an area: its bounds become the camera limits, the music restarts, and entities
     * in pendingRemoval get onDeathComplete. The key must exist and its background name must be
     * non-empty, since both are dereferenced; a background of "cave" becomes "Cave".
     */
    public static void loadArea(String key) {
        currentArea = key;
        MapData data = areas.get(key);
        backgroundMap = data.bgMap;
        isTransform = data.isTransform;
        setCameraBounds(data.bounds);
        playMusic();
        backgroundMap = backgroundMap.substring(0, 1).toUpperCase() + backgroundMap.substring(1);
        for (PhysicsActor entity : pendingRemoval) {
            entity.onDeathComplete();
        }
        pendingRemoval.clear();
    }

    /**
     * Map enemies spawn with no vertical offset.
     */
    private static void spawnEnemy(MapObject obj) {
        createEnemy(obj, 0);
    }

    /**
     * Opens every gate bar with this switch id.
     */
    public static void triggerCellBars(int switchId) {
        for (GateBar bar : cellBars) {
            if (bar.getSwitchId() == switchId) {
                bar.open();
            }
        }
    }

    /**
     * Spawns one enemy object. Rectangle objects use their corner and tile objects the centre of
     * their texture region, both in world units, and yOffset tiles are then added; adjustedRect
     * applies the same offset in pixels. A DropItem list starting with 3 adds a star. Named
     * hazards get their own placement, names containing Boss are stored for spawnBoss, and
     * everything else goes through EnemyDef, with unknown names logged and skipped.
     */
    private static void createEnemy(MapObject obj, int yOffset) {
        Rectangle rect = null;
        if (obj instanceof RectangleMapObject) {
            rect = ((RectangleMapObject) obj).getRectangle();
            tmpPosition.set(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
        } else if (obj instanceof TiledMapTileMapObject) {
            TiledMapTileMapObject tileObj = (TiledMapTileMapObject) obj;
            // A tile object's rectangle is its tile, from its bottom-left corner.
            rect = new Rectangle(tileObj.getX(), tileObj.getY(), tileObj.getTextureRegion().getRegionWidth(), tileObj.getTextureRegion().getRegionHeight());
            tmpPosition.set(
                    tileObj.getX() / MapController.pixelsPerUnit + tileObj.getTextureRegion().getRegionWidth() / 2.0F / MapController.pixelsPerUnit,
                    tileObj.getY() / MapController.pixelsPerUnit + tileObj.getTextureRegion().getRegionHeight() / 2.0F / MapController.pixelsPerUnit
            );
        }
        tmpPosition.y += yOffset;
        if (obj.getProperties().containsKey("DropItem")) {
            String drop = obj.getProperties().get("DropItem", "", String.class);
            if (!drop.isEmpty()) {
                int itemId = Integer.parseInt(drop.split(",")[0]);
                if (itemId == 3) {
                    starCount++;
                }
            }
        }
        // Example: yOffset 2 with pixelsPerUnit 32 moves the rectangle 64 pixels up.
        Rectangle adjustedRect = new Rectangle(rect.x, rect.y + yOffset * MapController.pixelsPerUnit, rect.width, rect.height);
        switch (obj.getName()) {
            case "Magma":
                PhysicsActor magma = PhysicsActor.create(EntityType.MAGMA);
                magma.onInit(world, obj);
                // Magma is centred on x and placed half its height below the rectangle's y.
                magma.setBodyPosition(
                        (adjustedRect.getX() + adjustedRect.getWidth() / 2.0F) / MapController.pixelsPerUnit,
                        (adjustedRect.getY() - adjustedRect.getHeight() / 2.0F) / MapController.pixelsPerUnit
                );
                magmas.add(magma);
                gameMap.addActor(Layer.enemies, magma);
                break;
            case "FirePin":
                FireballRing firePin = (FireballRing) PhysicsActor.create(EntityType.FIREPIN);
                firePin.onInit(world, obj);
                firePin.setBodyPosition(adjustedRect.getX() / MapController.pixelsPerUnit + 0.5F, adjustedRect.getY() / MapController.pixelsPerUnit + 0.5F);
                gameMap.addActor(Layer.enemies, firePin);
                break;
            case "FireBallJump":
                JumpingFire fireBall = (JumpingFire) PhysicsActor.create(EntityType.FIRE_JUMPING);
                fireBall.setup(world, obj, yOffset);
                fireBall.setBodyPosition(adjustedRect.getX() / MapController.pixelsPerUnit, adjustedRect.getY() / MapController.pixelsPerUnit + 0.5F);
                gameMap.addActor(Layer.enemies, fireBall);
                break;
            case "SpikeTrap":
                Spike spike = (Spike) PhysicsActor.create(EntityType.SPIKETRAP);
                spike.onInit(world, obj);
                spike.setBodyPosition(
                        (adjustedRect.getX() + adjustedRect.getWidth() / 2.0F) / MapController.pixelsPerUnit,
                        (adjustedRect.getY() + adjustedRect.getHeight() / 2.0F) / MapController.pixelsPerUnit
                );
                gameMap.addActor(Layer.enemies, spike);
                break;
            case "SawBlade":
                // Saw blades read Positions, Speed and Time like move platforms and start at the
                // first path point; updateLine runs after the path is set.
                tmpPosition.set(adjustedRect.getX() / MapController.pixelsPerUnit, adjustedRect.getY() / MapController.pixelsPerUnit);
                SawBlade saw = (SawBlade) PhysicsActor.create(EntityType.SAWBLADE);
                Path sawPath = new Path();
                float sawSpeed = obj.getProperties().get("Speed", 0.0F, Float.class);
                float sawDuration = obj.getProperties().get("Time", 4.0F, Float.class);
                String sawPositions = obj.getProperties().get("Positions", "", String.class);
                if (!sawPositions.isEmpty()) {
                    String[] points = sawPositions.split(";");
                    for (String point : points) {
                        String[] coords = point.split(",");
                        sawPath.addPoint(
                                new Vector2(Integer.parseInt(coords[0]), getMapHeight() - Integer.parseInt(coords[1]))
                                        .add(adjustedRect.getWidth() / MapController.pixelsPerUnit / 2.0F, 0.0F),
                                sawDuration
                        );
                    }
                    if (sawSpeed != 0.0F) {
                        sawPath.setSpeed(sawSpeed);
                    }
                }
                if (sawPath.isEmpty()) {
                    sawPath.addPoint(
                            new Vector2(tmpPosition.x + adjustedRect.getWidth() / MapController.pixelsPerUnit / 2.0F,
                                    tmpPosition.y + adjustedRect.getHeight() / MapController.pixelsPerUnit / 2.0F),
                            1.0F
                    );
                }
                saw.onInit(world, obj);
                saw.setBodyPosition(sawPath.getStart().x, sawPath.getStart().y);
                saw.setPath(sawPath);
                saw.updateLine();
                gameMap.addActor(Layer.enemies, saw);
                break;
            default:
                // Any name containing Boss is kept for spawnBoss instead of being spawned, and a
                // later one replaces an earlier one.
                if (obj.getName().contains("Boss")) {
                    bossObject = obj;
                    return;
                }
                EnemyDef spine = EnemyDef.fromName(obj.getName());
                if (spine == null) {
                    Gdx.app.error("createEnemy", "Spine is null: " + obj.getName());
                    return;
                }
                Enemy enemy = (Enemy) PhysicsActor.create(spine.getDefinition());
                // Piranha plants and Thwomps get yOffset passed to their own init; other enemies
                // use initFromDef with 2.0.
                if (enemy instanceof PiranhaPlant) {
                    ((PiranhaPlant) enemy).initPlant(spine, world, obj, yOffset);
                } else if (enemy instanceof Thwomp) {
                    ((Thwomp) enemy).initRevert(spine, world, obj, 2.0F, yOffset);
                } else {
                    enemy.initFromDef(spine, world, obj, 2.0F);
                }
                // Unlike the hazards above, the enemy joins its layer before its body is placed at
                // tmpPosition.
                gameMap.addActor(Layer.enemies, enemy);
                enemy.setBodyPosition(tmpPosition.x, tmpPosition.y);
        }
    }

    /**
     * Stops or restarts actor updates in the eight gameplay layer groups; update also skips the
     * physics step while paused is true.
     */
    public static void setPaused(boolean value) {
        paused = value;
        Layer.enemies.getGroup().setPaused(value);
        Layer.player.getGroup().setPaused(value);
        Layer.spawn.getGroup().setPaused(value);
        Layer.behind.getGroup().setPaused(value);
        Layer.graphics.getGroup().setPaused(value);
        Layer.ground.getGroup().setPaused(value);
        Layer.TopObject.getGroup().setPaused(value);
        Layer.underwater.getGroup().setPaused(value);
    }

    private static void spawnGround(MapLayer layer) {
        spawnGroundTiles(layer, 0);
    }

    /**
     * Picks background music. Fog maps turn the level index into a chapter, (levelIndex - 1) /
     * levelPerBg + 1 capped at maxChapter, so with levelPerBg 10, level 25 gives chapter 3.
     * Chapter 5 plays bgkenru_4, chapters in musicChapters play bgkenru_3 and the rest bgkenru_1;
     * clear maps play bg_ingame.
     */
    public static void playMusic() {
        System.out.println("playmusic");
        if (hasFog) {
            int chapter = Math.min((levelIndex - 1) / com.core.model.composite.Level.levelPerBg + 1,
                    com.core.model.composite.Level.maxChapter);
            String musicName = "bgkenru_1.mp3";
            if (chapter == 5) {
                musicName = "bgkenru_4.mp3";
            } else {
                for (int ch : musicChapters) {
                    if (ch == chapter) {
                        musicName = "bgkenru_3.mp3";
                        break;
                    }
                }
            }
            SoundPlayer.playMusic(musicName);
        } else {
            SoundPlayer.playMusic("bg_ingame.mp3");
        }
    }

    /**
     * Each object of the layer becomes one ground body raised by yOffset tiles and is kept for
     * disposal.
     */
    private static void spawnGroundTiles(MapLayer layer, int yOffset) {
        for (MapObject obj : layer.getObjects()) {
            SurfaceZone ground = (SurfaceZone) PhysicsActor.create(EntityType.GROUND);
            ground.initialize(world, obj, yOffset);
            groundEntities.add(ground);
        }
    }

    /**
     * Calls onDeathComplete on every delayed entity and empties the list.
     */
    public static void removeDelayed() {
        for (PhysicsActor entity : delayedRemovals) {
            entity.onDeathComplete();
        }
        delayedRemovals.clear();
    }

    private static void spawnLines(MapLayer layer) {
        createChains(layer, 0);
    }

    /**
     * Only a tracked bar is removed: it leaves cellBars, is disabled and gets onDeathComplete.
     */
    public static void removeCellBar(GateBar bar) {
        if (cellBars.contains(bar, true)) {
            cellBars.removeValue(bar, true);
            bar.setEnabled(false);
            bar.onDeathComplete();
        }
    }

    /**
     * Builds static collision from polyline and polygon objects: polylines become chain shapes and
     * polygons polygon shapes, with pixel vertices divided by pixelsPerUnit. Other object types
     * are skipped. Each body starts at the origin, since the vertices already hold the map
     * position, and is raised by yOffset. Box2D polygons must be convex with at most eight
     * vertices.
     */
    private static void createChains(MapLayer layer, int yOffset) {
        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();
        for (MapObject obj : layer.getObjects()) {
            Shape shape = null;
            float[] vertices = null;
            if (obj instanceof PolylineMapObject) {
                shape = new ChainShape();
                PolylineMapObject polyline = (PolylineMapObject) obj;
                vertices = polyline.getPolyline().getTransformedVertices();
            } else if (obj instanceof PolygonMapObject) {
                PolygonMapObject polygon = (PolygonMapObject) obj;
                vertices = polygon.getPolygon().getTransformedVertices();
                shape = new PolygonShape();
            }
            if (vertices == null) continue;
            float[] worldVertices = new float[vertices.length];
            for (int i = 0; i < vertices.length; i++) {
                worldVertices[i] = vertices[i] / MapController.pixelsPerUnit;
            }
            Body body = world.createBody(bdef);
            body.setTransform(body.getPosition().x, body.getPosition().y + yOffset, 0.0F);
            if (obj instanceof PolylineMapObject) {
                ((ChainShape) shape).createChain(worldVertices);
            } else {
                ((PolygonShape) shape).set(worldVertices);
            }
            fdef.shape = shape;
            body.createFixture(fdef);
            // The fixture keeps its own copy of the shape, so the shape can be freed at once.
            shape.dispose();
        }
    }

    /**
     * Calls onDeathComplete on every launch pad and empties the list.
     */
    public static void clearFinishTriggers() {
        for (PhysicsActor trigger : finishTriggers) {
            trigger.onDeathComplete();
        }
        finishTriggers.clear();
    }

    /**
     * Ladders are centred on their rectangle; unnamed ones get the name Ladder.
     */
    private static void spawnLadders(MapLayer layer) {
        for (MapObject obj : layer.getObjects()) {
            if (obj.getName() == null) {
                obj.setName("Ladder");
            }
            GateTrigger ladder = (GateTrigger) PhysicsActor.create(EntityType.LADDER);
            ladder.onInit(world, obj);
            Rectangle rect = ((RectangleMapObject) obj).getRectangle();
            tmpPosition.set(
                    (rect.getX() + rect.width / 2.0F) / MapController.pixelsPerUnit,
                    (rect.getY() + rect.height / 2.0F) / MapController.pixelsPerUnit
            );
            ladder.setBodyPosition(tmpPosition.x, tmpPosition.y);
            gameMap.addActor(Layer.spawn, ladder);
        }
    }

    /**
     * Clears per-level state: counters, boss, camera bounds, tracked lists, map lights and all
     * five deferred queues. It leaves the world, the light handler, the player lights, the player,
     * boundBosses, attachedActors, areas and the boss checkpoint history as they are. It also
     * reloads itemValue and stops the stun sound.
     */
    public static void resetState() {
        resetFlag = false;
        starCount = 0;
        chestCount = 0;
        hiddenTriggerCount = 0;
        sessionCounter = 0;
        currentBoss = null;
        bossObject = null;
        cameraBounds = null;
        paused = false;
        cameraActive = true;
        lastSpawned = null;
        finishEntity = null;
        pendingEntity = null;
        secondaryEntity = null;
        groundEntities.clear();
        magmas.clear();
        persistentEntities.clear();
        movingItems.clear();
        checkpointEntities.clear();
        bossCheckpoints.clear();
        pendingRemoval.clear();
        gates.clear();
        adsItems.clear();
        delayedRemovals.clear();
        finishTriggers.clear();
        cellBars.clear();
        movingPlatforms.clear();
        mapInfos.clear();
        difficulties.clear();
        spawnQueue.clear();
        destroyQueue.clear();
        moveQueue.clear();
        tutorialQueue.clear();
        layerHideQueue.clear();
        checkpointPosition.set(0.0F, 0.0F);
        balancePlatforms.clear();
        lights.clear();
        frozen = false;
        itemValue = GameConfig.getCoinCollect();
        SoundPlayer.stopSound("sf_stuned.mp3");
    }

    /**
     * Ropes sit on the rectangle's corner rather than its centre; unnamed ones get the name
     * RopeSwing.
     */
    private static void spawnRopes(MapLayer layer) {
        for (MapObject obj : layer.getObjects()) {
            if (obj.getName() == null) {
                obj.setName("RopeSwing");
            }
            RopeSwing rope = (RopeSwing) PhysicsActor.create(EntityType.ROPE);
            rope.onInit(world, obj);
            Rectangle rect = ((RectangleMapObject) obj).getRectangle();
            tmpPosition.set(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
            rope.setBodyPosition(tmpPosition.x, tmpPosition.y);
            gameMap.addActor(Layer.spawn, rope);
        }
    }

    /**
     * Advances one frame. While unpaused it steps physics, flickers map lights, drives the
     * flashlight and the fog boost, and updates the light handler. Then each of the five queues
     * handles one request even while paused, a pending boss reset is applied, and the light
     * handler gets the camera matrix.
     */
    public static void update(float deltaTime) {
        if (!paused) {
            // Steps physics by the frame time with 6 velocity and 2 position iterations.
            world.step(deltaTime, 6, 2);
            elapsedTime += deltaTime;
            // map lights flicker between a lower and an upper bound
            for (Light light : lights) {
                if (light instanceof ConeLight) {
                    lightMinDistance = 6.3F;
                    lightMaxDistance = 8.0F;
                } else {
                    lightMaxDistance = 5.0F;
                    lightMinDistance = 4.3F;
                }
                // Example for a point light: at 4.6 it grows by the frame time each frame until it
                // passes a random mark between 4.5 and 5, then drops to a random length between
                // 4.3 and 4.5.
                if (light.getDistance() > MathUtils.random(lightMaxDistance - 0.5F, lightMaxDistance)) {
                    light.setDistance(MathUtils.random(lightMinDistance, lightMaxDistance - 0.5F));
                } else {
                    light.setDistance(light.getDistance() + deltaTime);
                }
            }

            // flashlightPulseTimer drives the flashlight pulse. After lightPulseDuration (5 s) the
            // light is set to 0, and 0.1 s later it is set back to coneDistance.
            if (flashlight != null && flashlight.isActive()) {
                flashlightPulseTimer += deltaTime;
                if (flashlightPulseTimer >= lightPulseDuration) {
                    flashlightPulseTimer = 0.0F;
                    flashlight.setDistance(0.0F);
                } else if (flashlight.getDistance() <= 0.1F && flashlightPulseTimer >= 0.1F) {
                    flashlightPulseTimer = 0.0F;
                    flashlight.setDistance(coneDistance);
                }
                // The cone points up (90) on ladders and otherwise right (0) or left (180) by
                // facing, and sits shadowSoftness ahead of the animation's offset from the body.
                float angle = player.isOnLadder() ? 90.0F : player.getScaleX() > 0.0F ? 0 : 180;
                float forwardOffset = player.isOnLadder() ? 0.0F : player.getScaleX() > 0.0F ? LightConfig.shadowSoftness : -LightConfig.shadowSoftness;
                float animOffsetX = player.getAnimationActor().getX() / MapController.pixelsPerUnit - player.getX();
                float animOffsetY = player.getAnimationActor().getY() / MapController.pixelsPerUnit - player.getY();
                flashlight.attachToBody(player.getBody(), animOffsetX + forwardOffset, animOffsetY + 0.1F, angle);
                // coneDegree sweeps between coneBaseDegree and coneBaseDegree + 3 at 2 per second.
                // Each direction therefore takes about 1.5 s.
                if (coneSweepDirection > 0.0F) {
                    if (coneDegree >= coneBaseDegree + 3.0F) {
                        coneSweepDirection = -1.0F;
                    }
                } else if (coneDegree <= coneBaseDegree) {
                    coneSweepDirection = 1.0F;
                }
                coneDegree += 2.0F * deltaTime * coneSweepDirection;
                flashlight.setConeDegree(coneDegree);
            }
            // While fog removal time remains, ambient light rises above baseFog in proportion.
            // With baseFog 0.2, time 10 and fogRemoveTime 25, ambient is 10*0.5/25+0.2 = 0.4. It
            // decays to baseFog as the time runs out.
            if (MainGame.getSession().playData.time_remove_fog > 0.0F) {
                lightSystem.setAmbientLight(Math.max(baseFog, MainGame.getSession().playData.time_remove_fog * 0.5F / fogRemoveTime + baseFog));
                MainGame.getSession().playData.time_remove_fog -= deltaTime;
                MainGame.getHudStage().sendEvent("hudPlayHandler", "countdown_fog", 0, null);
            }
            lightSystem.update();
        }

        // These run after the step, so the queued changes happen outside it; each takes one
        // request.
        destroyItems();
        spawnQueued();
        moveItems();
        spawnTutorials();
        hideLayerFromQueue();

        // Boss reset: the boss is dropped, (0,0) is pushed so the next boss respawn uses the
        // earlier checkpoint, the boss bar hides, bound-boss bodies are destroyed, and every gate
        // is re-enabled and then forgotten.
        if (resetPending) {
            resetPending = false;
            currentBoss = null;
            pushCheckpoint(0.0F, 0.0F);
            MainGame.getHudStage().sendEvent("hudPlayHandler", "showBossHealthBar", 0, false);
            while (boundBosses.notEmpty()) {
                boundBosses.pop().destroyBody();
            }
            for (DirectionalGate gate : gates) {
                gate.setEnabled(true);
            }
            gates.clear();
        }
        // Set every frame, paused or not.
        lightSystem.setCombinedMatrix(gameMap.getCamera().combined);
    }

    /**
     * Water zones are centred on their rectangle and drawn in the underwater layer; unnamed ones
     * get the name Water.
     */
    private static void spawnWater(MapLayer layer) {
        for (MapObject obj : layer.getObjects()) {
            if (obj.getName() == null) {
                obj.setName("Water");
            }
            UnderWater water = (UnderWater) PhysicsActor.create(EntityType.UNDER_WATER);
            water.onInit(world, obj);
            Rectangle rect = ((RectangleMapObject) obj).getRectangle();
            tmpPosition.set(rect.getX() / MapController.pixelsPerUnit, rect.getY() / MapController.pixelsPerUnit);
            water.setBodyPosition(
                    tmpPosition.x + rect.getWidth() / MapController.pixelsPerUnit / 2.0F,
                    tmpPosition.y + rect.getHeight() / MapController.pixelsPerUnit / 2.0F
            );
            gameMap.addActor(Layer.underwater, water);
        }
    }

    /**
     * Eases the camera 7% of the way toward a point one unit above the follow target each call, or
     * to the target itself while the player is dead, then clamps it to cameraBounds. Example:
     * camera x 10 and target 20 give 10.7. The y clamp works with y measured from the top: with
     * mapHeight 30, camera y 25 becomes 5, is held within the area, and is flipped back.
     */
    public static void updateCamera() {
        if (isCameraLocked()) return;
        if (!cameraFixed && player != null) {
            cameraPosition.set(gameMap.getCamera().position.x, gameMap.getCamera().position.y);
            cameraOffset.set(followTarget.getX(), followTarget.getY() + 1.0F);
            if (player.getState() == Character.State.DEAD) {
                cameraOffset.sub(0.0F, 1.0F);
            }
            cameraOffset.sub(cameraPosition);
            gameMap.getCamera().position.set(
                    cameraPosition.x + cameraOffset.x * 0.07F,
                    cameraPosition.y + cameraOffset.y * 0.07F,
                    0.0F
            );
            float halfWidth = gameMap.getCamera().viewportWidth * 0.5F;
            float halfHeight = gameMap.getCamera().viewportHeight * 0.5F;
            // x is kept between the area's left edge plus half the view and its right edge minus
            // half the view.
            float cameraX = Math.max(cameraBounds.x + halfWidth,
                    Math.min(gameMap.getCamera().position.x, cameraBounds.x + cameraBounds.width - halfWidth));
            // An area narrower than the view cannot meet that range, so the camera centres on the
            // area: x 0, width 8 and half-width 6 give 4.
            if (cameraX + halfWidth > cameraBounds.x + cameraBounds.width) {
                cameraX = cameraBounds.x + cameraBounds.width / 2.0F;
            }
            float cameraY = getMapHeight() - gameMap.getCamera().position.y;
            // Only NORMAL mode clamps vertically.
            if (cameraMode == CameraMode.NORMAL) {
                cameraY = Math.max(cameraBounds.y + halfHeight,
                        Math.min(cameraY, cameraBounds.y + cameraBounds.height - halfHeight));
            }
            cameraY = getMapHeight() - cameraY;
            gameMap.getCamera().position.set(cameraX, cameraY, 0.0F);
            // Bound-boss bodies follow the camera centre, and attached actors follow its height.
            for (BoundBoss boss : boundBosses) {
                boss.setBodyPosition(cameraX, cameraY);
            }
            for (BoundActor actor : attachedActors) {
                actor.setBodyPosition(actor.getX(), cameraY);
            }
        }
    }

    public static String getCurrentArea() {
        return currentArea;
    }

    /**
     * In prototype mode the bounds cover the whole prototype layer and the argument is ignored.
     */
    public static void setCameraBounds(Rectangle bounds) {
        if (useDebugPrototype) {
            TiledMapTileLayer layer = (TiledMapTileLayer) gameMap.getMap().getLayers().get("prototype");
            cameraBounds = new Rectangle(0.0F, 0.0F, layer.getWidth(), layer.getHeight());
        } else {
            cameraBounds = bounds;
        }
    }
}
