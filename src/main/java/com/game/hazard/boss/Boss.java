/*
 * An abstract boss base that adds a HUD health bar, a defeat flow, alternating footstep sounds
 * with landing effects, and a list of linked effect actors that are defeated together. initFromDef
 * resets the flags, reads HP and registers the footstep listener. takeHit and takeDamage push
 * health to the HUD; takeDamage also runs the death sequence, and both that sequence and onDefeat
 * call clearEffects.
 */
package com.game.hazard.boss;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.play.GameConfig;
import com.game.play.LevelController;
import com.game.play.effect.EffectType;
import com.game.play.model.EnemyDef;
import com.game.enemy.Enemy;

import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.AnimationState;
import app.animation.particle.EffectFactory;
import game.actor.PhysicsActor;

public abstract class Boss extends Enemy {

    /**
     * Alternates between 1 and 2 to choose which footstep sound plays.
     */
    int footstepToggle = 1;
    String behaviorWeights;

    /**
     * Actors defeated and dropped from the list by clearEffects.
     */
    Array<PhysicsActor> linkedEffects = new Array<>();
    static Vector2 tmpVec = new Vector2();
    boolean defeated = false;
    boolean active = true;

    public abstract Action createEntrance(int centerX);

    public abstract Action createIdleAction();

    @Override
    public void takeHit(int i) {
        // Calls super.takeDamage directly, so the death handling in this class's takeDamage does
        // not run for hits; the tint and the HUD update always do.
        super.takeDamage(i);
        applyEffect(EffectType.ENEMY_RED, 0.1f);
        MainGame.getHudStage().sendEvent("hudPlayHandler", "updateBossHealthBar", health, null);
    }

    /**
     * Empty, so bosses ignore stuns.
     */
    @Override
    public void stun() {

    }

    @Override
    public void initFromDef(EnemyDef e, World world, MapObject mapObject, float speedMulti) {
        behaviorWeights = GameConfig.getBehaviorBoss(LevelController.levelIndex);
        defeated = false;
        active = true;
        // Clearing actions before re-initialising keeps actions from an earlier run from carrying
        // over.
        clearActions();
        super.initFromDef(e, world, mapObject, speedMulti);
        // HP defaults to 15 and sets maxHealth to match.
        health = mapObject.getProperties().get("HP", 15, Integer.class);
        maxHealth = health;
        setDropItem(15);

        animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(AnimationState.TrackEntry trackEntry, Event animEvent) {
                if ("footstep".equals(animEvent.getData().getName())) {
                    if (footstepToggle == 1) {
                        footstepToggle++;
                        SoundPlayer.playSound("sf_big_footstep_1.mp3", 0.8f);
                    } else {
                        footstepToggle = 1;
                        SoundPlayer.playSound("sf_big_footstep_2.mp3", 0.8f);
                    }
                    // The landing effect spawns 0.3 units on the facing side, since scaleX -1
                    // gives -0.3, and is mirrored with the same horizontal scale.
                    float footOffset = getScaleX() * 0.3f;
                    EffectFactory.get("Landing").spawn(getParent(), getX() + footOffset, getY()).setScale(getScaleX(), 1);
                }
            }
        });
    }

    @Override
    public void onDefeat() {
        SoundPlayer.playSound("sf_stuned.mp3");
        super.onDefeat();
        clearEffects();
        // The camera hand-back and the level reset are requested only while defeated is false.
        if (!defeated) {
            LevelController.setFollowTarget(LevelController.getPlayer());
            LevelController.setResetPending(true);
        }
    }

    @Override
    public void takeDamage(int i) {
        super.takeDamage(i);
        // The HUD bar stops updating once defeated is set.
        if (!defeated) {
            MainGame.getHudStage().sendEvent("hudPlayHandler", "updateBossHealthBar", health, null);
        }
        // On death the boss clears its effects, deactivates, drops items and has its health
        // restored to defaultHealth.
        if (isDead()) {
            SoundPlayer.playSound("sf_stuned.mp3");
            clearEffects();
            deactivate();
            clearActions();
            dropItems();
            setHealth(defaultHealth);
        } else {
            applyEffect(EffectType.ENEMY_RED, 0.1f);
        }
    }

    public void clearEffects() {
        for (PhysicsActor physicsActor : linkedEffects) {
            physicsActor.onDefeat();
        }
        linkedEffects.clear();
    }
}
