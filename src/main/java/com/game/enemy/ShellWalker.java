/*
 * Runs a shell-carrying enemy through four states that stomps change. A flying one drops to
 * walking, and a walker retracts into a standing shell. Stomping a standing shell kicks it away as
 * a moving shell that damages other enemies. setShellState mirrors the shell state into the
 * Character state, and act forces the body's horizontal speed to the target velocity.
 */
package com.game.enemy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.util.SoundPlayer;
import com.game.entity.Character;
import com.game.hazard.boss.Boss;
import com.game.play.effect.EffectType;
import com.core.util.Layer;

import app.animation.particle.EffectFactory;

public abstract class ShellWalker extends Enemy {
    public enum ShellState {
        WALKING, FLYING, MOVING_SHELL, STANDING_SHELL
    }
    public ShellState shellState;
    float stillTime = 0;

    private void makeDynamic() {
        body.setType(BodyDef.BodyType.DynamicBody);
    }

    /**
     * Sets an x speed of 2 away from the current facing; while flying it also negates the target x
     * velocity.
     */
    private void turnAround(){
        if(getScaleX() < 0){
            setVelocityX(2);
        }else{
            setVelocityX(-2);
        }
        getTargetVelocity().scl(isFlying() ? -1 : 1, 1);
    }

    @Override
    public void bounceOffEnemy(Enemy enemy) {
        // A moving shell deals 2 to ordinary enemies, but against a Boss it deals 1 and is
        // destroyed itself.
        if(shellState == ShellState.MOVING_SHELL){
            if(enemy instanceof Boss){
                enemy.takeHit(1);
                this.kill();
            }else{
                enemy.takeHit(2);
            }
        }else{
            bounce(true, false);
        }

    }

    @Override
    public void onStomped(Character player) {
        {
            EffectFactory.get("hit_head").spawn(Layer.enemies.getGroup(), getX(), getY() + 1);
            SoundPlayer.playSound("sf_enemy_die.mp3");
        }
        if (shellState == ShellState.FLYING) {
            clearActions();
            setCanMove(true);
            applyEffect(EffectType.HARMLESS, 0.5f);
            setShellState(ShellState.WALKING);
            setTargetVelocity(-getMoveSpeed(), 0);
            body.setGravityScale(1);
            // postRunnable defers the body-type change to a later frame instead of making it
            // inside this call.
            Gdx.app.postRunnable(()->{
                makeDynamic();
            });
            targetYEnabled = false;
            bounce(true, false);
            playAnimation("move1", true);
        } else if (shellState == ShellState.STANDING_SHELL) {
            clearActions();
            // The kick speed is 4 times move speed, away from the player; a player at the same x
            // sends it left.
            if(player.getX() >= getX()){
                setVelocityX(-getMoveSpeed()*4);
            }else{
                setVelocityX(getMoveSpeed()*4);
            }
            flipFacing();
            setShellState(ShellState.MOVING_SHELL);
            applyEffect(EffectType.HARMLESS, 0.05f);
            moveHorizontal = false;
        } else {
            stillTime = 0;
            if (shellState.equals(ShellState.MOVING_SHELL))
                playAnimation("idle", false);
            else
                playAnimation("died", false);
            setShellState(ShellState.STANDING_SHELL);
            setVelocityX(0);
            applyEffect(EffectType.HARMLESS, 0.05f);
        }
        // This is checked against the new state, and no branch leaves FLYING, so only a moving
        // shell becomes unstompable.
        stompable = shellState != ShellState.MOVING_SHELL && shellState != ShellState.FLYING;
    }

    @Override
    public void act(float delta) {
        if(shellState.equals(ShellState.STANDING_SHELL)){
            stillTime += delta;
        }
        // Keeps the vertical speed from physics but overrides x before the parent act runs.
        body.setLinearVelocity(getTargetVelocity().x, body.getLinearVelocity().y);
        super.act(delta);
    }

    public void setShellState(ShellState shellState) {
        this.shellState = shellState;
        if(shellState.equals(ShellState.MOVING_SHELL)){
            setState(Character.State.ATTACK);
        }else{
            setState(Character.State.STANDING);
        }
    }


    public void kick(){
        setShellState(ShellState.WALKING);
        setEffect(EffectType.NONE);
        playAnimation("move1", true);
        // After 0.3 s it turns back with speed 2.
        addAction(Actions.delay(0.3f, Actions.run(()->{
                turnAround();
        })));
    }

    @Override
    public void updateBehavior() {
        setState(Character.State.STANDING);
        if(body != null)
            setTargetVelocity(0,body.getLinearVelocity().y);
    }
}
