package com.core.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.FitViewport;

/**
 * Owns the single Stage of the game. Each screen layer is a container on the stage that holds the
 * root group of the shown screen (the game's map layers are drawn by the map renderer instead).
 */
public class ScreenUtil {
    static Stage stage;
    static InputMultiplexer input;
    static float width;
    static float height;
    static float panX;
    static float timeScale = 1;
    /**
     * Containers join the stage the first time a layer is used, so they are drawn in that order,
     * not in enum order.
     */
    static final ObjectMap<Layer, Group> layers = new ObjectMap<>();

    /**
     * Builds the stage with a width x height virtual viewport and makes its input the global one.
     * panX and panY are the camera pan steps; only getPanX is read.
     */
    public static void init(float width, float height, float panX, float panY) {
        ScreenUtil.width = width;
        ScreenUtil.height = height;
        ScreenUtil.panX = panX;
        // FitViewport keeps the width:height ratio and letterboxes the rest of the window.
        stage = new Stage(new FitViewport(width, height));
        // The stage comes first; BaseScreen.show later replaces the list with the stage and the
        // screen.
        input = new InputMultiplexer(stage);
        // Replaces any input processor set before.
        Gdx.input.setInputProcessor(input);
    }

    /**
     * Input of the game: the stage, then the shown screen's key hooks (set by BaseScreen.show).
     */
    public static InputMultiplexer getInputProcessor() {
        return input;
    }

    public static Stage getStage() {
        return stage;
    }

    public static OrthographicCamera getCamera() {
        // The cast holds because a FitViewport built this way owns an OrthographicCamera.
        return (OrthographicCamera) stage.getCamera();
    }

    public static float getScreenWidth() {
        return width;
    }

    public static float getScreenHeight() {
        return height;
    }

    public static float getPanX() {
        return panX;
    }

    /**
     * Scales the stage's act delta (debug slow motion: 0.1 to 0.5, 1 is normal).
     */
    public static void setTimeScale(float scale) {
        timeScale = scale;
    }

    /**
     * Makes group the only content of the layer; the layer's container is made on first use.
     */
    public static void addToLayer(Layer layer, Group group) {
        Group container = layers.get(layer);
        if (container == null) {
            container = new Group();
            layers.put(layer, container);
            stage.addActor(container);
        }
        // Removes the previous screen's root, so each layer holds at most one group.
        container.clearChildren();
        container.addActor(group);
    }

    public static void clearScreen() {
        // Opaque black.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    public static void drawLayers() {
        // Acts before drawing. A scale of 0.5 turns a 0.016 s frame into 0.008 s; a scale of 0
        // freezes every actor's actions.
        stage.act(Gdx.graphics.getDeltaTime() * timeScale);
        stage.draw();
    }
}
