package com.game.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.IntMap;
import com.core.util.Layer;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.action.TimedEffectAction;
import com.game.enemy.Enemy;
import com.game.enemy.Pipe;
import com.game.hazard.DirectionalGate;
import com.game.hazard.GateTrigger;
import com.game.hazard.ItemPickup;
import com.game.hazard.TutorialSign;
import com.game.hazard.boss.Boss;
import com.game.play.LevelController;
import com.game.play.effect.EffectType;
import com.game.play.entity.RopeSwing;
import com.game.play.entity.item.MagnetAttractor;
import com.game.play.types.Direction;
import com.game.play.types.SurfaceType;
import com.game.screen.PlayScreen;

import app.animation.particle.EffectFactory;
import game.actor.PhysicsActor;

/**
 * The player: runs, jumps (a second jump in the air on a fresh press), swims, climbs ladders,
 * hangs on ropes, stomps enemies and loses hearts (health == hearts == playData.heart). One
 * instance is reused for the whole level; resetPlayer rebuilds it after each death.
 * While scripted is set (a scripted move or hold) or input is locked, input and the automatic
 * animation are ignored.
 */
public class PlayerActor extends Character {
    /** Remaining time of a timed buff (7 = invincible, 8 = magnet), kept by TimedEffectAction. */
    public static class BuffState {
        public float timeLeft;
    }

    /**
     * Speeds in world units per second. The double jump is weaker than the ground jump (11 vs 13).
     */
    static final float RUN_SPEED = 6f, JUMP_SPEED = 13f, DOUBLE_JUMP_SPEED = 11f, SWIM_SPEED = 4f, CLIMB_SPEED = 3f;
    /**
     * Applied to both axes; only the sign of the X scale carries the facing.
     */
    static final float SMALL_SCALE = 0.8f, BIG_SCALE = 1.1f;

    public IntMap<BuffState> buffs = new IntMap<>();
    private final IntMap<TimedEffectAction> buffActions = new IntMap<>();
    private MagnetAttractor magnet;

    private String animPrefix = "normal/";
    private boolean big, inputLocked, inWater, climbing, onPlatform;
    private boolean jumpPressed, jumpHeld, doubleJumped, jumpReady = true, hitBlockPending;
    private boolean leftContact, rightContact;
    private int footContacts, hiddenCount, footstep = 1;
    private float hurtTimer, stepTimer;
    private SurfaceType groundType = SurfaceType.GROUND;
    private DirectionalGate gate;
    private GateTrigger ladder;
    private Pipe pipe;
    private RopeSwing rope;
    private TutorialSign tutorialSign;

    /** Rebuilds skeleton, body and state in the current world; called on level start and every respawn. */
    public void resetPlayer(World world, boolean big) {
        // Runs before init, so buff actions and the magnet from the previous life never survive a
        // respawn.
        clearBuffs();
        init(world, null);
        initAnimation("player");
        // The skin name is the profile's characterId as text, e.g. 3 becomes "3".
        setSkin("" + MainGame.getSession().profile.characterId);
        updateAnimNames();
        setMoveSpeed(RUN_SPEED);
        this.big = big;
        setScale(big ? BIG_SCALE : SMALL_SCALE);
        // Health always mirrors the session's heart count.
        setHealth(MainGame.getSession().playData.heart);
        setState(State.STANDING);
        setScripted(false);
        setVisible(true);
        getColor().a = 1;
        inputLocked = inWater = climbing = onPlatform = false;
        jumpPressed = jumpHeld = doubleJumped = hitBlockPending = false;
        jumpReady = true;
        footContacts = hiddenCount = 0;
        hurtTimer = 0;
        groundType = SurfaceType.GROUND;
        gate = null;
        ladder = null;
        pipe = null;
        rope = null;

        // Category 2 body with the foot sensor (32) reaching just below the feet, plus a head
        // sensor (128) for bumping blocks. The body origin is at the feet.
        initDynamicBody(0.35f, 0.1f, new Vector2(0, 0.35f), (short) 2, (short) -1, false, true);
        body.setFixedRotation(true);
        PolygonShape head = new PolygonShape();
        // Head sensor 0.4 wide and 0.16 tall, centred 0.72 above the feet.
        head.setAsBox(0.2f, 0.08f, tmpVecB.set(0, 0.72f), 0);
        FixtureDef def = new FixtureDef();
        def.shape = head;
        def.isSensor = true;
        def.filter.categoryBits = 128;
        body.createFixture(def).setUserData(this);
        head.dispose();
        playIdleAnimation();
    }

