/*
 * Models a gate bar that blocks passage until enough switches turn it on, using a static body with
 * a solid bar fixture and a smaller end block. open counts switch activations up to the
 * CountSwitch property. When the count is reached, it sets the bar fixture's mask to 0 so nothing
 * collides with it, and wakes crates that touched the bar. close counts down and restores full
 * collision. draw animates the visible fill shrinking or growing each frame from the opened flag
 * alone, independent of physics. onDeathComplete and removeOldCheckpoint work as a pair: the first
 * saves a copy at a checkpoint, the second rebuilds it and re-registers it with LevelController's
 * cell bar list.
 */
package com.game.hazard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.core.util.Haptics;
import com.core.util.SoundPlayer;
import com.game.gamelogic.model.CheckpointObject;
import com.game.MainGame;
import com.game.play.MapController;
import com.game.play.LevelController;
import com.core.util.Layer;
import com.game.entity.EntityType;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.actor.PhysicsActor;

public class GateBar extends PhysicsActor {
    Fixture gateFixture;
    Texture fillTexture;
    Texture capTexture;
    boolean horizontal;
    Rectangle bounds;
    int switchId;
    /**
     * Number of open calls needed to open the bar, taken from CountSwitch; activeCount is kept
     * between 0 and this value.
     */
    int requiredCount;
    int activeCount;
    String skin;
    boolean opened;
    /**
     * When true, close can shut a bar that is already open. Otherwise an open bar only closes when
     * forced.
     */
    boolean holdButton;
    float fillWidth;
    float fillHeight;
    /**
     * Set while a respawn copy is pending; it silences the shake, sound and vibration in close.
     */
    boolean animating;
    /**
     * Crates that have touched the bar since it last opened, without duplicates. They are woken
     * when it opens.
     */
    Array<PhysicsActor> waitingObjects = new Array<>();

    @Override
    public void onDeathComplete() {
        if (respawn) {
            // animating stays true until removeOldCheckpoint clears it, so close stays silent in
            // the meantime.
            this.animating = true;
            LevelController.addCheckpoint(EntityType.fromClass(GateBar.class), cloneMapObject(getMapObject()), this);
        }
        destroyBody();
        scheduleCleanup();
    }

    @Override
    public void removeOldCheckpoint(CheckpointObject oldCP) {
        super.removeOldCheckpoint(oldCP);
        onInit(oldCP.getWorld(), oldCP.getMapObject());
        // Places the bar at the centre of the saved rectangle in world units. For example, a
        // rectangle at (64, 32) pixels sized 32 by 128, at 32 pixels per unit, gives (2.5, 3).
        setBodyPosition(oldCP.getBounds().getX() / MapController.pixelsPerUnit + oldCP.getBounds().getWidth() / MapController.pixelsPerUnit / 2,
                oldCP.getBounds().getY() / MapController.pixelsPerUnit + oldCP.getBounds().getHeight() / MapController.pixelsPerUnit / 2);
        System.out.println("respawn cellbar: " + getBodyPosition());
        // Swaps the destroyed bar for this rebuilt one in LevelController's list.
        LevelController.removeCellBar((GateBar) oldCP.getOldObject());
        LevelController.getCellBars().add(this);
        LevelController.getGameMap().addActor(Layer.spawn, this);
        this.animating = false;
    }

