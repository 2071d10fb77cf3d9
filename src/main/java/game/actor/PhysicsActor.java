/*
 * Runs a poolable scene2d actor that can be backed by a Box2D body and is configured from a Tiled
 * map object. create obtains an instance from an ObjectPool for the definition's class and id, and
 * init stores the world and map object, reads the Respawn, AllowActive and id flags, and parses
 * trigger lists through loadProperties. Each act frame switches the body active or inactive by its
 * distance from the camera, applies the target velocity, copies the body's position and rotation
 * onto the actor, and runs actions through updateActor. On death, die drops the body, shrinks the
 * actor and calls onDeathComplete, which records a checkpoint when respawn is set, fires the
 * parsed triggers on the HUD stage and posts cleanup back to the pool. Contact callbacks fan out
 * to the registered ContactHandlers and hide or restore map layers.
 */
package game.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Null;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.core.util.LabelFactory;
import com.core.util.ObjectPool;
import com.game.MainGame;
import com.game.gamelogic.model.CheckpointObject;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.game.action.ContactHandler;
import com.game.entity.EntityType;
import com.game.entity.PlayerActor;
import com.game.play.entity.item.ItemSpawn;
import com.game.play.entity.item.ItemTypes;
import com.core.util.Layer;

import java.util.ArrayList;

/**
 * reset clears only the scripted flag, listeners, hit box, initialized flag and scale; init resets
 * the world, map object, id and movement flags for the next use.
 */
public class PhysicsActor extends Actor implements Pool.Poolable {
    private boolean scripted;
    protected boolean respawn;
    boolean initialized;
    protected MapObject mapObject;
    /**
     * Set once, by the first setBodyTransform after init or reset, while initialized is false.
     */
    private final Vector2 spawnPosition = new Vector2();

    /**
     * Read from the Transform property; spawnItems turns it into a tryPowerUp(false) call on the
     * player and then clears it.
     */
    private boolean transformPending = false;

    /**
     * With a body this returns the Box2D position vector; without one it returns a new vector
     * built from the actor's own coordinates.
     */
    public Vector2 getBodyPosition() {
        return body != null ? body.getPosition() : new Vector2(getX(), getY());
    }
    /**
     * loadProperties fills these lists; spawnItems drains the first four, while hideLayers stays
     * until the next loadProperties.
     */
    private final Array<ItemSpawn> spawnItems = new Array<>();
    private final Array<ItemSpawn> destroyItems = new Array<>();
    private final Array<ObjectMap<String, Object>> moveTriggers = new Array<>();
    private final Array<ObjectMap<String, Object>> tutorialTexts = new Array<>();
    private final Array<ObjectMap<String, Object>> clickTriggers = new Array<>();
    private final Array<ObjectMap<String, Object>> timedTriggers = new Array<>();
    private final Array<ObjectMap<String, Object>> hideLayers = new Array<>();

    public void setScripted(boolean scripted) {
        this.scripted = scripted;
    }

    private boolean locked;
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    ActorDefinition definition;
    protected TiledMap tiledMap;
    protected Pool pool;

    /**
     * Copies a rectangle object's bounds, name, color, opacity, visibility and all properties; any
     * other kind, or null, gives an empty RectangleMapObject.
     */
    public MapObject cloneMapObject(MapObject original) {
        if (original instanceof RectangleMapObject) {
            Rectangle rect = ((RectangleMapObject) original).getRectangle();
            MapObject copy = new RectangleMapObject(rect.x, rect.y, rect.width, rect.height);
            copy.setName(original.getName());
            copy.setColor(original.getColor());
            copy.setOpacity(original.getOpacity());
            copy.setVisible(original.isVisible());
            copy.getProperties().putAll(original.getProperties());
            return copy;
        }
        return new RectangleMapObject();
    }

    public int getId() {
        return id;
    }

    /**
     * Also names the actor after the definition.
     */
    public void setDefinition(ActorDefinition definition) {
        this.definition = definition;
        this.setName(definition.getName());
    }

    public MapObject getMapObject() {
        return mapObject;
    }

