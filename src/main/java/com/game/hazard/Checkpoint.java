/*
 * Marks a respawn point as a tall static sensor. On first contact with the player it records the
 * checkpoint position, plays the obtained animation and grows a point light. setBodyPosition
 * creates that light, so it must run before activate, while onInit builds the sensor from the map
 * rectangle. Activating also stops respawning for every entity currently listed as persistent,
 * then clears that list and the moving-items list in LevelController.
 */
package com.game.hazard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.core.utils.LightConfig;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.game.entity.PlayerActor;

import box2dLight.PointLight;

import engine.game.scene.action.CallbackAction;
import game.actor.PhysicsActor;
import game.actor.AnimatedActor;

public class Checkpoint extends AnimatedActor {
    Rectangle bounds;
    PointLight glow;
    float animTime;
    /**
     * Guards contact handling so a checkpoint fires once, until reset or activate(false) clears
     * the flag.
     */
    boolean activated = false;

    private boolean animateGlow(float duration, float delta, Actor a) {
        // The light radius grows 5 units per second of delta, and the return value reports whether
        // it has reached duration. With a duration of 3 this takes about 0.6 s, and the last frame
        // can step slightly past 3.
        animTime += delta * 5;
        glow.setDistance(animTime);
        return animTime >= duration;
    }

    public void activate(boolean activate) {
        activated = activate;
        if (activate) {
            SoundPlayer.playSound("checkpoint.mp3");
            glow.setDistance(0f);
            glow.setActive(true);
            animTime = 0;
            glow.getColor().a = LevelController.isFog() ? 0.8f : 0.7f;
            // Fog doubles both the target radius and the growth time: 6 units over about 1.2 s,
            // against 3 units over 0.6 s.
            final float duration = LevelController.isFog() ? 6 : 3;
            addAction(CallbackAction.create((delta, actor) -> animateGlow(duration, delta, actor)));
            playAnimationThen("checkpoint_obtained", "checkpoint_idle2", true);
            LevelController.setCheckpointFrom(getBodyPosition());
            if (LevelController.getLastSpawned() != null) {
                LevelController.setCameraActive(false);
            }
            // The respawn flags must be cleared while the list is still filled, because the clear
            // below drops the only references held here.
            for (PhysicsActor e : LevelController.getPersistentEntities()) {
                e.setRespawn(false);
            }
            LevelController.getPersistentEntities().clear();
            LevelController.getMovingItems().clear();
        } else {
            // Deactivating only swaps the animation; the glow light keeps whatever state it has.
            playAnimation("checkpoint_idle1", false);
        }
    }

    @Override
    public void onBeginContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(other, otherFixture, contact, ownFixture);

        if (other instanceof PlayerActor) {
            if (!activated) {
                activate(true);
                LevelController.setPendingEntity(this);
            }
        }
    }

    @Override
    public void setBodyPosition(float x, float y) {
        super.setBodyPosition(x, y);
        // A new light is created on every call, half a unit above the body, in the mint colour at
        // 0.7 alpha with radius 3. It stays off until activate turns it on.
        Color lightColor = new Color(Color.valueOf(LightConfig.lightColorMint));
        lightColor.a = 0.7f;
        glow = LightConfig.createPointLight(LevelController.getLightSystem(), x, y + 0.5f, lightColor, 3);
        glow.setActive(false);
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing the flag lets the next player contact activate this checkpoint again.
        activated = false;
    }

    @Override
    public void onInit(World world, MapObject object) {
        initAnimation("object");

        init(world, object);
        playAnimation("checkpoint_idle1", false);
        bounds = ((RectangleMapObject) object).getRectangle();
        onWorldReady(world);
        // Putting the origin at bottom centre makes scaling and rotation pivot at the base of the
        // sprite.
        setOrigin(Align.center | Align.bottom);
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        // The box is 0.6 units wide and as tall as the map rectangle, with its centre raised 0.5
        // units above the body. It is in category 512 and detects only category-2 fixtures.
        shape.setAsBox(0.3f, bounds.getHeight() / 2 / MapController.pixelsPerUnit, PhysicsActor.tmpVecB.set(0, 0.5f), 0);
        fixtureDef.filter.categoryBits = 512;
        fixtureDef.filter.maskBits = 2;
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        Fixture mainFixture = body.createFixture(fixtureDef);
        mainFixture.setUserData(this);
        shape.dispose();
    }
}