    // ---- input ----

    private boolean canControl() {
        // Any of these blocks movement and jump input: no body, dead, locked, scripted, or
        // travelling through a gate (kinematic body).
        return body != null && !isDead() && !inputLocked && !isScripted() && !isTransitioning();
    }

    public void moveLeft() {
        move(-1);
    }

    public void moveRight() {
        move(1);
    }

    private void move(int dir) {
        // The rope ignores horizontal input. In water the speed drops to 60%, so 6 becomes 3.6.
        if (!canControl() || rope != null) return;
        setScaleX(dir * Math.abs(getScaleX()));
        setVelocityX(dir * getMoveSpeed() * (inWater ? 0.6f : 1f));
    }

    /** No horizontal input: slow down, and hold still on a ladder. */
    @Override
    public void updateBehavior() {
        if (!canControl()) return;
        // With no input the target speed decays by 30% each frame (6, 4.2, 2.94, ...) and snaps to
        // 0 below 0.1.
        float vx = getTargetVelocity().x * 0.7f;
        setVelocityX(Math.abs(vx) < 0.1f ? 0 : vx);
        // On a ladder the player holds still unless down or fire is held.
        if (climbing && !MainGame.getPlayScreen().isDownHeld() && !MainGame.getPlayScreen().isFireHeld()) {
            setVelocity(0, 0);
        }
    }

    /** Called every frame while jump is held. */
    @Override
    public void jump() {
        if (!canControl()) return;
        // Priority order: rope, ladder, water, spring hold, ground jump, then a double jump spent
        // on a fresh press.
        if (rope != null) {
            if (jumpPressed) releaseRope();
        } else if (ladder != null) {
            climbing = true;
            body.setGravityScale(0);
            setVelocity(0, CLIMB_SPEED);
        } else if (inWater) {
            // Swimming pushes up only while rising slower than 2, then sets the vertical speed to
            // 4.
            if (body.getLinearVelocity().y < SWIM_SPEED / 2) setVelocity(body.getLinearVelocity().x, SWIM_SPEED);
        } else if (jumpHeld) {
            return;
        } else if (isGrounded() && getState() != State.JUMPING) {
            startJump(JUMP_SPEED);
        } else if (jumpPressed && !doubleJumped) {
            doubleJumped = true;
            startJump(DOUBLE_JUMP_SPEED);
        }
    }

    private void startJump(float speed) {
        // Consumes the press, so holding jump after takeoff cannot trigger the double jump.
        jumpPressed = false;
        jumpReady = false;
        setVelocity(body.getLinearVelocity().x, speed);
        setState(State.JUMPING);
        playJumpAnimation(false);
        SoundPlayer.playSound("sf_player_jump.mp3");
    }

    // A fresh press (key or touch button) that may be spent on a double jump
    public void setJumpPressed(boolean pressed) {
        jumpPressed = pressed;
    }

    // Releasing jump while rising cuts the jump short
    public void setJumpHolding(boolean holding) {
        // Releasing jump while rising faster than 3 caps the rise at 3. Nothing happens while a
        // spring holds the jump.
        if (!holding && !jumpHeld && body != null && getState() == State.JUMPING && body.getLinearVelocity().y > 3f) {
            setVelocity(body.getLinearVelocity().x, 3f);
        }
    }

