/*
 * Shows the in-game pause window with home, resume and setting buttons and a localized title. Its
 * actions are sent to a separate PauseHandler built around this popup, so the popup itself does
 * not handle them. Tapping the title sends "showfps" to the same handler.
 */
package com.game.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.AssetLoader;
import com.core.util.ScreenUtil;
import com.core.utils.hud.builder.HudButtonBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.game.MainGame;
import com.game.handler.PauseHandler;

public class PausePopup extends Popup {

	public PausePopup () {
		setSize(450, 300);

		AssetLoader.useAtlas("play");

		// This backdrop dims the full screen width and three times the screen height behind the
		// window.
		HudElementBuilder.create().color("000000", 0.8f).size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() * 3).align(Align.center).addTo(this)
			.build();
		
		HudElementBuilder.create().ninePatch("window_bg", 16, 16, 16, 16).size(getWidth(), getHeight()).position(0, 0).align(Align.center).addTo(this).build();		
		HudElementBuilder.create().ninePatch("window_borderline", 48, 48, 48, 48).size(getWidth(), getHeight()).position(0, 0).align(Align.center).addTo(this).build();
		HudElementBuilder.create().ninePatch("window_inside", 65, 75, 70, 70).size(getWidth() - 10, getHeight() - 10).position(0, 0).align(Align.center).addTo(this).build();
		HudElementBuilder.create().region("header").position(0, -40).align(Align.center | Align.top).addTo(this).name("header").build();
		
		// The home and setting buttons sit 55 in from the left and right edges, on either side of
		// the centered resume button.
		HudButtonBuilder.create().image("btn_home").position(55, 0).align(Align.center | Align.left).name("home").addTo(this).build();
		// Resume is scaled to 0.7 with transform enabled. addPressFeedbackScaled below receives
		// the same 0.7, so change both together.
		HudButtonBuilder.create().setTransform(true).image("btn_play").position(0, 0).scale(0.7f).align(Align.center).name("resume").addTo(this).build();
		HudButtonBuilder.create().image("btn_setting").position(55, 0).align(Align.center | Align.right).name("setting").addTo(this).build();

		// The title comes from the "pause" key in the bundle; reloadBundle sets it again so a
		// language change reaches it.
		HudLabelBuilder.create().text(bundle.get("pause")).font("font_stroke").position(0, 165).align(Align.center).name("title").addTo(this).build();
		registerHandlers();	
		setTransform(false);
		
		addPressFeedback(find("setting", Actor.class));
		addPressFeedbackScaled(find("resume", Actor.class), 0.7f);
		addPressFeedback(find("home", Actor.class));
	}
	

	
	@Override
	public void reloadBundle() {
		super.reloadBundle();
		// This runs after super.reloadBundle, so the lookup uses the bundle the base class now
		// holds.
		find("title", Label.class).setText(bundle.get("pause"));
	}

	void registerHandlers() {
		MainGame.getHudStage().register("pause", this);
		MainGame.getHudStage().registerHandler("pauseHandler", new PauseHandler(this));
		MainGame.getHudStage().bindEvent("pause/setting", "pauseHandler", "setting", 0, null);
		MainGame.getHudStage().bindEvent("pause/resume", "pauseHandler", "resume", 0, null);
		MainGame.getHudStage().bindEvent("pause/home", "pauseHandler", "home", 0, null);
		// Tapping the title sends "showfps" to the pause handler.
		MainGame.getHudStage().bindEvent("pause/title", "pauseHandler", "showfps", 0, null);
	}
}
