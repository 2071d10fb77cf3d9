/*
 * Maps each level entity name to the actor class that implements it and to a pool size. Building
 * each constant calls ObjectPool.of with its class and size, so all sixty calls happen, in
 * declaration order, when EntityType is first initialised. getId reports the pool size, and
 * fromClass looks up a constant by exact class.
 */
package com.game.entity;

import com.core.util.ObjectPool;
import com.game.enemy.Magma;
import com.game.enemy.MagmaChaser;
import com.game.enemy.PlayerEnemy;
import com.game.enemy.Spike;
import com.game.enemy.LiquidPlatform;
import com.game.enemy.Walker;
import com.game.enemy.ShellEnemy;
import com.game.enemy.Chaser;
import com.game.enemy.Mine;
import com.game.enemy.Pipe;
import com.game.enemy.SawBlade;
import com.game.enemy.Urchin;
import com.game.actor.projectile.Bolt;
import com.game.actor.projectile.Fireball;
import com.game.actor.projectile.FireballExplosion;
import com.game.hazard.FireballRing;
import com.game.hazard.FireHazard;
import com.game.hazard.ItemPickup;
import com.game.hazard.Brick;
import com.game.hazard.TimedBrick;
import com.game.hazard.BrokenBrick;
import com.game.hazard.QuestionBlock;
import com.game.hazard.AdBonusItem;
import com.game.hazard.TutorialSign;
import com.game.hazard.HiddenLayerTrigger;
import com.game.hazard.TutorialTrigger;
import com.game.hazard.HazardZone;
import com.game.hazard.ExitDoor;
import com.game.hazard.LaunchPad;
import com.game.hazard.Chest;
import com.game.hazard.GateBar;
import com.game.hazard.LeverSwitch;
import com.game.hazard.SwitchButton;
import com.game.hazard.ChainBridge;
import com.game.hazard.GateTrigger;
import com.game.hazard.FireTrap;
import com.game.hazard.Spring;
import com.game.hazard.DirectionalGate;
import com.game.hazard.ShopButton;
import com.game.hazard.LevelGate;
import com.game.hazard.BossArenaTrigger;
import com.game.hazard.AreaTrigger;
import com.game.hazard.TreasureChest;
import com.game.hazard.Checkpoint;
import com.game.hazard.JumpingFire;
import com.game.hazard.WoodenCrate;
import com.game.platform.MovingLineSpawner;
import com.game.platform.MovingPlatform;
import com.game.platform.CircularPlatform;
import com.game.platform.PulleyPlatform;
import com.game.platform.FallPlatform;
import com.game.platform.FallPlatformReset;
import com.game.platform.SurfaceZone;
import com.game.platform.FlipPlatform;
import com.game.platform.Platform;
import com.game.platform.WoodenTrunk;
import com.game.play.entity.item.MagnetAttractor;
import com.game.play.entity.RopeSwing;
import com.game.play.entity.UnderWater;
import game.actor.ActorDefinition;

/**
 * Each of the sixty constants names a different class, so fromClass can return at most one match
 * for a given class.
 */
