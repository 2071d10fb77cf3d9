/*
 * A rising magma surface that climbs toward the player each frame and draws a tiled, animated
 * strip twice the camera viewport wide. onInit reads the fish count and zeroes the inherited
 * velocity; onWorldReady then builds two kinematic bodies, loads the base texture and six frame
 * textures, and sets widthMeters and waveHeight, which draw and the parent class read. act either
 * disarms the magma or raises it by a speed that grows with the player's height above it. draw
 * tiles the frames across the strip and steps the animation.
 */
package com.game.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.play.MapController;

public class Magma extends LiquidPlatform {

    TextureRegion baseRegion;

    TextureRegion[] frames;

    /**
     * Static scratch vectors shared by every Magma instance and reused in act instead of
     * allocating new ones each frame.
     */
    static Vector2 tmpSelfPos = new Vector2();
    static Vector2 tmpTargetPos = new Vector2();
    /**
     * Read from the "Fishs" map property and set back to 0 when the magma disarms.
     */
    int fishCount;

    /**
     * Index into frames, kept in 0..5 by draw.
     */
    int magmaFrameIndex = 0;

    @Override
    public void act(float delta) {
        if (LevelController.isPaused()) return;
        super.updateAnim(delta);
        boolean disarm = false;
        // Disarming happens only in direction 3 with no boss, once the surface is more than 5
        // units above the camera centre: camera y 20, magma y 26 disarms; magma y 24 keeps rising.
        if (direction == 3 && LevelController.isBossAbsent()) {
            float cameraY = LevelController.getGameMap().getCamera().position.y;
            if (getY() > cameraY && Math.abs(getY() - cameraY) > 5f) {
                disarm = true;
            }
        }
        // Disarming hands the camera back to the player and deactivates the magma; the return
        // skips this frame's rise.
        if (disarm) {
            LevelController.setFollowTarget(LevelController.getPlayer());
            fishCount = 0;
            setActive(false);
            return;
        }

        if (!LevelController.getPlayer().isDead() && LevelController.isBossAbsent() && isActive()) {
            tmpSelfPos.set(getX(), getY());
            tmpTargetPos.set(LevelController.getPlayer().getX(), LevelController.getPlayer().getY());
            tmpTargetPos.sub(tmpSelfPos);
            // Rise per 1/60 s is 0.02 for each unit the player is more than 6.5 above the magma,
            // floored at 0.01, so it never sinks: 16.5 above gives (16.5 - 6.5) * 0.02 = 0.2,
            // while 5 above gives the floor 0.01.
            float vel = Math.max((tmpTargetPos.y - 6.5f) * 0.02f, 0.01f);
            moveBy(0, vel * delta * 60f);
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Tile size in world units; ph is double the texture height because baseRegion is twice as
        // tall.
        float pw = baseRegion.getRegionWidth() / MapController.pixelsPerUnit;
        float ph = baseRegion.getRegionHeight() / MapController.pixelsPerUnit;

        // The extra tile covers the remainder: width 32 with pw 3 gives 10 + 1 = 11 tiles spanning
        // 33.
        int horizontalCount = (int) (widthMeters / pw) + 1;
        for (int i = 0; i < horizontalCount; i++) {
            float dx = i * pw;
            // Tiles start at getX() - widthMeters / 2, so the actor's x is the strip's horizontal
            // centre; frames are stretched to the base tile size whatever their own size.
            batch.draw(frames[magmaFrameIndex], getX() - widthMeters / 2f + dx, getY() - (ph / 2) + 1.5f, pw, ph);
            batch.draw(baseRegion, getX() - widthMeters / 2f + dx, getY() - (ph / 2) - 3f, pw, ph + 2.5f);
        }
        // Frames advance only while the magma is drawn, at most one step per draw once animTimer
        // passes 0.1.
        if (animTimer > 0.1f) {
            animTimer = 0f;
            magmaFrameIndex++;
        }
        if (magmaFrameIndex > 5) {
            magmaFrameIndex = 0;
        }
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        super.onInit(world, mapObject);
        // Magma rises only by moveBy in act, so the body keeps none of the platform's velocity.
        setVelocity(0, 0);

        // Defaults to 0 when the property is absent.
        fishCount = mapObject.getProperties().get("Fishs", 0, Integer.class);
    }

    @Override
    public void onWorldReady(World world) {
        // lineY is used as the box half-width, so the body spans range, the same width later
        // stored in widthMeters.
        float range = LevelController.getGameMap().getCamera().viewportWidth * 2;
        float lineY = range / 2f;

        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.KinematicBody;

        body = world.createBody(bd);
        bottomBody = world.createBody(bd);

        FixtureDef fd = new FixtureDef();
        final PolygonShape shape = new PolygonShape();

        // Mask 2 limits both fixtures to contacts with fixtures whose category has bit 2 set.
        fd.filter.maskBits = 2;
        shape.setAsBox(lineY, 2f);
        fd.shape = shape;
        body.createFixture(fd).setUserData(this);

        fd.isSensor = false;
        // The bottom fixture reuses the same def, so it keeps mask 2 and user data pointing at
        // this magma.
        shape.setAsBox(lineY, 0f);
        fd.shape = shape;
        bottomBody.createFixture(fd).setUserData(this);

        // Disposing the shape here is fine because Box2D copies it into each fixture.
        shape.dispose();

        Texture baseTex = MainGame.getStorage().getTexture("magma/magma.png");
        // The region is twice the texture height; how the rows past the texture edge look depends
        // on the texture wrap mode.
        // It is also the surface region that LiquidPlatform.setBodyPosition measures.
        surfaceRegion = baseRegion = new TextureRegion(baseTex, 0, 0, baseTex.getWidth(), baseTex.getHeight() * 2);

        frames = new TextureRegion[6];
        for (int i = 0; i < frames.length; i++) {
            Texture t = MainGame.getStorage().getTexture("magma/magma" + (i + 1) + ".png");
            // Each frame is a square cut from the left edge of its texture, as wide as the texture
            // is tall.
            frames[i] = new TextureRegion(t, 0, 0, t.getHeight(), t.getHeight());
        }

        widthMeters = range;
        // waveHeight is the first frame's texture height in world units.
        waveHeight = frames[0].getTexture().getHeight() / MapController.pixelsPerUnit;
    }
}
