/*
 * Runs a pushable crate as a dynamic body with fixed rotation. The body combines two foot circles,
 * a chamfered main polygon that carries the mass, and several small box fixtures with their own
 * collision filters. setVelocity caps horizontal speed, and while the crate rests on a Platform
 * the cap follows that platform's speed. act flags a fall once the downward speed passes 1.5, and
 * touching a SurfaceZone afterwards plays a landing sound once. onInit reads the Skin and IdColor
 * map properties and marks the crate for respawn, and removeOldCheckpoint rebuilds it and puts it
 * back on the underwater layer.
 */
package com.game.hazard;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.entity.PlayerActor;
import com.game.gamelogic.model.CheckpointObject;
import com.game.platform.Platform;
import com.game.platform.SurfaceZone;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.core.util.Layer;

import game.actor.PhysicsActor;

public class WoodenCrate extends PhysicsActor {
    TextureRegion texture;
    Fixture leftFoot, rightFoot, bodyFixture, topSensor;
    boolean falling;
    int hits;
    int colorId;

    @Override
    public void removeOldCheckpoint(CheckpointObject checkpoint) {
        super.removeOldCheckpoint(checkpoint);
        onInit(checkpoint.getWorld(), checkpoint.getMapObject());
        // The checkpoint pixel bounds are converted to units and offset by 0.5 to centre the crate
        // in its cell.
        setBodyPosition(checkpoint.getBounds().getX() / MapController.pixelsPerUnit + 0.5f, checkpoint.getBounds().getY() / MapController.pixelsPerUnit + 0.5f);
        LevelController.getGameMap().addActor(Layer.underwater, this);
    }