    /**
     * When an axis flag is false, applyTargetVelocity leaves that axis at the body's current
     * velocity.
     */
    protected boolean targetXEnabled;
    protected boolean targetYEnabled;
    public Vector2 getTargetVelocity() {
        return targetVelocity;
    }

    public void setTargetVelocity(float x, float y) {
        targetVelocity.set(x, y);
    }

    private Vector2 targetVelocity = new Vector2();

    public static Vector2 tmpVecA = new Vector2();
    public static Vector2 tmpVecB = new Vector2();
    /**
     * Example: with targetXEnabled, target x 3 and platform extra x 1.5, the body gets x velocity
     * 4.5; with Y disabled, y keeps whatever gravity and contacts produced.
     */
    public void applyTargetVelocity() {
        if (body != null) {
            Vector2 currentVel = body.getLinearVelocity();
            float newX = targetXEnabled ? targetVelocity.x+extraVelocity.x : currentVel.x;
            float newY = targetYEnabled ? targetVelocity.y+extraVelocity.y : currentVel.y;
            this.setVelocity(newX, newY);
        }
    }

    public boolean isScripted() {
        return scripted;
    }



    protected Body body;
    protected World world;
    int id;
    /**
     * While attached, act copies this body's velocity into extraVelocity every frame, and the next
     * applyTargetVelocity adds it on the enabled axes.
     */
    protected Body platformBody;
    protected Vector2 extraVelocity = new Vector2();
    protected boolean attached;
    protected boolean ridingPlatform;



    /**
     * Half of each extent lies on each side of the local origin in hit; at zero size hit never
     * matches.
     */
    protected float hitWidth = 0f;
    protected float hitHeight = 0f;

    public Body getBody() {
        return body;
    }

    public boolean isAttached() {
        return attached;
    }

    public boolean isRidingPlatform() {
        return ridingPlatform;
    }

    /**
     * True lets act switch the body by camera distance; false makes act reactivate the body
     * whenever it is found inactive.
     */
    protected boolean allowActive = true;
    ArrayList<ContactHandler> listeners = new ArrayList<>();

    /**
     * Removes from the stage, destroys the body, frees to the pool (which calls reset) or resets,
     * then clears actions.
     */
    private void cleanupActor() {

        this.remove();
        this.destroyBody();
        this.returnToPool();
        this.clearActions();
    }

    private void setPool(Pool pool) {
        this.pool = pool;
    }

    /**
     * The pool is stored so returnToPool frees the actor back to the same pool; leftover actions
     * from an earlier use are cleared.
     */
    public static PhysicsActor create(ActorDefinition actordefinition){
        ObjectPool pool = ObjectPool.of(actordefinition.getActorClass(), actordefinition.getId());
        PhysicsActor actor = (PhysicsActor) pool.obtain();
        actor.setPool(pool);
        actor.clearActions();
        actor.setDefinition(actordefinition);
        return actor;
    }

