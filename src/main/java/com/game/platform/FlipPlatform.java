/*
 * Platform that turns over on a timer, with one side safe and the other harmful. The body has two
 * full-width fixtures, each half the bounds height tall, placed 0.25 units above and below its
 * centre. Every delay seconds, flip negates state and rebuilds both fixtures with their offsets
 * mirrored, so bottomFixture, the one that damages the player in onPreSolve, moves to the opposite
 * side. The sprite is drawn as left cap, tiled middle and right cap, scaled vertically by
 * flipScale, which a 0.3 second action sweeps between 1 and -1.
 */
package com.game.platform;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.game.MainGame;
import com.game.play.MapController;
import com.game.entity.PlayerActor;
import com.game.play.effect.EffectType;
import game.actor.PhysicsActor;

public class FlipPlatform extends PhysicsActor {
    Rectangle         bounds;
    float             thickness;
    float             length;
    Texture           leftTexture;
    Texture           rightTexture;
    Texture           midTexture;
    Fixture bottomFixture;
    Fixture topFixture;

    float             delay;
    /**
     * Vertical draw scale; 1 and -1 are the two resting orientations, and values in between show
     * the sprite turning.
     */
    float             flipScale      = 1f;
    /**
     * Sign applied to the fixture offsets: 1 puts topFixture above centre, -1 puts it below.
     */
    int               state          = 1;
    float             timer          = 0f;
    @Override
    public void act(float delta) {
        super.act(delta);
        timer +=delta;
        // Delay comes from the map property Delay (default 4); a delay of 0 would flip on every
        // frame.
        if (timer >= delay){
            flip();
            timer = 0;
        }
    }

    @Override
    public void onPreSolve(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onPreSolve(other, otherFixture, contact, ownFixture);
        // The top fixture is plain solid ground; only the bottom one hurts.
        if (ownFixture != bottomFixture) return;
        if (other instanceof PlayerActor){
            PlayerActor player = (PlayerActor) other;
            // A player with an active effect or invincibility is not hurt; otherwise the death
            // reason is set to this actor's name before one point of damage is dealt.
            if (player.getEffect() == EffectType.NONE && !player.hasInvincibleEffect()) {
                MainGame.getSession().playData.reason_dead = this.getName();
                player.takeDamage(1);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // The end caps are taken as 48 pixels wide and the middle spans the rest; e.g. width 256
        // gives a 160 pixel middle starting 48 pixels from the left edge.
        float startMidX = 48f;
        float midLenght = getWidth() - startMidX * 2;
        int tileHeight = midTexture.getHeight();
        float originX = getX() * MapController.pixelsPerUnit - getWidth() / 2f;
        float originY = getY() * MapController.pixelsPerUnit;
        // The origin at half the tile height makes flipScale mirror each piece about its vertical
        // centre instead of its bottom edge.
        batch.draw(leftTexture, originX, originY - 24f, 0, tileHeight/2f, leftTexture.getWidth(), tileHeight, 1, flipScale, 0, 0,
                0, leftTexture.getWidth(), tileHeight, false, false);
        batch.draw(rightTexture, originX + getWidth() - startMidX, originY - 24f, 0, tileHeight/2f,  rightTexture.getWidth(), tileHeight, 1, flipScale, 0, 0,
                0, rightTexture.getWidth(), tileHeight, false, false);

        // The source width equals midLenght and the texture wraps with Repeat, so the middle
        // texture is tiled across rather than stretched.
        batch.draw(midTexture, startMidX + originX, originY - 24f, 0, tileHeight/2f, midLenght, tileHeight, 1, flipScale, 0, 0,
                0, (int) midLenght, tileHeight, false, false);
    }

    public void flip(){
        this.state = -state;
        // Box2D fixtures cannot be moved, so both are destroyed and built again at the new
        // offsets.
        body.destroyFixture(topFixture);
        body.destroyFixture(bottomFixture);
        float width         = bounds.getWidth() / MapController.pixelsPerUnit;
        float height        = bounds.getHeight() / MapController.pixelsPerUnit / 2f;
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape polygon = new PolygonShape();

        polygon.setAsBox(width / 2f, height / 2f, tmpVecB.set(0, 0.25f * state), 0);
        fixtureDef.shape = polygon;
        topFixture = body.createFixture(fixtureDef);
        polygon.setAsBox(width / 2f, height/2f, tmpVecB.set(0, -0.25f * state), 0);
        fixtureDef.shape = polygon;
        bottomFixture = body.createFixture(fixtureDef);
        polygon.dispose();
        // When state has just become -1, flipScale goes from 1 to -1 over 0.3 seconds; when it has
        // become 1, it goes from -1 to 1.
        this.addAction(new TemporalAction(0.3f) {
            @Override
            protected void update(float percent) {
                if (state < 0){
                    flipScale = 1 - percent * 2;
                }
                else {
                    flipScale = -1 + percent * 2;
                }
            }
        });
    }

    @Override
    public void onInit(World world, MapObject object) {
        // bounds must be set before onWorldReady, which reads it to size the fixtures.
        bounds                  = ((RectangleMapObject)object).getRectangle();
        init(world, object);
        onWorldReady(world);
        length                  = bounds.getWidth();
        thickness               = bounds.getHeight();
        setSize(length, thickness);
        leftTexture             = MainGame.getStorage().getTexture("platform/flip_left.png");
        rightTexture            = MainGame.getStorage().getTexture("platform/flip_right.png");
        midTexture              = MainGame.getStorage().getTexture("platform/flip_mid.png");
        midTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
        delay                   = object.getProperties().get("Delay", 4f, Float.class);
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape polygon = new PolygonShape();
        float width = bounds.getWidth() / MapController.pixelsPerUnit;
        float height = bounds.getHeight() / MapController.pixelsPerUnit / 2f;
        body = world.createBody(bodyDef);
        // Same layout as flip produces for state 1, so the initial state matches the fixtures.
        polygon.setAsBox(width / 2f, height/2f, tmpVecB.set(0, 0.25f), 0f);
        fixtureDef.shape = polygon;
        topFixture = body.createFixture(fixtureDef);
        polygon.setAsBox(width / 2f, height/2f, tmpVecB.set(0, -0.25f), 0f);
        fixtureDef.shape = polygon;
        bottomFixture = body.createFixture(fixtureDef);
        polygon.dispose();
    }
}