    // Set while a spring carries the player; jump input waits for it
    public void setJumpHeld(boolean held) {
        jumpHeld = held;
    }

    public void setJumpingState() {
        setState(State.JUMPING);
        jumpReady = false;
        // Restores the double jump, e.g. after a spring launch.
        doubleJumped = false;
    }

    public void playJumpAnimation(boolean loop) {
        playAnimation(animPrefix + "jump", loop);
    }

    @Override
    public boolean stopMoving() {
        setVelocityX(0);
        return true;
    }

    public void stopMovement() {
        setTargetVelocity(0, 0);
        setVelocity(0, 0);
    }

    // A scripted hold (chest, boss intro, gate) stops the player; input and updateBehavior are off while it lasts
    @Override
    public void setScripted(boolean scripted) {
        super.setScripted(scripted);
        if (scripted) setVelocityX(0);
    }

    public void setInputLocked(boolean locked) {
        inputLocked = locked;
    }

    // One-hit latch of blocks: false while a jump has not hit a block yet
    public boolean isJumpReady() {
        return jumpReady;
    }

    public void setJumpReady(boolean ready) {
        jumpReady = ready;
    }

    // A bumped block stops the rise on the next update
    public void setHitBlockPending(boolean pending) {
        hitBlockPending = pending;
    }

    public boolean isGrounded() {
        // Counts non-sensor ground fixtures touching the foot sensor; enemies, pickups and the
        // magnet do not count.
        return footContacts > 0;
    }

    public void setOnPlatform(boolean onPlatform) {
        this.onPlatform = onPlatform;
    }

    public void setGroundType(SurfaceType type) {
        groundType = type;
    }

    public void updateLeftContact(boolean contact) {
        leftContact = contact;
    }

    public void updateRightContact(boolean contact) {
        rightContact = contact;
    }

    public void resetCounters() {
        // Zeroed even if contacts remain, which is why end-contact clamps at 0.
        footContacts = 0;
        doubleJumped = false;
        jumpPressed = false;
    }

    // ---- animation ----

    public void setAnimPrefix(String prefix) {
        animPrefix = prefix;
    }

    public String getAnimPrefix() {
        return animPrefix;
    }

    public void updateAnimNames() {
        idleAnimation = animPrefix + "idle";
        moveAnimation = animPrefix + "run";
        deathAnimation = animPrefix + "died";
    }

    public void standStill() {
        setVelocityX(0);
        playIdleAnimation();
    }

    public void playIdleAnimation() {
        playAnimation(animPrefix + "idle", true);
    }

    // ---- gates, pipes, ladders, ropes, water ----

    public void setGate(DirectionalGate gate) {
        this.gate = gate;
    }

    public DirectionalGate getGate() {
        return gate;
    }