    // Reads the trigger lists from the map object's properties
    private void loadProperties() {
        // Clearing first keeps a reused actor from carrying entries from its previous map object.
        spawnItems.clear();
        destroyItems.clear();
        moveTriggers.clear();
        tutorialTexts.clear();
        clickTriggers.clear();
        timedTriggers.clear();
        hideLayers.clear();

        // A null map object (an actor placed by code) has no triggers.
        transformPending = mapObject != null && mapObject.getProperties().get("Transform", false, Boolean.class);
        if (mapObject == null) return;

        // SpawnItems
        String spawnItemsValue = mapObject.getProperties().get("SpawnItems", "", String.class);
        // Entries are separated by ';' with line breaks removed, each as "id:x,y"; the loop stops
        // at the first empty entry, so an empty property adds nothing and anything after ";;" is
        // dropped.
        String[] spawnItemEntries = spawnItemsValue.replace("\n", "").replace("\r", "").trim().split(";");
        for (String entry : spawnItemEntries) {
            if (entry.isEmpty()) break;
            String[] parts = entry.split(":");
            String[] coords = parts[1].split(",");
            int itemId = Integer.parseInt(parts[0]);
            int x = Integer.parseInt(coords[0]);
            // Rows are flipped against the map height: with height 20, an entry row of 3 becomes y
            // 17.
            int y = LevelController.getMapHeight() - Integer.parseInt(coords[1]);
            // Ids of 100 and above become items whose kind comes from ItemTypes, shifted half a
            // unit right; lower ids spawn as kinematic bodies shifted (+0.5, -0.5), so "5:10,3"
            // with height 20 lands at (10.5, 16.5).
            if (itemId >= 100) {
                EntityType type = ItemTypes.typeForId(itemId);
                spawnItems.add(new ItemSpawn(itemId).setPosition(new Vector2(x, y).add(0.5f, 0)).setState(ItemSpawn.SpawnState.IDLE).setKind(type));
            } else {
                spawnItems.add(new ItemSpawn(itemId).setPosition(new Vector2(x, y).add(0.5f,-0.5f)).setState(ItemSpawn.SpawnState.IDLE).setBodyType(BodyDef.BodyType.KinematicBody));
            }
        }

        // RelativeSpawn
        String relSpawnValue = mapObject.getProperties().get("RelativeSpawn", "", String.class);
        String[] relSpawnEntries = relSpawnValue.replace("\n", "").replace("\r", "").trim().split(";");
        for (String entry : relSpawnEntries) {
            if (entry.isEmpty()) break;
            String[] parts = entry.split(":");
            String[] coords = parts[1].split(",");
            int itemId = Integer.parseInt(parts[0]);
            // Offsets here are relative to this object's rectangle, converted by pixelsPerUnit,
            // raised by one on y and not flipped; the cast needs a RectangleMapObject.
            Rectangle rect = ((RectangleMapObject) mapObject).getRectangle();
            int spawnX = (int) (rect.x / MapController.pixelsPerUnit + Integer.parseInt(coords[0]));
            // Example with pixelsPerUnit 32, rectangle at (64, 32) and entry "120:2,1": x = 64/32
            // + 2 = 4, y = 32/32 + 1 + 1 = 3; the int cast truncates any fraction.
            int spawnY = (int) (rect.y / MapController.pixelsPerUnit + Integer.parseInt(coords[1])+1);

            if(itemId>=100){
                EntityType type = ItemTypes.typeForId(itemId);
                spawnItems.add(new ItemSpawn(itemId).setPosition(new Vector2(spawnX, spawnY)).setState(ItemSpawn.SpawnState.IDLE).setKind(type));
            }else {
                spawnItems.add(new ItemSpawn(itemId).setPosition(new Vector2(spawnX, spawnY).add(0.5f,-0.5f)).setState(ItemSpawn.SpawnState.IDLE).setBodyType(BodyDef.BodyType.KinematicBody));
            }
        }

        // DestroyItems
        String destroyItemsValue = mapObject.getProperties().get("DestroyItems", "", String.class);
        String[] destroyItemEntries = destroyItemsValue.replace("\n", "").replace("\r", "").trim().split(";");
        for (String entry : destroyItemEntries) {
            if (entry.isEmpty()) break;
            // Each entry is a bare "x,y" cell; it is flipped and centred like SpawnItems and
            // carries id 0.
            String[] parts = entry.split(",");
            int x = Integer.parseInt(parts[0]);
            int y = LevelController.getMapHeight()-Integer.parseInt(parts[1]);
            destroyItems.add(new ItemSpawn(0).setPosition(new Vector2(x, y).add(0.5f,-0.5f)));
        }

        // MoveTrigger
        String moveTriggerValue = mapObject.getProperties().get("MoveTrigger", "", String.class);
        String[] moveTriggerEntries = moveTriggerValue.replace("\n", "").replace("\r", "").trim().split(";");
        for (String entry : moveTriggerEntries) {
            if (entry.isEmpty()) break;
            // Entries read "sx,sy:dx,dy"; both points are flipped and centred and stored as
            // SourcePos and DestPos.
            String[] parts = entry.split(":");
            String[] sourceCoords = parts[0].split(",");
            String[] moveCoords = parts[1].split(",");
            int sourceX = Integer.parseInt(sourceCoords[0]);
            int sourceY = LevelController.getMapHeight()-Integer.parseInt(sourceCoords[1]);
            int moveX = Integer.parseInt(moveCoords[0]);
            int moveY = LevelController.getMapHeight()-Integer.parseInt(moveCoords[1]);
            ObjectMap<String, Object> map = new ObjectMap<>();
            map.put("SourcePos", new Vector2(sourceX, sourceY).add(0.5f,-0.5f));
            map.put("DestPos", new Vector2(moveX, moveY).add(0.5f,-0.5f));
            moveTriggers.add(map);
        }

        // ShowTutorialText
        String tutorialValue = mapObject.getProperties().get("ShowTutorialText", "", String.class);
        String[] tutorialEntries = tutorialValue.replace("\n", "").replace("\r", "").trim().split(";");
        for (String entry : tutorialEntries) {
            if (entry.isEmpty()) break;
            // Entries read "x,y:title,description"; a comma inside the description cuts it at that
            // comma, and a colon or semicolon splits the entry earlier.
            String[] parts = entry.split(":");
            String[] sourceCoords = parts[0].split(",");
            String details = parts[1];
            String[] detailParts = details.split(",");
            int sourceX = Integer.parseInt(sourceCoords[0]);
            int sourceY = LevelController.getMapHeight()-Integer.parseInt(sourceCoords[1]);
            ObjectMap<String, Object> textMap = new ObjectMap<>();
            textMap.put("SourcePos", new Vector2(sourceX, sourceY).add(0.5f,-0.5f));
            textMap.put("Title", detailParts[0]);
            textMap.put("Description", detailParts[1]);

            tutorialTexts.add(textMap);
        }

        // HideLayer
        String hideLayerValue = mapObject.getProperties().get("HideLayer", "", String.class);
        String[] hideLayerEntries = hideLayerValue.replace("\n", "").replace("\r", "").trim().split(";");
        for (String entry : hideLayerEntries) {
            if (entry.isEmpty()) break;
            // Entries read "layerName,showAgain"; parseBoolean yields true only for "true" in any
            // letter case.
            String[] parts = entry.split(",");
            ObjectMap<String, Object> layerMap = new ObjectMap<>();
            layerMap.put("LayerName", parts[0]);
            layerMap.put("ShowAgain", Boolean.parseBoolean(parts[1]));

            hideLayers.add(layerMap);
        }
    }


