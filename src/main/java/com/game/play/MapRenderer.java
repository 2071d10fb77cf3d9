/*
 * Draws a tiled map in several passes so that scene2d actor groups, extra offset maps and a
 * foreground layer overlap in a fixed order. The main map's layers are drawn first, and object
 * layers draw the Layer group of the same name, or queue it when extra map states exist. Then come
 * every extra state's non-foreground tiles, the queued groups, and every state's ForeGround tiles.
 * Image layers add area filtering, wind scrolling and camera-following backgrounds.
 */
package com.game.play;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapGroupLayer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapLayers;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapImageLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.core.util.ScreenUtil;
import com.core.util.ActorGroup;
import com.core.util.Layer;

public class MapRenderer extends OrthogonalTiledMapRenderer {
    /**
     * Extra maps drawn over the main one, each shifted by its own offset. setMap empties this
     * list.
     */
    public Array<MapState> mapStates = new Array<>();
    /**
     * Names of object layers whose groups wait until after the extra maps' background tiles. The
     * list is cleared and refilled every frame.
     */
    Array<String> deferredLayerNames = new Array<>();

    public MapRenderer(TiledMap map, float unitScale, Batch batch) {
        super(map, unitScale, batch);
    }

    /**
     * Checks layer groups in Layer declaration order and returns the first actor hit, so an
     * earlier layer wins over a later one at the same point. Groups whose touchable is disabled
     * are skipped.
     */
    public Actor hitTest(float x, float y) {
        for (Layer layer : Layer.values()) {
            ActorGroup group = layer.getGroup();
            if (group.getTouchable() != Touchable.disabled) {
                Actor hit = group.hit(x, y, group.isTouchable());
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /**
     * With foreground true only layers named ForeGround are drawn, and with false every other
     * visible tile layer is.
     */
    public void renderTileLayers(MapState state, boolean foreground) {
        for (MapLayer layer : state.map.getLayers()) {
            if (!layer.isVisible() || !(layer instanceof TiledMapTileLayer)) {
                continue;
            }
            if (foreground) {
                // Offsets are held in world units and converted to pixels with the sign flipped,
                // so offsetX 2 sets an offset of -96. The value stays on the layer until the next
                // call.
                if (layer.getName().equals("ForeGround")) {
                    ((TiledMapTileLayer) layer).setOffsetX(-state.offsetX * MapController.pixelsPerUnit);
                    ((TiledMapTileLayer) layer).setOffsetY(-state.offsetY * MapController.pixelsPerUnit);
                    renderTileLayer((TiledMapTileLayer) layer);
                }
            } else {
                if (!layer.getName().equals("ForeGround")) {
                    ((TiledMapTileLayer) layer).setOffsetX(-state.offsetX * MapController.pixelsPerUnit);
                    ((TiledMapTileLayer) layer).setOffsetY(-state.offsetY * MapController.pixelsPerUnit);
                    renderTileLayer((TiledMapTileLayer) layer);
                }
            }
        }

    }

    @Override
    public void render() {
        beginRender();

        // Forces full alpha while keeping the current tint, since the later passes read the batch
        // color.
        batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1f);
        deferredLayerNames.clear();

        for (MapLayer layer : map.getLayers()) {
            renderMapLayer(layer);
        }

        // Passes run in a fixed order: main map, extra maps' back tiles, deferred groups, then all
        // foregrounds, so foreground tiles cover every actor.
        for (int i = 0; i < mapStates.size; i++) {
            renderTileLayers(mapStates.get(i), false);
        }

        // Object layers deferred during the first pass, in the order it met them, those inside
        // group layers included
        for (String layerName : deferredLayerNames) {
            Group group = Layer.findGroup(layerName);
            if (group != null) {
                group.draw(getBatch(), 1f);
                // Resets blending after each group, since drawing actors may leave another blend
                // function on the batch.
                getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
        }

        for (int i = 0; i < mapStates.size; i++) {
            renderTileLayers(mapStates.get(i), true);
        }

        endRender();
    }

    @Override
    public void renderImageLayer(TiledMapImageLayer layer) {
        if (layer.getName().equals("BG_DUNGEON")) {
            // Layers without an area property count as area 0.
            String area = layer.getProperties().get("area", "0", String.class);
            // Reports the area change only on a transition, so refreshArea runs once per entry or
            // exit and not every frame. Each such layer keeps its own flag in its properties.
            boolean inArea = LevelController.getCurrentArea().equals(area);
            if (layer.getProperties().get("inArea", false, Boolean.class) != inArea) {
                layer.getProperties().put("inArea", inArea);
                LevelController.setInArea(inArea);
                LevelController.refreshArea();
            }
            // Reads the current area again after any refreshArea, then draws the layer only while
            // inside its own area.
            if (!LevelController.getCurrentArea().equals(area)) {
                return;
            }

        } else if (layer.getName().contains("BG")) {
            String area = layer.getProperties().get("area", "", String.class);
            // Other BG layers with no area draw everywhere, and with one they draw only in that
            // area.
            if (!area.isEmpty()) {
                if (!LevelController.getCurrentArea().equals(area)) {
                    return;
                }
            }
        }

        final Color color = batch.getColor();
        color.a = 1.0F;
        batch.setColor(color);
        // Batch alpha is forced to 1, so the layer's opacity alone sets the quad's alpha.
        final float packedColor = Color.toFloatBits(color.r, color.g, color.b, color.a * layer.getOpacity());
        final float[] vertices = this.vertices;

        final boolean followCamera = layer.getProperties().get("followCamera", false, Boolean.class);
        final float wind = layer.getProperties().get("wind", 0f, Float.class);
        float windOffsetX = layer.getProperties().get("windOffsetX", 0f, Float.class);
        // Wind piles up in the layer's properties every frame, even on frames where nothing is
        // drawn. Wind 30 at 60 fps adds 0.5 pixel per frame.
        windOffsetX += wind * Gdx.graphics.getDeltaTime();
        layer.getProperties().put("windOffsetX", windOffsetX);

        TextureRegion texture = layer.getTextureRegion();
        if (texture == null) {
            return;
        }
        Texture t = texture.getTexture();
        // Horizontal repeat lets the source offset in the followCamera draw wrap around the
        // texture, while the vertical edge clamps.
        t.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);

        final float x = layer.getX();
        final float y = layer.getY();
        // Parallax shift: with parallaxX 0.5 and view x 10, the image moves 5 units right, half
        // the camera's motion.
        final float x1 = x * unitScale - viewBounds.x * (layer.getParallaxX() - 1);
        final float y1 = y * unitScale - viewBounds.y * (layer.getParallaxY() - 1);
        final float x2 = x1 + texture.getRegionWidth() * unitScale;
        final float y2 = y1 + texture.getRegionHeight() * unitScale;
        imageBounds.set(x1, y1, x2 - x1, y2 - y1);

        if (followCamera) {
            // Source x in texels: view x 10, parallaxX 0.5 and unit scale 1/48 give 10 × 0.5 × 48
            // / 2 = 120, plus the wind offset, truncated to an int.
            float textureOffsetX = (int) (windOffsetX + (viewBounds.x * layer.getParallaxX()) / unitScale / 2f);
            float textureOffsetY = -(int) (viewBounds.y * (layer.getParallaxY() - 1) / unitScale / 2f);
            // Fills the screen from the view's bottom-left corner, stretching a region-sized
            // source window across it.
            batch.draw(t, viewBounds.x, viewBounds.y, 0f, 0f, ScreenUtil.getScreenWidth() * unitScale, (int) ScreenUtil.getScreenHeight() * unitScale, 1f, 1f, 0f, (int) textureOffsetX, (int) textureOffsetY, texture.getRegionWidth(), texture.getRegionHeight(), false, false);
        } else if (viewBounds.contains(imageBounds) || viewBounds.overlaps(imageBounds)) {
            // Outside follow mode the quad is drawn only when it meets the view.
            final float u = texture.getU();
            final float v2 = texture.getV2();
            final float u2 = texture.getU2();
            final float v = texture.getV();
            // Four corners of five floats each (x, y, color, u, v), starting bottom-left and going
            // clockwise. v2 sits at the bottom because texture v grows downward.
            vertices[0] = x1;
            vertices[1] = y1;
            vertices[2] = packedColor;
            vertices[3] = u;
            vertices[4] = v2;
            vertices[5] = x1;
            vertices[6] = y2;
            vertices[7] = packedColor;
            vertices[8] = u;
            vertices[9] = v;
            vertices[10] = x2;
            vertices[11] = y2;
            vertices[12] = packedColor;
            vertices[13] = u2;
            vertices[14] = v;
            vertices[15] = x2;
            vertices[16] = y1;
            vertices[17] = packedColor;
            vertices[18] = u2;
            vertices[19] = v2;

            batch.draw(texture.getTexture(), vertices, 0, 20);
        }
    }

    @Override
    protected void renderMapLayer(MapLayer layer) {
        if (!layer.isVisible()) {
            return;
        }

        // Group layers recurse, so object layers nested in them are drawn or deferred like
        // top-level ones.
        if (layer instanceof MapGroupLayer) {
            MapLayers childLayers = ((MapGroupLayer) layer).getLayers();
            for (int i = 0; i < childLayers.size(); i++) {
                MapLayer child = childLayers.get(i);
                if (!child.isVisible()) {
                    continue;
                }
                renderMapLayer(child);
            }
        } else if (layer instanceof TiledMapTileLayer) {
            renderTileLayer((TiledMapTileLayer) layer);
        } else if (layer instanceof TiledMapImageLayer) {
            renderImageLayer((TiledMapImageLayer) layer);
        } else {
            Group group = Layer.findGroup(layer.getName());
            if (group != null) {
                // With no extra maps every group draws in map order. Otherwise only BackGround
                // draws here, and the rest wait for the deferred pass.
                if (mapStates.size == 0 || layer.getName().equals("BackGround")) {
                    if (layer.getName().equals("Player")) {
                        // The light system draws outside the batch, so the batch is ended and
                        // restarted around it. This happens only when Player is drawn in this
                        // pass, which means only when there are no extra map states.
                        endRender();
                        Gdx.gl.glEnable(GL20.GL_DITHER);
                        LevelController.getLightSystem().render();
                        beginRender();
                    }
                    group.draw(getBatch(), 1f);
                    getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                } else {
                    deferredLayerNames.add(layer.getName());
                }
            }
            // The layer's objects go to the base renderer after the group, whether the group was
            // drawn or deferred.
            renderObjects(layer);
        }
    }

    @Override
    public void setMap(TiledMap map) {
        super.setMap(map);
        // Extra states belong to the old map and are dropped on every map change.
        mapStates.clear();
    }

    /**
     * Another map with its offset in world units, read by renderTileLayers.
     */
    public static class MapState {
        TiledMap map;
        float offsetX, offsetY;
    }
}
