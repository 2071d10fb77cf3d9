/*
 * Shows a confirmation window during play that warns one life will be lost. The Boolean data of
 * "show" picks the mode: true shows the quit title with a home button, and false shows the replay
 * title with a replay button. Resume is bound to "hide", which unpauses the level. "home" and
 * "replay" first run "hide" and then navigate. Replay spends one life challenge for the current
 * level index if any remain and restarts the level; otherwise it returns to the challenge screen.
 * The session is saved in both cases.
 */
package com.game.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.AssetLoader;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.builder.HudButtonBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.screen.PlayScreen;

public class LostLifePopup extends Popup implements ActorCallback {

	public LostLifePopup () {
		setSize(500, 370);
		
		// The "play" atlas must be active before the regions and button images below are looked
		// up.
		AssetLoader.useAtlas("play");

		// This dim backdrop spans the screen width and three times the screen height behind the
		// window.
		HudElementBuilder.create().color("000000", 0.8f).size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() * 3).align(Align.center).addTo(this)
			.build();
		
		HudElementBuilder.create().ninePatch("window_bg", 16, 16, 16, 16).size(getWidth(), getHeight()).position(0, 0).align(Align.center).addTo(this).build();		
		HudElementBuilder.create().ninePatch("window_borderline", 48, 48, 48, 48).size(getWidth(), getHeight()).position(0, 0).align(Align.center).addTo(this).build();
		HudElementBuilder.create().ninePatch("window_inside", 65, 75, 70, 70).size(getWidth() - 10, getHeight() - 10).position(0, 0).align(Align.center).addTo(this).build();
		HudElementBuilder.create().region("header").position(0, -40).align(Align.center | Align.top).addTo(this).build();
		
		HudElementBuilder.create().region("ic_life").position(-20, 40).align(Align.center).addTo(this).build();
		
		// The home and replay buttons share one position; setReplayMode makes exactly one of them
		// visible.
		HudButtonBuilder.create().setTransform(true).image("btn_home").position(-70, 50).align(Align.center | Align.bottom).name("home").addTo(this).build();
		HudButtonBuilder.create().setTransform(true).image("btn_replay2").position(-70, 50).align(Align.center | Align.bottom).name("replay").addTo(this).build();
		HudButtonBuilder.create().setTransform(true).image("btn_timebonus").icon("ic_play", 5, 5, Align.center).position(60, 50).align(Align.center | Align.bottom).name("resume").addTo(this).build();
		
		HudLabelBuilder.create().text("QUIT LEVEL?").font("font_stroke").position(0, 195).align(Align.center).name("title").addTo(this).build();
		HudLabelBuilder.create().text("YOU WILL LOSE:").fontColor("9A3E30").font("font_blank").position(0, 110).align(Align.center).addTo(this).build();
		HudLabelBuilder.create().text("-1").fontColor("9A3E30").fontScale(1.1f).font("font_blank").position(30, 40).align(Align.center).addTo(this).build();

		registerHandlers();	
		setTransform(false);
		
		// These lookups depend on the names given in the builders above.
		addPressFeedback(find("resume", Actor.class));
		addPressFeedback(find("home", Actor.class));
		addPressFeedback(find("replay", Actor.class));
	}
	
	private void setReplayMode(boolean isQuit) {
		find("home", Actor.class).setVisible(isQuit);
		find("replay", Actor.class).setVisible(!isQuit);
		Label l = find("title", Label.class);
		l.setText(isQuit? "QUIT LEVEL?" : "REPLAY?");
		// The scale is reset to 1 so getPrefWidth measures unscaled text. A 300-wide title becomes
		// 250/300 ≈ 0.83, while a 200-wide title gives 1.25, which is clamped to 1.
		l.setFontScale(1);
		// shrink the title so it fits into the header
		l.setFontScale(Math.min(1, 250 / l.getPrefWidth()));
	}

	@Override
	public void accept(Actor actor, String code, int value, Object data) {
		switch (code) {
		case "replay":
			// Running "hide" first plays the click, unpauses the level and removes the popup
			// before the level restarts or the screen changes.
			accept(actor, "hide", value, data);
			// The root screen must be a PlayScreen here, or the cast throws. The challenge UI is
			// told to update so it shows the reduced life count.
			if (MainGame.getSession().level.getLifeChallenge(LevelController.levelIndex) > 0) {
				MainGame.getSession().level.addLifeChallenge(LevelController.levelIndex, -1);
				((PlayScreen)MainGame.getRootScreen()).startLevel();
				MainGame.getHudStage().sendEvent("challengeUIHandler", "update_challenge", LevelController.levelIndex, null);
			} else {
				// With no lives left, the start screen is given the challenge screen as its
				// destination and then becomes the active screen.
				MainGame.getStartScreen().goToScreen(MainGame.getChallengeScreen());
				MainGame.instance.switchScreen(MainGame.getStartScreen());
			}
			// The save runs in both branches, so a spent life is persisted.
			MainGame.saveSession();
			break;
		case "show":
			MainGame.getAdService().setCustomKey("currentPopup", "lostLife");
			setX(0);
			MainGame.getHudStage().addAt(this, 0, 0, Align.center);
			// toFront draws the popup above any HUD actors added after it.
			toFront();
			show();
			SoundPlayer.stopMusic();
			MainGame.getHudStage().sendEvent("hudPlayHandler", "resetHud", 0, LevelController.cameraMode);
			// data must be a Boolean; null would throw a NullPointerException on unboxing.
			setReplayMode((Boolean) data);
			break;
		case "hide":
			SoundPlayer.playSound("u_click.mp3");
			// "hide" is also the resume action, so unpausing here is what resumes play.
			LevelController.setPaused(false);
			MainGame.getAdService().setCustomKey("currentPopup", null);
			remove();
			break;
		case "home":
			accept(actor, "hide", value, data);
			MainGame.getStartScreen().goToScreen(MainGame.getHomeScreen());
			MainGame.instance.switchScreen(MainGame.getStartScreen());
			MainGame.getAdService().setCustomKey("lastButton", "lostLife_home");
			break;
		default:
			break;
		}

	}

	void registerHandlers() {
		MainGame.getHudStage().register("lostLife", this);
		MainGame.getHudStage().registerHandler("lostLifeHandler", this);
		// Resume maps straight to "hide"; there is no separate resume code.
		MainGame.getHudStage().bindEvent("lostLife/resume", "lostLifeHandler", "hide", 0, null);
		MainGame.getHudStage().bindEvent("lostLife/home", "lostLifeHandler", "home", 0, null);
		MainGame.getHudStage().bindEvent("lostLife/replay", "lostLifeHandler", "replay", 0, null);
	}
}