    // The gate travel makes the body kinematic until the player is out again
    public boolean isTransitioning() {
        return body != null && body.getType() == BodyDef.BodyType.KinematicBody;
    }

    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }

    public void setClimbable(GateTrigger ladder) {
        this.ladder = ladder;
        // Leaving a ladder while climbing restores normal gravity.
        if (ladder == null && climbing) {
            climbing = false;
            if (body != null) body.setGravityScale(1);
        }
    }

    public boolean isOnLadder() {
        return climbing;
    }

    /** RopeSwing calls this on grab and on release; while on it the player hangs at its grab point and lets go on a fresh jump press. */
    public void setRope(RopeSwing rope) {
        this.rope = rope;
        climbing = false;
        if (body != null) body.setGravityScale(rope != null ? 0 : 1);
        // Grabbing a rope restores the double jump and drops any pending press.
        if (rope != null) doubleJumped = jumpPressed = false;
    }

    public boolean isOnRope() {
        return rope != null;
    }

    private void releaseRope() {
        Vector2 v = rope.getReleaseVelocity();
        setRope(null);
        jumpPressed = false;
        setVelocityX(v.x);
        // Vertical speed is max(vy, 0) + 9.1. A rope vy of -2 gives 9.1, and 3 gives 12.1.
        setVelocity(v.x, Math.max(v.y, 0) + JUMP_SPEED * 0.7f);
        setState(State.JUMPING);
        playJumpAnimation(false);
        SoundPlayer.playSound("sf_player_jump.mp3");
    }

    /** UnderWater calls this when the player enters or leaves it. */
    public void setInWater(boolean inWater) {
        this.inWater = inWater;
        // Water lowers gravity to a quarter, except on a rope or ladder, where gravity stays 0.
        if (body != null && rope == null && !climbing) body.setGravityScale(inWater ? 0.25f : 1);
        if (inWater) doubleJumped = false;
    }

    public boolean isInWater() {
        return inWater;
    }

    // ---- damage and death ----

    @Override
    public void takeDamage(int amount) {
        // Ignored while dead, bodiless, immortal or invincible.
        if (isDead() || body == null || hasImmortalEffect() || hasInvincibleEffect()) return;
        SoundPlayer.playSound("p_hurt.mp3");
        // A big player shrinks instead of losing hearts. Either way, 2 s of IMMORTAL follow.
        if (big) {
            tryPowerUp(false);
        } else {
            LevelController.addHearts(-amount);
            setHealth(MainGame.getSession().playData.heart);
            if (getHealth() <= 0) {
                die();
                return;
            }
            // For 0.4 s the automatic animation is skipped so "hurt" can play.
            hurtTimer = 0.4f;
            playAnimation(animPrefix + "hurt", false);
        }
        applyEffect(EffectType.IMMORTAL, 2f);
    }

    /** fatal: abyss, water and traps; costs a heart and kills whatever protects the player. */
    public void takeDamage(int amount, boolean fatal) {
        if (!fatal) {
            takeDamage(amount);
            return;
        }
        // Fatal damage skips the size and immortal/invincible checks and always kills.
        if (isDead() || body == null) return;
        LevelController.addHearts(-amount);
        setHealth(MainGame.getSession().playData.heart);
        die();
    }

    @Override
    public void die() {
        // Guards against dying twice, e.g. fatal damage in the same frame as a timeout.
        if (isDead()) return;
        SoundPlayer.playSound("sf_player_die.mp3");
        clearBuffs();
        setRope(null);
        climbing = false;
        EffectFactory.get("eff_player_die2.p").spawn(Layer.player.getGroup(), getX(), getY() + 0.5f);
        super.die();
    }

    /** Not recycled: respawns at the checkpoint while hearts remain, else offers a revive. */
    @Override
    public void onDeathComplete() {
        MainGame.getSession().playData.times_dead++;
        // With hearts left the player respawns. Otherwise the failed panel opens.
        if (MainGame.getSession().playData.heart > 0) {
            LevelController.respawnPlayer(!LevelController.isBossAbsent());
        } else {
            MainGame.getHudStage().sendEvent("failedHandler", "show", LevelController.levelIndex, null);
        }
    }

    // ---- power-ups, buffs and skins ----

    // true grows the player (Transform item), false shrinks a grown player back
    public void tryPowerUp(boolean grow) {
        // Does nothing if the player is already the requested size.
        if (grow == big) return;
        big = grow;
        SoundPlayer.playSound(grow ? "sf_power_up.mp3" : "sf_power_down.mp3");
        float scale = grow ? BIG_SCALE : SMALL_SCALE;
        // signum keeps the current facing while changing the size.
        setScale(Math.signum(getScaleX()) * scale, scale);
        applyEffect(EffectType.LEVEL_UP, 1f);
    }

    public boolean isTransform() {
        return big;
    }

    /** Starts buff id (7 invincible, 8 magnet) for the given seconds; taking it again restarts the time. */
    public void applyBuffTween(int id, float seconds) {
        TimedEffectAction running = buffActions.get(id);
        // A buff that is still running restarts its timer. Otherwise a new action is created and
        // tracked.
        if (running != null && buffs.containsKey(id) && getActions().contains(running, true)) {
            running.setDuration(seconds);
            running.setTime(0);
            return;
        }
        running = TimedEffectAction.create(id, seconds, 3f, null);
        buffActions.put(id, running);
        addAction(running);
    }

    public void setBuff(int id, boolean on, float duration) {
        if (on) {
            buffs.put(id, new BuffState());
            if (id == 7) {
                applyEffect(EffectType.INVINCIBLE, duration);
            } else if (id == 8 && magnet == null) {
                magnet = (MagnetAttractor) PhysicsActor.create(EntityType.MAGNET);
                magnet.start(this, world);
                LevelController.getGameMap().addActor(Layer.player, magnet);
            }
        } else {
            buffs.remove(id);
            buffActions.remove(id);
            // Invincibility is cleared only if it is the current effect, so any other effect is
            // kept.
            if (id == 7 && getEffect() == EffectType.INVINCIBLE) {
                clearEffect();
            } else if (id == 8 && magnet != null) {
                magnet.setClosing(true);
                magnet = null;
            }
        }
    }

    // The player blinks when a buff is about to run out
    public void warnBuffEnd(int id) {
        // Five blinks of 0.3 s each, 1.5 s in all.
        addAction(Actions.repeat(5, Actions.sequence(Actions.alpha(0.4f, 0.15f), Actions.alpha(1f, 0.15f))));
    }

    public void clearBuffs() {
        // Iterates backwards because removeAction shrinks the array.
        for (int i = getActions().size - 1; i >= 0; i--) {
            Action action = getActions().get(i);
            if (action instanceof TimedEffectAction) removeAction(action);
        }
        buffs.clear();
        buffActions.clear();
        if (magnet != null) magnet.setClosing(true);
        magnet = null;
    }

    // Hidden areas entered (HiddenLayerTrigger keeps their layers faded while > 0)
    public boolean isInHiddenArea() {
        return hiddenCount > 0;
    }

    public void changeHiddenCount(boolean enter) {
        // Clamped at 0, so extra exits never make the count negative.
        hiddenCount = Math.max(0, hiddenCount + (enter ? 1 : -1));
    }

    // The tutorial sign whose panel is showing
    public void setTutorialSign(TutorialSign sign) {
        tutorialSign = sign;
    }

    // ---- contacts ----

    @Override
    public void onBeginContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(other, otherFixture, contact, ownFixture);
        // A dead player ignores new contacts, but end-contact still updates the foot count.
        if (isDead()) return;
        if (ownFixture == sensorFixture && isGround(other, otherFixture)) {
            footContacts++;
        } else if (ownFixture == bodyFixture && other instanceof Enemy) {
            touchEnemy((Enemy) other);
        }
    }

    @Override
    public void onEndContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onEndContact(other, otherFixture, contact, ownFixture);
        if (ownFixture == sensorFixture && isGround(other, otherFixture)) {
            // Clamped at 0 because resetCounters may zero the count while contacts remain.
            footContacts = Math.max(0, footContacts - 1);
        }
    }

    private boolean isGround(PhysicsActor other, Fixture fixture) {
        return !fixture.isSensor() && !(other instanceof Enemy) && !(other instanceof ItemPickup) && !(other instanceof MagnetAttractor);
    }

    // Falling onto an enemy from above stomps it; any other touch hurts the player
    private void touchEnemy(Enemy enemy) {
        if (enemy.isDead() || enemy.hasHarmlessEffect()) return;
        // A stomp needs a downward speed and feet more than 0.3 above the enemy. The bounce is 9.1
        // and restores the double jump.
        if (body.getLinearVelocity().y < 0 && getY() > enemy.getY() + 0.3f) {
            enemy.onStomped(this);
            setVelocity(body.getLinearVelocity().x, JUMP_SPEED * 0.7f);
            setState(State.JUMPING);
            doubleJumped = false;
        } else if (hasInvincibleEffect()) {
            // Invincibility kills ordinary enemies; bosses are unaffected.
            if (!(enemy instanceof Boss)) enemy.kill();
        } else if (getEffect() == EffectType.NONE) {
            MainGame.getSession().playData.reason_dead = enemy.getName();
            takeDamage(enemy.getDamage());
        }
    }

    // ---- per frame ----

    @Override
    public void updateActor(float delta) {
        super.updateActor(delta);
        if (body == null || isDead()) return;
        PlayScreen screen = MainGame.getPlayScreen();
        if (screen.isTimedOut()) {
            MainGame.getSession().playData.reason_dead = "TimeOut";
            // Zero hearts makes onDeathComplete show the failed panel instead of respawning.
            LevelController.setHeart(0);
            setHealth(0);
            die();
            return;
        }
        hurtTimer -= delta;
        Vector2 v = body.getLinearVelocity();
        if (hitBlockPending) {
            hitBlockPending = false;
            // A bumped block stops the upward speed once; a falling player keeps its speed.
            if (v.y > 0) setVelocity(v.x, 0);
        }
        if (rope != null) {
            // The rope pins the body to its grab point every frame.
            setBodyPosition(rope.getGrabPosition());
            setVelocity(0, 0);
        }
        if (ladder != null && !climbing && screen.isDownHeld() && canControl()) {
            climbing = true;
            body.setGravityScale(0);
        }
        // A down gate needs down held; an up gate needs fire held.
        if (gate != null && !isTransitioning() && ((gate.getMoveType() == Direction.DOWN && screen.isDownHeld())
                || (gate.getMoveType() == Direction.UP && screen.isFireHeld()))) {
            LevelController.gotoGate();
        }
        updateState(v, delta);
        if (!inputLocked && !isScripted() && !isTransitioning() && hurtTimer <= 0) {
            playAnimation(animPrefix + currentMotion(v), true);
        }
    }

    private void updateState(Vector2 v, float delta) {
        boolean grounded = isGrounded();
        // Rope, ladder, water and a rising jump keep the current state.
        if (rope != null || climbing || inWater || (getState() == State.JUMPING && v.y > 0)) return;
        if (!grounded) {
            setState(State.FALLING);
        } else if (getState() == State.FALLING || getState() == State.JUMPING) {
            setState(State.STANDING);
            // Landing restores the double jump.
            doubleJumped = false;
        } else {
            // Moving above 0.1; footsteps play only above 0.5.
            setState(Math.abs(v.x) > 0.1f ? State.MOVING : State.STANDING);
            playFootsteps(Math.abs(v.x) > 0.5f, delta);
        }
    }

    private String currentMotion(Vector2 v) {
        if (rope != null || climbing) return "climb";
        if (inWater) return "swim";
        if (getState() == State.JUMPING) return "jump";
        if (getState() == State.FALLING) return "fall";
        return Math.abs(v.x) > 0.1f ? "run" : "idle";
    }

    private void playFootsteps(boolean running, float delta) {
        // The timer resets whenever running stops, so the first step sounds at once, then every
        // 0.3 s.
        stepTimer = running ? stepTimer - delta : 0;
        if (!running || stepTimer > 0) return;
        stepTimer = 0.3f;
        if (groundType == SurfaceType.CLOUD) {
            SoundPlayer.playSound("p_step_s.mp3");
        } else if (groundType == SurfaceType.BRIDGE) {
            SoundPlayer.playSound("p_step_b.mp3");
        } else {
            // Alternates between footstep sounds 1 and 2.
            footstep = footstep == 1 ? 2 : 1;
            SoundPlayer.playSound("sf_footstep_" + footstep + ".mp3");
        }
    }
}
