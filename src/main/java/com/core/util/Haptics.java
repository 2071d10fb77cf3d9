/*
 * Vibrates the device for the given milliseconds through libGDX input.
 */
package com.core.util;

import com.badlogic.gdx.Gdx;

public class Haptics {
    public static void vibrate(int milliseconds) {
        Gdx.input.vibrate(milliseconds);
    }
}
