/*
 * Shows a centered window with a five-column grid of level buttons for one background page. It
 * works through HUD stage callbacks. "show" rebuilds the grid for the page number passed as value
 * and adds the popup to the stage. "hide" removes the popup. "selectLevel", bound to each button
 * as the grid is filled, loads the chosen level if it is unlocked. Every button reads the
 * session's curLevel: levels at or below it are unlocked, and the level equal to it gets the
 * highlight.
 */
package com.game.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.core.model.composite.Level;
import com.core.util.AssetLoader;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.ChapterGroup;
import com.core.utils.hud.builder.ChapterGroupBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.screen.LoadingScreen;

public class LevelSelectPopup extends Popup implements ActorCallback{

	/**
	 * The grid is named "gridLevel", and that name is the middle part of the event path
	 * "levelUI/gridLevel/lvN" that populateLevels binds for each button.
	 */
	ChapterGroup levelGrid;
	
	public LevelSelectPopup () {
		// The window is the screen size less 300 wide and 150 high, which leaves a margin around
		// it.
		setSize(ScreenUtil.getScreenWidth()-300, ScreenUtil.getScreenHeight()-150);

		HudElementBuilder.create().ninePatch("window_bg", 16, 16, 16, 16).size(getWidth(), getHeight()).position(0, 0).align(Align.center).addTo(this).build();		
		HudElementBuilder.create().ninePatch("window_borderline", 48, 48, 48, 48).size(getWidth(), getHeight()).position(0, 0).align(Align.center).addTo(this).build();

		levelGrid = ChapterGroupBuilder.create().setColumns(5)
			.size(getWidth(), getHeight())
			.align(Align.center)
			.name("gridLevel")
			.addTo(this)
			.build();
		
		registerHandlers();
		setTransform(false);
	}

	@Override
	public void accept(Actor actor, String code, int value, Object data) {
		switch (code) {
		case "show":
			setX(0);
			setY(-50);
			// The grid is rebuilt before the popup is added to the stage, so each opening reflects
			// the current page and the current unlock progress.
			populateLevels(value);
			MainGame.getHudStage().addAt(this, 0, 0, Align.center);
			setVisible(true);
			show();
			break;
		case "hide":		
			remove();
			break;
		case "selectLevel":
			// The click sound plays before the lock check, so tapping a locked level still makes a
			// sound.
			SoundPlayer.playSound("u_click.mp3");	
			// locked levels cannot be selected
			if(value > MainGame.getSession().level.curLevel) return;
			setVisible(false);
			System.out.println("selectLevel: " + value);
			LoadingScreen loading = MainGame.getStartScreen();
			loading.loadLevel(value, false, false);
			// The static area index is reset to 0 before the screen switch.
			LevelController.areaIndex = 0;
			MainGame.getRootScreen().switchScreen(loading);
			break;
		default:
			break;
		}

	}

	@Override
	public void show() {
		// The popup starts at scale 0 and grows to full size over 0.6 seconds; swingOut overshoots
		// a little before it settles.
		setScale(0);
		addAction(Actions.scaleTo(1, 1, 0.6f, Interpolation.swingOut));
	}
	
	Actor createLevelButton(int level) {
		// With curLevel 7, levels 1 to 7 are unlocked, level 7 shows the selection effect, and
		// level 8 and above show as locked.
		boolean unlocked = MainGame.getSession().level.curLevel >= level;
		// The "ui" atlas must be active before the region lookups below.
		AssetLoader.useAtlas("ui");
		return GroupBuilder.create().size(140, 120)
				.children(
						HudElementBuilder.create()
								.region("level_selecteffect")
							.align(Align.center)
							.visible(MainGame.getSession().level.curLevel == level),
						HudElementBuilder.create().region(unlocked? "level_unlocked" : "level_locked").align(Align.center),
						HudLabelBuilder.create().text("" + level).font("font_stroke").align(Align.center)
						)
					.build();
	}

	void registerHandlers() {
		MainGame.getHudStage().register("levelUI", this);
		MainGame.getHudStage().registerHandler("levelUIHandler", this);
	}

	// fills the grid with the levels belonging to the given background page
	void populateLevels(int bg) {
		// Clearing first stops repeated "show" events from appending a second set of buttons.
		levelGrid.clearItems();
		for (int i = 1; i <= Level.levelPerBg; i++) {
			// Pages are 1-based. Page 1 covers levels 1 to levelPerBg, and page 3 starts at 2 ×
			// levelPerBg + 1.
			int lv = (bg - 1) * Level.levelPerBg + i;
			Actor levelButton = createLevelButton(lv);
			levelGrid.addItem(levelButton, "lv" + lv);
			// The path must match the "levelUI" registration, the grid name and the "lv" item
			// name. The level number comes back to accept as value.
			MainGame.getHudStage().bindEvent("levelUI/gridLevel/lv" + lv, "levelUIHandler", "selectLevel", lv, null);
		}
	}

}
