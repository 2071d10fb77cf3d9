/*
 * Keeps one level's map name, heart limit and start point, and loads its MapController lazily: the
 * first getMap call builds and loads it at the current screen size, and later calls reuse it.
 */
package com.game.gamelogic.model;

import com.core.util.ScreenUtil;
import com.game.play.MapController;

/**
 * One level being played: its map, start point and heart limit.
 */
public class Level {
    private final String mapName;
    private MapController map;
    /**
     * Stays 0 until setMaxHP is called.
     */
    private int maxHP;
    public float startX, startY;

    public Level(int level) {
        // Same name formula as LoadingScreen: level 23 with 10 levels per chapter is Map_3_3.
        this("Map_" + ((level - 1) / com.core.model.composite.Level.levelPerBg + 1) + "_"
                + (level - ((level - 1) / com.core.model.composite.Level.levelPerBg) * com.core.model.composite.Level.levelPerBg));
    }

    public Level(String mapName) {
        this.mapName = mapName;
    }

    public MapController getMap() {
        // Screen size is read only on this first load.
        if (map == null) {
            map = new MapController();
            map.loadMap(mapName, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        }
        return map;
    }

    public void setMaxHP(int maxHP) {
        this.maxHP = maxHP;
    }

    public int getMaxHP() {
        return maxHP;
    }

    public void setLevelStartPoint(float x, float y) {
        startX = x;
        startY = y;
    }

    public void dispose() {
        // Skips dispose when getMap was never called, since then no map was loaded.
        if (map != null) map.dispose();
    }
}
