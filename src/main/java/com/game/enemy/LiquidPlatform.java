/*
 * Runs a liquid hazard that rises and falls between two heights and hurts the player on touch.
 * onInit reads map properties, then onWorldReady builds a kinematic body near the top of the map
 * rectangle and loads the skin's textures. setBodyPosition derives the travel limits minY and maxY
 * from the new position. act steers the body by velocity between those limits, and draw stretches
 * the liquid column so its bottom stays fixed while the surface moves.
 */
package com.game.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.game.MainGame;
import com.game.gamelogic.model.CheckpointObject;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.game.action.ColorFlashAction;
import com.game.entity.PlayerActor;
import com.game.play.effect.EffectType;
import com.core.util.Layer;

import game.actor.PhysicsActor;

public class LiquidPlatform extends PhysicsActor {
    int direction;
    float speed;
    float baseSpeed;
    float prevDirection;
    float widthMeters;
    float waveHeight;
    Rectangle bounds;
    /** Min and max mark the Y pos above which the platform must go */
    float minY, maxY;
    float delay, delayTimer;
    boolean stopAtTop;
    String skinName;
    TextureRegion surfaceRegion;
    TextureRegion[] waveFrames;
    Body bottomBody;
    boolean waiting, goingDown;

    /**
     * onInit must run before setBodyPosition, since setBodyPosition measures the surfaceRegion and
     * bounds that onInit loads; the new position is the checkpoint rectangle's horizontal centre
     * and its y minus half its height, in world units.
     */
    @Override
    public void removeOldCheckpoint(CheckpointObject chkObj) {
        super.removeOldCheckpoint(chkObj);
        onInit(chkObj.getWorld(), chkObj.getMapObject());
        //Respawn platform at initial position
        setBodyPosition((chkObj.getBounds().getX() + chkObj.getBounds().getWidth()/2) / MapController.pixelsPerUnit,
                (chkObj.getBounds().getY() - chkObj.getBounds().getHeight()/2)/ MapController.pixelsPerUnit);
        LevelController.getGameMap().addActor(Layer.enemies, this);
        LevelController.getMagmas().add(this);
    }

    /**
     * Without a delay, goingDown stays false and the platform just reverses at each limit, keeping
     * its velocity in between. With a delay, reaching maxY while rising or minY while falling sets
     * waiting; the waiting branch then holds it still for delay seconds, flips goingDown and sends
     * it the other way. The limit check still sets a velocity on that frame, so the hold begins on
     * the next call.
     */
    @Override
    public void act(float delta) {
        if(LevelController.isPaused())
            return;
        animTimer += delta;
        if(LevelController.getPlayer().isDead() || !isActive()){
            setVelocity(0,0);
        } else {
            if (waiting){
                delayTimer += delta;
                setVelocity(0,0);
                if(delayTimer >= delay){
                    delayTimer = 0;
                    waiting = false;
                    goingDown ^= true;
                    setVelocity(0, goingDown ? -speed : speed);
                }
            } else{
                if(getY() >= maxY) {
                    if(delay > 0 && !goingDown)
                        waiting = true;
                    if (!stopAtTop) {
                        setVelocity(0, -speed);
                    } else {
                        setVelocity(0,0);
                    }
                } else if(getY() <= minY) {
                    if(delay > 0 && goingDown)
                        waiting = true;
                    setVelocity(0, speed);
                }
            }
        }
    }

    /**
     * Runs on each pre-solve step of a contact, so damage repeats every step while the player's
     * effect is NONE and no ColorFlashAction is running on them.
     */
    @Override
    public void onPreSolve(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onPreSolve(other, otherFixture, contact, ownFixture);
        if(other instanceof PlayerActor){
            PlayerActor player = (PlayerActor)other;
            if(player.getEffect() == EffectType.NONE && !player.isDead()) {
                for(Action action : player.getActions())
                    if(action instanceof  ColorFlashAction)
                            return;
                MainGame.getSession().playData.reason_dead = getName();
                player.takeDamage(1);
            }
        }
    }