public enum EntityType implements ActorDefinition {
    /**
     * The first argument is the name getName returns, the second the pool size passed to
     * ObjectPool.of and returned as the id, and the third the actor class.
     */
    PLAYER("Player", 1, PlayerActor.class),
    BULLET("Bullet", 10, Bolt.class),
    FIREPIN("FirePin", 10, FireballRing.class),
    FIREJUMP("FireJump", 10, FireHazard.class),
    MAGMA("MagmaHorizontal", 10, LiquidPlatform.class),
    MAGMAVERTICAL("MagmaVertical", 1, Magma.class),
    MAGMAINFINITY("MagmaInfinityMode", 1, MagmaChaser.class),
    SPIKETRAP("SpikeTrap", 10, Spike.class),
    SPAWNITEM("SpawnItem", 100, ItemPickup.class),
    MAGNET("Magnet", 1, MagnetAttractor.class),
    MULTIPLATFORM("MultiPlatform", 10, MovingLineSpawner.class),
    CHILDMULTIPLATFORM("ChildMultiPlatform", 50, MovingPlatform.class),
    MOVEPLATFORM("MovePlatform", 50, CircularPlatform.class),
    BALANCEPLATFORM("BalancePlatform", 10, PulleyPlatform.class),
    FALLPLATFORM("FallPlatform", 100, FallPlatform.class),
    FALLRESETPLATFORM("FallResetPlatform", 50, FallPlatformReset.class),
    /**
     * At 130, GROUND has the largest pool size in the table.
     */
    GROUND("Ground", 130, SurfaceZone.class),
    GROUNDDEAD("GroundDead", 50, HazardZone.class),
    DEADEND("DeadEnd", 5, TutorialTrigger.class),
    FLIPPLATFORM("FlipPlatform", 20, FlipPlatform.class),
    ADSITEM("AdsItem", 5, AdBonusItem.class),
    TUTORIAL("Tutorial", 10, TutorialSign.class),
    HIDDENTRIGGER("HiddenTrigger", 10, HiddenLayerTrigger.class),
    WOODEN_TRUNK("WoodenTrunk", 10, WoodenTrunk.class),
    BRICK("Brick", 20, Brick.class),
    BRICK_CLOUD("BrickCloud", 20, TimedBrick.class),
    BRICK_PIECE("BrickPiece", 20, BrokenBrick.class),
    BRICK_ITEM("BrickItem", 20, QuestionBlock.class),
    GOLDEN_CHEST("GoldenChest", 10, TreasureChest.class),
    PLATFORM("Platform", 50, Platform.class),
    CHEST_ENEMY("ChestEnemy", 10, Chaser.class),
    NAVAL_MINE("NavalMine", 10, Mine.class),
    CHECKPOINT_PLAYER("CheckPointPlayer", 10, Checkpoint.class),
    ROPE("Rope", 10, RopeSwing.class),
    UNDER_WATER("UnderWater", 10, UnderWater.class),
    AREA_TRIGGER("AreaTrigger", 10, AreaTrigger.class),
    PIPE("Pipe", 10, Pipe.class),
    HOME_SHOP("HomeShop", 1, ShopButton.class),
    LEVEL_GATE("LevelGate", 1, LevelGate.class),
    GATE("Gate", 1, DirectionalGate.class),
    SPRING("Spring", 10, Spring.class),
    SAWBLADE("SawBlade", 10, SawBlade.class),
    FIRE_JUMPING("FireJumping", 10, JumpingFire.class),
    BOSSTRIGGER("BossTrigger", 1, BossArenaTrigger.class),
    FINISHTRIGGER("FinishTrigger", 1, LaunchPad.class),
    FINISH("Finish", 1, ExitDoor.class),
    NORMAL_CHEST("NormalChest", 10, Chest.class),
    CELL_BAR("CellBar", 10, GateBar.class),
    SWITCH("Switch", 10, LeverSwitch.class),
    BUTTON_COLOR("ButtonColor", 10, SwitchButton.class),
    BOX_MOVING("BoxMoving", 10, WoodenCrate.class),
    CHAIN_BOX("ChainBox", 10, ChainBridge.class),
    LADDER("Ladder", 15, GateTrigger.class),
    FIRETRAP("FireTrap", 50, FireTrap.class),
    SLIME("Slime", 15, Walker.class),
    SNAIL("Snail", 10, ShellEnemy.class),
    URCHIN("Urchin", 10, Urchin.class),
    PLAYER_ENEMY("PlayerEnemy", 10, PlayerEnemy.class),
    BOMB("Bomb", 20, FireballExplosion.class),
    FIRE_BULLET("FireBullet", 50, Fireball.class);

    /**
     * Raw type and not final, so nothing in the enum ties it to the class given to the constructor
     * beyond the first assignment.
     */
    Class entityClass;
    /**
     * This field is separate from Enum.name(): MAGMA.getName() returns "MagmaHorizontal", while
     * MAGMA.name() still returns "MAGMA".
     */
    final String name;
    final int poolSize;

    <T> EntityType(final String name, int poolSize,
                   final Class<T> entityClass) {
        this.name = name;
        this.poolSize = poolSize;
        this.entityClass = entityClass;
        // Runs inside enum initialisation, once per constant, before any code can use the
        // constant.
        ObjectPool.of(entityClass, poolSize);
    }

    /**
     * Returns the pool size, so ids repeat: BULLET, FIREPIN and many others all return 10, and
     * PLAYER and MAGMAVERTICAL both return 1.
     */
    @Override
    public int getId() {
        return poolSize;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class getActorClass() {
        return entityClass;
    }

    /**
     * Linear scan over values(), which builds a new array on each call. The match uses equals on
     * the exact class, so a subclass of a listed class finds nothing.
     */
    public static EntityType fromClass(final Class clazz) {
        for (EntityType entityType: EntityType.values()) {
            if (entityType.entityClass.equals(clazz)) return entityType;
        }
        // Reached for an unlisted class and for a null argument, since equals(null) is false for
        // every entry.
        return null;
    }
}
