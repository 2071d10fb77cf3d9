/*
 * Abstract base for game characters that pairs an animated actor with a Box2D body and tracks
 * health, a movement state and a status effect. initBody builds a frictionless circle fixture and,
 * if asked, a box sensor below it, and tags both with the character as user data. Each effect is
 * held twice: in the effect field and as a ColorFlashAction running on the actor. replaceEffect
 * and clearEffect keep the two in step, and hasEffect checks both. takeDamage calls die once
 * health reaches zero, and die plays the death animation and then asks the parent to run
 * onDeathComplete one second later.
 */
package com.game.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.util.TintShader;
import com.game.play.LevelController;
import com.game.action.ColorFlashAction;
import com.game.play.effect.EffectType;
import game.actor.AnimatedActor;
import game.actor.PhysicsActor;

/**
 * Subclasses supply updateBehavior; world, body, attached, ridingPlatform, targetXEnabled and
 * targetYEnabled are inherited state that this class sets.
 */
public abstract class Character extends AnimatedActor {
    /**
     * Of these values, this class itself assigns only DEAD, HURT, STANDING and MOVING; the others
     * are only read, in setMoving and resetToIdle.
     */
    public enum State {
        FALLING, JUMPING, STANDING, MOVING, GROWING, STUNNED, DEAD, ATTACK, HURT, OSTRICH,
    }

    /**
     * bodyFixture is the circle; sensorFixture stays null unless initBody ran with hasSensor set.
     */
    public Fixture bodyFixture, sensorFixture;
    /**
     * Null until the first setState; setMoving treats null like STANDING and starts the move
     * animation.
     */
    private State state;
    int damage = 1;
    /**
     * Once true, die, takeDamage and resetToIdle return at once; both initAnimation overloads set
     * it back to false.
     */
    private boolean dead;

    /**
     * takeDamage keeps health at 0 or above, but setHealth stores any value, and neither caps
     * health at maxHealth.
     */
    protected int health, maxHealth;
    private EffectType effect;
    /**
     * The flash action this class last added, kept so that it can be removed before a new one is
     * added or the effect is cleared.
     */
    ColorFlashAction currentEffectAction;

    float moveSpeed;
    protected String idleAnimation = "idle";
    protected String moveAnimation = "move";
    protected String deathAnimation = "died";

    protected boolean flying;
    /**
     * Set by initBody and read again by addSensorFixture to size and place the sensor.
     */
    protected float radius, halfHeight;
    protected int defaultHealth = 10;
    protected Vector2 spawnOffset;

    /**
     * Resets per-life flags so that a character set up again starts alive, unattached, with no
     * effect and no tint; state, health and running actions are left as they were.
     */
    @Override
    public void initAnimation(String animName) {
        super.initAnimation(animName);
        dead = false;
        attached = false;
        ridingPlatform = false;
        targetXEnabled = true;
        effect = EffectType.NONE;
        tint = null;
    }

    /**
     * Same resets as the single-name overload.
     */
    @Override
    public void initAnimation(String atlas, String skeleton) {
        super.initAnimation(atlas, skeleton);
        dead = false;
        attached = false;
        ridingPlatform = false;
        targetXEnabled = true;
        effect = EffectType.NONE;
        tint = null;
    }

    /**
     * Effects applied this way always loop.
     */
    public void applyEffect(EffectType effect, float duration) {
        replaceEffect(effect, duration, true);
    }

    /**
     * Whatever the starting effect, the field ends equal to the argument and exactly one new flash
     * action is added.
     */
    public void replaceEffect(EffectType effect, float duration, boolean looping) {
        if (effect != getEffect()) {
            setEffect(EffectType.NONE);
        }
        // Removing the previous flash first keeps this field's action the only one tracked, so it
        // never holds an action that is no longer running.
        if (currentEffectAction != null) {
            removeAction(currentEffectAction);
            currentEffectAction = null;
        }
        this.effect = effect;
        addAction(currentEffectAction = ColorFlashAction.create(effect,
            duration, Interpolation.pow2Out, looping));
    }

    /**
     * Zeroing velocity first makes the impulse the whole new velocity rather than an addition to
     * the current one. Applying it at the world centre adds no spin, and tmpVecA is a shared
     * scratch vector that is overwritten on each call.
     */
    public void applyImpulse(float fx, float fy, boolean resetVelocity) {
        if (resetVelocity) {
            setVelocity(0, 0);
        }
        getBody().applyLinearImpulse(PhysicsActor.tmpVecA.set(fx, fy), getBody().getWorldCenter(), true);
    }