    public boolean isRespawn() {
        return respawn;
    }

    /**
     * Shows the points in yellow 0.7 units above the actor without changing the score.
     */
    public void showGainText(int points) {
        showText("+" + points, Color.YELLOW,0f, 0.7f);
    }

    /**
     * Adds the points to the level score before showing them.
     */
    public void showScoreText(int points) {
        LevelController.addScore(points);
        showFloatingText("+" + points, Color.WHITE, 0.5f, 0.5f, "font_stroke");

    }

    /**
     * After the first call the field is null, so a second call only nulls it again.
     */
    public void destroyBody() {
        if(body!=null){
            body.getWorld().destroyBody(body);
        }
        body = null;
    }

    public Vector2 getVelocity() {
        // Without a body this returns the shared Vector2.Zero constant.
        return body != null ? body.getLinearVelocity() : Vector2.Zero;
    }

    public void setFixedRotation(boolean fixed) {
        body.setFixedRotation(fixed);
    }

    public void deactivate() {
        // Box2D cannot deactivate a body during the world step (a stomp is a contact callback)
        if (body != null && world.isLocked()) Gdx.app.postRunnable(this::deactivate);
        else if (body != null) body.setActive(false);
    }

    // Defeated together with a boss
    public void onDefeat() {
        onDeathComplete();
    }

    // onDeathComplete without the respawn record, for actors that register their own
    protected void cleanup() {
        spawnItems();
        scheduleCleanup();
    }

    public void removeListener(ContactHandler handler) {
        listeners.remove(handler);
    }




