/*
 * Drives one or two Spine skeletons from a physics actor. initAnimation must run before any play
 * call, and updateActor and draw do nothing while animationComponent is still null. Each frame,
 * updateActor copies position in pixels, rotation and scale onto the skeletons, advances them,
 * fires any pending one-shot completion callback and then calls onUpdate. draw copies the actor
 * colour, with parentAlpha applied, into each skeleton before drawing it.
 */
package game.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.game.play.MapController;

import app.animation.AnimationActor;

/**
 * PhysicsActor drawn as a skeleton. The skeleton lives in an inner AnimationActor placed in pixels
 * (the layer groups are scaled 1/pixelsPerUnit), following this actor's position, rotation, scale
 * and colour.
 */
public abstract class AnimatedActor extends PhysicsActor {
    protected AnimationActor animationComponent;
    protected AnimationState animationState;
    protected String currentAnimation = "";
    private AnimationActor extraComponent;
    private Runnable onAnimationComplete;

    // Skeleton and atlas of the same name
    public void initAnimation(String name) {
        initAnimation(name, name);
    }

    public void initAnimation(String atlas, String skeleton) {
        animationComponent = new AnimationActor(atlas, skeleton, false);
        // This is the main component's own state, so isAnimationFinished reads track 0 of the main
        // skeleton only.
        animationState = animationComponent.state;
        setSize(animationComponent.getWidth(), animationComponent.getHeight());
        // Clears the extra skeleton, the current name and the callback, so nothing set for an
        // earlier skeleton carries over.
        extraComponent = null;
        currentAnimation = "";
        onAnimationComplete = null;
    }

    // A second skeleton drawn over the first, playing the animations it has of the same names
    public void loadExtraSprite(String name) {
        extraComponent = new AnimationActor(name, name, false);
    }

    public void playAnimation(String name, boolean loop) {
        // Switching to another animation drops a pending completion callback, while replaying the
        // same name keeps it. playAnimation("die", cb) followed by playAnimation("die", true)
        // still runs cb.
        if (!name.equals(currentAnimation)) onAnimationComplete = null;
        currentAnimation = name;
        animationComponent.setAnimation(name, loop, false);
        // The extra skeleton only follows animations it defines; otherwise it keeps playing
        // whatever it had.
        if (extraComponent != null && extraComponent.skeleton.getData().findAnimation(name) != null) {
            extraComponent.setAnimation(name, loop, false);
        }
    }

    // reverse is not supported by the runtime; the animation plays forward
    public void playAnimation(String name, boolean loop, boolean reverse) {
        playAnimation(name, loop);
    }

    // Plays once from the start, then runs onComplete
    public void playAnimation(String name, Runnable onComplete) {
        currentAnimation = name;
        // Unlike the two-argument form, this leaves the extra skeleton untouched.
        animationComponent.setAnimation(name, false, true);
        onAnimationComplete = onComplete;
    }

    public void playAnimationThen(String first, String next, boolean loop) {
        playAnimation(first, false);
        // currentAnimation stays as first; the follow-up is stored on the component only.
        animationComponent.queuedAnimation = next;
        animationComponent.queuedLoop = loop;
    }

    public void playAnimationThen(String first, String next, boolean loop, boolean reverse) {
        playAnimationThen(first, next, loop);
    }

    public boolean isAnimationFinished() {
        AnimationState.TrackEntry entry = animationState.getCurrent(0);
        // No entry on the track counts as finished.
        return entry == null || entry.isComplete();
    }

    public void setSkin(String skin) {
        animationComponent.setSkin(skin);
    }

    public void setSpeedScale(float scale) {
        animationComponent.setTimeScale(scale);
    }

    public Bone findBone(String name) {
        return animationComponent.skeleton.findBone(name);
    }

    public Actor getAnimationActor() {
        return animationComponent;
    }

    protected void onUpdate() {
    }

    public boolean stopMoving() {
        return false;
    }

    public void onDispose() {
    }

    private void syncSkeleton(AnimationActor skeletonActor) {
        // World units to pixels: x = 2.5 at 32 pixels per unit places the skeleton at 80 px.
        skeletonActor.setPosition(getX() * MapController.pixelsPerUnit, getY() * MapController.pixelsPerUnit);
        skeletonActor.setRotation(getRotation());
        skeletonActor.setScale(getScaleX(), getScaleY());
    }

    @Override
    public void updateActor(float delta) {
        super.updateActor(delta);
        if (animationComponent == null) return;
        syncSkeleton(animationComponent);
        animationComponent.act(delta);
        if (extraComponent != null) {
            syncSkeleton(extraComponent);
            extraComponent.act(delta);
        }
        // The field is cleared before run() so that a callback which starts another one-shot
        // animation with a new callback does not have it wiped afterwards.
        if (onAnimationComplete != null && isAnimationFinished()) {
            Runnable done = onAnimationComplete;
            onAnimationComplete = null;
            done.run();
        }
        // The hook runs after the skeletons have advanced, and only once an animation is
        // initialised.
        onUpdate();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (animationComponent == null) return;
        drawSkeleton(animationComponent, batch, parentAlpha);
        if (extraComponent != null) drawSkeleton(extraComponent, batch, parentAlpha);
    }

    private void drawSkeleton(AnimationActor skeletonActor, Batch batch, float parentAlpha) {
        // Synced again because the actor may have moved since updateActor.
        syncSkeleton(skeletonActor);
        // The alpha is scaled by parentAlpha: an actor alpha of 0.5 under a parent alpha of 0.8
        // gives 0.4.
        skeletonActor.skeleton.getColor().set(getColor()).a *= parentAlpha;
        // Bone world transforms are recomputed after the position and scale change, so the drawing
        // reflects them.
        skeletonActor.skeleton.updateWorldTransform();
        skeletonActor.draw(batch, parentAlpha);
    }

    @Override
    public void reset() {
        // The subclass hook runs before PhysicsActor resets its own state.
        onDispose();
        super.reset();
    }
}
