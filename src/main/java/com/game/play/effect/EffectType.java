package com.game.play.effect;

/**
 * Timed effect on a character (colour flash and the protection it gives).
 */
public enum EffectType {
    /**
     * NONE is the first constant, so its ordinal is 0.
     */
    NONE, ENEMY_RED, IMMORTAL, LEVEL_UP, INVINCIBLE, HARMLESS
}
