package com.game.hazard.boss;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.core.util.Layer;
import com.game.action.AnimationAction;
import com.game.action.MoveToPointAction;
import com.game.enemy.Spike;
import com.game.entity.EntityType;
import com.game.play.LevelController;
import com.game.play.model.EnemyDef;

import engine.game.scene.action.CallbackAction;
import game.actor.PhysicsActor;

/**
 * The boss of the boss levels. After its entrance it rests and then runs one behaviour after
 * another, picked at random with the weights of the level's JSON (GameConfig.getBehaviorBoss):
 * Behavior_1 walks toward the player, Behavior_2 jumps at the player, Behavior_3 drops spikes
 * from the top of the view onto the player. It is defeated when its death animation ends.
 */
public class BehaviorBoss extends Boss {
    private final Array<String> behaviors = new Array<>();
    private final IntArray weights = new IntArray();
    private String behavior = "";
    private float timer;
    private boolean defeating;

    @Override
    public void initFromDef(EnemyDef def, World world, MapObject mapObject, float speed) {
        // Cleared before super.initFromDef so a reused boss can be defeated again.
        defeating = false;
        super.initFromDef(def, world, mapObject, speed);
        idleAnimation = "idle";
        moveAnimation = "walk";
        deathAnimation = "died";
        behaviors.clear();
        weights.clear();
        // With no configured weights, Behavior_1 and Behavior_2 are equally likely at 10 each.
        JsonValue json = new JsonReader().parse(behaviorWeights.isEmpty() ? "{\"Behavior_1\":10,\"Behavior_2\":10}" : behaviorWeights);
        // Entries keep their JSON order; behaviors and weights stay index-aligned.
        for (JsonValue entry = json.child; entry != null; entry = entry.next) {
            behaviors.add(entry.name);
            weights.add(entry.asInt());
        }
        behavior = "";
        timer = 1f;
        setTargetVelocity(0, 0);
        playAnimation("idle", true);
    }

    @Override
    public void onWorldReady(World world) {
        createBody(0.9f, 0.9f, tmpVecB.set(0, 0.9f), BodyDef.BodyType.DynamicBody, (short) 16, (short) 247, false, false, false);
    }

    /** Entrance: walks to the arena centre x, then roars. */
    @Override
    public Action createEntrance(int centerX) {
        return Actions.sequence(MoveToPointAction.createNamed(centerX, 0, 3f, "walk"),
                AnimationAction.createSingle("attack", false),
                Actions.run(() -> playAnimation("idle", true)));
    }

    @Override
    public Action createIdleAction() {
        return CallbackAction.create(this::think);
    }

    /**
     * Returns false to keep running and true once the boss is dead.
     */
    private boolean think(float delta, Actor actor) {
        if (isDead()) return true;
        // A player at exactly the boss's x counts as on the left (-1).
        int dir = LevelController.getPlayer().getX() > getX() ? 1 : -1;
        // Behavior_1 re-aims every frame, so the walk follows the player while it lasts.
        if (behavior.equals("Behavior_1")) {
            setTargetVelocity(dir * getMoveSpeed(), 0);
        }
        timer -= delta;
        if (timer > 0) return false;
        setTargetVelocity(0, 0);
        // Each behaviour runs for its timer, then the boss idles 1 s before the next pick.
        if (!behavior.isEmpty()) {
            // rest between two behaviours
            behavior = "";
            timer = 1f;
            playAnimation("idle", true);
            return false;
        }
        behavior = pickBehavior();
        if (behavior.equals("Behavior_2")) {
            timer = 1.5f;
            playAnimation("attack", false);
            setTargetVelocity(dir * getMoveSpeed() * 1.5f, 0);
            // The jump has 12 upward speed and 1.5 times the move speed toward the player, for 1.5
            // s.
            setVelocity(dir * getMoveSpeed() * 1.5f, 12f);
        } else if (behavior.equals("Behavior_3")) {
            timer = 2f;
            playAnimation("attack", false);
            dropSpikes();
        } else {
            timer = 2.5f;
            playAnimation("walk", true);
        }
        return false;
    }

    /**
     * Weights 10 and 10 give a total of 20 and r from 0 to 19: 0-9 picks the first, 10-19 the
     * second.
     */
    private String pickBehavior() {
        int total = 0;
        for (int i = 0; i < weights.size; i++) total += weights.get(i);
        int r = MathUtils.random(Math.max(0, total - 1));
        for (int i = 0; i < behaviors.size; i++) {
            r -= weights.get(i);
            if (r < 0) return behaviors.get(i);
        }
        // Reached when there are no weights or all of them are 0.
        return "Behavior_1";
    }

    // Three spikes at the top of the view, above and beside the player; they fall as DropEnemy does
    private void dropSpikes() {
        // 1.5 units below the top edge of the camera view.
        float top = LevelController.getGameMap().getCamera().position.y
                + LevelController.getGameMap().getCamera().viewportHeight / 2f - 1.5f;
        float x = LevelController.getPlayer().getX();
        for (int i = -1; i <= 1; i++) {
            Spike spike = (Spike) PhysicsActor.create(EntityType.SPIKETRAP);
            spike.onInit(world, new RectangleMapObject());
            // The three spikes land at x - 2, x - 0.5 and x + 1.
            spike.setBodyPosition(x + i * 1.5f - 0.5f, top);
            LevelController.getGameMap().addActor(Layer.enemies, spike);
        }
    }

    @Override
    public void takeDamage(int i) {
        super.takeDamage(i);
        // After the hurt animation it goes back to walk during Behavior_1 and to idle otherwise.
        if (!isDead()) playAnimationThen("hurt", behavior.equals("Behavior_1") ? "walk" : "idle", true);
    }

    /** The end of the death animation defeats the boss; LevelController.respawnBoss only removes it. */
    @Override
    public void onDeathComplete() {
        // defeating makes onDefeat run once per initFromDef; later calls fall through to super.
        if (isDead() && !defeating) {
            defeating = true;
            onDefeat();
            return;
        }
        super.onDeathComplete();
    }
}
