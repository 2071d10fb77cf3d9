/*
 * Wraps a Spine skeleton and its animation state as a scene2d actor. The constructor loads the
 * skeleton data through the game storage, builds both objects, and takes a rectangular hit area
 * from the "hit_area" bounding box slot if it exists. Each act advances the state, poses the
 * skeleton and then hands over to a queued animation once a one-shot track finishes. Position,
 * rotation, scale and color changes are copied onto the skeleton, and draw renders it with one
 * renderer shared by all instances.
 */
package app.animation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Null;
import com.core.utils.loaders.SkeletonAtlasLoader;
import com.game.MainGame;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.VertexAttachment;

public class AnimationActor extends Actor {


    /**
     * Shared by every instance and set to premultiplied alpha, which drawSkeleton undoes on the
     * batch afterwards.
     */
    private static SkeletonRenderer renderer = createRenderer();
    /**
     * Crossfade seconds registered between the previous animation and the next one in
     * applyAnimation.
     */
    public float mixDuration = 0.1f;
    public Skeleton skeleton;
    public AnimationState state;
    /**
     * Name last set on track 0; while it is empty no mix is registered, because there is nothing
     * to fade from.
     */
    public String animationName = "";
    /**
     * Started by act once the current non-looping track completes; an empty string means nothing
     * is queued.
     */
    public String queuedAnimation = "";
    public boolean queuedLoop = false;
    AnimationState.TrackEntry currentTrack;
    static FloatArray vertices = new FloatArray();
    /**
     * Axis-aligned bounds of the hit_area polygon in skeleton-local coordinates; null when the
     * slot is absent, and then hit always returns null.
     */
    public Rectangle hitArea = null;

    /**
     * The atlas and skeleton arguments name the assets for the storage loader; touch_to_click
     * decides whether the completion listener below is added.
     */
    public AnimationActor(String atlas, String skeleton, boolean touch_to_click) {
        SkeletonAtlasLoader.SkeletonAtlasData data = MainGame.getStorage().loadSkeleton(atlas, skeleton);
        this.skeleton = new Skeleton(data.skeletonData);
        state = new AnimationState(data.animationStateData);

        if (getBoundingPolygon("hit_area") != null) {
            hitArea = getBoundingPolygon("hit_area").getBoundingRectangle();
        }
        if (!touch_to_click) {
            // Once an animation completes, keep its track at the animation's duration
            state.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    entry.setTrackTime(entry.getAnimation().getDuration());
                }
            });
        }
    }

    private void playQueued(int trackIndex, String name, boolean loop) {
        applyAnimation(trackIndex, name, loop, false);
    }

    /**
     * Returns early when the name is already current and overwrite is false, so a repeated call
     * doesn't restart it: playing "idle" and then calling playAnimation("idle", true) does
     * nothing, while setAnimation("idle", true, true) restarts it. Otherwise it registers a mix
     * from the old name to the new one, for example 0.1 s, replaces track 0 and records the name.
     */
    private void applyAnimation(int trackIndex, String name, boolean loop, boolean overwrite) {
        if (name.equals(animationName) && !overwrite) return;

        if (!animationName.isEmpty()) {
            state.getData().setMix(animationName, name, mixDuration);
        }

        currentTrack = state.setAnimation(trackIndex, name, loop);
        animationName = name;
    }

    static SkeletonRenderer createRenderer() {
        SkeletonRenderer renderer = new SkeletonRenderer();
        renderer.setPremultipliedAlpha(true);
        return renderer;
    }

    /**
     * Order matters here: update advances time, apply poses the bones, and updateWorldTransform
     * computes the world positions that rendering reads.
     */
    public void act(float delta) {
        state.update(delta);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        // A finished non-looping animation hands over to the queued one
        if (currentTrack != null && currentTrack.isComplete()) {
            // Looping tracks never hand over, so a queued animation waits until a one-shot ends.
            if (!currentTrack.getLoop() && !queuedAnimation.equals("")) {
                playQueued(0, queuedAnimation, queuedLoop);
            }
        }

        super.act(delta);
    }

    public void playAnimation(String name, boolean loop) {
        setAnimation(name, loop, false);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        drawSkeleton(batch);
    }

    /**
     * Clears the queue first, so a direct call cancels any pending handover.
     */
    public void setAnimation(String name, boolean loop, boolean overwrite) {
        queuedAnimation = "";
        queuedLoop = false;

        applyAnimation(0, name, loop, overwrite);
    }

    void drawSkeleton(Batch batch) {
        renderer.draw(batch, skeleton);
        // Puts the batch back to straight-alpha blending for whatever draws next.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Returns null when no slot has this name; the slot's attachment is cast to a bounding box.
     * The polygon uses the attachment's local vertices, not world-transformed ones.
     */
    public Polygon getBoundingPolygon(String key) {
        Slot boundingBoxSlot = skeleton.findSlot(key);
        if (boundingBoxSlot == null) {
            return null;
        }
        VertexAttachment boundingBoxAttachment = (BoundingBoxAttachment) boundingBoxSlot.getAttachment();
        return new Polygon(boundingBoxAttachment.getVertices());
    }

    /**
     * Size comes from the skeleton data, not from the actor's own width and height.
     */
    @Override
    public float getHeight() {
        return skeleton.getData().getHeight();

    }

    @Override
    public float getWidth() {
        return skeleton.getData().getWidth();
    }

    @Null
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && this.getTouchable() != Touchable.enabled) return null;
        if (!isVisible()) return null;

        if (hitArea == null) return null;
        // Half-open test: a point on the right or top edge misses.
        return x >= hitArea.x && x < hitArea.x + hitArea.width && y >= hitArea.y && y < hitArea.y + hitArea.height ? this : null;
    }

    public void setMixDuration(float mixDuration) {
        this.mixDuration = mixDuration;
    }

    public void setSkin(String key) {
        skeleton.setSkin(key);
    }

    public void setTimeScale(float scale) {
        state.setTimeScale(scale);
    }

    protected void positionChanged() {
        super.positionChanged();
        skeleton.setPosition(getX(), getY());
    }

    protected void rotationChanged() {
        super.rotationChanged();
        // Rotation is applied to the root bone rather than to the skeleton as a whole.
        skeleton.getRootBone().setRotation(getRotation());
    }

    protected void scaleChanged() {
        super.scaleChanged();
        skeleton.setScale(getScaleX(), getScaleY());
    }

    /**
     * The color is written into every slot, and the actor's own color is left unchanged.
     */
    @Override
    public void setColor(Color color) {
        for (int i = 0; i < skeleton.getSlots().size; i++) {
            skeleton.getSlots().get(i).getColor().set(color);
        }
    }
}
