package com.game;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: one 1280x720 window running the game on the desktop bridge.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Dungeon");
        config.setWindowedMode(1280, 720);
        // Caps the frame rate at 60 while the window has focus.
        config.setForegroundFPS(60);
        // The bridge is created before the application exists.
        new Lwjgl3Application(new MainGame(new DesktopBridge()), config);
    }
}
