/*
 * Creates a map chest that opens once when the player enters its low sensor and then throws coins.
 * A golden chest needs a key. With a key held, one is used at once. Without one, the game pauses
 * and a HUD handler is asked to run showKeyUse later. showKeyUse shows a key count bubble and
 * flies a key into the chest, then finishOpen plays the open animation. A chest without a key
 * requirement skips the key step and opens directly. Opening removes the body's fixtures on a
 * later frame, spawns coinCount coins and increments the session's chest count, with the player
 * scripted until shortly after the coins start.
 */
package com.game.hazard;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.core.util.SoundPlayer;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.game.MainGame;
import com.game.entity.EntityType;
import com.game.entity.PlayerActor;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.core.util.Layer;

import game.actor.AnimatedActor;
import game.actor.PhysicsActor;

public class Chest extends AnimatedActor {

    /**
     * Set in initFromMap only when the name contains "Golden" and the profile does not list this
     * level's chest as open.
     */
    boolean golden;
    /**
     * Number of coins thrown on opening, from CoinSpawn (default 15).
     */
    int coinCount;

    /**
     * Set before any animation starts, so later sensor contacts return early even while a key
     * prompt is pending.
     */
    boolean opened = false;

    /**
     * Calls profile.openChest for the level only when a key is held; the HUD path defers the key
     * step to its callback.
     */
    private void tryOpen() {
        if (golden) {
            if (MainGame.getSession().profile.chestKey > 0) {
                MainGame.getSession().profile.openChest(LevelController.levelIndex);
                this.showKeyUse();
            }
            else{
                LevelController.setPaused(true);
                MainGame.getHudStage().sendEvent("needKeysHandler", "show", 0, (Runnable) () -> showKeyUse());
            }
        }
        else
        {
            this.openWithoutKey();
        }
    }

    /**
     * Removing both the solid box and the sensor leaves the body with no fixtures, so the opened
     * chest stops blocking and raising contacts.
     */
    private void removeFixtures() {
        // Iterates a copy, since destroying a fixture removes it from the body's list; run only
        // through postRunnable, outside the world step.
        for (Fixture f : new Array<Fixture>(this.getBody().getFixtureList())) {
            this.getBody().destroyFixture(f);
        }
    }

    /**
     * Reached 0.5 seconds after finishOpen; coins then follow at 0.1 second steps.
     */
    private void onKeyCoinsSpawned(){
        spawnCoins(coinCount);
        MainGame.getSession().playData.chest++;
    }

    /**
     * The player stays scripted for 0.5 seconds, then control returns right after the coin actions
     * are queued.
     */
    private void finishOpen() {
        openAnimation();

        LevelController.getPlayer().setScripted(true);

        addAction(sequence(
                delay(0.5f, run(() -> onKeyCoinsSpawned())),
                run(() -> LevelController.getPlayer().setScripted(false))
        ));
    }

    private void onNoKeyCoinsSpawned(){
        spawnCoins(coinCount);
        MainGame.getSession().playData.chest++;
    }

    /**
     * Each coin is an item pickup made dynamic and bouncy, with a restitution of 0.5, and placed
     * half a unit above the chest's body position.
     */
    private void spawnCoin(){
        ItemPickup item = (ItemPickup) PhysicsActor.create(EntityType.SPAWNITEM);
        item.initItem(world, new RectangleMapObject(), 0);

        item.getBody().setType(BodyDef.BodyType.DynamicBody);

        for (Fixture fixture : item.getBody().getFixtureList()) {
            Filter filter = fixture.getFilterData();
            fixture.setRestitution(0.5f);
            fixture.setFilterData(filter);
        }

        Vector2 pos = this.getBodyPosition();

        item.setBodyPosition(pos.x, pos.y + 0.5f);

        // The impulse has a random horizontal part between -3 and 3 and a fixed upward part of 18,
        // applied at the centre so the coin does not spin.
        item.getBody().applyLinearImpulse(PhysicsActor.tmpVecA.set(MathUtils.random(-3f, 3f), 18f), item.getBody().getWorldCenter(), true);

        LevelController.getGameMap().addActor(Layer.spawn, item);
    }

    private void openAnimation() {
        playAnimation("chest_open", false);

        // fixtures can't be destroyed during the physics step
        Gdx.app.postRunnable(() -> removeFixtures());

        SoundPlayer.playSound("open_chest_gold.mp3");
    }