    @Override
    public void setVelocity(float x, float y) {
        // Calls made before a body exists are ignored.
        if (getBody() != null) {
            if (isAttached()) {
                getBody().setLinearVelocity(x, y);
                // While attached, x is capped at the platform's x velocity plus 2 on the upper
                // side and at minus (|platform x| plus 2) on the lower side. For example, with the
                // platform at 3, a request of 10 gives 5 and a request of -10 gives -5.
                getBody().setLinearVelocity(Math.max(Math.min(x, platformBody.getLinearVelocity().x + 2f), -(Math.abs(platformBody.getLinearVelocity().x) + 2f)), y);
            } else getBody().setLinearVelocity(Math.max(Math.min(x, 2f), -2f), Math.max(y, -6f));
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Once falling faster than 1.5 units per second, the horizontal speed is zeroed so the
        // crate drops straight down, and the fall is remembered for the landing sound.
        if(body.getLinearVelocity().y < -1.5f){
           body.setLinearVelocity(0, body.getLinearVelocity().y);
           falling = true;
        }
    }

    @Override
    public void onBeginContact(PhysicsActor actor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(actor, otherFixture, contact, ownFixture);
        // While respawn is set, which onInit does, any player touch registers the crate with the
        // level's persistent entities.
        if(actor instanceof PlayerActor && respawn)
            LevelController.addPersistentEntity(this);
        if (actor instanceof SurfaceZone) {
            // The sound plays only for a fall that act detected and only while on screen, and the
            // flag is reset so one fall gives one sound.
            if (falling) {
                if(isOnScreen()) SoundPlayer.playSound("box_fall.mp3");
                falling = false;
            }
        }
        // Attachment depends on the main body polygon, bodyFixture, touching the platform; the same
        // fixture detaches it in onEndContact.
        if (actor instanceof Platform) {
            if (ownFixture == bodyFixture) setAttached(true, actor.getBody());
        }
    }

    @Override
    public void onEndContact(PhysicsActor actor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onEndContact(actor, otherFixture, contact, ownFixture);
        if (actor instanceof Platform) {
            if (ownFixture == bodyFixture) setAttached(false, actor.getBody());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float w = texture.getRegionWidth();
        float h = texture.getRegionHeight();
        float x = getX() * MapController.pixelsPerUnit;
        float y = getY() * MapController.pixelsPerUnit;
        // The texture is drawn unscaled and unrotated, centred on the body position converted to
        // pixels.
        batch.draw(texture, x - w / 2f, y - h / 2f, w, h);
    }

    public Fixture getLeftFoot() {
        return leftFoot;
    }

    public Fixture getRightFoot() {
        return rightFoot;
    }

    /**
     * onInit resets this to 0; within this class only setHits changes it.
     */
    public int getHits() {
        return hits;
    }

    @Override
    public void onInit(World world, MapObject object) {
        init(world, object);
        // Skin defaults to "woodenbox" and IdColor to -1 when the map object lacks them.
        String skinName = object.getProperties().get("Skin", "woodenbox", String.class);
        colorId = object.getProperties().get("IdColor", -1, Integer.class);

        texture = MainGame.getStorage().getRegion("object", skinName);
        allowActive = false;
        onWorldReady(world);
        setOrigin(Align.bottom | Align.center);
        hits = 0;

        respawn = true;
    }

    public void setHits (int n){
        hits = n;
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef mBodyDef = new BodyDef();
        mBodyDef.type = BodyDef.BodyType.DynamicBody;
        mBodyDef.fixedRotation = true;
        body = world.createBody(mBodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        // Both feet are 0.1-radius circles with default filter and density. They are created from
        // one shape whose position changes between calls; this works because each fixture copies
        // the shape when created.
        CircleShape shape = new CircleShape();
        shape.setRadius(0.1f);
        shape.setPosition(tmpVecB.set(-0.36f, -0.38f));
        fixtureDef.shape = shape;
        leftFoot = body.createFixture(fixtureDef);
        leftFoot.setUserData(this);
        shape.setPosition(tmpVecB.set(0.36f, -0.38f));
        fixtureDef.shape = shape;
        rightFoot = body.createFixture(fixtureDef);
        rightFoot.setUserData(this);
        shape.dispose();
        PolygonShape polygonShape = new PolygonShape();
        // A six-vertex outline 0.92 wide and 0.96 tall with chamfered bottom corners. Its density
        // of 5 makes it the only fixture contributing mass, and friction 0.55 governs sliding.
        polygonShape.set(new Vector2[]{new Vector2(0.46f, -0.32999998f), new Vector2(0.31f, -0.48f), new Vector2(-0.31f, -0.48f), new Vector2(-0.46f, -0.32999998f), new Vector2(-0.46f, 0.48f), new Vector2(0.46f, 0.48f)});
        fixtureDef.shape = polygonShape;
        fixtureDef.density = 5f;
        fixtureDef.friction = 0.55f;
        bodyFixture = body.createFixture(fixtureDef);
        bodyFixture.setUserData(this);
        // fixtureDef is reused from here on, so the later fixtures keep friction 0.55 and are not
        // sensors. They get density 0, category 4 and mask 2 for the two side boxes at mid-height.
        fixtureDef.filter.categoryBits = 4;
        fixtureDef.filter.maskBits = 2;
        fixtureDef.shape = polygonShape;
        fixtureDef.density = 0f;
        polygonShape.setAsBox(0.1f, 0.1f, tmpVecB.set(-0.36f, 0), 0);
        body.createFixture(fixtureDef).setUserData(this);
        polygonShape.setAsBox(0.1f, 0.1f, tmpVecB.set(0.36f, 0), 0);
        body.createFixture(fixtureDef).setUserData(this);
        // Mask -1 sets every bit for the bottom box at y -0.33 and for the top strip that follows.
        fixtureDef.filter.maskBits = -1;
        polygonShape.setAsBox(0.3f, 0.1f, tmpVecB.set(0, -0.32999998f), 0);
        body.createFixture(fixtureDef).setUserData(this);
        polygonShape.setAsBox(0.38f, 0.05f, tmpVecB.set(0, 0.3f), 0);
        // The last fixture, a 0.76 by 0.1 strip near the top, changes only its category to 256 and
        // is kept as topSensor.
        fixtureDef.filter.categoryBits = 256;
        topSensor = body.createFixture(fixtureDef);
        topSensor.setUserData(this);
        polygonShape.dispose();
    }
}
