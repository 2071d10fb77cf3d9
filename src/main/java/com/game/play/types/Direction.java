package com.game.play.types;

/**
 * Travel direction of a gate or pipe; the map property TypeMove holds its number.
 */
public enum Direction {
    UP, DOWN, LEFT, RIGHT;

    // 0 = UP, 1 = DOWN, 2 = LEFT, 3 = RIGHT
    public static Direction fromValue(int value) {
        // Depends on declaration order; a value outside 0-3 throws ArrayIndexOutOfBoundsException.
        return values()[value];
    }
}