    /**
     * The checkpoint holds this class's entity type and a copy of the map object, not the object
     * itself.
     */
    public void onDeathComplete(){
        if(respawn){
            LevelController.addCheckpoint(EntityType.fromClass(this.getClass()), cloneMapObject(this.getMapObject()), null);
        }
        spawnItems();
        scheduleCleanup();
    }
    /**
     * Body destruction is posted to run outside the current step, while the actor shrinks to zero
     * over 0.2 seconds before onDeathComplete runs.
     */
    public void die(){
        Gdx.app.postRunnable(this::destroyBody);
        this.addAction(
                Actions.sequence(
                        Actions.scaleTo(0, 0, 0.2f),
                        Actions.run(this::onDeathComplete)
                )
        );
    }




    public void scheduleCleanup() {
        // Removal and pooling run as a posted runnable, not inside the current call.
        Gdx.app.postRunnable(this::cleanupActor);
    }
    public void removeOldCheckpoint(CheckpointObject cpo){
        if(cpo.getOldObject() != null){
            cpo.getOldObject().scheduleCleanup();
        }
    }
    /**
     * Takes degrees, converts them to radians and keeps the current position.
     */
    public void setBodyRotation(float rotation){
        if (body != null) {
            Vector2 pos = body.getPosition();
            body.setTransform(pos,rotation*MathUtils.degreesToRadians);
        }
    }

    public void setTargetXEnabled(boolean targetXEnabled) {
        this.targetXEnabled = targetXEnabled;
    }

    public void setTargetYEnabled(boolean targetYEnabled) {
        this.targetYEnabled = targetYEnabled;
    }

    /**
     * Any user data already on the body is left in place.
     */
    public void bindUserData() {
        if(body!=null){
            if(body.getUserData()==null){
                body.setUserData(this);
            }
        }
    }

    public void setHitSize(float width, float height) {
        hitWidth = width;
        hitHeight = height;
    }

    public void setVelocity(float x, float y){
        if(getBody()!=null){
            getBody().setLinearVelocity(x, y);
        }
    }
    public void setVelocity(Vector2 vel) {
        if(getBody()!=null){
            getBody().setLinearVelocity(vel);
        }
    }
    @Override
    public void act(float delta) {
        if (body != null) {
            Vector3 cameraPos = LevelController.getGameMap().getCamera().position;
            // These hold the full viewport sizes, so activation uses 1.5 widths horizontally and
            // one full height vertically from the camera.
            float viewWidth = LevelController.getGameMap().getCamera().viewportWidth;
            float viewHeight = LevelController.getGameMap().getCamera().viewportHeight;
            // Activation needs both axes within range while deactivation needs only one axis
            // beyond it; at exactly the boundary neither branch changes the body.
            if(allowActive){
                if (!body.isActive() && Math.abs(getX() - cameraPos.x) < 1.5f * viewWidth && Math.abs(getY() - cameraPos.y) < (viewHeight)){
                    activateBody();
                }
                else if (body.isActive() && (Math.abs(getX() - cameraPos.x) > 1.5f * viewWidth || Math.abs(getY() - cameraPos.y) > viewHeight)) {
                    body.setActive(false);
                }
            }
            else if(!body.isActive()){
                body.setActive(true);
            }
            // The player keeps getting velocity and transform updates even while its body is
            // inactive.
            if (body.isActive() || this instanceof PlayerActor) {
                applyTargetVelocity();
                syncTransform();

                updateActor(delta);
            }
            if (attached) {
                // The copy keeps a separate vector from the one Box2D returns for the platform
                // velocity.
                extraVelocity = platformBody.getLinearVelocity().cpy();
            }
        } else {
            // A bodyless actor still runs its actions every frame.
            updateActor(delta);
        }
    }

    /**
     * Uses a tighter 0.8 factor on both axes than the activation range in act.
     */
    public boolean isOnScreen() {
        Vector3 cameraPos = LevelController.getGameMap().getCamera().position;
        float viewWidth = LevelController.getGameMap().getCamera().viewportWidth;
        float viewHeight = LevelController.getGameMap().getCamera().viewportHeight;
        return (Math.abs(getX() - cameraPos.x) < 0.8f * viewWidth && Math.abs(getY() - cameraPos.y) < 0.8f * (viewHeight));
    }

