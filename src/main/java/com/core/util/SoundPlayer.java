/*
 * Plays sounds and one looping music track by name through static state. init must run first,
 * since every call reads the AssetLoader it stores. The mute flags gate playback: muted sounds are
 * skipped, and muted music is paused and plays again when unmuted. pauseAll and resumeAll act on
 * the current track and on every Sound the asset manager holds; resumeAll leaves muted music
 * paused.
 */
package com.core.util;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.game.MainGame;

/**
 * Sounds and looping music by file name ("u_click.mp3"), taken from the game's asset storage.
 */
public class SoundPlayer {
    static AssetLoader assets;
    static boolean soundMuted;
    static boolean musicMuted;
    /**
     * The current track; null before the first playMusic and after stopMusic.
     */
    static Music music;

    /**
     * Binds the player to the game's asset storage.
     */
    public static void init() {
        assets = MainGame.getStorage();
    }

    public static void playSound(String name) {
        playSound(name, 1f);
    }

    public static void playSound(String name, float volume) {
        if (!soundMuted) {
            assets.getSound(name).play(volume);
        }
    }

    public static void stopSound(String name) {
        assets.getSound(name).stop();
    }

    /**
     * Loops the track in place of the current one; the current track just goes on when it is the
     * same one.
     */
    public static void playMusic(String name) {
        Music next = assets.getMusic(name);
        // Compared by reference. The manager returns the same instance for a loaded file, so
        // asking for the current name again does not restart the track.
        if (next != music) {
            stopMusic();
            music = next;
            music.setLooping(true);
        }
        if (!musicMuted) {
            music.play();
        }
    }

    public static void stopMusic() {
        if (music != null) {
            music.stop();
            music = null;
        }
    }

    public static void stopAll() {
        stopMusic();
        for (Sound sound : loadedSounds()) {
            sound.stop();
        }
    }

    public static void muteSound(boolean muted) {
        soundMuted = muted;
    }

    public static void muteMusic(boolean muted) {
        musicMuted = muted;
        if (music != null) {
            if (muted) {
                music.pause();
            } else {
                music.play();
            }
        }
    }

    public static void pauseAll() {
        if (music != null) {
            music.pause();
        }
        for (Sound sound : loadedSounds()) {
            sound.pause();
        }
    }

    public static void resumeAll() {
        if (music != null && !musicMuted) {
            music.play();
        }
        for (Sound sound : loadedSounds()) {
            sound.resume();
        }
    }

    static Array<Sound> loadedSounds() {
        // Fills a new array on each call with every Sound the manager has loaded, including sounds
        // that never played.
        return assets.getManager().getAll(Sound.class, new Array<>());
    }
}