    /**
     * The colour goes back to white only if a flash action was running; otherwise the current
     * colour is kept.
     */
    public void clearEffect() {
        setEffect(EffectType.NONE);
        if (currentEffectAction != null) {
            removeAction(currentEffectAction);
            currentEffectAction = null;
            setColor(Color.WHITE);
        }
    }

    /**
     * world must exist before this runs, and body is replaced. Sleeping is disabled so the body
     * keeps simulating while still. The circle sits at spawnOffset relative to the body origin.
     */
    protected void initBody(float radius, float halfHeight, Vector2 spawnOffset,
                            BodyDef.BodyType bodyType, short category, short mask,
                            boolean flying, boolean hasSensor) {
        // These fields must be set before addSensorFixture runs, because it reads them.
        this.radius = radius;
        this.halfHeight = halfHeight;
        this.flying = flying;
        this.spawnOffset = spawnOffset;

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = bodyType;
        body = world.createBody(bodyDef);
        body.setSleepingAllowed(false);

        FixtureDef fixtureDef = new FixtureDef();
        CircleShape shape = new CircleShape();
        shape.setRadius(radius);
        shape.setPosition(spawnOffset);

        fixtureDef.friction = 0f;
        fixtureDef.filter.categoryBits = category;
        fixtureDef.filter.maskBits = mask;
        fixtureDef.shape = shape;

        bodyFixture = body.createFixture(fixtureDef);
        bodyFixture.setUserData(this);

        // The sensor reuses fixtureDef, so it keeps zero friction and the caller's mask bits.
        if (hasSensor) addSensorFixture(bodyDef, fixtureDef);

        // Box2D copies the shape into each fixture, so it can be disposed once the fixtures exist.
        shape.dispose();
    }

    protected void initDynamicBody(float radius, float halfHeight, Vector2 spawnOffset,
                                   short category, short mask, boolean flying, boolean hasSensor) {
        initBody(radius, halfHeight, spawnOffset, BodyDef.BodyType.DynamicBody,
            category, mask, flying, hasSensor);
    }

    // Box sensor placed below the body circle, at halfHeight under the spawn offset
    protected void addSensorFixture(BodyDef bodyDef, FixtureDef fixtureDef) {
        PolygonShape sensorShape = new PolygonShape();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // Copied so that moving the sensor down does not change the caller's spawnOffset.
        Vector2 sensorPos = spawnOffset.cpy();
        sensorPos.y -= halfHeight;
        // The half-width is radius times 0.8, clamped to 0.3 to 0.8: radius 0.5 gives 0.4, radius
        // 0.2 gives 0.3 and radius 1.5 gives 0.8. The half-height is always 0.3.
        sensorShape.setAsBox(MathUtils.clamp(radius *
                0.8f, 0.3f, 0.8f), 0.3f,
            sensorPos, 0f);
        fixtureDef.filter.categoryBits = 32;
        // As a sensor it reports overlaps without pushing other bodies.
        fixtureDef.isSensor = true;
        fixtureDef.shape = sensorShape;
        sensorFixture = body.createFixture(fixtureDef);
        sensorFixture.setUserData(this);
        sensorShape.dispose();
    }

    public abstract void updateBehavior();

    /**
     * The delay runs on the parent, not on this actor, so a later clearActions on the character
     * cannot cancel it; the parent must be non-null when the death animation ends.
     */
    private void respawnLater() {
        getParent().addAction(Actions.delay(1f, Actions.run(this::onDeathComplete)));
    }

    /**
     * A second call does nothing. Gravity scale 1 makes even a flying character fall, and
     * clearActions also stops any running flash.
     */
    public void die() {
        if (isDead()) return;
        body.setGravityScale(1f);
        clearActions();
        setDead(true);
        setState(State.DEAD);
        targetXEnabled = false;
        targetYEnabled = false;
        setVelocity(0, 0);
        // While dying, fixtures only collide with category 1
        for (Fixture fixture : body.getFixtureList()) {
            Filter filter = fixture.getFilterData();
            filter.maskBits = 1;
            fixture.setFilterData(filter);
        }
        body.setAwake(true);
        // Scripted mode stays on until resetToIdle, which returns at once while dead.
        setScripted(true);
        playAnimation(deathAnimation, () -> respawnLater());
    }

