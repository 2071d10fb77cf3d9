/*
 * Runs a magnet power-up: a large sensor circle jointed to the player that pulls nearby pickups
 * toward the player every frame. start must be called first, since it sets the player, the
 * attracted list, the body and the particle effect. Pickups that touch the sensor and are neither
 * collected nor hidden are added to the list, switched to dynamic bodies and hidden. act steers
 * each one toward the player at speed 10 and drops entries whose body has gone. setClosing(true)
 * stops new attachments, and once the list is empty act calls onDeathComplete, which also removes
 * the particle effect.
 */
package com.game.play.entity.item;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;
import com.game.action.BodyTypeAction;
import com.game.entity.PlayerActor;
import com.game.hazard.ItemPickup;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.core.util.Layer;

import app.animation.particle.EffectFactory;
import app.animation.particle.ParticleActor;
import game.actor.PhysicsActor;

import java.util.Iterator;

public class MagnetAttractor extends PhysicsActor {
    private PlayerActor player;
    boolean closing;
    ParticleActor sprite;
    private Array<ItemPickup> attracted;
    static Vector2 scratch = new Vector2();

    @Override
    public void onDeathComplete() {
        super.onDeathComplete();
        if(sprite!= null) sprite.remove();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        Iterator<ItemPickup> iterator = attracted.iterator();
        while (iterator.hasNext()) {
            ItemPickup item = iterator.next();
            // Pickups whose body is null are dropped from the list here instead of being steered.
            if (item.getBody() == null) {
                iterator.remove();
                continue;
            }
            scratch.set(player.getBodyPosition());
            // The velocity is the normalised direction from the item to the player, scaled to 10.
            // For example, with the player at (5,0) and the item at (2,4), the difference (3,-4)
            // normalises to (0.6,-0.8), giving a velocity of (6,-8).
            scratch.sub(item.getBodyPosition()).nor();
            item.setVelocity(scratch.scl(10f));
        }
        // The magnet ends only after closing has been requested and every attracted item has been
        // removed from the list.
        if (closing && attracted.isEmpty()) {
            onDeathComplete();
        }
        // The particle effect is kept on the body's position converted to pixels.
        if(sprite != null && body != null) sprite.setPosition(getX() * MapController.pixelsPerUnit, getY() * MapController.pixelsPerUnit);
    }

    @Override
    public void onBeginContact(PhysicsActor actor, Fixture otherFixture, Contact contact, Fixture fixture) {
        // While the player is dead, nothing new is attracted, even before closing.
        if(LevelController.getPlayer().isDead()) return;
        if (!closing && actor instanceof ItemPickup) {
            ItemPickup item = (ItemPickup) actor;
            if (!item.isCollected()) attachItem(item);
        }
    }

    public void attachItem(ItemPickup item) {
        // Checking hidden first and setting it last makes each pickup join the list at most once.
        if (item.isHidden()) return;
        attracted.add(item);
        item.addAction(BodyTypeAction.create(BodyDef.BodyType.DynamicBody));
        for (Fixture fixture : item.getBody().getFixtureList()) {
            fixture.getFilterData().maskBits = 2;
        }
        item.setHidden(true);
    }

    public void start(PlayerActor p, World world) {
        // player must be assigned before onWorldReady, because the joint is anchored to
        // player.getBody().
        player = p;
        attracted = new Array<>();
        this.world = world;
        onWorldReady(world);
        closing = false;
        allowActive = false;
        setBodyPosition(player.getX(), player.getY());
        sprite = EffectFactory.get("magnet").spawn(Layer.player.getGroup(), 0, 0);
        sprite.setContinuous(true);
        LevelController.getGameMap().addActorAt(Layer.player,sprite,1);
       body.setActive(true);
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        CircleShape shape = new CircleShape();
        shape.setRadius(6f);
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        Fixture f = body.createFixture(fixtureDef);
        f.setUserData(this);
        MassData mass = body.getMassData();
        // The sensor's mass is set near zero so the joint dragging it along adds almost nothing to
        // the player's motion.
        mass.mass = 0.000001f;
        body.setMassData(mass);
        shape.dispose();
        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.type = JointDef.JointType.RevoluteJoint;
        jointDef.bodyA = player.getBody();
        jointDef.bodyB = body;
        // Both anchors sit at their body origins, so the 6-unit sensor circle stays centred on the
        // player.
        jointDef.localAnchorA.set(0, 0);
        jointDef.localAnchorB.set(0, 0);
        world.createJoint(jointDef);
    }
}
