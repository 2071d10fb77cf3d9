/*
 * Serves as the base class for full-screen HUD popups and holds static helpers. A popup's
 * constructor sizes it to the screen, loads the bundle for the session's i18n key and builds a
 * dark dimmer image, and showAt slides it down from above the screen to the centre.
 * addPressFeedback gives any actor a shrink-on-press and bounce-on-release effect. The toast is
 * one static group, built and registered with the HUD stage on the first showToastFor call and
 * reused after that. Each call rewrites its text, replays its slide and rebinds its click to
 * ToastHandler, which runs the given Runnable.
 */
package com.game.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.core.util.AssetLoader;
import com.core.util.ScreenUtil;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;

public abstract class Popup extends HudGroup {

    Image dimmer;
    I18NBundle bundle;
    static HudGroup toastInstance;

    public Popup(){
        super(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        bundle = MainGame.getStorage().getBundle(MainGame.getSession().setting.getI18nKey());
        dimmer = HudElementBuilder.create()
                .color("000000", 0.8f)
                .size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()*3).build();
    }

    /**
     * Treats the point (parent's x plus half the actor's width, 0) as a point in the actor's own
     * space, converts it into the parent's space and returns that new vector.
     */
    public static Vector2 toParentCenter(Actor actor, Actor parent){
        return actor.localToActorCoordinates(parent, new Vector2(parent.getX()+actor.getWidth()/2, 0));
    }

    public static void addPressFeedback(Actor actor){
        addPressFeedbackScaled(actor, 1f);
    }

