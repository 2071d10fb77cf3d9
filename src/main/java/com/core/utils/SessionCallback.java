/*
 * Receives the Session once a SessionStore load has produced it.
 */
package com.core.utils;

import com.core.model.Session;

@FunctionalInterface
public interface SessionCallback {
    void onLoaded(Session session);
}
