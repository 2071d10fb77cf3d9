/*
 * Sends a message to the browser through native h5Log on WebGL, otherwise to Gdx.app.log with an
 * empty tag, skipping null or empty messages.
 */
package com.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class Logger {
    public native static void h5Log(String log);

    static public void log(String msg) {
        if (Gdx.app.getType() == Application.ApplicationType.WebGL)
            h5Log(msg);
        else if (msg != null && !msg.isEmpty())
            Gdx.app.log("", msg);
    }
}
