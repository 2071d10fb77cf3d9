/*
 * Builds a settings window with sound, music and vibration toggles and routes taps on it through
 * the HUD stage's event bindings into accept. The constructor lays out the window art and labels,
 * then registerHandlers registers this popup as "setting" and binds each named child path to an
 * event string that accept switches on. A "show" event syncs the toggle icons to the session flags
 * through refreshToggles before the popup is added. Each toggle event flips one flag in the
 * session settings, applies its audio or haptic side effect and slides its icon. "hide" calls
 * MainGame.saveSession before removing the popup.
 */
package com.game.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.core.model.composite.Level;
import com.core.util.AssetLoader;
import com.core.util.Haptics;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.play.GameConfig;

public class SettingPopup extends Popup implements ActorCallback {

    /**
     * Counts title taps since the last "show". It is reset on show and again when "hack_lv"
     * reaches its threshold.
     */
    int hackCount = 0;

    public SettingPopup() {
        // The window is 420x360. The background, border and inner panels below take their sizes
        // from getWidth and getHeight, so changing these numbers resizes all of them together.
        setSize(420, 360);
        // The atlas is chosen before any builder runs, so region names such as "window_bg" and
        // "sound_on" are looked up in "play".
        AssetLoader.useAtlas("play");

        // Background overlay
        HudElementBuilder.create().color("000000", 0.8f).size(ScreenUtil.getScreenWidth() * 2, ScreenUtil.getScreenHeight() * 2)
                .align(Align.center).addTo(this).name("ov").build();


        // Template
        HudElementBuilder.create().ninePatch("window_bg",16,16,16,16).size(getWidth(), getHeight())
                .position(0,0).align(Align.center).addTo(this).build();
        HudElementBuilder.create().ninePatch("window_borderline",48,48,48,48).size(getWidth(),getHeight()).position(0,0)
                .align(Align.center).addTo(this).build();
        // The inner panel is 10 units smaller in each dimension than the window, so the border
        // frame shows around it. The four numbers are the nine-patch's fixed edge sizes.
        HudElementBuilder.create().ninePatch("window_inside",65,75,70,70).size(getWidth()-10,getHeight()-10).position(0,0)
                .align(Align.center).addTo(this).build();


        // Header
        HudElementBuilder.create().region("header").position(0f, -40f).align(Align.center | Align.top).addTo(this).build();

        // Close Button
        HudElementBuilder.create().region("btn_close").scale(1.3f).place(-5f,0f, Align.topRight).addTo(this)
                .name("hide").build();

        // Show image sound, music & vibrate
        GroupBuilder.create().setTransform(false).size(107,60)
                .children(HudElementBuilder.create().region("board_soundmusic").align(Align.center)
                , HudElementBuilder.create().region("sound_on").align(Align.center | Align.left).name("ic_sound"))
                .addTo(this).place(90f, 70f, Align.center).name("sound").build();
        // The group name "music" and the icon name "ic_music" combine into the path
        // "music/ic_music" that accept and refreshToggles look up. The same group name forms the
        // "setting/music" binding, so renaming either name breaks both lookups.
        GroupBuilder.create().setTransform(false).size(107,60)
                .children(HudElementBuilder.create().region("board_soundmusic").align(Align.center)
                , HudElementBuilder.create().region("music_on").align(Align.center | Align.left).name("ic_music"))
                .addTo(this).place(90f, -10f, Align.center).name("music").build();
        // The rows sit 80 units apart (70, -10, -90) to line up with the text labels at 80, 0 and
        // -80. The labels sit 185 units to the left of the rows, at x -95 against x 90.
        GroupBuilder.create().setTransform(false).size(107,60)
                .children(HudElementBuilder.create().region("board_soundmusic").align(Align.center)
                        , HudElementBuilder.create().region("vibration_on").align(Align.center | Align.left).name("ic_vibrate"))
                .addTo(this).place(90, -90, Align.center).name("vibrate").build();

        // Label
        HudLabelBuilder.create().text(bundle.get("setting")).font("font_stroke").position(0f,-55f)
                .align(Align.center | Align.top).name("title").addTo(this).build();
        // These labels use literal English text, unlike the title, which reads the "setting"
        // bundle string. They have no name, so no event path can point at them.
        HudLabelBuilder.create().text("sound").font("font_blank").fontColor("9A3E30").position(-95f,80f).align(Align.center).addTo(this).build();
        HudLabelBuilder.create().text("music").font("font_blank").fontColor("9A3E30").position(-95f,0f).align(Align.center).addTo(this).build();
        HudLabelBuilder.create().text("vibrate").font("font_blank").fontColor("9A3E30").position(-95f,-80f).align(Align.center).addTo(this).build();


        // Registration comes after the layout. The paths it binds refer to the named children
        // "hide", "music", "sound", "vibrate" and "title" created above.
        registerHandlers();
        setTransform(false);
        // Press feedback uses the same 1.3 factor the close button was built with, so the button
        // keeps its built size.
        addPressFeedbackScaled(find("hide", Actor.class), 1.3f);
    }