    /**
     * Pressing shrinks the actor by 0.1 toward zero, and releasing bounces it 0.1 past its base
     * scale before it settles, so base 1 goes 0.9, then 1.1, then 1. A negative base mirrors the
     * actor: only x keeps the sign and y uses the absolute value, so base -1 goes to -0.9 by 0.9
     * and bounces through -1.1 by 1.1.
     */
    public static void addPressFeedbackScaled(Actor actor, float baseScale){
        float amount = 0.1f;

        actor.addListener(new ClickListener(){
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button){
                if(pointer == 0){
                    // A group draws scaled only with transform on, so transform is switched on
                    // before scaling.
                    if(actor instanceof HudGroup){
                    ((HudGroup) actor).setTransform(true);}
                    // Clearing actions stops a release bounce that is still running from
                    // overriding the pressed scale.
                    actor.clearActions();
                    float smallScale = baseScale > 0 ? baseScale - amount : baseScale + amount;

                    actor.setScale(smallScale, Math.abs(smallScale));
                    return super.touchDown(ev, x, y, pointer, button);
                }
                return false;
            }

            public void touchUp(InputEvent ev, float x, float y, int pointer, int button){
                if(pointer == 0){
                    // super.touchUp runs before the bounce starts, so a click fires while the
                    // actor is still at the pressed scale.
                    super.touchUp(ev, x, y, pointer, button);
                    actor.clearActions();
                    float bigScale = baseScale > 0 ? baseScale + amount : baseScale - amount;
                    actor.addAction(Actions.sequence(Actions.scaleTo(bigScale, Math.abs(bigScale), 0.1f, Interpolation.swingOut), Actions.scaleTo(baseScale, Math.abs(baseScale), 0.2f, Interpolation.swingOut)));
                }
            }
        });
    }

    public static void showToast(String msg){
        showToast(msg, "", null);
    }

    public static void showToast(String msg, String secondMsg, Runnable action){
        showToastFor(msg, secondMsg, action, 2);
    }

    public static void showToastFor(String msg, String secondMsg, Runnable action, float duration){
        // The toast is built only once, so the stage registrations below happen only on the first
        // toast.
        if(toastInstance == null){
            AssetLoader.useAtlas("play");
            toastInstance = GroupBuilder.create()
                    .size(900, 90)
                    .position(0, -90)
                    .align(Align.center | Align.top)
                    .name("toast")
                    .addTo(MainGame.getHudStage())
                    .children(
                            HudElementBuilder.create()
                                    .ninePatch("window_inside", 65, 75, 70, 70)
                                    .size(900, 200)
                                    .align(Align.center | Align.bottom),

                            HudLabelBuilder.create()
                                    .text(msg)
                                    .font("font_blank")
                                    .fontScale(0.8f)
                                    .fontColor("9A3E30")
                                    .wrap(true, 700)
                                    .position(0, 30)
                                    .name("lbContent").align(Align.center),

                            HudLabelBuilder.create()
                                    .text(secondMsg)
                                    .font("font_blank")
                                    .fontScale(0.8f)
                                    .fontColor("9A3E30")
                                    .wrap(true, 200)
                                    .position(25, 30)
                                    .name("lbSecond").align(Align.center | Align.right))
                    .build();
            toastInstance.find("lbContent", Label.class).setX(25);
            MainGame.getHudStage().register("toast", toastInstance);
            MainGame.getHudStage().registerHandler("toastHandler", ToastHandler.getInstance());
        }

        // Each call brings the toast in front of its siblings and restarts the animation from just
        // above the stage top.
        toastInstance.toFront();
        toastInstance.clearActions();
        toastInstance.setY(MainGame.getHudStage().getHeight());

        // Slides to 110 below the top in 0.2 s, holds for duration seconds and slides back out; on
        // a stage 1920 high it rests at y 1810.
        toastInstance.addAction(Actions.sequence(Actions.moveTo(toastInstance.getX(),  MainGame.getHudStage().getHeight()-110, 0.2f, Interpolation.swingOut),
                Actions.delay(duration),
                Actions.moveTo(toastInstance.getX(), MainGame.getHudStage().getHeight(), 0.2f, Interpolation.swingIn)));
        boolean singleLine = secondMsg.isEmpty();
        toastInstance.find("lbContent", Label.class).setText(msg);
        // Without a second message the content label takes 850 of the 900 width; with one it
        // shrinks to 650.
        toastInstance.find("lbContent", Label.class).setWidth(singleLine?850:650);
        // The second message stands in the room left on the right.
        toastInstance.find("lbSecond", Label.class).setText(secondMsg);

        // The drag listener and the click binding that carries this call's action replace the
        // ones of the last call, so they do not pile up on the shared toast.
        toastInstance.clearListeners();
        toastInstance.addListener(new DragListener(){
            float touchY;
            // touchY keeps the drag's starting height, in the toast's own coordinates, for
            // dragStop to compare against.
            public void dragStart(InputEvent ev, float x, float y, int pointer){
                touchY = y;
                super.dragStart(ev, x, y, pointer);
            }

            public void dragStop(InputEvent ev, float x, float y, int pointer){
                float draggedDistance = Math.abs(y-touchY);
                // Only an upward drag longer than 20 units dismisses the toast early: a drag from
                // 40 to 70 covers 30 and slides it out, while one from 40 to 55 is ignored.
                if(y > touchY && draggedDistance > 20){
                    toastInstance.clearActions();
                    toastInstance.addAction(Actions.moveTo(toastInstance.getX(), MainGame.getHudStage().getHeight(), 0.2f, Interpolation.swingIn));
                }
                super.dragStop(ev, x, y, pointer);
            }
        });
        // The action travels as the event payload to ToastHandler; showToast(msg) passes null, so
        // a click on that toast runs nothing.
        MainGame.getHudStage().bindEvent("toast", "toastHandler", "click", 0, action);
    }

    public void show(){
        showAt(0, 0);
    }

    /**
     * Starts at the screen height, above the visible area, and moves over 0.6 s until the popup's
     * centre sits at the screen centre plus the offsets.
     */
    public void showAt(float offsetX, float offsetY){
        setY(ScreenUtil.getScreenHeight());
        float centerX = ScreenUtil.getScreenWidth() / 2 + offsetX;
        float centerY = ScreenUtil.getScreenHeight() / 2 + offsetY;
        addAction(Actions.moveToAligned(centerX, centerY, Align.center, 0.6f, Interpolation.swingOut));
    }

    public I18NBundle getBundle() {
        return bundle;
    }


    static class ToastHandler implements ActorCallback {
        static ToastHandler instance = new ToastHandler();

        public static ToastHandler getInstance(){
            return instance;
        }

        @Override
        public void accept(Actor actor, String string, int n, Object payload){
            if(string.equals("click")) {
                System.out.println("toast click");
                // Touch is switched off for one second so that repeated taps do not run the action
                // several times.
                actor.setTouchable(Touchable.disabled);
                actor.addAction(Actions.delay(1, Actions.touchable(Touchable.enabled)));

                if (payload instanceof Runnable){
                    final Runnable action = (Runnable) payload;
                    // postRunnable runs the action on the render thread before the next frame, not
                    // inside the input dispatch.
                    Gdx.app.postRunnable(action);
                }
            }
        }
    }

    /**
     * Replaces only the bundle field with the one for the current key; text already set on labels
     * is not changed here.
     */
    public void reloadBundle() {
        String key = MainGame.getSession().setting.getI18nKey();
        this.bundle = MainGame.getStorage().getBundle(key);

    }
}