    /**
     * Listeners run in the order they were added, then this actor's hide-layer entries are queued
     * again on every contact begin.
     */
    public void onBeginContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onContactBegin(other, otherFixture, contact, ownFixture);
        }
        queueHideLayers();
    }


    public void onInit(World world, MapObject mapObject){
    }

    public void queueHideLayers(){
        for(int i=0;i<hideLayers.size;i++){
            LevelController.queueLayerHide(hideLayers.get(i));
        }
    }
    /**
     * Only layers marked ShowAgain get full opacity back; the others stay as the queued hide left
     * them.
     */
    public void onEndContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onContactEnd(other, otherFixture, contact, ownFixture);
        }
        for(ObjectMap<String, Object> data : hideLayers){
            boolean showAgain = (boolean) data.get("ShowAgain", false);
            if(showAgain){
                String valueAsString = ""+data.get("LayerName", "");
                MapLayer layer = LevelController.getGameMap().getLayer(valueAsString);
                if(layer != null){
                    layer.setOpacity(1.0f);
                }
            }
        }
    }

    /**
     * Detaching zeroes the carried platform velocity; the player's gravity scale is set to 1
     * whether attaching or detaching.
     */
    public void setAttached(boolean b, Body platformBody) {
        this.attached = b;
        this.platformBody = platformBody;

        if(!b){
            extraVelocity.setZero();
        }
        if(this instanceof PlayerActor){
            if(body!=null){
                body.setGravityScale(1.0f);
            }
        }
    }

    public void setBodyPosition(Vector2 pos){
        setBodyPosition(pos.x, pos.y);
    }

    /**
     * Hook called once, from the first setBodyTransform after init or reset, even without a body.
     */
    public void onStart() {
    }

    public void onPreSolve(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onContactPreSolve(other, otherFixture, contact, ownFixture);
        }
    }

    public void setRidingPlatform(boolean ridingPlatform) {
        this.ridingPlatform = ridingPlatform;
    }

    public void onWorldReady(World world){

    }

    public void dispose(){
        this.remove();
        this.destroyBody();
        this.returnToPool();
        this.clearActions();
    }

    /**
     * Each side holds its outward unit normal.
     */
    public enum Side {
        Top(new Vector2(0, 1)),
        Bottom(new Vector2(0, -1)),
        Left(new Vector2(-1, 0)),
        Right(new Vector2(1, 0));

        private Vector2 normal;
        Side(Vector2 normal) {
            this.normal = normal;
        }

        /**
         * True when dir has a component opposite the normal on that normal's axis: for Top (0,1),
         * dir (2,-1) gives -1 < 0 and so true, while (2,1) gives false.
         */
        public boolean isBeyond(Vector2 dir){
            return (dir.x*normal.x)<0 || (dir.y*normal.y)<0;
        }
    }

    /**
     * Called from act when the body comes back into camera range.
     */
    protected void activateBody() {
        body.setActive(true);
    }

    /**
     * During the intro a paused actor is held at zero velocity and its actions do not run;
     * isPaused here always returns false.
     */
    public void updateActor(float delta) {
        if (LevelController.isIntroPlaying() && isPaused()) {
            setVelocity(0, 0);
            return;
        }
        super.act(delta);
    }

    public boolean isPaused() {
        return false;
    }

    /**
     * Keeps the body's current angle, or uses 0 without a body.
     */
    public void setBodyPosition(float x , float y){
        setBodyTransform(x, y, body!=null ? body.getAngle() : 0.0f);
    }



    public void addListener(ContactHandler contactHandler){
        listeners.add(contactHandler);
    }
    /**
     * With a body this moves it, binds user data and syncs the actor; the first call after init or
     * reset also records the spawn position and calls onStart.
     */
    public void setBodyTransform(float x, float y, float angle) {
        if (body != null) {
            body.setTransform(x, y, angle);
            bindUserData();
            syncTransform();
        }
        if(!initialized){
            spawnPosition.set(x, y);
            initialized=true;
            onStart();
        }
    }
    @Override
    public float getX() {
        // With a body, the actor's x is the body's position, not scene2d's stored value.
        return body != null ? body.getPosition().x : super.getX();
    }

    @Override
    public float getY() {
        return body != null ? body.getPosition().y : super.getY();
    }

    /**
     * Each list is staged on the HUD stage with a 0.05-second gap per index, and all lists start
     * together, so the third spawn fires at 0.1 seconds alongside the third move; the lambdas keep
     * their entries after the lists are cleared.
     */
    public void spawnItems() {
        for (int i = 0; i < destroyItems.size; i++) {
            ItemSpawn item = destroyItems.get(i);
            MainGame.getHudStage().addAction(Actions.delay(i * 0.05f, Actions.run(() ->LevelController.queueDestroy(item))));
        }
        for (int i = 0; i < spawnItems.size; i++) {
            ItemSpawn item = spawnItems.get(i);
            MainGame.getHudStage().addAction(Actions.delay(i * 0.05f, Actions.run(() ->LevelController.queueSpawn(item))));
        }
        for (int i = 0; i < moveTriggers.size; i++) {
            ObjectMap<String, Object> trigger = moveTriggers.get(i);
            MainGame.getHudStage().addAction(Actions.delay(i * 0.05f, Actions.run(() ->LevelController.queueMove(trigger))));
        }
        for (int i = 0; i < tutorialTexts.size; i++) {
            ObjectMap<String, Object> text = tutorialTexts.get(i);
            MainGame.getHudStage().addAction(Actions.delay(i * 0.05f, Actions.run(() ->LevelController.queueTutorial(text))));
        }
        if(transformPending){
            LevelController.getPlayer().tryPowerUp(false);
        }

        destroyItems.clear();
        spawnItems.clear();
        moveTriggers.clear();
        tutorialTexts.clear();
        transformPending = false;
    }



    @Override
    @Null
    public Actor hit(float x, float y, boolean touchable) {
        // With touchable set, only an actor whose touchable is enabled can be hit; invisible
        // actors are never hit.
        if (touchable && getTouchable() != Touchable.enabled) return null;
        if (!isVisible()) return null;
        // Example with hitWidth 2: local x from -1 inclusive up to 1 exclusive matches.
        return x >= -hitWidth / 2 && x < hitWidth / 2 && y >= -hitHeight / 2 && y < hitHeight / 2 ? this : null;
    }








    /**
     * Scans every contact in the world for a touching pair of this body and the target fixture; it
     * needs a non-null body.
     */
    public boolean isTouchingFixture(Fixture targetFixture) {
        Array<Contact> contacts = body.getWorld().getContactList();
        for (int i = 0; i < contacts.size; i++) {
            Contact contact = contacts.get(i);
            if (contact.isTouching()) {
                Fixture a = contact.getFixtureA();
                Fixture b = contact.getFixtureB();

                Body bodyA = a.getBody();
                Body bodyB = b.getBody();

                Body me = this.body;

                if ((bodyA == me && b == targetFixture) || (bodyB == me && a == targetFixture)) {
                    return true;
                }
            }
        }
        return false;
    }










    /**
     * Called through Pool.free; clearing initialized lets the next setBodyTransform record a new
     * spawn position and call onStart again.
     */
    @Override
    public void reset() {
        this.setScripted(false);
        this.clearContactListeners();
        hitWidth = 0f;
        hitHeight = 0f;
        initialized = false;
        super.setScale(1);
    }
    public Vector2 getSpawnPosition() {
        return spawnPosition;
    }

    @Override
    public void moveBy(float x, float y) {
        if(body!=null){
            // A body-backed actor moves its body; without a body it moves as a plain actor.
            setBodyPosition(getBodyPosition().add(x, y));
        } else {
            super.moveBy(x, y);
        }
    }

    public void setMap(TiledMap map) {
        tiledMap = map;
    }

    public void clearContactListeners() {
        listeners.clear();
    }

    // Returns this actor to its pool, or resets it when it has none
    public void returnToPool() {
        if (pool != null) {
            pool.free(this);
            // Nulling the pool makes a repeated call reset instead of freeing the same actor
            // twice.
            pool = null;
        } else {
            reset();
        }
    }

    public void syncTransform() {
        if (body != null) {
            // getX and getY read the body here, so the actor's stored position becomes the body's
            // position.
            setPosition(getX(), getY());
            setRotation(body.getAngle() * MathUtils.radiansToDegrees);
            // Called explicitly because setPosition notifies only when the position changed.
            positionChanged();
        }
    }

    @Override
    protected void scaleChanged() {
        super.scaleChanged();
    }



    /**
     * Changes only the target; the body picks it up at the next applyTargetVelocity, and only if
     * targetXEnabled is set.
     */
    public void setVelocityX(float x) {
        setTargetVelocity(x, getTargetVelocity().y);
    }

    public void setVelocityY(float y) {
        setTargetVelocity(getTargetVelocity().x, y);
    }

    public void setRespawn(boolean respawn) {
        this.respawn = respawn;
    }

    public void onActivated() {
    }




    @Override
    public Vector2 parentToLocalCoordinates(Vector2 point) {
        // Without a body the point converts as for a plain actor.
        if (body == null) return super.parentToLocalCoordinates(point);

        float rotation = getRotation() * MathUtils.degreesToRadians;
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        float bodyX = getX();
        float bodyY = getY();

        // The point is taken relative to the body position, then unrotated about the origin and
        // divided by scale.
        point.sub(bodyX, bodyY);

        if (rotation != 0) {
            float cos = (float) Math.cos(rotation);
            float sin = (float) Math.sin(rotation);

            float originX = getOriginX();
            float originY = getOriginY();

            float x0 = point.x - originX;
            float y0 = point.y - originY;

            point.x = (x0 * cos + y0 * sin) / scaleX + originX;
            point.y = (-x0 * sin + y0 * cos) / scaleY + originY;
        } else if (scaleX != 1 || scaleY != 1) {
            point.x = (point.x - getOriginX()) / scaleX + getOriginX();
            point.y = (point.y - getOriginY()) / scaleY + getOriginY();
        }

        return point;
    }




    public void showText(String text, Color color, float xOffset, float yOffset) {
        showFloatingText(text, color, xOffset, yOffset, "font_stroke");
    }

    /**
     * The label sits at (actor position plus offset) times pixelsPerUnit on the player layer, uses
     * font scale 0.5 for font_stroke and 0.3 otherwise, rises one unit over 0.5 seconds and then
     * removes itself.
     */
    public void showFloatingText(String text, Color color, float x, float y, String font) {
        Label label = LabelFactory.create(text+"", MainGame.getStorage().getFont(font+".fnt"), color);
        label.setFontScale(font.equals("font_stroke") ? 0.5f : 0.3f);
        label.setAlignment(Align.center);
        LevelController.getGameMap().addActor(Layer.player, label);
        float px = (getX() + x) * MapController.pixelsPerUnit;
        float py = (getY() + y) * MapController.pixelsPerUnit;
        label.setPosition(px, py, Align.center);
        label.addAction(Actions.sequence(Actions.moveBy(0, 1f * MapController.pixelsPerUnit, 0.5f, Interpolation.pow2Out), Actions.run(label::remove)));
    }


    public void init(World world, MapObject mapObject) {
        this.world = world;
        this.mapObject = mapObject;
        this.tiledMap = null;
        // Defaults are set first, so a null map object leaves id 0, no respawn and active
        // switching allowed.
        id = 0;
        respawn = false;
        allowActive = true;
        attached = false;
        ridingPlatform = false;
        if(mapObject != null) {
            respawn = mapObject.getProperties().get("Respawn", false, Boolean.class);
            allowActive = mapObject.getProperties().get("AllowActive", true, Boolean.class);
            id = mapObject.getProperties().get("id", 0, Integer.class);
        }
        // Runs after mapObject is assigned, which loadProperties reads.
        loadProperties();
    }
}
