package com.core.util;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Group of a level layer; the map controller skips act() while it is paused.
 */
public class ActorGroup extends Group {
    /**
     * Only a flag; whatever reads isPaused decides what pausing means.
     */
    boolean paused;

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
