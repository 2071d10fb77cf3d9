/*
 * Draws a background texture, loaded from storage by name, over an area as large as the HUD stage,
 * starting at the actor's position.
 */
package com.game.popup;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.game.MainGame;

public class BackgroundActor extends Actor {

    Texture texture;

    public BackgroundActor(String name) {
        texture = MainGame.getStorage().getTexture("background/"+name+".png");
        texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1);
        float x = getX();
        float y = getY();

        if (texture != null) {
            // The source rectangle is the stage size in texels, so with repeat wrapping the
            // texture tiles instead of stretching.
            batch.draw(texture, x, y, 0, 0, MainGame.getHudStage().getWidth(), MainGame.getHudStage().getHeight(), 1f, 1f, 0, 0, 0, (int) MainGame.getHudStage().getWidth(), (int) MainGame.getHudStage().getHeight(), false, false);
        }

    }
}
