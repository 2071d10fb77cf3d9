package com.core.model.composite;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The player's lasting data: money, keys, chests opened, rating and ad revenue.
 */
public class Profile {
    public double totalRevenue;
    public int money, characterId = 1, bestScore, chestKey, rate, openCount;
    public long lastOnline;
    public boolean firstOpen, isRate, isCheckCustomKey;
    IntMap<Boolean> openedChests = new IntMap<>();
    // "level_type_x_y" -> record of a disposable item placed in a map
    ObjectMap<String, DisposableItem> disposableItems = new ObjectMap<>();

    public void addMoney(int amount) {
        // No floor or cap: negative amounts subtract and can take money below zero.
        money += amount;
    }

    public void openApp() {
        openCount++;
    }

    public void openChest(int level) {
        openedChests.put(level, true);
    }

    public boolean chestIsOpen(int level) {
        // A chest never opened reads false.
        return openedChests.get(level, false);
    }

    /**
     * Gets or creates the record of the item of this type at this cell of the level.
     */
    public DisposableItem putDisposableItem(int level, int itemType, int x, int y) {
        // Level 4, type 2, cell (7, 3) gives the key "4_2_7_3".
        String key = level + "_" + itemType + "_" + x + "_" + y;
        // The same level, type and cell always return the same record, so its claimed state
        // persists.
        if (!disposableItems.containsKey(key)) disposableItems.put(key, new DisposableItem());
        return disposableItems.get(key);
    }

    public static class DisposableItem {
        boolean claimed;

        public boolean isClaimed() {
            return claimed;
        }
    }
}