    /**
     * Registers this popup under "setting" and as the handler "settingHandler". It then binds each
     * tappable child to the event string accept handles, with key 0 for every binding. A tap on
     * the title maps to "hack_lv".
     */
    void registerHandlers() {
        MainGame.getHudStage().register("setting", this);
        MainGame.getHudStage().registerHandler("settingHandler", this);
        MainGame.getHudStage().bindEvent("setting/hide", "settingHandler", "hide", 0, null);
        MainGame.getHudStage().bindEvent("setting/music", "settingHandler", "music", 0, null);
        MainGame.getHudStage().bindEvent("setting/sound", "settingHandler", "sound", 0, null);
        MainGame.getHudStage().bindEvent("setting/vibrate", "settingHandler", "vibrate", 0, null);
        MainGame.getHudStage().bindEvent("setting/title", "settingHandler", "hack_lv", 0, null);
    }

    @Override
    public void accept(Actor actor, String event, int key, Object extra) {
        switch (event) {
            case "show":
                MainGame.getAdService().setCustomKey("lastButton","show_setting");
                setX(0);
                // The icons are synced to the session flags before the popup is added, so it never
                // appears with toggle positions left over from an earlier show.
                refreshToggles();
                MainGame.getHudStage().addAt(this, 0, 0, Align.center);
                show();
                hackCount = 0;
                MainGame.getAdService().setCustomKey("currentPopup","setting");
                break;

            case "hide":
                MainGame.getAdService().setCustomKey("lastButton","hide_setting");
                SoundPlayer.playSound("u_click.mp3");
                // Saving on hide covers every flag that was toggled while the popup was open.
                MainGame.saveSession();
                remove();
                // Clears the "currentPopup" key that "show" set to "setting".
                MainGame.getAdService().setCustomKey("currentPopup",null);
                break;
            case "hack_lv":
                // Tapping the title ten times jumps to the last level when cheats are enabled
                hackCount++;
                // With cheats off the counter keeps climbing past 10, which is why the test is >=
                // and not ==. With cheats on, the tenth tap resets the counter, sets the current
                // level to Level.maxLevel and closes the popup.
                if (hackCount >= 10 && GameConfig.isHack()) {
                    hackCount = 0;
                    MainGame.getSession().level.curLevel = Level.maxLevel;
                    // Closing goes through the normal "hide" branch, so the new level is saved by
                    // MainGame.saveSession along with the click sound and removal.
                    accept(null, "hide", 0, null);
                }
                break;

            case "rate":
                SoundPlayer.playSound("u_click.mp3");
                MainGame.getAdService().openRatePage();
                break;
            case "music":
                MainGame.getAdService().setCustomKey("lastButton",event);
                SoundPlayer.playSound("u_click.mp3");
                // The flag is flipped first, and every later step reads the new value. muteMusic
                // gets its inverse, so off means muted, and the icon slides to x 0 when on or x 50
                // when off over 0.1 seconds.
                boolean musicOn = MainGame.getSession().setting.musicOn;
                MainGame.getSession().setting.musicOn = !musicOn;
                SoundPlayer.muteMusic(!MainGame.getSession().setting.musicOn);
                String iconTurnMusic = MainGame.getSession().setting.musicOn ? "music_on" : "music_off";
                float dstMusicOn = MainGame.getSession().setting.musicOn ? 0f : 50f;
                Image imageMusic = find("music/ic_music", Image.class);
                imageMusic.setDrawable(new TextureRegionDrawable(MainGame.getStorage().getRegion("play",iconTurnMusic)));
                imageMusic.addAction(Actions.moveTo(dstMusicOn, imageMusic.getY(), .1f, Interpolation.smoother));
                break;
            case "sound":
                MainGame.getAdService().setCustomKey("lastButton",event);
                boolean soundOn = MainGame.getSession().setting.soundOn;
                MainGame.getSession().setting.soundOn = !soundOn;
                // Unlike music and vibrate, this branch applies the mute before the click plays.
                // Turning sound off is therefore silent, and turning it on is heard at once.
                SoundPlayer.muteSound(!MainGame.getSession().setting.soundOn);
                SoundPlayer.playSound("u_click.mp3");
                String iconTurnSound = MainGame.getSession().setting.soundOn ? "sound_on" : "sound_off";
                float dstSoundOn = MainGame.getSession().setting.soundOn ? 0f : 50f;
                Image imageSound = find("sound/ic_sound", Image.class);
                imageSound.setDrawable(new TextureRegionDrawable(MainGame.getStorage().getRegion("play",iconTurnSound)));
                imageSound.addAction(Actions.moveTo(dstSoundOn, imageSound.getY(), .1f, Interpolation.smoother));
                break;
            case "vibrate":
                MainGame.getAdService().setCustomKey("lastButton",event);
                SoundPlayer.playSound("u_click.mp3");
                boolean vibrateOn = MainGame.getSession().setting.vibrateOn;
                MainGame.getSession().setting.vibrateOn = !vibrateOn;
                String iconTurnVibrate = MainGame.getSession().setting.vibrateOn ? "vibration_on" : "vibration_off";
                float dstVibrateOn = MainGame.getSession().setting.vibrateOn ? 0f : 50f;
                Image imageVibrate = find("vibrate/ic_vibrate", Image.class);
                imageVibrate.setDrawable(new TextureRegionDrawable(MainGame.getStorage().getRegion("play",iconTurnVibrate)));
                imageVibrate.addAction(Actions.moveTo(dstVibrateOn, imageVibrate.getY(), .1f, Interpolation.smoother));
                // The 50 ms vibration fires on every toggle, whether vibration was just turned on
                // or off.
                Haptics.vibrate(50);
                break;
        }
    }
    
    
    /**
     * Uses the same icon-name and x-offset mapping as the toggle branches in accept, but jumps
     * with setPosition instead of a 0.1 second moveTo because it runs before the popup is shown.
     * For example, soundOn false gives "sound_off" at x 50. It requires the icons built by the
     * constructor.
     */
    public void refreshToggles(){
        String iconTurnSound = MainGame.getSession().setting.soundOn ? "sound_on" : "sound_off";
        float dstSoundOn = MainGame.getSession().setting.soundOn ? 0f : 50f;
        Image imageSound = find("sound/ic_sound", Image.class);
        imageSound.setDrawable(new TextureRegionDrawable(MainGame.getStorage().getRegion("play",iconTurnSound)));
        imageSound.setPosition(dstSoundOn,imageSound.getY());

        String iconTurnMusic = MainGame.getSession().setting.musicOn ? "music_on" : "music_off";
        float dstMusicOn = MainGame.getSession().setting.musicOn ? 0f : 50f;
        Image imageMusic = find("music/ic_music", Image.class);
        imageMusic.setDrawable(new TextureRegionDrawable(MainGame.getStorage().getRegion("play",iconTurnMusic)));
        imageMusic.setPosition(dstMusicOn,imageSound.getY());

        String iconTurnVibrate = MainGame.getSession().setting.vibrateOn ? "vibration_on" : "vibration_off";
        float dstVibrateOn = !MainGame.getSession().setting.vibrateOn ? 50f : 0f;
        Image imageVibrate = find("vibrate/ic_vibrate", Image.class);
        imageVibrate.setDrawable(new TextureRegionDrawable(MainGame.getStorage().getRegion("play",iconTurnVibrate)));
        imageVibrate.setPosition(dstVibrateOn,imageSound.getY());
    }

}
