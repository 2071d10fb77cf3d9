/*
 * Places a door sensor that ends the level when it is touched while unlocked. onInit reads the
 * lock state from the map object, shows the matching open or closed animation and builds a
 * kinematic sensor body. lockDoor and openDoor switch that state later. The first contact while
 * unlocked disables the pause button, marks the play screen finished and locks the player's input.
 * When facingRight is set, it then plays a walk-in, shrink and end-animation sequence that
 * finishes in finishLevel, which records progress, saves the session and opens the victory or
 * more-games screen. The triggered flag stops this from running twice until reset.
 */
package com.game.hazard;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.model.composite.Level;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.action.AnimationAction;
import com.game.action.FadeColorAction;
import com.game.action.MoveToPointAction;
import com.game.play.effect.EffectType;
import com.game.entity.PlayerActor;
import com.game.play.LevelController;
import com.game.screen.PlayScreen;

import app.animation.particle.EffectFactory;
import game.actor.AnimatedActor;
import game.actor.PhysicsActor;

public class ExitDoor extends AnimatedActor{
    boolean locked, facingRight;
    boolean triggered = false;
    public ExitDoor() {

    }

    /**
     * Runs as the last step of the contact sequence. It re-enables the pause button that was
     * disabled on contact and unlocks the player's input before the result screen opens.
     */
    private void finishLevel(){
        MainGame.getHudStage().find("hud_play/pause", Actor.class).setTouchable(Touchable.enabled);

        PlayScreen screen = (PlayScreen) MainGame.getRootScreen();

        // In chapter mode only the challenge for this level is marked done and the HUD is told to
        // refresh it. In any other mode the unlocked level pointer is advanced.
        if(LevelController.chapterMode){
            MainGame.getSession().level.finishChallenge(LevelController.levelIndex);
            MainGame.getHudStage().sendEvent("challengeUIHandler", "update_challenge", LevelController.levelIndex, null);
        }else {
            // Never lowers progress and never goes past maxLevel. With levelIndex 3, curLevel 2
            // and maxLevel 10 this gives min(max(4, 2), 10) = 4. Replaying level 3 with curLevel 7
            // keeps 7.
            MainGame.getSession().level.curLevel = Math.min(Math.max(LevelController.levelIndex+1, MainGame.getSession().level.curLevel), Level.maxLevel);
        }

        MainGame.saveSession();


        MainGame.getSession().playData.time = screen.getRemainingTime();
        LevelController.getPlayer().setInputLocked(false);
        System.out.println("finish or end game: "+ LevelController.levelIndex);
        // Finishing the last level outside chapter mode shows the more-games screen instead of
        // victory.
        if(LevelController.levelIndex >= Level.maxLevel && !LevelController.chapterMode){
            ((PlayScreen)MainGame.getRootScreen()).showMoreGame();
        }else {
            ((PlayScreen)MainGame.getRootScreen()).showVictory();
        }
    }
    public void lockDoor(){
        locked = true;
        playAnimation("door_closed", false);
    }
    /**
     * The door's own x and y are used as the origin of the unlock particle effect, which is
     * spawned into the door's parent group.
     */
    public void openDoor(){
        locked = false;
        SoundPlayer.playSound("open_door.mp3");
        playAnimation("door_open", false);

        EffectFactory.get("d_eff_collect_key.p").spawn(getParent(), getX(), getY());
    }

    @Override
    public void onBeginContact(PhysicsActor otherActor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(otherActor, otherFixture, contact, ownFixture);
        // The sensor does no type check, so any fixture the mask lets through starts the exit.
        // Locked doors and doors already triggered ignore contact.
        if(triggered || locked)return;
        MainGame.getHudStage().find("hud_play/pause", Actor.class).setTouchable(Touchable.disabled);
        triggered = true;
        MainGame.getPlayScreen().setFinished(true);
        SoundPlayer.stopMusic();
        SoundPlayer.playSound("u_finish.mp3");

        PlayerActor player = LevelController.getPlayer();

        player.setInputLocked(true);
        player.setVelocity(0,0);
        // A non-NONE effect keeps the fire hazards from damaging the player during the exit
        // animation, because they only hurt a player whose effect is NONE.
        player.setEffect(EffectType.INVINCIBLE);
        if(facingRight){
            // Forces full opacity so the fade starts from a visible player.
            player.getColor().a =1;
            // The steps run in order: walk to the door's x at half move speed with the run
            // animation, freeze the player and dim the lights, then shrink to 0.6 while the end
            // animation and fade play together. finishLevel is called only after the longest
            // parallel step completes.
            player.addAction(Actions.sequence(
                    MoveToPointAction.createNamed(getX(), player.getMoveSpeed() * 0.5f, 2f,player.getAnimPrefix()+"run"),
                    Actions.run(() -> {

                        player.setInputLocked(true);
                        player.stopMovement();
                        LevelController.updateLights(false);
                    }),
                    Actions.parallel(
                            Actions.run(() -> player.setScaleX(0.8f)),
                            AnimationAction.createSingle(player.getAnimPrefix()+"end", true),
                            Actions.scaleTo(0.6f, 0.6f, 1),
                            FadeColorAction.create(0, 1))
                    ,Actions.run((this::finishLevel))));
        }
    }

    @Override
    public void setBodyPosition(float x, float y) {
        // Shifts the body so it matches the fixture layout. A right-facing door is raised 0.65
        // units. Otherwise it is moved 0.7 right and 0.2 down.
        super.setBodyPosition(x+(facingRight?0:0.7f), y+(facingRight?0.65f:-0.2f));
    }

    @Override
    public void reset() {
        super.reset();
        triggered = false;
        facingRight = true;
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        initAnimation("object");
        init(world, mapObject);

        // A map object without an IsLock property starts locked.
        this.locked = mapObject.getProperties().get("IsLock", true,Boolean.class);
        facingRight = true;
        playAnimation(locked?"door_closed":"door_open", false);
        onWorldReady(world);
        setTargetVelocity(0,0);
        targetYEnabled = true;
        triggered = false;
        allowActive = false;
    }


    @Override
    public void onWorldReady(World world) {

        BodyDef bDef = new BodyDef();

        bDef.type = BodyDef.BodyType.KinematicBody;
        body = world.createBody(bDef);

        FixtureDef fDef = new FixtureDef();
        PolygonShape model = new PolygonShape();


        // maskBits 2 limits contacts to fixtures whose category bits include the value 2.
        fDef.filter.maskBits = 2;
        fDef.isSensor = true;
        // Right-facing: a 1 × 0.2 box centred on the body. Otherwise: a 0.3 × 8 tall box centred
        // at (-0.2, -2.8).
        if(facingRight)model.setAsBox(0.5f,0.1f, tmpVecB.set(0,0),0);
        else model.setAsBox(0.15f, 4f, tmpVecB.set(-0.2f,-2.8f), 0);

        fDef.shape = model;
        body.createFixture(fDef).setUserData(this);
        // The shape can be disposed here because the fixture keeps its own copy of the geometry
        // once createFixture returns.
        model.dispose();
    }
}