    /**
     * Shows a key count above the player and sends a key into the chest; the chest opens only when
     * that key arrives.
     */
    private void showKeyUse() {
        opened = true;

        LevelController.getPlayer().setScripted(true);

        // The shown count is the keys held, or the 1 that a watched ad gives, and drops by the
        // key used.
        MainGame.getSession().profile.chestKey = Math.max(1, MainGame.getSession().profile.chestKey);

        Vector2 pos = LevelController.getPlayer().getBodyPosition();

        Layer player = Layer.player;

        HudGroup group = (HudGroup) GroupBuilder.create()
                .size(78, 63)
                .scale(1)
                .addTo(player.getGroup())
                .children(
                        HudElementBuilder.create()
                                .region("bubble_pop")
                                .place(0, 0, Align.center),

                        HudElementBuilder.create()
                                .region("key-G")
                                .place(10, 10, 9)
                                .scale(0.6f)
                                .origin(9)
                                .name("ic"),

                        HudLabelBuilder.create()
                                .text("" + MainGame.getSession().profile.chestKey)
                                .font("font_blank")
                                .position(40, 0)
                                .name("lbContent")
                                .align(Align.center)
                ).build();

        // The bubble is centred 3 units above the player, converted to stage pixels.
        group.setPosition(pos.x * MapController.pixelsPerUnit, (pos.y + 3f) * MapController.pixelsPerUnit, Align.center);

        Actor usedKey = HudElementBuilder.create()
                .region("key-G")
                .place(10, 10, 9)
                .scale(0.6f)
                .origin(9)
                .name("key")
                .addTo(player.getGroup())
                .build();

        usedKey.setPosition(pos.x * MapController.pixelsPerUnit + 10, (pos.y + 3f) * MapController.pixelsPerUnit + 10, Align.center);

        Label keyCount = group.find("lbContent", Label.class);

        group.toFront();

        // Holding 2 keys shows 2, then 1 after 0.7 seconds; the key lands at 1.4 seconds and opens
        // the chest, and the bubble releases the player and removes itself at 2.2 seconds.
        group.addAction(sequence(
                scaleTo(1, 1, 0.2f, Interpolation.swingOut),
                run(() -> usedKey.setVisible(true)),
                delay(0.5f),
                run(() -> keyCount.setText(--MainGame.getSession().profile.chestKey)),
                delay(1.5f),
                run(() -> LevelController.getPlayer().setScripted(false)),
                removeActor()
        ));

        // the key flies into the chest before it opens
        usedKey.addAction(sequence(
                delay(0.4f),
                parallel(
                        moveToAligned((getX() + 0.5f) * MapController.pixelsPerUnit, (getY()) * MapController.pixelsPerUnit, Align.center, 1f, Interpolation.pow2),
                        scaleTo(0.3f, 0.3f, 1f)
                ),
                visible(false),
                run(() -> finishOpen()),
                removeActor()
        ));
    }

    /**
     * Used for chests that need no key: the key animation is skipped, so coins come 0.5 seconds
     * after contact.
     */
    private void openWithoutKey() {
        opened = true;
        openAnimation();

        LevelController.getPlayer().setScripted(true);

        addAction(sequence(
                delay(0.5f, run(() -> onNoKeyCoinsSpawned())),
                run(() -> LevelController.getPlayer().setScripted(false))
        ));
    }

    /**
     * Delays grow by 0.1 seconds each, so 15 coins come out over 1.4 seconds; a count of 0 spawns
     * none.
     */
    private void spawnCoins(int count) {
        for (int i = 0; i < count; i++) {
            addAction(delay(i * 0.1f, run(() -> spawnCoin())));
        }
    }

    /**
     * A "GoldenChest" on a level whose chest is already open gets golden false and opens without a
     * key.
     */
    public void initFromMap(World world, MapObject object, String name) {
        initAnimation("object");
        init(world, object);
        this.golden = !MainGame.getSession().profile.chestIsOpen(LevelController.levelIndex) && name.contains("Golden");

        playAnimation("chest_idle", true);

        this.onWorldReady(world);
        opened = false;

        this.coinCount = object.getProperties().get("CoinSpawn", 15, Integer.class);
    }

    @Override
    public void onBeginContact(PhysicsActor actor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        // Only the sensor fixture opens the chest; contacts on the solid box are ignored.
        if (ownFixture.isSensor()) {

            if (actor instanceof PlayerActor) {
                if(opened)
                    return;

                tryOpen();
            }

        }
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fd = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bodyDef);
        PolygonShape polygon = new PolygonShape();
        // A 1 by 1 solid box centred half a unit above the body origin, so it spans y 0 to 1.
        polygon.setAsBox(.5f, .5f, PhysicsActor.tmpVecB.set(0, .5f), 0);
        // 39 sets bit values 1, 2, 4 and 32, so the solid box collides with more categories than
        // the sensor.
        fd.filter.maskBits = 39;

        fd.shape = polygon;
        body.createFixture(fd).setUserData(this);

        // A wider, lower sensor, 1.2 by 0.6, reacting only to bit value 2, reuses the same
        // FixtureDef.
        polygon.setAsBox(.6f, .3f, PhysicsActor.tmpVecB.set(0, .3f), 0);
        fd.filter.maskBits = 2;
        fd.shape = polygon;
        fd.isSensor = true;
        body.createFixture(fd).setUserData(this);

        polygon.dispose();
    }
}
