package com.game.gamelogic.model;

import com.badlogic.gdx.math.Rectangle;

/**
 * One map area: background name, camera bounds in tiles (y from the top) and the flip flag.
 */
public class MapData {
    public String bgMap;
    public Rectangle bounds;
    /**
     * Holds the constructor's isFlip argument under this name.
     */
    public boolean isTransform;

    public MapData(String bgMap, Rectangle bounds, boolean isFlip) {
        this.bgMap = bgMap;
        this.bounds = bounds;
        this.isTransform = isFlip;
    }
}
