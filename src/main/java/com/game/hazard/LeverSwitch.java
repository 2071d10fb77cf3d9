/*
 * Lever placed from a map object as a static sensor with an attached light. onInit reads the
 * linked switch id and type, shows the off image and builds the body before the light that hangs
 * on it. The first contact plays a sound, shows the on image, calls LevelController for the linked
 * id and registers the lever as persistent. A checkpoint restore rebuilds the lever, places it at
 * the checkpoint bounds and sends applyToggle(true) for its id.
 */
package com.game.hazard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.core.util.SoundPlayer;
import com.core.utils.LightConfig;
import com.game.gamelogic.model.CheckpointObject;
import com.game.MainGame;
import com.game.play.MapController;
import com.game.play.LevelController;
import com.core.util.Layer;

import box2dLight.PointLight;

import game.actor.PhysicsActor;

public class LeverSwitch extends PhysicsActor {
    int switchId;
    boolean activated;
    TextureRegion region;
    String switchType;
    PointLight glow;

    float scale = 0.8f;

    private void applyToggle(boolean enabled) {
        // The type is compared lowercased, so "MovePlatform" and "moveplatform" both match; an
        // empty or unknown type does nothing.
        switch (switchType.toLowerCase()) {
            case "moveplatform":
                LevelController.setMovingPlatformsActive(switchId, enabled);
                break;
            case "cellbar":
                LevelController.setCellBarState(switchId, true);
                break;
        }
    }

    private void applyActivated() {
        switch (switchType.toLowerCase()) {
            case "moveplatform":
                LevelController.stopMovingPlatforms(switchId);
                break;
            case "cellbar":
                LevelController.triggerCellBars(switchId);
                break;
        }
    }

    @Override
    public void onDeathComplete() {
        // removed, not only switched off: a respawn's onInit makes a new light
        glow.remove();
        super.onDeathComplete();
    }

    @Override
    public void removeOldCheckpoint(CheckpointObject checkpoint) {
        super.removeOldCheckpoint(checkpoint);
        onInit(checkpoint.getWorld(), checkpoint.getMapObject());

        // Centres the body on the checkpoint bounds in world units: bounds x 320 and width 64 at
        // 32 pixels per unit give 10 + 1 = 11.
        setBodyPosition(checkpoint.getBounds().getX() / MapController.pixelsPerUnit + checkpoint.getBounds().getWidth() / MapController.pixelsPerUnit / 2,
            checkpoint.getBounds().getY() / MapController.pixelsPerUnit + checkpoint.getBounds().getHeight() / MapController.pixelsPerUnit / 2);
        System.out.println("respawn switch: " + getBodyPosition());
        LevelController.getGameMap().addActor(Layer.spawn, this);

        // A restore calls applyToggle, while a first contact calls applyActivated.
        applyToggle(true);
    }

    @Override
    public void onBeginContact(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture thisFixture) {
        super.onBeginContact(otherActor, otherFixture, contact, thisFixture);
        // activated latches, so later contacts do nothing until onInit clears it.
        if (!activated) {
            SoundPlayer.playSound("lever.mp3");
            activated = true;
            // Swaps to the "on" image; draw always renders whatever region holds.
            region = MainGame.getStorage().getRegion("object", "level_on");

            applyActivated();
            LevelController.addPersistentEntity(this);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // One map unit in pixels; the region's lower-left corner sits half a unit left of and
        // below the actor position, and it is scaled by 0.8 about its own centre.
        float size = MapController.pixelsPerUnit;
        float originX = region.getRegionWidth();
        float originY = region.getRegionHeight();
        batch.draw(
            region,
            getX() * MapController.pixelsPerUnit - size / 2f,
            getY() * MapController.pixelsPerUnit - size / 2f,
            originX / 2f,
            originY / 2f,
            originX,
            originY,
            scale,
            scale,
            0
        );
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        this.init(world, mapObject);

        // Missing properties fall back to id 0 and an empty type.
        switchId = mapObject.getProperties().get("idSwitch", 0, Integer.class);
        switchType = mapObject.getProperties().get("Type", "", String.class);

        region = MainGame.getStorage().getRegion("object", "level_off");

        activated = false;
        // The body has to exist before the light below, which is attached to it.
        onWorldReady(world);
        respawn = true;
        Color clr = new Color(Color.valueOf(LightConfig.lightColorWhite));
        clr.a = 0.6f;
        glow = LightConfig.createAttachedDefaultLight(LevelController.getLightSystem(), body, clr, 2f);
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef def = new BodyDef();
        FixtureDef fixDef = new FixtureDef();

        def.type = BodyDef.BodyType.StaticBody;

        // Half-extents 0.24 by 0.48 centred 0.68 above the body origin, so the sensor runs from
        // 0.2 to 1.16 above it.
        float w = scale * 0.3f;
        float h = scale * 0.6f;

        body = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(w, h, tmpVecB.set(0, h / 2f + 0.2f), 0);
        fixDef.filter.categoryBits = 512;
        // Mask 34 is bits 2 and 32, so only fixtures in those categories trigger the lever.
        fixDef.filter.maskBits = 34;
        fixDef.isSensor = true;
        fixDef.shape = shape;
        body.createFixture(fixDef).setUserData(this);

        shape.dispose();
    }
}
