/*
 * Builds a scene2d Label with a new LabelStyle from the given font and colour on each call.
 */
package com.core.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class LabelFactory {
    public static Label create(String text, BitmapFont font, Color color) {
        return new Label(text, new Label.LabelStyle(font, color));
    }
}
