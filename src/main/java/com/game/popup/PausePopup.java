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

/**
 * Pause popup with home, resume and settings buttons; its actions are handled by a separate
 * PauseHandler rather than the popup itself.
 */
public class PausePopup extends Popup {

	public PausePopup () {
		setSize(450, 300);

		AssetLoader.useAtlas("play");

		HudElementBuilder.create().setTint("000000", 0.8f).setSize(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() * 3).setAlign(Align.center).addTo(this)
			.build();
		
		HudElementBuilder.create().setPatch("window_bg", 16, 16, 16, 16).setSize(getWidth(), getHeight()).setPosition(0, 0).setAlign(Align.center).addTo(this).build();		
		HudElementBuilder.create().setPatch("window_borderline", 48, 48, 48, 48).setSize(getWidth(), getHeight()).setPosition(0, 0).setAlign(Align.center).addTo(this).build();
		HudElementBuilder.create().setPatch("window_inside", 65, 75, 70, 70).setSize(getWidth() - 10, getHeight() - 10).setPosition(0, 0).setAlign(Align.center).addTo(this).build();
		HudElementBuilder.create().setTexture("header").setPosition(0, -40).setAlign(Align.center | Align.top).addTo(this).setName("header").build();
		
		HudButtonBuilder.create().setImage("btn_home").setPosition(55, 0).setAlign(Align.center | Align.left).setName("home").addTo(this).build();
		// Resume is drawn at scale 0.7, so its press feedback uses the same base scale.
		HudButtonBuilder.create().setToggle(true).setImage("btn_play").setPosition(0, 0).setScale(0.7f).setAlign(Align.center).setName("resume").addTo(this).build();
		HudButtonBuilder.create().setImage("btn_setting").setPosition(55, 0).setAlign(Align.center | Align.right).setName("setting").addTo(this).build();

		// The title comes from the language bundle so reloadBundle can refresh it when the
		// language changes.
		HudLabelBuilder.create().setText(bundle.get("pause")).setFont("font_stroke").setPosition(0, 165).setAlign(Align.center).setName("title").addTo(this).build();
		registerHandlers();	
		setTransform(false);
		
		addPressFeedback(find("setting", Actor.class));
		addPressFeedbackScaled(find("resume", Actor.class), 0.7f);
		addPressFeedback(find("home", Actor.class));
	}
	

	
	@Override
	public void reloadBundle() {
		super.reloadBundle();
		// The bundle is reloaded by the parent call first, so the title text is read from the new
		// bundle.
		find("title", Label.class).setText(bundle.get("pause"));
	}

	void registerHandlers() {
		MainGame.getHudStage().register("pause", this);
		MainGame.getHudStage().registerHandler("pauseHandler", new PauseHandler(this));
		MainGame.getHudStage().bindAction("pause/setting", "pauseHandler", "setting", 0, null);
		MainGame.getHudStage().bindAction("pause/resume", "pauseHandler", "resume", 0, null);
		MainGame.getHudStage().bindAction("pause/home", "pauseHandler", "home", 0, null);
		// Tapping the title sends the "showfps" action.
		MainGame.getHudStage().bindAction("pause/title", "pauseHandler", "showfps", 0, null);
	}
}
