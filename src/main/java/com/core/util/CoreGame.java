package com.core.util;

import com.badlogic.gdx.Game;

/**
 * Game that runs BaseScreens: render() hands each frame to the current screen's render(delta).
 */
public abstract class CoreGame extends Game {

    /**
     * Hides the current screen, shows the given one and sizes it to the window.
     */
    public void switchScreen(BaseScreen screen) {
        setScreen(screen);
    }

    @Override
    public BaseScreen getScreen() {
        // The cast holds while only BaseScreens are set; this is null before the first screen.
        return (BaseScreen) super.getScreen();
    }
}
