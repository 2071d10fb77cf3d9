/*
 * Runs a spring pad that launches the player upward. It uses a thin static sensor and a
 * three-frame press animation. When a player fixture of category 32 begins contact, pressed is set
 * and a timed sequence is queued: the launch after 0.06 s, then the release 0.1 s later. The
 * launch zeroes the actor's velocity, applies an upward impulse of 18 and switches the player to
 * its jumping state. On end contact, the pending sequence is cancelled and pressed is cleared
 * after 0.1 s, while draw steps the frame toward 3 when pressed and back toward 1 otherwise.
 */
package com.game.hazard;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.entity.PlayerActor;
import com.game.play.LevelController;
import com.game.play.MapController;

import game.actor.PhysicsActor;

public class Spring extends PhysicsActor {
    boolean pressed;
    TextureRegion texture;
    float  frame;
    float scale = 0.9f;


    /**
     * pressed is checked again when the delayed run fires, so a spring that has already been
     * cleared does not launch.
     */
    private void launchBody (PhysicsActor actor){
        if(pressed) {
            SoundPlayer.playSound("p_spring.mp3");
            LevelController.getPlayer().setJumpHeld(true);
            LevelController.getPlayer().setJumpingState();
            // Zeroing the velocity first makes every launch reach the same height, whatever speed
            // the player landed with.
            actor.getBody().setLinearVelocity(0, 0);
           actor.getBody().applyLinearImpulse(new Vector2(0f, 18f), actor.getBody().getWorldCenter(), false);
            LevelController.getPlayer().playJumpAnimation(false);

        }
    }

    /**
     * Ends the press 0.1 s after the launch, releasing the player's held-jump flag and letting
     * draw roll the frames back to 1.
     */
    private void releaseSpring () {
        pressed = false;
        LevelController.getPlayer().setJumpHeld(false);
    }

    private void  clearPressed (){
        pressed = false;
    }

    @Override
    public void onBeginContact(PhysicsActor actor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        if(otherFixture.getFilterData().categoryBits == 32 && actor instanceof PlayerActor){
            pressed = true;
            // clearActions drops any earlier pending launch or release, so landing again restarts
            // the 0.06 s and 0.16 s timeline from zero.
            clearActions();
            addAction(Actions.sequence(Actions.delay(0.06f,Actions.run(()->launchBody(actor))),Actions.delay(0.1f
            ,Actions.run(()-> releaseSpring()))));
        }
    }

    @Override
    public void onEndContact(PhysicsActor actor, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        // This branch checks only the category, not the actor type. Because clearActions also
        // cancels a launch still waiting out its 0.06 s delay, leaving quickly means no launch.
        if(otherFixture.getFilterData().categoryBits == 32){
            clearActions();
            // The pressed frame lingers for 0.1 s after the player leaves before the animation
            // starts to unwind.
            addAction(Actions.delay(0.1f,Actions.run(()-> clearPressed())));
            LevelController.getPlayer().setJumpHeld(false);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        if (pressed) {
            // The frame advances by 0.3 per draw call, not per second, and is clamped at 3. From
            // 1, the sprite index stays 1 for three draws, becomes 2 at 1.3 plus three steps
            // (2.2), and reaches 3 on the seventh draw.
            frame = Math.min(3, frame + 0.3f);
            texture = MainGame.getStorage().getRegion("object", "spring" + (int) frame);
        } else {
            // At rest with frame 1, the texture set in onInit is kept and no lookup happens.
            if(frame > 1) {
                frame = Math.max(1, frame - 0.3f);
                texture = MainGame.getStorage().getRegion("object", "spring" + (int) frame);
            }
        }
        float ppu = MapController.pixelsPerUnit;
        float w = texture.getRegionWidth();
        float h = texture.getRegionHeight();
        // x shifts left by half a cell. y drops by the sprite's extra height over one cell and
        // rises 8 pixels, so taller spring frames grow upward from the same base. For example,
        // with h equal to ppu plus 16, y is the body y in pixels minus 8.
        float x = getX() * MapController.pixelsPerUnit - ppu / 2;
        float y = getY() * MapController.pixelsPerUnit - (h - ppu) + 8;
        batch.draw(texture, x, y, w / 2f, h / 2f, w, h, scale, scale, 0);
    }

    @Override
    public void onInit(World world, MapObject mapObject) {
        init(world, mapObject);
        // The texture and frame must be set before the first draw, since draw reads texture even
        // when not pressed.
        texture = MainGame.getStorage().getRegion("object", "spring1");
        frame = 1;
        pressed = false;
        onWorldReady(world);
        setOrigin(Align.bottom | Align.center);
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        // With scale 0.9, the half-extents come to 0.315 by 0.09 units. The box is offset down by
        // its half-height so its top edge sits on the body origin, and as a sensor it reports
        // contacts without pushing anything.
        float halfWidth = 0.35f * scale;
        float halfHeight = 0.1f * scale;
        body = world.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(halfWidth, halfHeight, tmpVecB.set(0, -halfHeight), 0);
        fixtureDef.filter.maskBits = 38;
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        body.createFixture(fixtureDef).setUserData(this);
        shape.dispose();
    }
}
