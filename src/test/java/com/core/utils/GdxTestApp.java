package com.core.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3FileHandle;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.game.MainGame;

import app.platform.AdCallbacks;

/**
 * Puts a windowless Gdx.app in place for tests: its listener is a MainGame whose platform answers
 * each call with the default it is given (remote config defaults), and its preferences are real
 * libGDX preference files in a temporary folder, read anew on each getPreferences.
 */
public final class GdxTestApp {
    static MainGame game;

    public static MainGame start() throws IOException {
        if (game != null) return game;
        File folder = Files.createTempDirectory("prefs").toFile();
        game = new MainGame(proxy(AdCallbacks.class, (p, m, args) -> {
            Object last = args == null ? null : args[args.length - 1];
            return last != null && box(m.getReturnType()).isInstance(last) ? last : none(m.getReturnType());
        }));
        Gdx.app = proxy(Application.class, (p, m, args) -> {
            switch (m.getName()) {
                case "getApplicationListener": return game;
                case "getType": return Application.ApplicationType.HeadlessDesktop;
                case "getPreferences": return new Lwjgl3Preferences(new Lwjgl3FileHandle(new File(folder, (String) args[0]), FileType.Absolute));
                case "postRunnable": ((Runnable) args[0]).run(); return null;
                default: return none(m.getReturnType());
            }
        });
        return game;
    }

    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    static Class<?> box(Class<?> type) {
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
    }

    static Object none(Class<?> type) {
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }
}
