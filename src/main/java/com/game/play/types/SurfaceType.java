package com.game.play.types;

/**
 * Kind of ground the player stands on (Ground layer properties OnCloud / OnBridge).
 */
public enum SurfaceType {
    /**
     * Declaration order fixes the ordinals: GROUND 0, CLOUD 1, BRIDGE 2.
     */
    GROUND, CLOUD, BRIDGE
}
