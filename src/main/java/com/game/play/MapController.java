/*
 * Loads a tiled map, builds a camera and viewport sized in world units, and runs the per-frame
 * update and draw of the map. Actors live in scene2d groups held by each Layer value, which are
 * scaled from pixels to world units and recreated on every load. The renderer is static and
 * shared: the first load creates it and later loads hand it the new map. Map, camera and viewport
 * stay null until loadMap runs, so it must come before update, render or addActor.
 */
package com.game.play;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.core.util.ActorGroup;
import com.core.util.ScreenUtil;
import com.game.MainGame;
import com.game.action.ShakeAction;
import com.core.util.Layer;

import app.animation.particle.ParticleActor;
import game.actor.PhysicsActor;

public class MapController {
    /**
     * One world unit equals 48 map pixels, and the renderer scale, layer group scale and viewport
     * size all derive from it.
     */
    public static float pixelsPerUnit = 48.0f;
    TiledMap map;
    OrthographicCamera camera;
    Viewport viewport;
    /**
     * Shared by every controller instance and exposed through getRenderer, so the batch it was
     * built with stays in use for later maps.
     */
    static MapRenderer mapRenderer;

    private void initLayer(Layer layer) {
        layer.setGroup(new ActorGroup());
        // Actors are placed in pixel coordinates and the group scale shrinks them into world
        // units, so a 96-pixel offset becomes 2 units.
        layer.getGroup().setScale(1f / pixelsPerUnit);
    }

    public static MapRenderer getRenderer() {
        return mapRenderer;
    }

    private void initLayers() {
        for (Layer layer : Layer.values()) {
            initLayer(layer);
        }
    }

    private void updateLayers(float delta) {
        for (Layer layer : Layer.values()) {
            // Paused groups keep their actors but skip their actions for the frame.
            if (!layer.getGroup().isPaused()) {
                layer.getGroup().act(delta);
            }
        }
    }

    public void addActor(Layer layer, Actor actor) {
        getLayerGroup(layer).addActor(actor);
    }

    public void addActorAt(Layer layer, Actor actor, int index) {
        getLayerGroup(layer).addActorAt(index, actor);
    }

    public void dispose() {
        for (Layer layer : Layer.values()) {
            // Always takes child 0, so each branch must take that child out of the group or the
            // loop never ends.
            while (layer.getGroup().hasChildren()) {
                Actor child = layer.getGroup().getChild(0);
                if (child instanceof PhysicsActor) {
                    ((PhysicsActor)child).dispose();
                } else if (child instanceof ParticleActor) {
                    ((ParticleActor)child).free();
                } else {
                    child.remove();
                }
            }
            layer.getGroup().clear();
        }
        map.dispose();
    }

    public OrthographicCamera getCamera() {
        return camera;
    }

    public Viewport getViewport() {
        return viewport;
    }

    public ActorGroup getLayerGroup(Layer layer) {
        return layer.getGroup();
    }

    /**
     * A short jolt for the actor it is added to (a gate slamming).
     */
    public Action shakeAction() {
        return ShakeAction.create(0.2f, 0.05f, Interpolation.linear);
    }

    public MapLayer getLayer(String name) {
        return map.getLayers().get(name);
    }

    public TiledMap getMap() {
        return map;
    }

    public void loadMap(String mapName, float width, float height) {
        map = MainGame.getStorage().getTiledMap(mapName);
        float zoomCamera = map.getProperties().get("ZoomCamera", 0f, Float.class);
        this.camera = new OrthographicCamera();
        // A ZoomCamera property of 0, or a missing one, falls back to the remote zoom.
        if (zoomCamera == 0) {
            zoomCamera = GameConfig.getZoomMapScl();
        }
        // Larger zoom means fewer world units on screen: a 1280 by 720 screen at zoom 1.3 gives
        // about 20.5 by 11.5 units, from 1280 / (48 × 1.3).
        this.viewport = new ExtendViewport(width / (pixelsPerUnit * zoomCamera), height / (pixelsPerUnit * zoomCamera), camera);
        this.viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        if (mapRenderer == null) {
            mapRenderer = new MapRenderer(map, 1f / pixelsPerUnit, ScreenUtil.getStage().getBatch());

        } else {
            mapRenderer.setMap(map);
        }
        // Centers the camera so the world origin sits at the bottom-left corner of the screen.
        camera.position.set(viewport.getWorldWidth() / 2, viewport.getWorldHeight() / 2, 0);

        // Runs after the renderer is set up and replaces every layer group, dropping actors added
        // before this load.
        initLayers();
    }

    public void render() {
        mapRenderer.setView(camera);
        mapRenderer.render();
    }

    public void update(float delta) {
        camera.update();

        updateLayers(delta);
    }
}