    public State getState() {
        return state;
    }

    public String getIdleAnimation() {
        return idleAnimation;
    }

    public String getMoveAnimation() {
        return moveAnimation;
    }

    public int getDamage() {
        return damage;
    }

    public EffectType getEffect() {
        return effect;
    }

    public Fixture getSensorFixture() {
        return sensorFixture;
    }

    public int getHealth() {
        return health;
    }

    public int getMaxHealth() {
        return maxHealth;
    }

    public float getMoveSpeed() {
        return moveSpeed;
    }

    /**
     * With health 3 and amount 5, max(0, -2) gives 0, so die runs and DEAD replaces the HURT just
     * set. A negative amount raises health.
     */
    public void takeDamage(int amount) {
        if (isDead()) return;
        setState(State.HURT);
        health = Math.max(0, health - amount);
        if (health == 0) { die(); }
    }

    /**
     * JUMPING and FALLING survive, so an airborne character keeps its state; any other state,
     * including HURT, becomes STANDING.
     */
    public void resetToIdle() {
        if (dead) return;
        setScripted(false);
        playAnimation(idleAnimation, true);
        if (getState() != State.JUMPING && getState() != State.FALLING) {
            setState(State.STANDING);
        }
    }

    public boolean isDead() {
        return dead;
    }

    /**
     * During the intro only the field counts. Otherwise any running ColorFlashAction of that type
     * also counts, even one not added through replaceEffect.
     */
    public boolean hasEffect(final EffectType effectType) {
        if (getEffect() == effectType) return true;
        if (LevelController.isIntroPlaying()) return false;
        for (Action action : getActions()) {
            if (action instanceof ColorFlashAction) {
                if (((ColorFlashAction) action).getEffectType() == effectType) return true;
            }
        }
        return false;
    }

    /**
     * Null means the actor is drawn without the tint shader.
     */
    private Color tint = null;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The shader is reset right after this actor draws, so later draws in the same batch are
        // not tinted.
        boolean tinting = tint != null;
        if (tinting) {
            TintShader.apply(batch, tint);
            super.draw(batch, parentAlpha);
            TintShader.reset(batch);
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    public boolean hasRedEnemyEffect() {
        return hasEffect(EffectType.ENEMY_RED);
    }

    public boolean isFlying() {
        return flying;
    }

    public boolean hasHarmlessEffect() {
        return hasEffect(EffectType.HARMLESS);
    }

    public boolean hasImmortalEffect() {
        return hasEffect(EffectType.IMMORTAL);
    }

    public boolean hasInvincibleEffect() {
        return hasEffect(EffectType.INVINCIBLE);
    }

    public void jump() {
        // A fixed upward impulse of 5 added to the current velocity, so a character already
        // falling rises less.
        body.applyLinearImpulse(PhysicsActor.tmpVecA.set(0, 5f), body.getWorldCenter(), true);
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    public void setEffect(EffectType effect) {
        // keepInvincible is false here, so the effect is always overwritten.
        setEffectSafe(effect, false);
    }

    // With keepInvincible set, an active INVINCIBLE effect is not cleared to NONE
    public void setEffectSafe(EffectType effect, boolean keepInvincible) {
        // Replacing INVINCIBLE with any effect other than NONE still goes through.
        if (keepInvincible && this.effect == EffectType.INVINCIBLE &&
            effect == EffectType.NONE) {
            return;
        }
        this.effect = effect;
    }

    public void setHealth(int amount) {
        this.health = amount;
    }

    public void setMaxHealth(int maxHealth) {
        this.maxHealth = maxHealth;
    }

    public void setMoving() {
        State currentState = getState();
        // Returning here keeps the move animation from restarting while already MOVING and keeps
        // it from overriding airborne, attack, hurt or OSTRICH states.
        if (currentState == State.OSTRICH ||
            currentState == State.FALLING ||
            currentState == State.JUMPING ||
            currentState == State.ATTACK ||
            currentState == State.HURT ||
            currentState == State.MOVING) {
            return;
        }
        playAnimation(moveAnimation, true);
        setState(State.MOVING);
    }

    public void setTint(Color tint) {
        this.tint = tint;
    }

    public void setMoveSpeed(float amount) {
        moveSpeed = amount;
    }

}
