/*
 * Checks that HudManager passes events to a handler registered by name, both from sendEvent and
 * from clicks bound by a path, and that find resolves registered names, child names and actor
 * names. The menu is built on the game's render thread after the shared game has started. JUnit
 * makes a fresh instance for each test, so the hud, the received list and every registration start
 * anew.
 */
package com.core.utils.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudButtonBuilder;
import com.game.GameTestSupport;

public class HudManagerTest {
    HudManager hud = new HudManager(1280, 720);
    List<String> received = new ArrayList<>();
    HudGroup menu;

    @Before
    public void buildMenu() {
        GameTestSupport.start();
        // run waits for build to finish on the render thread and rethrows any failure there as an
        // AssertionError.
        GameTestSupport.run(this::build);
    }

    void build() {
        // Two of the three buttons are named "hide", so a bound path can match more than one
        // child; "menuUI" is the actor's own name, and "menu" is the name registered below.
        menu = (HudGroup) GroupBuilder.create().size(400, 300).align(Align.center).name("menuUI").addTo(hud)
                .children(HudButtonBuilder.create().size(100, 50).place(10, 10, Align.topRight).name("ok"),
                        HudButtonBuilder.create().size(100, 50).name("hide"),
                        HudButtonBuilder.create().size(100, 50).align(Align.topLeft).name("hide"))
                .build();
        hud.register("menu", menu);
        // Each call is recorded as event, value and data joined into one string: "show", 2, "home"
        // gives "show2home", and null data gives a trailing "null".
        hud.registerHandler("menuHandler", (actor, event, value, data) -> received.add(event + value + data));
    }

    @Test
    public void messagesAndClicksReachTheRegisteredHandler() {
        hud.sendEvent("menuHandler", "show", 2, "home");
        hud.bindEvent("menu/ok", "menuHandler", "ok", 7, null);
        click(menu.find("ok", Actor.class));

        assertEquals(List.of("show2home", "ok7null"), received);
    }

    @Test
    public void everyChildOfTheBoundNameIsBound() {
        hud.bindEvent("menu/hide", "menuHandler", "hide", 0, null);
        for (Actor child : menu.getChildren()) {
            if ("hide".equals(child.getName())) click(child);
        }

        assertEquals(List.of("hide0null", "hide0null"), received);
    }

    @Test
    public void findFollowsRegisteredAndChildNamesAndGivesNullForAMissingOne() {
        assertSame(menu.find("ok", Actor.class), hud.find("menu/ok", Actor.class));
        assertSame(menu, hud.find("menuUI", HudGroup.class));
        // "menu" resolves to the group, which is not a HudButton, so the typed lookup returns
        // null.
        assertNull(hud.find("menu", HudButton.class));
        assertNull(hud.find("menu/cancel", Actor.class));
        // There is no assertion; the test only needs sendEvent to an unregistered handler name not
        // to throw.
        hud.sendEvent("noHandler", "show", 0, null);
    }

    /**
     * Calls clicked directly on each ClickListener, so no stage or touch position is involved;
     * listeners of other types are skipped.
     */
    static void click(Actor actor) {
        for (EventListener listener : actor.getListeners()) {
            if (listener instanceof ClickListener) ((ClickListener) listener).clicked(new InputEvent(), 0, 0);
        }
    }
}
