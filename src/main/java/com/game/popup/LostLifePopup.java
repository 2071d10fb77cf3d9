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

/**
 * Popup shown after a life is lost, offering either quit-to-home or replay plus resume; it is its
 * own handler for "lostLifeHandler".
 */
public class LostLifePopup extends Popup implements ActorCallback {

	public LostLifePopup () {
		setSize(500, 370);
		
		AssetLoader.useAtlas("play");

		// The backdrop is three screens tall so the dim still covers the view when the popup is
		// offset vertically.
		HudElementBuilder.create().setTint("000000", 0.8f).setSize(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() * 3).setAlign(Align.center).addTo(this)
			.build();
		
		HudElementBuilder.create().setPatch("window_bg", 16, 16, 16, 16).setSize(getWidth(), getHeight()).setPosition(0, 0).setAlign(Align.center).addTo(this).build();		
		HudElementBuilder.create().setPatch("window_borderline", 48, 48, 48, 48).setSize(getWidth(), getHeight()).setPosition(0, 0).setAlign(Align.center).addTo(this).build();
		HudElementBuilder.create().setPatch("window_inside", 65, 75, 70, 70).setSize(getWidth() - 10, getHeight() - 10).setPosition(0, 0).setAlign(Align.center).addTo(this).build();
		HudElementBuilder.create().setTexture("header").setPosition(0, -40).setAlign(Align.center | Align.top).addTo(this).build();
		
		HudElementBuilder.create().setTexture("ic_life").setPosition(-20, 40).setAlign(Align.center).addTo(this).build();
		
		// Home and replay share one position; setReplayMode shows exactly one of them.
		HudButtonBuilder.create().setToggle(true).setImage("btn_home").setPosition(-70, 50).setAlign(Align.center | Align.bottom).setName("home").addTo(this).build();
		HudButtonBuilder.create().setToggle(true).setImage("btn_replay2").setPosition(-70, 50).setAlign(Align.center | Align.bottom).setName("replay").addTo(this).build();
		HudButtonBuilder.create().setToggle(true).setImage("btn_timebonus").setIcon("ic_play", 5, 5, Align.center).setPosition(60, 50).setAlign(Align.center | Align.bottom).setName("resume").addTo(this).build();
		
		HudLabelBuilder.create().setText("QUIT LEVEL?").setFont("font_stroke").setPosition(0, 195).setAlign(Align.center).setName("title").addTo(this).build();
		HudLabelBuilder.create().setText("YOU WILL LOSE:").setColor("9A3E30").setFont("font_blank").setPosition(0, 110).setAlign(Align.center).addTo(this).build();
		HudLabelBuilder.create().setText("-1").setColor("9A3E30").setFontScale(1.1f).setFont("font_blank").setPosition(30, 40).setAlign(Align.center).addTo(this).build();

		registerHandlers();	
		setTransform(false);
		
		addPressFeedback(find("resume", Actor.class));
		addPressFeedback(find("home", Actor.class));
		addPressFeedback(find("replay", Actor.class));
	}
	
	private void setReplayMode(boolean isQuit) {
		find("home", Actor.class).setVisible(isQuit);
		find("replay", Actor.class).setVisible(!isQuit);
		Label l = find("title", Label.class);
		l.setText(isQuit? "QUIT LEVEL?" : "REPLAY?");
		// The scale is reset to 1 first so getPrefWidth measures the full-size text, not the text
		// as shrunk by an earlier call.
		l.setFontScale(1);
		// shrink the title so it fits into the header
		l.setFontScale(Math.min(1, 250 / l.getPrefWidth()));
	}

	@Override
	public void accept(Actor actor, String code, int value, Object data) {
		switch (code) {
		case "replay":
			// Hide runs first, which unpauses the level and removes the popup before the replay
			// branch picks a path.
			accept(actor, "hide", value, data);
			// A replay costs one challenge life while any remain; with none left, the player is
			// sent off the play screen.
			if (MainGame.getSession().level.getLifeChallenge(LevelController.levelIndex) > 0) {
				MainGame.getSession().level.addLifeChallenge(LevelController.levelIndex, -1);
				((PlayScreen)MainGame.getRootScreen()).openMenu();
				MainGame.getHudStage().sendAction("challengeUIHandler", "update_challenge", LevelController.levelIndex, null);
			} else {
				MainGame.getStartScreen().goTo(MainGame.getAdsHelper());
				MainGame.instance.switchScreen(MainGame.getStartScreen());
			}
			MainGame.hideSessionLoader();
			break;
		case "show":
			MainGame.getAdService().put("currentPopup", "lostLife");
			setX(0);
			MainGame.getHudStage().addLayer(this, 1);
			toFront();
			show();
			SoundPlayer.stopMusic();
			MainGame.getHudStage().sendAction("hudPlayHandler", "resetHUD", 0, true);
			// Data must be a non-null Boolean: true selects quit mode, false selects replay mode.
			setReplayMode((Boolean) data);
			break;
		case "hide":
			SoundPlayer.playSound("u_click.mp3");
			LevelController.setPaused(false);
			MainGame.getAdService().put("currentPopup", null);
			remove();
			break;
		case "home":
			accept(actor, "hide", value, data);
			MainGame.getStartScreen().goTo(MainGame.getPlayerDataScreen());
			MainGame.instance.switchScreen(MainGame.getStartScreen());
			MainGame.getAdService().put("lastButton", "lostLife_home");
			break;
		default:
			break;
		}

	}

	void registerHandlers() {
		MainGame.getHudStage().register("lostLife", this);
		MainGame.getHudStage().registerHandler("lostLifeHandler", this);
		MainGame.getHudStage().bindAction("lostLife/resume", "lostLifeHandler", "hide", 0, null);
		MainGame.getHudStage().bindAction("lostLife/home", "lostLifeHandler", "home", 0, null);
		MainGame.getHudStage().bindAction("lostLife/replay", "lostLifeHandler", "replay", 0, null);
	}
}
