/*
 * Provides static lookups between numeric item ids, entity types, display names and sprite names,
 * each returning a fallback for unmatched input. typeForId returns null, idForName -1, nameForId
 * the empty string and spriteNameForId "coin". The tables are not mutual inverses: idForName maps
 * "Magnet" to 8 and "Skin" to 13, but nameForId has no case for either id and returns "" for them.
 */
package com.game.play.entity.item;

import com.game.entity.EntityType;

public class ItemTypes {

    public static EntityType typeForId (int id){
        switch (id){
            case 100:
            case 106:
                return EntityType.BRICK_ITEM;
            case 101:
                return EntityType.BRICK;
            case 200:
                return EntityType.PLATFORM;
        }
        return null;
    }

    public static int idForName (String name){
        // A Java string switch throws NullPointerException when name is null, so callers must pass
        // a non-null name.
        switch (name){
            case "Coin":
                return 0;
            case "Heart":
                return 1;
            case "Star":
                return 3;
            case "Bullet":
                return 4;
            case "Transform":
                return 5;
            case "Shield":
                return 6;
            case "Invincible":
                return 7;
            case "Magnet":
                return 8;
            case "Key":
                return 10;
            case "Diamond":
                return 12;
            case "Skin":
                return 13;
        }
        return -1;
    }

    public static String nameForId (int id){
        switch (id){
            case 0: return "Coin";
            case 1: return "Heart";
            case 3: return "Star";
            case 4: return "Bullet";
            case 5: return "Transform";
            case 6: return "Shield";
            case 7: return "Invincible";
            case 10: return "Key";
            case 12: return "Diamond";
        }
        return "";
    }

    public static String spriteNameForId (int id){
        // Ids 6 and 7 share the "shield" sprite, and ids without a case, such as 4, 8 and 12, fall
        // back to "coin".
        switch (id){
            case 0: return "coin";
            case 1: return "heart";
            case 3: return "star";
            case 5: return "transform";
            case 6:
            case 7:
                return "shield";
            case 10:
                return "key";
        }
        return "coin";
    }
}
