package com.core.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;

/**
 * Screen drawn on ScreenUtil's single stage. show() runs the UI hook and routes input to the stage
 * first and then to this screen's key hooks; each frame runs update() and then draws the layers.
 */
public abstract class BaseScreen extends InputAdapter implements Screen {

    /**
     * Builds the UI (each screen keeps its own built-once flag) and puts it on Layer.ui; runs on
     * every show().
     */
    public abstract void prepareUi();

    /**
     * Per-frame logic, run before drawing.
     */
    public abstract void update();

    @Override
    public void show() {
        // The UI is built before input is routed, so the stage already holds it when touches
        // arrive.
        prepareUi();
        // Replaces the whole processor list, so the previous screen's key hooks stop receiving
        // input.
        ScreenUtil.getInputProcessor().setProcessors(ScreenUtil.getStage(), this);
    }

    @Override
    public void render(float delta) {
        update();
        preDraw();
        ScreenUtil.clearScreen();
        ScreenUtil.drawLayers();
    }

    /**
     * Applies the stage viewport before the frame is cleared and drawn.
     */
    public void preDraw() {
        ScreenUtil.getStage().getViewport().apply();
    }

    @Override
    public void resize(int width, int height) {
        // true re-centres the camera on every resize.
        ScreenUtil.getStage().getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }

    /**
     * Requires the running ApplicationListener to be a CoreGame; any other type throws
     * ClassCastException.
     */
    public void switchScreen(BaseScreen screen) {
        ((CoreGame) Gdx.app.getApplicationListener()).switchScreen(screen);
    }
}
