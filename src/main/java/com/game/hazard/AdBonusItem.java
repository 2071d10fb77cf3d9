/*
 * Places a floating bonus figure that offers a rewarded video ad in exchange for a power-up.
 * onInit reads the item id from the map and picks a skin target from the current character. It
 * builds a static sensor body and hides the actor by setting its scale to zero with its light off.
 * A repeating check scales the actor in and lights it once a video is ready. After that, the first
 * contact calls offerAd, and a successful ad runs giveReward. act and draw keep the figure facing
 * the player and bobbing, with the bubble and light following its belly bone.
 */
package com.game.hazard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.util.SoundPlayer;
import com.core.utils.LightConfig;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.core.util.Layer;
import com.game.popup.Popup;

import box2dLight.PositionalLight;

import game.actor.AnimatedActor;
import game.actor.PhysicsActor;
import app.animation.particle.EffectFactory;
import engine.game.scene.action.CallbackAction;

public class AdBonusItem extends AnimatedActor {


    /**
     * Optional art drawn on top of the animation; draw skips both when bubbleRegion is null.
     */
    TextureRegion bubbleRegion,giftRegion;

    /**
     * itemType selects the effect in applyItem; transformCharacterId is the skin id applied for
     * item 13, fixed once in onInit.
     */
    int itemType,transformCharacterId;

    PositionalLight bubbleLight;
    /**
     * adAvailable turns true only inside the ad-ready check, and adRequested makes contact offer
     * the ad at most once per item.
     */
    boolean adRequested,adAvailable = false;

    /**
     * Base size factor for the overlays: the bubble is drawn at scale + 0.2 (0.65) and the gift at
     * scale - 0.1 (0.35) of their region sizes.
     */
    float scale = 0.45f;

    Color tint = new Color(Color.valueOf(LightConfig.lightColorAqua));

    /**
     * Phase of the vertical bob; it advances by a fixed step each frame, not by delta.
     */
    float time = 0f;


    /**
     * A failed or skipped ad does nothing; a success applies the item and then reports the item
     * name, game mode and level under the "videoads" event.
     */
    private void giveReward(boolean success){
        if(success){
            applyItem();

            ObjectMap<String,Object> objectMap = new ObjectMap<>();
            objectMap.put("type","itemtv");
            objectMap.put("item",getItemName());
            objectMap.put("mode_game",LevelController.chapterMode ? "challenge" : "adventure");
            objectMap.put("level", LevelController.levelIndex);
            MainGame.getAdService().logEvent("videoads", objectMap);
        }
    }

    private void spawnClaimEffect(){
        EffectFactory.get("claimed").spawn(Layer.spawn.getGroup(),getX(),getY());
    }

    /**
     * adRequested is already set when this runs, so the toast path does not re-offer the ad on a
     * later contact.
     */
    private void offerAd(){
        if(!MainGame.getAdService().isRewardedVideoReady()) {
            Popup.showToast(MainGame.getStorage().getBundle(MainGame.getSession().setting.getI18nKey()).get("video_not_ready"));
            return;
        }

        MainGame.runWithAd(success -> {giveReward(success);});

    }


    // item ids: 5 transform, 13 skin, 7 shield, 8 magnet
    public String getItemName(){
        switch (itemType){
            case 5 : return "transform";
            case 13 : return "skin";
            case 7 : return "shield";
            case 8: return "magnet";
            default: return "";

        }
    }

    /**
     * Turns off the light and runs onDeathComplete before the switch, and spawns the claim effect
     * at the current position. Each id then applies its effect: 5 powers up the player, 13
     * switches and saves the skin, and 7 and 8 apply timed buffs of 15 and 20 seconds. Any other
     * id only gets the shared steps.
     */
    public void applyItem(){
        bubbleLight.setActive(false);
        onDeathComplete();
        spawnClaimEffect();
        switch (itemType) {
            case 5:
                LevelController.getPlayer().tryPowerUp(true);
                break;
            case 13:
                SoundPlayer.playSound("bonus.mp3");
                // The profile is written before setSkin reads it back as a string, and saveSession
                // persists the change.
                MainGame.getSession().profile.characterId = transformCharacterId;
                LevelController.getPlayer().setSkin("" + MainGame.getSession().profile.characterId);
                MainGame.saveSession();
                break;
            case 7:
                LevelController.getPlayer().applyBuffTween(7, 15f);
                break;
            case 8:
                LevelController.getPlayer().applyBuffTween(8, 20f);
                break;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Faces away from the player side: when the player is to the right, scaleX becomes -0.8.
        // Only the sign follows the player. scaleY stays 0 from onInit until the ready check
        // scales it in.
        setScaleX(LevelController.getPlayer().getX() - getX() > 0 ? -.8f : .8f);
        time+= 0.05f;
        // sin(time) * 0.01 per frame yields a gentle up-and-down drift. One cycle is 2π / 0.05, or
        // about 126 frames.
        moveBy(0,(float)(Math.sin(time) * 0.01f));

        if(bubbleLight == null)return;
        if(bubbleLight.isActive() == false)return;

        // The bone's world position is in pixels; dividing by pixelsPerUnit and subtracting the
        // actor position gives the offset from the body used by attachToBody.
        float x = findBone("belly").getWorldX() / MapController.pixelsPerUnit, y = findBone("belly").getWorldY() / MapController.pixelsPerUnit;
        x -= getX();
        y -= getY();
        bubbleLight.attachToBody(body,x + (getScaleX() > 0 ? 0.1f : -0.1f),y);

        // Flicker: the distance grows by delta until it passes a random threshold from 1.5 to 2,
        // then drops back to 1.5. For example, 1.9 against a threshold of 1.7 resets to 1.5, while
        // 1.6 against 1.8 grows.
        bubbleLight.setDistance(bubbleLight.getDistance() > MathUtils.random(1.5f, 2) ? MathUtils.random(1.5f,1.5f) : bubbleLight.getDistance() + delta );

    }

    @Override
    public void onBeginContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(other, otherFixture, contact, ownFixture);

        // Contacts before the ad becomes ready, or after the first offer, are ignored.
        if(adRequested == false && adAvailable){
            adRequested = true;
            offerAd();
        }

    }

