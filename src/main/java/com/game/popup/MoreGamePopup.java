/*
 * Shows a full-screen message that more chapters are coming, with a dimmed backdrop that acts as
 * the close button. "show" stores the screen passed as data. "hide" switches to that screen, if
 * there is one, and removes the popup. "open" asks the ad service to open the store page for the
 * app id passed as data and ignores any exception.
 */
package com.game.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.core.util.AssetLoader;
import com.core.util.BaseScreen;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;

public class MoreGamePopup extends Popup implements ActorCallback {
	public MoreGamePopup () {

		setTransform(false);
		setOrigin(Align.center);
		setSize(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
		
		AssetLoader.useAtlas("ui");
		// The backdrop covers three times the screen and is named "hide", so a tap anywhere closes
		// the popup.
		HudElementBuilder.create().color("000000", 0.7f).size(ScreenUtil.getScreenWidth()  * 3, ScreenUtil.getScreenHeight() * 3).align(Align.center).addTo(this).name("hide").build();
		
		
		HudLabelBuilder.create()
			.text("You have finished the level. \nMore Chapters coming soon.\n\nTAP TO PLAY AGAIN")
			.font("font_stroke")
			.fontScale(0.9f)
			.position(0, 0)
			.align(Align.center)
			.name("title")
			.addTo(this).build();
		registerHandlers();
	}

	@Override
	public void accept(Actor actor, String code, int value, Object data) {
		switch (code) {
		case "show":
			MainGame.getAdService().setCustomKey("lastButton", "show_moreGame");
			MainGame.getAdService().setCustomKey("currentPopup", "moreGame");
			// data must be a BaseScreen or null; null makes "hide" only remove the popup, without
			// a screen switch.
			returnScreen = (BaseScreen) data;
			show();
			break;
		case "hide":
			MainGame.getAdService().setCustomKey("lastButton", "hide_moreGame");
			MainGame.getAdService().setCustomKey("currentPopup", null);
			SoundPlayer.playSound("u_click.mp3");
			// returnScreen is not cleared, so it keeps this value until the next "show" replaces
			// it.
			if (returnScreen != null)
				MainGame.instance.switchScreen(returnScreen);
			remove();
			break;
		case "open":
			// data must be the app id string, or the cast throws before the try block.
			String appId = (String) data;
			MainGame.getAdService().setCustomKey("lastButton", "show_" + appId);
			SoundPlayer.playSound("u_click.mp3");
			try {
				MainGame.getAdService().openStore(appId);
			} catch (Exception e) {
				// failures to open the game are ignored
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	public void show() {
		super.show();
	}

	void registerHandlers() {
		MainGame.getHudStage().register("moreGame", this);
		MainGame.getHudStage().registerHandler("moreGameHandler", this);
		MainGame.getHudStage().bindEvent("moreGame/hide", "moreGameHandler", "hide", 0, null);
	}
	
	/**
	 * Holds the screen set by the latest "show", read by "hide".
	 */
	BaseScreen returnScreen;
}
