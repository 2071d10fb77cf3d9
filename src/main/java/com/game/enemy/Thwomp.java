/*
 * Runs a crusher that waits at its base height, drops when the player passes close beneath it on
 * screen, and climbs back after 3 s. startFall makes the body dynamic so gravity pulls it down,
 * and act multiplies the vertical speed by 1.05 each frame. A ground contact stops it by making it
 * kinematic again, and revertToBase tweens it back to basePos. initRevert must run first because
 * it sets basePos.
 */
package com.game.enemy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.game.action.MoveToPositionAction;
import com.game.entity.Character;
import com.game.hazard.ItemPickup;
import com.game.play.entity.item.MagnetAttractor;
import com.game.play.effect.EffectType;
import com.game.play.model.EnemyDef;

import game.actor.PhysicsActor;
import app.animation.particle.EffectFactory;

/**Thwomp falls from ceiling when player is under it and raises again to initial position. */
public class Thwomp extends Enemy {
    /** Is this thwomp currently picked and falling down? */
    protected boolean falling = false;
    protected float fallTimer = 0;
    protected float bounceFactor = 1.05f;
    /** Base Thwomp position */
    Vector2 basePos;

    /**
     * Needs the thwomp above the player and exactly at basePos.y (float equality, so only while
     * resting there), its body within half the viewport height plus 2 of the camera centre, and a
     * horizontal gap under 2. For example, with a 12-unit viewport height it must be within 8
     * units of the camera.
     */
    private boolean isPlayerBelow(Body playerBody){
        if(getY() > playerBody.getPosition().y && getY() == basePos.y) {
            Vector3 camPos = LevelController.getGameMap().getCamera().position;
            float dist = Math.abs(getBodyPosition().dst(camPos.x, camPos.y));
            if(dist < LevelController.getGameMap().getCamera().viewportHeight/2 + 2){
                return Math.abs(getX()-playerBody.getPosition().x) < 2;
            }
        }
        return false;
    }

    private void stopOnImpact(){
        body.setType(BodyDef.BodyType.KinematicBody);
        // A kinematic body keeps its velocity, which act would go on scaling up.
        body.setLinearVelocity(0, 0);
    }

    private void setKinematic(){
        body.setType(BodyDef.BodyType.KinematicBody);
    }
    private void setDynamic(){
        body.setType(BodyDef.BodyType.DynamicBody);
    }

    /**
     * The body type changes in a posted runnable, so the drop begins on a later frame.
     */
    private void playAttack(){
        playAnimation("attack", false);
        Gdx.app.postRunnable(()->{
            setDynamic();
        });
    }

    @Override
    public void onStomped(Character player) {
        //slightly damage player
        player.takeDamage(1);
    }

    @Override
    public void act(float delta) {
        // With no player body nothing updates, not even super.act.
        Body playerBody = LevelController.getPlayer().getBody();
        if(playerBody == null)
            return;
        super.act(delta);
        //start falling when the player is below
        if(!falling && isPlayerBelow(playerBody)){
            startFall();
        }
        //return to initial pos
        if(falling && fallTimer >= 3 ){
            revertToBase();
        }
        // Horizontal speed is always zeroed and vertical speed compounds by 1.05 per call, about
        // 1.63 times after 10 calls; a stopped kinematic body stays at zero.
        if(body != null)
            body.setLinearVelocity(0, body.getLinearVelocity().y*bounceFactor);
        // The timer runs even while resting; startFall and revertToBase reset it.
        fallTimer += delta;
    }

