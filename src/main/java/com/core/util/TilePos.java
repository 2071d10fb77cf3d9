package com.core.util;

/**
 * Tile coordinates of a map cell.
 */
public class TilePos {
    /**
     * Fixed at construction. There is no equals or hashCode, so two instances with the same cell
     * are different map keys.
     */
    public final int x;
    public final int y;

    public TilePos(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
