/*
 * Builds a pause-time window with one card per support item and handles taps on each card's
 * button. Cards come from ItemDto.getItems(), keyed from 1. Each button is bound with the item's
 * name as the event and its key as the key, so accept can fetch the tapped item back. Showing the
 * popup pauses LevelController and refreshes the buttons. A tap applies the item at once during
 * the tutorial or when playData.supportLight already has it; otherwise MainGame.runWithAd shows a
 * rewarded video and grantItem applies the item.
 */
package com.game.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.dto.ItemDto;
import com.core.util.AssetLoader;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.HudButton;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudButtonBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.play.GameConfig;
import com.game.play.LevelController;

public class SupportItemPopup extends Popup implements ActorCallback {

    public SupportItemPopup() {
        // An 810-unit width holds three 250-wide cards centred at -250, 0 and 250.
        setSize(810,430);
        AssetLoader.useAtlas("play");

        // Background overlay
        HudElementBuilder.create().color("000000", 0.8f).size(ScreenUtil.getScreenWidth(),ScreenUtil.getScreenHeight()*3)
                .align(Align.center).addTo(this).build();

        HudElementBuilder.create().ninePatch("window_bg",16,16,16,16).size(getWidth(), getHeight())
                .position(0,0).align(Align.center).addTo(this).build();

        HudElementBuilder.create().ninePatch("window_borderline",48,48,48,48).size(getWidth(),getHeight()).position(0,0)
                .align(Align.center).addTo(this).build();
        HudElementBuilder.create().ninePatch("window_inside",65,75,70,70).size(getWidth()-10,getHeight()-10).position(0,0)
                .align(Align.center).addTo(this).build();

        HudElementBuilder.create().ninePatch("header",97,98,25,25).size(420,76).position(0f, -40f).align(Align.center | Align.top).addTo(this).build();
        HudElementBuilder.create().region("btn_close").scale(1.3f).place(-5f,-5f, Align.topRight).addTo(this).name("hide").build();
        HudLabelBuilder.create().text("Support Item").font("font_stroke").fontScale(0.9f).position(0f,-50f).align(Align.center | Align.top).name("title").addTo(this).build();

        // The card centres are 250 apart, the same as the card width, so neighbouring cards touch.
        // Loop index i takes position itemX[i] and item key i+1.
        float[] itemX = { -250, 0, 250 };
        for (int i = 0; i < ItemDto.getItems().size; i++) {
            HudGroup item = createItemCard(ItemDto.getItems().get(i+1));
            addAt(item, itemX[i], 0, Align.center);
            // Each card is registered as "item_1", "item_2" and so on. This lets the path
            // "supportItem/item_N/btn" in registerHandlers reach the card's button, which is named
            // "btn".
            register("item_" + (i+1), item);
        }

        registerHandlers();
        setTransform(false);
        addPressFeedbackScaled(find("hide", Actor.class), 1.3f);
    }

    void registerHandlers() {
        MainGame.getHudStage().register("supportItem", this);
        MainGame.getHudStage().registerHandler("supportItemHandler", this);
        MainGame.getHudStage().bindEvent("supportItem/hide", "supportItemHandler", "hide", 0, null);
        // Keys run from 1 to size. Because the event string is the item's name, the case labels
        // "Torch", "Flashlight" and "Remove Fog" in accept must match those names exactly. The key
        // is passed back to accept as the map key.
        for (int i = 1; i <= ItemDto.getItems().size; i++) {
            String path = "supportItem/item_" + i + "/btn";
            MainGame.getHudStage().bindEvent(path, "supportItemHandler", ItemDto.getItems().get(i).name, i, null);
            addPressFeedback(find("item_" + i + "/btn", Actor.class));
        }
    }

    @Override
    public void accept(Actor actor, String event, int key, Object extra) {
        switch (event) {
            // refreshItemButtons runs after show, so the buttons reflect the current tutorial
            // flag, supportLight entries and fog timer.
            case "show":
                MainGame.getAdService().setCustomKey("currentPopup","supportItem");
                setX(0);
                MainGame.getHudStage().addAt(this, 0, 0, Align.center);
                show();
                refreshItemButtons();
                // Gameplay stays paused until hide, the tutorial Remove Fog branch or a rewarded
                // grant unpauses it.
                LevelController.setPaused(true);
                break;
            case "hide":
                MainGame.getAdService().setCustomKey("lastButton","hide_supportItem");
                LevelController.setPaused(false);
                SoundPlayer.playSound("u_click.mp3");
                remove();
                MainGame.getAdService().setCustomKey("currentPopup",null);
                break;
            case "Torch":
            case "Flashlight":
            case "Remove Fog":
                MainGame.getAdService().setCustomKey("lastButton",event);
                SoundPlayer.playSound("u_click.mp3");
                // key is the map key bound in registerHandlers, so this fetches the same item
                // whose name arrived as the event.
                ItemDto item = ItemDto.getItems().get(key);
                // Tutorial Remove Fog starts the fog timer from GameConfig, marks the item
                // unlocked, unpauses and closes the popup without an ad. It leaves the light mode
                // untouched, and the return skips the branch below.
                if (item.name.equals("Remove Fog") && MainGame.getSession().playData.isTutorial) {
                    MainGame.getAdService().setCustomKey("lastButton","Remove Fog Tutorial");
                    MainGame.getSession().playData.time_remove_fog = GameConfig.getTimeRemoveFog();
                    MainGame.getSession().playData.supportLight.put(item.id, true);
                    LevelController.setPaused(false);
                    remove();
                    MainGame.getAdService().setCustomKey("currentPopup",null);
                    return;
                }
                // An item already unlocked this play session, or any item during the tutorial,
                // applies directly. Otherwise a rewarded video is required. Remove Fog is unlocked
                // only while its timer runs, and it is no light mode, so it keeps the light as is.
                if (MainGame.getSession().playData.isTutorial || MainGame.getSession().playData.supportLight.get(item.id, false)) {
                    if (!item.name.equals("Remove Fog")) applySupport(item);
                    // The popup stays open on this path, so the buttons are refreshed to show the
                    // new "Use" or "In Use" state.
                    refreshItemButtons();
                } else
                if (!MainGame.getAdService().isRewardedVideoReady()) {
                    // With no video ready, only a toast is shown and no state changes.
                    showToast(bundle.get("video_not_ready"));
                } else {
                    // grantItem runs as the ad callback. When isReward is false, nothing changes
                    // and the popup stays open and paused.
                    MainGame.runWithAd(isReward -> grantItem(item, isReward));
                }
                break;
        }
    }