    @Override
    public void onBeginContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        //ground hit shows an effect, the damage fixture hurts the player
        if(!(other instanceof Enemy || other instanceof MagnetAttractor)){
            // The fallTimer check ignores contacts made within 0.1 s of the fall starting.
            if(otherFixture.getFilterData().categoryBits == 1 && !(other instanceof ItemPickup) && fallTimer > 0.1f) {
                Vector2[] contactPoint = contact.getWorldManifold().getPoints();
                int pointCount = contact.getWorldManifold().getNumberOfContactPoints();
                // The effect spot is the mean of the manifold's used points; the first point is
                // changed in place to build the sum.
                Vector2 finalContactPoint = contactPoint[0];
                for(int i = 1; i < pointCount; ++i){
                    finalContactPoint.x += contactPoint[i].x;
                    finalContactPoint.y += contactPoint[i].y;
                }
                // For example, points (1, 2) and (3, 2) give (2, 2).
                finalContactPoint.x /= pointCount;
                finalContactPoint.y /= pointCount;
                onRockHit(finalContactPoint);
            }else if(otherFixture.getFilterData().categoryBits == 128 && other instanceof Character){
                Character player = (Character)other;
                if(player.getEffect() == EffectType.NONE && !player.hasInvincibleEffect()){
                    MainGame.getSession().playData.reason_dead = getName();
                    player.takeDamage(1);
                    // Besides the damage, the respawn position held by LevelController is zeroed.
                    LevelController.getRespawnPosition().setZero();
                }
            }
        }
    }

    @Override
    public void onEndContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onEndContact(other, otherFixture, contact, ownFixture);
        // Restores the enabled flag that onPreSolve may have cleared.
        contact.setEnabled(true);
    }

    @Override
    public void onPreSolve(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onPreSolve(other, otherFixture, contact, ownFixture);
        // Disabling the response lets the thwomp pass through these, while onBeginContact, which
        // Box2D calls before pre-solve, still sees the category 128 touch.
        if(otherFixture.getFilterData().categoryBits == 128
                || otherFixture.getFilterData().categoryBits == 0
                || otherFixture.getFilterData().categoryBits == 4
                || other instanceof ItemPickup
        || other instanceof Enemy )
            contact.setEnabled(false);
    }

    protected void onRockHit(Vector2 hitPoint){
        SoundPlayer.playSound("rockhit.mp3");
        EffectFactory.get("rockhit").spawn(this.getParent(), hitPoint.x, hitPoint.y).setContinuous(false);
        Gdx.app.postRunnable(()->{
            stopOnImpact();
        });
    }

    /**
     * Target tracking is off on both axes, so the body moves only by gravity, act's velocity
     * scaling and the return tween. The rectangle is shifted by yOffset units before basePos is
     * taken.
     */
    public void initRevert(EnemyDef def, World world, MapObject platObj, float speedX, int yOffset) {
        super.initFromDef(def, world, platObj, speedX);
        idleAnimation = "revert";
        playAnimation("revert", false);
        Rectangle rect = ((RectangleMapObject) platObj).getRectangle();
        rect = new Rectangle(rect.x, rect.y+yOffset*MapController.pixelsPerUnit, rect.width, rect.height);
        basePos = new Vector2((rect.getX()) / MapController.pixelsPerUnit, (rect.getY()) / MapController.pixelsPerUnit);
        targetXEnabled = false;
        targetYEnabled = false;
        falling = false;
        setTargetVelocity(0,0);
    }



    protected void revertToBase() {
        falling = false;
        fallTimer = 0;
        Gdx.app.postRunnable(()->{
            setKinematic();
        });
        // The duration is distance/100 but never under 1 s, so any return shorter than 100 units
        // takes 1 s.
        float time = Math.abs(basePos.y - getY()) / 100.0f;
        time = Math.max(1, time);
        playAnimation(idleAnimation, false);
        addAction(MoveToPositionAction.createWithInterpolation(getX(), basePos.y, time, Interpolation.smoother));
    }

    /**
     * falling is set at once so act cannot trigger again; the attack runs through an action on the
     * next action update.
     */
    protected void startFall() {
        falling = true;
        fallTimer = 0;
        addAction(Actions.run(()->{
            playAttack();
        }));
    }

    /**
     * Left empty, so kill requests have no effect.
     */
    @Override
    public void kill() {

    }

    /**
     * Left empty, so hits such as a moving shell's do no damage.
     */
    @Override
    public void takeHit(int amount) {

    }

    @Override
    public void onWorldReady(World world) {
        // A 1.1 by 1.6 kinematic body offset 1.4 up, with the same category and mask bits as the
        // piranha plant.
        createBody(1.1f, 1.6f, PhysicsActor.tmpVecB.set(0, 1.4f), BodyDef.BodyType.KinematicBody, (short) 16, (short) 103, false, false, false);
    }
}