    /**
     * Draws floor(bounds width / region width) columns, e.g. 5 for 320 px over 64 px, leaving any
     * remainder undrawn. Each column has a wave frame one texture high at the top and a filler
     * below whose bottom works out to maxY*pixelsPerUnit - bounds height/2, fixed while the body
     * moves, so only its top follows the surface.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        float width = surfaceRegion.getRegionWidth();
        float height = surfaceRegion.getRegionHeight();
        int count = (int)(bounds.getWidth() / width);
        for (int i = 0; i < count; i++){
            float x = getX() * MapController.pixelsPerUnit - bounds.getWidth()/2 + i * width;
            float y = getY() * MapController.pixelsPerUnit - bounds.getHeight()/2;
            batch.draw(waveFrames[frameIndex], x, y + bounds.getHeight() - height/2, width, height/2);
            batch.draw(surfaceRegion, x , y + (maxY - getY())*MapController.pixelsPerUnit, width, bounds.getHeight() - height/2 - (maxY - getY())*MapController.pixelsPerUnit);
        }
        // Frames advance every 0.1 s of animTimer, which act accumulates, and wrap after the last
        // one.
        if(animTimer > 0.1f){
            animTimer = 0;
            ++frameIndex;
        }
        if(frameIndex > waveFrames.length-1)
            frameIndex = 0;
    }

    /**
     * The limits are relative to the latest position: at y 5 with a 320 px rectangle and 32 pixels
     * per unit, maxY is 5 + 10 = 15.
     */
    @Override
    public void setBodyPosition(float x, float y) {
        super.setBodyPosition(x, y);
        minY = getY() + surfaceRegion.getRegionHeight()/MapController.pixelsPerUnit/2;
        maxY = getY() + bounds.getHeight()/MapController.pixelsPerUnit;
    }

    float animTimer = 0;
    int frameIndex = 0;
    /**
     * Lets a subclass advance the frame timer and run PhysicsActor.act without this class's limit
     * and delay steering.
     */
    protected void updateAnim(float delta){
        animTimer += delta;
        super.act(delta);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    boolean active = false;

    /**
     * bounds and skinName must be set before onWorldReady, which sizes the body and picks textures
     * from them. Missing properties fall back to speed 2, delay 0, no stop at top and the "lava"
     * skin. The map object must be a RectangleMapObject. The movement state is reset here, so a
     * re-init after a checkpoint starts rising afresh.
     */
    @Override
    public void onInit(World world, MapObject mapObj) {
        direction = mapObj.getProperties().get("Direction", Integer.valueOf(-1), Integer.class);
        speed = mapObj.getProperties().get("Speed", Float.valueOf(2), Float.class);
        baseSpeed = speed;
        delay = mapObj.getProperties().get("Delay", Float.valueOf(0), Float.class);
        stopAtTop = mapObj.getProperties().get("IsStop", Boolean.FALSE, Boolean.class);
        skinName = mapObj.getProperties().get("Skin", "lava", String.class);
        bounds = ((RectangleMapObject)mapObj).getRectangle();
        onWorldReady(world);
        init(world, mapObj);
        bindUserData();
        setActive(true);
        LevelController.addPendingRemoval(this);
        setVelocity(0,speed);
        respawn = true;
        prevDirection = -1;
        delayTimer = 0;
        waiting = false;
        goingDown = false;
    }

    /**
     * The only fixture is a box 1 unit tall whose centre sits 0.6 below the rectangle's top, so
     * only a strip just under the surface collides; mask bits 2 limit what it touches, and the
     * user data routes contacts back to this actor.
     */
    @Override
    public void onWorldReady(World world) {
        BodyDef bd = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bd.type = BodyDef.BodyType.KinematicBody;
        float wf = bounds.getWidth()/2/MapController.pixelsPerUnit;
        float hf = bounds.getHeight()/2/MapController.pixelsPerUnit;
        {
            body = world.createBody(bd);
            PolygonShape shape = new PolygonShape();
            shape.setAsBox(wf, 0.5f, tmpVecB.set(0, hf-0.6f), 0);
            fixtureDef.filter.maskBits = 2;
            fixtureDef.shape = shape;
            body.createFixture(fixtureDef).setUserData(this);
            shape.dispose();
        }
        Texture surface = MainGame.getStorage().getTexture("liquid/"+skinName+".png");
        // The region is twice the texture's height, so height/2 in draw equals one texture height.
        surfaceRegion = new TextureRegion(surface, 0, 0, surface.getWidth(), surface.getHeight()*2);
        waveFrames = new TextureRegion[16];
        for(int i = 0; i < waveFrames.length; ++i){
            // Each wave frame is cut as a square whose side is its texture's height.
            Texture wave = MainGame.getStorage().getTexture("liquid/"+skinName+"_"+(i+1)+".png");
            waveFrames[i] = new TextureRegion(wave, 0, 0, wave.getHeight(), wave.getHeight());
        }
        widthMeters = bounds.getWidth()/MapController.pixelsPerUnit;
        waveHeight =  waveFrames[0].getTexture().getHeight()/MapController.pixelsPerUnit;
    }
}
