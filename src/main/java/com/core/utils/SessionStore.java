package com.core.utils;

/**
 * Keeps the player's Session between runs.
 */
public interface SessionStore {
    /**
     * Writes the current session so that a later load returns it.
     */
    void save();

    /**
     * Hands the stored session, or a default one, to the callback.
     */
    void load(SessionCallback callback);
}
