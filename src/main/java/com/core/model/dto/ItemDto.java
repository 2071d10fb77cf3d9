package com.core.model.dto;

import com.badlogic.gdx.utils.IntMap;

/**
 * A support item offered in the level; its id is its key in PlayData.supportLight.
 */
public class ItemDto {
    static IntMap<ItemDto> items;
    public int id;
    public String name, desc, region;

    ItemDto(int id, String name, String desc, String region) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.region = region;
    }

    /**
     * Keys 1 to 3; regions in the "play" atlas.
     */
    public static IntMap<ItemDto> getItems() {
        // Built on the first call; every caller after that shares this one map.
        if (items == null) {
            items = new IntMap<>();
            items.put(1, new ItemDto(1, "Torch", "Lights up the dark around you", "item_torch"));
            items.put(2, new ItemDto(2, "Flashlight", "Lights up the way ahead", "item_flashlight"));
            // Id 3 is the fog-removal entry that PlayData.supportLight is keyed by.
            items.put(3, new ItemDto(3, "Remove Fog", "Clears the fog for a while", "item_removefog"));
        }
        return items;
    }
}