    @Override
    public void draw(Batch batch,float alpha) {
        super.draw(batch, alpha);
        if(bubbleRegion == null)return;
        float w = bubbleRegion.getRegionWidth() * (scale + 0.2f), h = bubbleRegion.getRegionHeight() * (scale + 0.2f);

        // The bubble sits left of the belly bone when scaleX is positive, and starts at the bone
        // when scaleX is negative. y is the bone height, so the bubble rises from there.
        float x = findBone("belly").getWorldX() - w + (getScaleX() > 0 ? 0f : w), y = findBone("belly").getWorldY();
        batch.draw(bubbleRegion,x,y,w / 2,h / 2,w,h,getScaleX(),getScaleY(),getRotation());

        if(giftRegion != null) {
            w = giftRegion.getRegionWidth() * (scale -0.1f);
            h = giftRegion.getRegionHeight() * (scale - 0.1f);
            // gift is centered horizontally inside the bubble
            batch.draw(giftRegion,(x + ((bubbleRegion.getRegionWidth() * (scale + 0.2f)) / 2)) - w / 2,y + (h / 2),w / 2, h / 2,w,h,getScaleX(),getScaleY(),getRotation());
        }

    }

    @Override
    public void onInit(World world,MapObject mapObject) {
        init(world,mapObject);
        initAnimation("ads");


        // Unset map items default to 13, the skin reward. The field is assigned from this local
        // below.
        int itemType = mapObject.getProperties().get("Item",13,Integer.class);
        bubbleRegion = MainGame.getStorage().getRegion("object","ads_bubble");
        giftRegion = MainGame.getStorage().getRegion("object","gift");

        // The skin reward moves character 1 to 2 or 3 at random (both ends inclusive), moves 2 to
        // 3, and sends every other id to 2.
        switch (MainGame.getSession().profile.characterId){
            default: transformCharacterId = 2; break;
            case 1: transformCharacterId = MathUtils.random(2,3);break;
            case 2: transformCharacterId = 3;break;
        }

        // The body must exist before the light, which attaches to it below.
        onWorldReady(world);
        setTargetVelocity(0,0);
        targetYEnabled = true;
        this.itemType = itemType;
        adRequested = false;
        adAvailable = false;
        setScale(0f);
        playAnimation("idle",true);

        time = 0f;

        tint.a = 0.72f;


        bubbleLight = LightConfig.createAttachedDefaultLight(LevelController.getLightSystem(),body,tint,2f);
        // The light stays off until the ready check turns it on; act skips light updates while it
        // is off.
        bubbleLight.setActive(false);

    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bd);

        FixtureDef def = new FixtureDef();
        PolygonShape box = new PolygonShape();
        // The sensor only reports fixtures whose category bits include 0x2.
        def.filter.maskBits = 2;
        def.isSensor = true;
        float size = 0.2f;
        // A 0.4 by 0.4 box centered 0.2 above the body origin.
        box.setAsBox(size,size,tmpVecB.set(0f,size),0f);
        def.shape = box;
        body.createFixture(def).setUserData(this);
        box.dispose();

        // every 2 seconds check for a ready video ad; once found, pop the bubble in and stop checking
        CallbackAction.Callback check = new CallbackAction.Callback() {
            // Starting at 2 makes the first check run on the very first update instead of after 2
            // seconds.
            float elapsed = 2f;
            @Override
            public boolean update(float v, Actor actor) {
                elapsed +=v;
                if(elapsed < 2f){return false;}
                elapsed = 0f;
                if(!MainGame.getAdService().isRewardedVideoReady()){return false;}
                AdBonusItem.this.addAction(Actions.scaleTo(0.8f,0.8f,0.15f));
                adAvailable = true;
                bubbleLight.setActive(true);
                return true;}
        };

        addAction(CallbackAction.create(check));
    }
}
