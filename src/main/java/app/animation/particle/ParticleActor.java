/*
 * Puts a copy of a particle effect inside a group so it can be pooled by an EffectFactory. act on
 * the inner actor only stores the frame delta, and draw advances and renders the effect with it,
 * then zeroes it. Scale and position calls on the group are forwarded to the inner actor and its
 * effect. When the factory is local, draw forces additive emitters and moves the effect to the
 * actor's position every frame. free hands the instance back to its factory, and dispose releases
 * the effect and unloads it from storage.
 */
package app.animation.particle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.game.MainGame;

import java.util.Iterator;

public class ParticleActor extends Group implements Pool.Poolable, Disposable {
    private final EffectActor actor;
    /**
     * Factory used by free and by the local check in draw; while it is null, free does nothing.
     */
    private EffectFactory pool;

    public ParticleActor(ParticleEffect particleEffect) {
        this.actor = new EffectActor(particleEffect);
        addActor(actor);
    }

    public void free() {
        if (pool != null) pool.free(this);
    }

    public boolean isComplete() {
        return actor.isComplete();
    }

    public void dispose() {
        actor.dispose();
    }

    /**
     * Applies the flag to each emitter of the copied effect.
     */
    public void setAdditive(boolean additive) {
        Iterator<ParticleEmitter> it = actor.getEffect().getEmitters().iterator();
        while (it.hasNext()) {
            ParticleEmitter particleEmitter = it.next();

            particleEmitter.setAdditive(additive);
        }
    }


    /**
     * Moves the effect, not the actor; in local mode draw overwrites this with the actor's
     * position.
     */
    public void setEffectPosition(float x, float y) {
        actor.moveTo(x, y);
    }

    public void setContinuous(boolean continuous) {
        Iterator<ParticleEmitter> it = actor.getEffect().getEmitters().iterator();
        while (it.hasNext()) {
            ParticleEmitter particleEmitter = it.next();

            particleEmitter.setContinuous(continuous);
        }

    }

    public void setPool(EffectFactory pool) {
        this.pool = pool;
    }


    private class EffectActor extends Actor implements Pool.Poolable, Disposable {
        private final ParticleEffect effect;
        float delta;

        private EffectActor(ParticleEffect particleEffect) {
            // Copies the template so that each instance keeps its own emitter state.
            this.effect = new ParticleEffect(particleEffect);
        }

        private boolean isComplete() {
            return effect.isComplete();
        }

        private ParticleEffect getEffect() {
            return effect;
        }


        // The delta is only stored here and consumed by draw
        public void act(float delta) {
            this.delta = delta;
        }

        @Override
        public void dispose() {
            // Releases the copy and then tells storage to unload the effect.
            effect.dispose();
            MainGame.getStorage().unloadEffect(effect);
        }


        @Override
        public void draw(Batch batch, float parentAlpha) {

            // Local effects render additively and follow this actor's position
            if (ParticleActor.this.pool != null && ParticleActor.this.pool.isLocal()) {
                ParticleActor.this.setAdditive(true);
                effect.setPosition(getX(), getY());

            }
            effect.draw(batch, delta);
            // Zeroing means a second draw without an act renders the effect again without
            // advancing it.
            delta = 0;
        }

        public void moveTo(float x, float y) {
            effect.setPosition(x, y);
        }

        @Override
        public void reset() {
            effect.reset();
        }

        @Override
        public void setScale(float scaleXY) {
            super.setScale(scaleXY);
            // Rescales the emitter values themselves, on top of the actor's scale field.
            effect.scaleEffect(scaleXY);
        }

        @Override
        public void setScale(float scaleX, float scaleY) {
            super.setScale(scaleX, scaleY);
            // Motion scale stays 1, so only the X and Y sizes change.
            effect.scaleEffect(scaleX, scaleY, 1);
        }
    }

    @Override
    public void reset() {
        actor.reset();
    }

    /**
     * The group's own scale never changes. setScaleX and setScaleY below reach only the inner
     * actor's field, because EffectActor overrides only setScale, so the emitters are not rescaled
     * by them.
     */
    @Override
    public void setScale(float scaleXY) {
        actor.setScale(scaleXY);
    }

    @Override
    public void setScaleX(float scaleX) {
        actor.setScaleX(scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        actor.setScaleY(scaleY);
    }
}
