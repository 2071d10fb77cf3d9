package com.core.util;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ReflectionPool;

/**
 * One pool per class, creating instances through the class's no-arg constructor.
 */
public class ObjectPool<T> extends ReflectionPool<T> {
    /**
     * One map for all types, keyed by the exact class; a subclass gets its own pool.
     */
    static final ObjectMap<Class<?>, ObjectPool<?>> pools = new ObjectMap<>();

    public ObjectPool(Class<T> type, int size) {
        // ReflectionPool builds instances through a no-arg constructor, which the class must have.
        super(type, size);
    }

    /**
     * The pool of the class, made with the given size on the first call.
     */
    @SuppressWarnings("unchecked")
    public static <T> ObjectPool<T> of(Class<T> type, int size) {
        ObjectPool<T> pool = (ObjectPool<T>) pools.get(type);
        // size counts only on the first call; later calls get the existing pool whatever size they
        // pass.
        if (pool == null) {
            pool = new ObjectPool<>(type, size);
            pools.put(type, pool);
        }
        return pool;
    }
}
