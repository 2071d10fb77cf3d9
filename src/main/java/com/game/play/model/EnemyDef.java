/*
 * Lists the enemy kinds with their map name, pool size, actor class, sprite name and whether a
 * health bar is shown. Each constant's constructor calls ObjectPool.of with its class and size
 * while the enum class initialises, so touching any constant creates all seven pools. fromName
 * turns a Tiled object name into a constant, and the ActorDefinition getters return the stored
 * fields.
 */
package com.game.play.model;

import com.core.util.ObjectPool;
import com.game.enemy.Chaser;
import com.game.enemy.PiranhaPlant;
import com.game.enemy.PlayerEnemy;
import com.game.enemy.ShellEnemy;
import com.game.enemy.Thwomp;
import com.game.enemy.Walker;
import com.game.hazard.boss.BehaviorBoss;
import game.actor.ActorDefinition;

/**
 * Enemy kinds of the "Enemies" map layer, keyed by the Tiled object name. Each constant registers
 * the pool of its class, as EntityType does.
 */
public enum EnemyDef implements ActorDefinition {
    SLIME("Slime", 15, Walker.class, "slime", false),
    SNAIL("Snail", 10, ShellEnemy.class, "snail", false),
    CHEST_ENEMY("ChestEnemy", 10, Chaser.class, "chest_enemy", false),
    PLAYER_ENEMY("PlayerEnemy", 10, PlayerEnemy.class, "player", false),
    PIRANHA_PLANT("PiranhaPlant", 10, PiranhaPlant.class, "piranha", false),
    THWOMP("Thwomp", 10, Thwomp.class, "thwomp", false),
    /**
     * BOSS is the only kind with a health bar, and its pool holds one actor.
     */
    BOSS("Boss", 1, BehaviorBoss.class, "boss", true);

    final String name;
    final int poolSize;
    final Class actorClass;
    final String spriteName;
    final boolean hpBar;

    EnemyDef(String name, int poolSize, Class actorClass, String spriteName, boolean hpBar) {
        this.name = name;
        this.poolSize = poolSize;
        this.actorClass = actorClass;
        this.spriteName = spriteName;
        this.hpBar = hpBar;
        // Runs once per constant, in declaration order, when the enum class is first loaded.
        ObjectPool.of(actorClass, poolSize);
    }

    // Null when no enemy has this map name
    public static EnemyDef fromName(String name) {
        // Linear, case-sensitive scan. A null name matches nothing, because equals(null) is false,
        // so it also gives null.
        for (EnemyDef def : values()) {
            if (def.name.equals(name)) return def;
        }
        return null;
    }

    /**
     * The constant is its own definition.
     */
    public ActorDefinition getDefinition() {
        return this;
    }

    @Override
    public int getId() {
        return poolSize;
    }

    @Override
    public Class getActorClass() {
        return actorClass;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getSpriteName() {
        return spriteName;
    }

    public String getExtraSpriteName() {
        return "";
    }

    public boolean hasHpBar() {
        return hpBar;
    }
}
