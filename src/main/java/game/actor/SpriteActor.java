package game.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.game.MainGame;
import com.game.play.MapController;

/**
 * PhysicsActor drawn as one atlas region, centred on the body (in pixels, as the layer groups are
 * scaled 1/pixelsPerUnit). The actor size is the region size.
 */
public class SpriteActor extends PhysicsActor {
    private Sprite sprite;

    /**
     * Replaces any earlier sprite. The origin is centred so rotation and scale turn about the
     * middle. positionChanged runs at once so the new sprite sits at the actor's current position,
     * not at 0,0.
     */
    public void setImage(String atlas, String region) {
        sprite = new Sprite(MainGame.getStorage().getRegion(atlas, region));
        sprite.setOriginCenter();
        setSize(sprite.getWidth(), sprite.getHeight());
        positionChanged();
    }

    public Sprite getSprite() {
        return sprite;
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        if (sprite != null) {
            // Actor X/Y are world units. Scaling to pixels and subtracting the origin (half the
            // region) centres the sprite on that point. For example, a 64×32 region at (2, 1)
            // lands at (2·pixelsPerUnit − 32, 1·pixelsPerUnit − 16).
            sprite.setPosition(getX() * MapController.pixelsPerUnit - sprite.getOriginX(),
                    getY() * MapController.pixelsPerUnit - sprite.getOriginY());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (sprite == null) return;
        // Rotation, scale and colour are copied every frame because actions can change them
        // without calling positionChanged.
        sprite.setRotation(getRotation());
        sprite.setScale(getScaleX(), getScaleY());
        sprite.setColor(getColor());
        sprite.draw(batch, parentAlpha);
    }
}