    @Override
    public void onBeginContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onBeginContact(other, otherFixture, contact, ownFixture);
        if (other instanceof WoodenCrate) {
            // The comparison is by identity, so a crate touching both fixtures, or touching again,
            // is added only once.
            if (!waitingObjects.contains(other, true)) {
                waitingObjects.add(other);
            }
        }
    }

    @Override
    public void onEndContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onEndContact(other, otherFixture, contact, ownFixture);
        if (other instanceof WoodenCrate) {
            // Waking the crate as it leaves makes Box2D simulate it again instead of letting it
            // stay asleep where it rests.
            other.getBody().setAwake(true);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // One map unit in pixels: the size of a cap tile and the width of the bar sprite.
        float width = MapController.pixelsPerUnit;

        // Bottom-left corner in pixels, assuming getX and getY give the centre in world units,
        // which is how removeOldCheckpoint positions the bar.
        float x = getX() * MapController.pixelsPerUnit - bounds.width / 2;
        float y = getY() * MapController.pixelsPerUnit - bounds.height / 2;


        if (opened) {
            // Both fill sizes change by 15 units per second whatever the orientation, but only the
            // axis in use is clamped. At 60 frames per second that is a quarter unit per frame, so
            // a 4-unit bar empties in about 12 frames.
            fillWidth -= Gdx.graphics.getDeltaTime() * MapController.pixelsPerUnit * 15;
            fillHeight -= Gdx.graphics.getDeltaTime() * MapController.pixelsPerUnit * 15;
            if (horizontal) {
                // Once the fill reaches one unit or less it snaps straight to 0, rather than
                // shrinking through the cap-sized remainder.
                if (fillWidth <= MapController.pixelsPerUnit) {
                    fillWidth = 0;
                }
            } else {
                if (fillHeight <= MapController.pixelsPerUnit) {
                    fillHeight = 0;
                }
            }
        } else {
            fillWidth += Gdx.graphics.getDeltaTime() * MapController.pixelsPerUnit * 15;
            fillHeight += Gdx.graphics.getDeltaTime() * MapController.pixelsPerUnit * 15;
            if (horizontal) {
                // Growth stops at the full rectangle length, the same value onWorldReady sets for
                // a closed bar.
                if (fillWidth >= bounds.width) {
                    fillWidth = bounds.width;
                }
            } else {
                if (fillHeight >= bounds.height) {
                    fillHeight = bounds.height;
                }
            }
        }
        if (horizontal) {
            // Horizontal bars are drawn rotated -90 degrees, so fillWidth acts as the length
            // along x.
            batch.draw(fillTexture, x + width, y + width, 0, 0, width, fillWidth - width, 1, 1, -90,
                    0, 0, (int) width, (int) (fillWidth - width), false, false);
            // The cap tile is one unit square and sits at the left end, drawn under the same -90
            // degree rotation as the fill.
            batch.draw(capTexture, x, y + width, 0, 0, width, width, 1, 1, -90,
                    0, 0, (int) width, (int) width, false, false);
        } else {
            // Vertical fill is anchored to the top and shrinks upward as fillHeight falls, with the
            // cap tile at the top edge.
            batch.draw(fillTexture, x, y + (bounds.height - fillHeight), 0, 0, width, fillHeight - width, 1, 1, 0,
                    0, 0, (int) width, (int) (fillHeight - width), false, true);
            // The cap occupies the top unit of the rectangle and is flipped vertically like the
            // fill.
            batch.draw(capTexture, x, y + bounds.height - width, 0, 0, width, width, 1, 1, 0,
                    0, 0, (int) width, (int) width, false, true);
        }
    }

    public void close(boolean forcedClose) {
        // An open bar that is not hold-to-open ignores unforced close calls and stays open. A bar
        // that is not open still has its count taken down.
        if (!this.opened || holdButton || forcedClose) {
            // Feedback plays only when an open bar is shut by a switch. It does not play during a
            // pending respawn or a forced close.
            if (!animating) {
                if (this.opened) {
                    if (!forcedClose) {
                        addAction(Actions.delay(0.2f, LevelController.getGameMap().shakeAction()));
                        SoundPlayer.playSound("close_gate.mp3");
                        Haptics.vibrate(50);
                    }
                }
            }
            // Pre-decrements and then clamps: a count of 0 stays 0, and a count of 2 becomes 1.
            activeCount = Math.max(0, --activeCount);
            this.opened = false;
            for (Fixture fixture : body.getFixtureList()) {
                if (fixture != gateFixture) continue;
                Filter filterData = fixture.getFilterData();
                // A mask of -1 sets every bit, so the bar collides with all categories again.
                filterData.maskBits = -1;
                fixture.setFilterData(filterData);
            }
            LevelController.addPersistentEntity(this);
            System.out.println("countSwitchOn: " + activeCount);
        }
    }

    public int getSwitchId() {
        return this.switchId;
    }

    /**
     * Disabled when LevelController replaces this bar with a rebuilt one: finishing it must not
     * record another respawn copy.
     */
    public void setEnabled(boolean enabled) {
        respawn = enabled;
    }

    public void open() {
        // The count is clamped at requiredCount. With CountSwitch 2, the first call gives 1 and
        // leaves the bar shut, and the second gives 2 and opens it. Further calls stay at 2 but
        // replay the opening effects.
        activeCount = Math.min(++activeCount, requiredCount);
        if (activeCount >= requiredCount) {
            addAction(Actions.delay(0.2f, LevelController.getGameMap().shakeAction()));
            SoundPlayer.playSound("open_gate.mp3");
            Haptics.vibrate(50);

            this.opened = true;
            for (Fixture fixture : body.getFixtureList()) {
                if (fixture != gateFixture) continue;
                Filter filterData = fixture.getFilterData();
                // Mask 0 stops the bar fixture from colliding with anything. The end block keeps
                // its default filter and stays solid.
                filterData.maskBits = 0;
                fixture.setFilterData(filterData);
            }
            LevelController.addPersistentEntity(this);

            // wake crates resting on the gate so they fall through
            for (PhysicsActor physicsActor : waitingObjects) {
                if (physicsActor instanceof WoodenCrate) {
                    // A crate without a body is skipped.
                    if (physicsActor.getBody() != null) {
                        physicsActor.getBody().setAwake(true);
                        LevelController.addPersistentEntity(physicsActor);
                    }
                }
            }
            waitingObjects.clear();
        }
        System.out.println("countSwitchOn: " + activeCount);
    }

    @Override
    public void onInit(World world, MapObject object) {
        init(world, object);
        allowActive = false;
        opened = false;

        this.skin = object.getProperties().get("Skin", "", String.class);
        // When a property is absent, the switch id defaults to -1 and one switch is required. The
        // bar is also vertical and not hold-to-open by default.
        this.switchId = object.getProperties().get("idSwitch", -1, Integer.class);
        this.requiredCount = object.getProperties().get("CountSwitch", 1, Integer.class);
        this.holdButton = object.getProperties().get("HoldButton", false, Boolean.class);
        this.horizontal = object.getProperties().get("Horizontal", false, Boolean.class);
        bounds = ((RectangleMapObject) object).getRectangle();
        fillTexture = MainGame.getStorage().getTexture("cellbar2" + skin + ".png");
        capTexture = MainGame.getStorage().getTexture("cellbar1" + skin + ".png");
        // Repeat on the vertical axis tiles the fill when it is taller than the texture instead of
        // stretching it. A horizontal bar gets the same effect along its length through the -90
        // rotation.
        fillTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.Repeat);

        // Body creation reads bounds and horizontal, so it must follow the property reads above.
        onWorldReady(world);
        activeCount = 0;
        waitingObjects.clear();

        animating = false;
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        float w = bounds.width / MapController.pixelsPerUnit / 2;
        float h = bounds.height / MapController.pixelsPerUnit / 2;

        body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        // Horizontal bars lose 0.1 units from the half-height, which makes the solid bar 0.2 units
        // thinner than the rectangle.
        shape.setAsBox(w, horizontal ? h - 0.1f : h, PhysicsActor.tmpVecB.set(0, 0), 0);
        fixtureDef.filter.categoryBits = 1;
        fixtureDef.shape = shape;
        fixtureDef.isSensor = false;
        gateFixture = body.createFixture(fixtureDef);
        gateFixture.setUserData(this);

        // A 1 by 0.8 unit block at the cap end: the left end of a horizontal bar, or the top of a
        // vertical one.
        shape.setAsBox(0.5f, 0.4f, PhysicsActor.tmpVecB.set(horizontal ? -w + 0.5f : 0, horizontal ? 0 : h - 0.4f), 0);
        fixtureDef.shape = shape;
        Fixture mainFixture = body.createFixture(fixtureDef);
        mainFixture.setUserData(this);

        // The fill starts at full size, which is the closed look.
        fillWidth = bounds.width;
        fillHeight = bounds.height;

        shape.dispose();
    }
}
