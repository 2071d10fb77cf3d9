/*
 * Breakable block that crumbles once the player stands on it. A pre-solve contact with a
 * character's foot sensor calls notifyCarrier, and for the player that starts breakBlock: a sound
 * plays, the cracked region is shown, and the block shakes for one second. At the end of the
 * shake, shatter spawns particles, puts the block back at its pre-shake position and calls
 * respawnOrDestroy. While platformRegion is null the block is hidden, contacts are disabled and
 * only the marking is drawn, until restore runs after respawnTime seconds.
 */
package com.game.platform;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.util.SoundPlayer;
import com.game.MainGame;
import com.game.gamelogic.model.CheckpointObject;
import com.game.play.LevelController;
import com.game.play.MapController;
import com.game.action.ShakeAction;
import com.game.entity.Character;
import com.game.entity.PlayerActor;
import com.core.util.Layer;
import game.actor.PhysicsActor;
import app.animation.particle.EffectFactory;
import app.animation.particle.ParticleActor;

public class FallPlatform extends Platform {
    /**
     * Seconds before a shattered block comes back, read from the map property TimeRespawn; 0 (the
     * default) means the body is destroyed instead.
     */
    float respawnTime;

    TextureRegion markingRegion;
    /**
     * Stops a second break from starting while the shake sequence is already running; cleared by
     * restore and onInit.
     */
    boolean broken = false;
    /**
     * Position captured when the break starts, so the offset added by the shake can be undone.
     */
    Vector2 origin = new Vector2();
    /**
     * Runs as the last step of the breakBlock sequence; clearing actions before setPosition stops
     * any leftover shake from moving the block after it has been reset.
     */
    private void shatter(){
        ParticleActor shatter = EffectFactory.get("shattered.p").spawn(this.getParent(), origin.x, origin.y);
        shatter.setScale(1.5f);
        shatter.toBack();
        clearActions();
        setPosition(origin.x, origin.y);
        respawnOrDestroy();
    }

    /**
     * Once the region is non-null again, onPreSolve stops disabling contacts, so the block becomes
     * solid with no change to its body.
     */
    private void restore(){
        platformRegion = MainGame.getStorage().getRegion("object", "block_breakable");
        broken = false;
    }

    @Override
    public void removeOldCheckpoint(CheckpointObject object) {
        super.removeOldCheckpoint(object);
        this.onInit(object.getWorld(), object.getMapObject());
        setBodyPosition(object.getBounds().getX() / MapController.pixelsPerUnit + object.getBounds().getWidth() / MapController.pixelsPerUnit / 2f, object.getBounds().getY() / MapController.pixelsPerUnit + object.getBounds().getHeight() / MapController.pixelsPerUnit / 2f);
        LevelController.getGameMap().addActor(Layer.ground, this);
    }

    @Override
    public void onPreSolve(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        // A null region marks a hidden block waiting to respawn, so every contact is switched off
        // and actors fall through.
        if (platformRegion == null) {
            contact.setEnabled(false);
            return;
        }
        // Only an actor whose foot sensor (category 32; sensors get no pre-solve) touches the block counts as carried.
        if (other instanceof Character && isTouchingFixture(((Character) other).getSensorFixture())){
            notifyCarrier(other);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The marking is drawn only in the gap between shatter and restore on a block that will
        // respawn.
        if (respawnTime > 0 && markingRegion != null && platformRegion == null){
            float width = markingRegion.getRegionWidth();
            float height = markingRegion.getRegionHeight();
            // Body position is in world units, so it is scaled to pixels and shifted left by half
            // the actor width to get the left edge.
            float x = getX() * MapController.pixelsPerUnit - getWidth() / 2f;
            float y = getY() * MapController.pixelsPerUnit;
            batch.draw(markingRegion, x, y - height / 2f, width / 2f, height / 2f, bounds.getWidth(), height, getScaleX(), getScaleY(), getRotation());
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    protected void notifyCarrier(PhysicsActor other) {
        super.notifyCarrier(other);
        // Any character is passed on to super as a carrier, but only the player triggers the
        // break, and only once until broken is cleared.
        if (other instanceof PlayerActor && !broken) {
            broken = true;
            breakBlock();
        }
    }

    @Override
    public void onInit(World world, MapObject object) {
        super.onInit(world, object);
        broken = false;
        renderRegion = true;
        breakable = true;
        markingRegion = MainGame.getStorage().getRegion("object", "fallplatform_marking");
        platformRegion = MainGame.getStorage().getRegion("object", "block_breakable");
        // A missing property gives 0, which selects the destroy branch in respawnOrDestroy.
        respawnTime = object.getProperties().get("TimeRespawn", 0f, Float.class);
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        // Static body; it does not move while the block shakes, because the shake acts on the
        // actor and not on the body.
        bodyDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bodyDef);
        PolygonShape polygon = new PolygonShape();
        polygon.setAsBox(bounds.getWidth() / 2f / MapController.pixelsPerUnit, bounds.getHeight()/2f/MapController.pixelsPerUnit);
        fixtureDef.shape = polygon;
        // In Box2D, fixtures with the same positive group index always collide with each other.
        fixtureDef.filter.groupIndex = 1024;
        body.createFixture(fixtureDef).setUserData(this);
        polygon.dispose();
    }

    public void breakBlock(){
        SoundPlayer.playSound("block_breakable.mp3");
        this.origin.set(getX(), getY());
        this.platformRegion = MainGame.getStorage().getRegion("object", "block_breakable2");
        // Shake for 1 second, then shatter; the two steps run in this order because they are in
        // one sequence.
        this.addAction(Actions.sequence(ShakeAction.create(1f, 0.02f, Interpolation.swing), Actions.run(this::shatter)));
    }

    public void  respawnOrDestroy(){
        if (respawnTime > 0) {
            // Scheduled on the parent rather than on this actor, so clearActions on the platform
            // (in shatter or in the reset subclass) cannot cancel the respawn.
            getParent().addAction(Actions.delay(respawnTime, Actions.run(this::restore)));
            platformRegion = null;
        }
        else {
            // Without a respawn time the body is destroyed and nulled before onDeathComplete ends
            // the actor.
            world.destroyBody(body);
            body = null;
            onDeathComplete();
        }
    }
}
