/*
 * A floor button that drives moving platforms or gate bars by switch id through LevelController.
 * Its static body carries two sensors, a wide outer one and a narrow inner one, and only contacts
 * on the inner one press or release it. With IdColor 0, any body the sensor detects presses it;
 * otherwise only a WoodenCrate with the same colorId does. The pressed flag stops repeated begin
 * or end contacts from running activate or deactivate twice in a row, and each change is recorded
 * as persistent.
 */
package com.game.hazard;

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
import com.game.gamelogic.model.CheckpointObject;
import com.game.MainGame;
import com.game.play.MapController;
import com.game.play.LevelController;
import com.core.util.Layer;

import game.actor.PhysicsActor;

public class SwitchButton extends PhysicsActor {
    int switchId;
    boolean pressed;
    /**
     * Target kind from the Type property, matched case-insensitively in activate and deactivate.
     */
    String type;
    String skin;
    Fixture sensorFixture;
    /**
     * Colour a crate must carry to press the button; 0 means any detected body can press it.
     */
    int colorId;
    /**
     * Scales both fixture sizes and the drawn sprite. The fixtures only pick it up when
     * onWorldReady runs.
     */
    float scale = 1.0f;
    TextureRegion texture;
    /**
     * Counts down from 1 after a checkpoint rebuild.
     */
    float timer;

    /**
     * The active flag only reaches the moving-platform branch; a type other than
     * "moveplatform" or "cellbar" changes nothing but is still recorded as persistent.
     */
    private void deactivate(boolean active) {
        switch (type.toLowerCase()) {
            case "moveplatform":
                LevelController.setMovingPlatformsActive(switchId, active);
                break;
            case "cellbar":
                LevelController.setCellBarState(switchId, false);
                break;
        }
        LevelController.addPersistentEntity(this);
    }

    private void activate(){
        SoundPlayer.playSound("button_color_on.mp3");
        // An unknown type still plays the sound and is recorded as persistent, but has no other
        // effect.
        switch (type.toLowerCase()) {
            case "moveplatform":
                LevelController.stopMovingPlatforms(switchId);
                break;
            case "cellbar":
                LevelController.triggerCellBars(switchId);
                break;
        }
        LevelController.addPersistentEntity(this);
    }

    @Override
    public void onDeathComplete() {
        super.onDeathComplete();
    }

    @Override
    public void removeOldCheckpoint(CheckpointObject oldCP) {
        super.removeOldCheckpoint(oldCP);
        onInit(oldCP.getWorld(), oldCP.getMapObject());
        // x is half a unit right of the saved corner, which cancels draw's half-unit left offset
        // so the sprite's left edge lands back on the corner. y stays at the bottom edge.
        setBodyPosition(oldCP.getBounds().getX() / MapController.pixelsPerUnit + 0.5f,
                oldCP.getBounds().getY() / MapController.pixelsPerUnit);
        System.out.println("respawn button color: " + getBodyPosition());
        timer = 1;
        LevelController.getGameMap().addActor(Layer.behind, this);
        // Runs after onInit has read switchId, which this call depends on.
        LevelController.setMovingPlatformsActive(switchId, true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        timer -= delta;
    }

    @Override
    public void onBeginContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(other, otherFixture, contact, ownFixture);
        if (ownFixture == sensorFixture) {
            // The pressed texture appears for any body entering the inner sensor, even one whose
            // colour does not match.
            this.texture = MainGame.getStorage().getRegion("object", "btn_" + skin + "_activated");
            // Colour 0 accepts any body, and pressed ensures activate runs only once until a
            // release.
            if (this.colorId == 0) {
                if (!this.pressed) {
                    this.pressed = true;
                    activate();
                }
            } else if (other instanceof WoodenCrate) {
                WoodenCrate box = (WoodenCrate) other;
                if (box.colorId == this.colorId) {
                    if (!this.pressed) {
                        this.pressed = true;
                        activate();
                    }
                }
            }
        }
    }

    @Override
    public void onEndContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onEndContact(other, otherFixture, contact, ownFixture);
        if (ownFixture == sensorFixture) {
            // The release sound and texture follow any body leaving the inner sensor, mirroring
            // onBeginContact.
            SoundPlayer.playSound("button_color_off.mp3");
            this.texture = MainGame.getStorage().getRegion("object", "btn_" + skin);
            if (this.colorId == 0) {
                if (this.pressed) {
                    this.pressed = false;
                    deactivate(false);
                }
            } else if (other instanceof WoodenCrate) {
                WoodenCrate box = (WoodenCrate) other;
                if (box.colorId == this.colorId) {
                    if (this.pressed) {
                        this.pressed = false;
                        deactivate(false);
                    }
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        float width = MapController.pixelsPerUnit;

        if (this.texture != null) {
            float w = this.texture.getRegionWidth();
            float h = this.texture.getRegionHeight();
            // The left edge is half a unit left of the body x and the bottom sits on the body y.
            // The sprite is drawn at the region's pixel size times scale; the centre origin only
            // matters for scaling.
            batch.draw(this.texture, getX() * MapController.pixelsPerUnit - width / 2, getY() * MapController.pixelsPerUnit,
                    w / 2, h / 2, w, h, scale, scale, 0);
        }
    }

    @Override
    public void onInit(World world, MapObject object) {
        init(world, object);

        // When a property is absent, the switch id and the colour both default to 0, and colour 0
        // means any body can press the button.
        this.switchId = object.getProperties().get("idSwitch", 0, Integer.class);
        this.colorId = object.getProperties().get("IdColor", 0, Integer.class);
        this.type = object.getProperties().get("Type", "", String.class);
        this.skin = object.getProperties().get("Skin", "", String.class);

        // The texture name is built from the skin, giving the released look.
        this.texture = MainGame.getStorage().getRegion("object", "btn_" + this.skin);

        // Reset so a rebuilt button starts released, before onWorldReady creates its sensors.
        this.pressed = false;
        onWorldReady(world);
        allowActive = false;
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        // The outer sensor is 1 by 0.2 units times scale. Category 512 with mask 38 sets which
        // categories it detects.
        shape.setAsBox(0.5f * scale, 0.1f * scale, PhysicsActor.tmpVecB.set(0, 0), 0);
        fixtureDef.filter.categoryBits = 512;
        fixtureDef.filter.maskBits = 38;
        fixtureDef.isSensor = true;
        fixtureDef.shape = shape;
        Fixture mainFixture = body.createFixture(fixtureDef);
        mainFixture.setUserData(this);

        // narrower fixture that registers the actual press
        shape.setAsBox(0.2f * scale, 0.1f * scale, PhysicsActor.tmpVecB.set(0, 0), 0);
        // isSensor is still true from the shared def, so this inner fixture, 0.4 units wide, is a
        // sensor too. The contact handlers compare against it so that the outer one is ignored.
        fixtureDef.filter.categoryBits = 512;
        fixtureDef.filter.maskBits = 38;
        fixtureDef.shape = shape;
        sensorFixture = body.createFixture(fixtureDef);
        sensorFixture.setUserData(this);
        shape.dispose();
    }
}
