/*
 * Keeps one Session in memory and persists it as JSON in libGDX Preferences under the key given at
 * construction. save serializes the current session and flushes at once. load replaces the session
 * with the stored one and hands it to the callback. Until load runs, the store holds a default
 * session, so an early save writes defaults.
 */
package com.core.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.core.model.Session;
import com.game.MainGame;

public class PreferencesSessionStore
        implements SessionStore {
    protected Preferences prefs;
    protected Json json;
    protected Session session;
    protected String key;

    public PreferencesSessionStore(String name)
    {
        json = new Json();
        json.setIgnoreUnknownFields(true);
        // Every instance shares the preferences file "def" and is kept apart only by its key.
        prefs = Gdx.app.getPreferences("def");
        session = Session.ofDefault();
        key = name;
    }

    @Override
    public void save() {
        String data = json.toJson(session, Session.class);
        prefs.putString(key,data);
        // flush writes to disk now; without it, putString may only stay in memory.
        prefs.flush();
    }

    @Override
    public void load(SessionCallback callback) {
        String json_data = this.prefs.getString(key, "");

        // Any exception thrown while parsing, in reBalance, or in the callback itself swaps in a
        // default session. The callback is then invoked again with that default session.
        try {
            this.session = json.fromJson(Session.class,json_data);
            this.session.reBalance();
            callback.onLoaded(this.session);
        } catch (Exception e) {
            MainGame.getAdService().log("[session] " + e.getMessage());
            this.session = Session.ofDefault();
            callback.onLoaded(this.session);
        }
    }

}
