/*
 * Turns the liquid hazard into a wide magma sheet that creeps upward after the player instead of
 * bouncing between limits. LiquidPlatform.onInit calls onWorldReady, which lands on this class's
 * override, so the sheet gets its own bodies and textures; onInit then zeroes the velocity and act
 * moves it only up.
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

public class MagmaChaser extends LiquidPlatform{
    /**
     * Scratch vectors shared by all instances and overwritten on each act call.
     */
    static Vector2 tmpPos = new Vector2();
    static Vector2 tmpTarget = new Vector2();
    TextureRegion magmaRegion;
    TextureRegion[] magmaFrames;

    @Override
    public void act(float delta) {
        if(LevelController.isPaused())
            return;
        // Advances animTimer and runs PhysicsActor.act, skipping the parent's limit and delay
        // steering.
        super.updateAnim(delta);

        if(!LevelController.getPlayer().isDead() && isActive()){
            tmpPos.set(getX(), getY());
            tmpTarget.set(LevelController.getPlayer().getX(), LevelController.getPlayer().getY());
            // The rise per call is max((dy - 6.5) * 0.02, 0.01) * delta * 60. With the player 10.5
            // above, that is 0.08 per 1/60 s, about 4.8 units/s. Within 7 units the 0.01 floor
            // gives 0.6 units/s, and the result is never negative.
            tmpTarget.sub(tmpPos);
            // rise faster the further the player is above
            moveBy(0, Math.max((tmpTarget.y-6.5f)*0.02f, 0.01f) * delta*60);
        }
    }

    /**
     * Unlike the parent this measures in world units and draws one extra column to cover the whole
     * width; the animated frame sits 1.5 above the centre-offset line, with a taller filler below
     * it.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        float width = magmaRegion.getRegionWidth()/MapController.pixelsPerUnit;
        float height = magmaRegion.getRegionHeight()/MapController.pixelsPerUnit;
        int count = (int)(widthMeters / width) + 1;
        for(int i = 0; i < count; i++){
            float x = i * width;
            batch.draw(magmaFrames[magmaFrameIndex], getX() - widthMeters/2 + x, getY() -height/2 + 1.5f, width, height);
            batch.draw(magmaRegion, getX() -widthMeters/2 + x , getY() - height/2 - 3, width, height+2.5f);
        }
        if(animTimer > 0.1f){
            animTimer = 0;
            ++magmaFrameIndex;
        }
        if(magmaFrameIndex > this.magmaFrames.length-1)
            magmaFrameIndex = 0;
    }

    int magmaFrameIndex = 0;

    @Override
    public void onInit(World world, MapObject mapObj) {
        super.onInit(world, mapObj);
        // It rises only by moveBy in act, so the body keeps none of the platform's velocity.
        setVelocity(0, 0);
    }

    @Override
    public void onWorldReady(World world) {
        // The width is twice the camera viewport width. body gets a 4-unit-tall box and bottomBody
        // a flat box of the same width, both with mask bits 2 and this actor as user data.
        float width = LevelController.getGameMap().getCamera().viewportWidth * 2;
        float w = width/2;
        float h = 2;
        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.KinematicBody;
        body = world.createBody(bd);
        bottomBody = world.createBody(bd);
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape shape = new PolygonShape();
        fixtureDef.filter.maskBits = 2;
        shape.setAsBox(w, h);
        fixtureDef.shape = shape;
        body.createFixture(fixtureDef).setUserData(this);
        fixtureDef.isSensor = false;
        shape.setAsBox(w, 0);
        fixtureDef.shape = shape;
        bottomBody.createFixture(fixtureDef).setUserData(this);
        shape.dispose();
        Texture magma = MainGame.getStorage().getTexture("magma/magma.png");
        // It is also the surface region that LiquidPlatform.setBodyPosition measures.
        surfaceRegion = magmaRegion = new TextureRegion(magma, 0, 0, magma.getWidth(), magma.getHeight()*2);
        magmaFrames = new TextureRegion[6];
        // Loads six frames, magma1 to magma6, each cut square at its texture's height.
        for(int i = 0; i < magmaFrames.length; ++i){
            Texture wave = MainGame.getStorage().getTexture("magma/magma"+(i+1)+".png");
            magmaFrames[i] = new TextureRegion(wave, 0, 0, wave.getHeight(), wave.getHeight());
        }
        widthMeters = width;
        waveHeight =  magmaFrames[0].getTexture().getHeight()/MapController.pixelsPerUnit;
    }
}