    /**
     * Acts only on a completed reward. It unpauses, then either starts the fog timer and marks
     * Remove Fog unlocked, or switches the light through applySupport. It logs a "videoads" event
     * with the level, the normal or challenge type and the item name, then closes the popup
     * without refreshing the buttons.
     */
    private void grantItem(ItemDto item, boolean isReward) {
        if (isReward) {
            LevelController.setPaused(false);
            if (item.name.equals("Remove Fog")) {
                MainGame.getSession().playData.time_remove_fog = GameConfig.getTimeRemoveFog();
                MainGame.getSession().playData.supportLight.put(item.id, true);
            } else {
                applySupport(item);
            }
            ObjectMap<String, Object> props = new ObjectMap<>();
            String mode = LevelController.chapterMode ? "support_item_challenge" : "support_item";
            props.put("level", LevelController.currentLevel);
            props.put("type", mode);
            props.put("item", item.name);
            MainGame.getAdService().logEvent("videoads", props);
            remove();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The button is named "btn" so the path item_N/btn can reach it. It is built in the watch-ad
     * state, and refreshItemButtons rewrites its background, icon and label.
     */
    HudGroup createItemCard(ItemDto data) {
        return GroupBuilder.create().size(250f, 350f)
                .children(
                        HudElementBuilder.create().region("board_item").align(Align.center | Align.top)
                        , HudElementBuilder.create().region(data.region).align(Align.center | Align.top)
                        , HudLabelBuilder.create().text(data.desc).fontScale(0.7f).fontColor("9A3E30").wrap(true,230).position(0,-40).align(Align.center)
                        , HudButtonBuilder.create().image("btn_watchads").label("Get", "font_stroke", 5,10,Align.center).labelScale(0.6f).icon("ic_ads",10,2,Align.center | Align.left).align(Align.center | Align.bottom).name("btn")
                )
                .build();
    }

    /**
     * Maps the item name to a light mode, and any name other than Torch or Flashlight maps to
     * DEFAULT. updateLights(true) applies the mode, and marking the item in supportLight lets
     * later taps skip the ad.
     */
    void applySupport(ItemDto item){
        LevelController.LightMode mode =
                item.name.equals("Torch")
                        ? LevelController.LightMode.TORCH : item.name.equals("Flashlight")
                        ? LevelController.LightMode.FLASHLIGHT : LevelController.LightMode.DEFAULT;
        LevelController.lightMode = mode;
        LevelController.updateLights(true);
        MainGame.getSession().playData.supportLight.put(item.id, true);
    }

    /**
     * Recomputes every card's button. needAds is false throughout the tutorial. Otherwise items 1
     * and 2 need an ad until they are in supportLight, and item 3 needs one while time_remove_fog
     * is zero or below. selected compares items 1 and 2 with TORCH and FLASHLIGHT through
     * modes[i-1], and item 3 with a running fog timer. For example, item 2 unlocked while the mode
     * is TORCH gives "Use" on "btn_use".
     */
    void refreshItemButtons() {
        LevelController.LightMode[] modes = {
                LevelController.LightMode.TORCH,
                LevelController.LightMode.FLASHLIGHT,
        };
        for (int i = 1; i <= ItemDto.getItems().size; i++) {
            boolean needAds = !MainGame.getSession().playData.isTutorial && (i != 3
                    ? !MainGame.getSession().playData.supportLight.get(i, false)
                    : MainGame.getSession().playData.time_remove_fog <= 0
            );
            boolean selected =
                    i == 3
                    ? MainGame.getSession().playData.time_remove_fog > 0
                    : LevelController.lightMode == modes[i-1];
            HudGroup card = find("item_" + i, HudGroup.class);
            HudButton btn = card.find("btn", HudButton.class);
            Label lb = btn.getLabel();
            // A locked item 3 shows the fog duration instead of "Get", for example "30s" when
            // getTimeRemoveFog returns 30.
            String label = i == 3
                    ? needAds ? GameConfig.getTimeRemoveFog()+"s" : !selected ? "Use" : "In Use"
                    : needAds ? "Get" : !selected ? "Use" : "In Use";

            card.find("btn", HudButton.class).getBackground().setDrawable(
                    new TextureRegionDrawable(MainGame.getStorage().getRegion("play",needAds
                            ?  "btn_watchads"
                            :  "btn_use"))
            );
            card.find("btn", HudButton.class).getIcon().setVisible(needAds);

            lb.setText(label);
            // The label shifts 18 units right while the ad icon is visible, so the text clears the
            // icon.
            lb.setPosition(
                    needAds ? 10+18 : 10
                    ,0);
        }
    }
}
