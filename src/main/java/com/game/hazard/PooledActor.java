/*
 * Builds pooled animation actors. create takes an instance from the pool ObjectPool.of returns for
 * this class (size argument 10), attaches that pool and clears any leftover actions. remove hands
 * the actor back to its pool before detaching it, and reset restores scale 1 on the way back.
 */
package com.game.hazard;

import com.badlogic.gdx.utils.Pool;
import com.core.util.ObjectPool;

import app.animation.AnimationActor;

public class PooledActor extends AnimationActor implements Pool.Poolable {
    protected Pool<PooledActor> pool;

    public static PooledActor create(){
        ObjectPool<PooledActor> pool = ObjectPool.of(PooledActor.class,10);
        PooledActor actor =  pool.obtain();
        actor.setPool(pool);
        actor.clearActions();
        return actor;
    }
    public PooledActor() {
        super("object", "object",true);

    }
    private void setPool(Pool<PooledActor> pool) {
        this.pool = pool;
    }


    @Override
    public boolean remove() {
        // A directly constructed actor has no pool and is only detached. Freeing a Poolable to a
        // libGDX Pool calls reset on it.
        if(pool != null) pool.free(this);
        return super.remove();
    }

    @Override
    public void reset() {
        setScale(1F);
    }

}
