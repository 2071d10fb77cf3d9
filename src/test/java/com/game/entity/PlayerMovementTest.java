/*
 * Drives the player on the shipped maps through the game's real input processor and physics world.
 * A test opens a level with play, puts the body at a spot on the map, presses keys or HUD buttons,
 * and polls the player's state on the render thread until the expected motion appears. Every read
 * or write of game objects goes through GameTestSupport.call or run, because they belong to the
 * render thread. After each test the keys are released and the game returns to Home through the
 * start screen, so the next test starts from the same place.
 */
package com.game.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.core.util.Layer;
import com.core.util.ScreenUtil;
import com.game.GameTestSupport;
import com.game.MainGame;
import com.game.action.BounceAction;
import com.game.hazard.Brick;
import com.game.play.LevelController;
import com.game.screen.HomeScreen;
import com.game.screen.PlayScreen;

import game.actor.PhysicsActor;

/** J6: running, jumping, swimming, ropes, ladders, springs and platforms on the shipped maps. */
public class PlayerMovementTest {
    @Before
    public void start() {
        GameTestSupport.start();
    }

    @After
    public void home() {
        // Released first, because a test that fails while holding a key would otherwise leave it
        // pressed in the next level.
        GameTestSupport.keyUp(Input.Keys.RIGHT);
        GameTestSupport.keyUp(Input.Keys.UP);
        GameTestSupport.run(() -> {
            // goToScreen sets where the start screen leads, and switchScreen then shows it; the
            // wait below gives the trip to Home 60 s.
            MainGame.getStartScreen().goToScreen(MainGame.getHomeScreen());
            MainGame.getRootScreen().switchScreen(MainGame.getStartScreen());
        });
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof HomeScreen, 60);
    }

    /** Opens the level from an unlocked session and waits for the intro countdown to hand over. */
    static void play(int level) {
        // curLevel 50 is above every level opened here (1, 3, 4 and 7).
        GameTestSupport.run(() -> MainGame.getSession().level.curLevel = 50);
        GameTestSupport.startLevel(level, false);
        // Waits first for the countdown's pause and then for its end; waiting only for "not
        // paused" could pass before the countdown had begun.
        GameTestSupport.waitUntil(() -> ((PlayScreen) MainGame.getRootScreen()).isPaused(), 10);
        GameTestSupport.waitUntil(() -> !((PlayScreen) MainGame.getRootScreen()).isPaused(), 20);
    }

    static PlayerActor player() {
        return LevelController.getPlayer();
    }

    static void placePlayer(float x, float y) {
        GameTestSupport.run(() -> player().setBodyPosition(x, y));
    }

    static float playerX() {
        return GameTestSupport.call(() -> player().getX());
    }

    static float playerY() {
        return GameTestSupport.call(() -> player().getY());
    }

    /** A finger going down on (or lifting from) the HUD button at path, as a touch screen sends it. */
    static void finger(String path, boolean down) {
        // Down and up are sent separately, unlike GameTestSupport.tap, so a button can stay held
        // across frames; a missing actor throws inside run and comes back as an AssertionError.
        GameTestSupport.run(() -> {
            Actor actor = MainGame.getHudStage().find(path, Actor.class);
            Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            ScreenUtil.getStage().stageToScreenCoordinates(p);
            if (down) ScreenUtil.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
            else ScreenUtil.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
        });
    }

    @Test
    public void runsAndJumpsWithTheArrowKeysAndTheHudButtons() {
        play(1);
        // a touch on empty HUD space passes the HUD by, on to the game, once the intro bars are gone
        GameTestSupport.waitUntil(() -> MainGame.getHudStage().find("center", Actor.class) == null, 10);
        Actor hud = GameTestSupport.call(() -> MainGame.getHudStage().find("hud_play", Actor.class));
        // The deepest touchable actor at the screen centre must not be the hud_play group itself.
        assertNotSame(hud, GameTestSupport.call(() -> ScreenUtil.getStage().hit(ScreenUtil.getScreenWidth() / 2f, ScreenUtil.getScreenHeight() / 2f, true)));
        float x = playerX();
        GameTestSupport.keyDown(Input.Keys.RIGHT);
        // A move of more than 2 units to the right shows that the key drives the body.
        GameTestSupport.waitUntil(() -> player().getX() > x + 2, 10);
        GameTestSupport.keyUp(Input.Keys.RIGHT);

        GameTestSupport.keyDown(Input.Keys.UP);
        // A rise faster than 5 marks take-off, and the wait for a negative y velocity ends at the
        // top of the arc, so the release and the next press both happen in the air.
        GameTestSupport.waitUntil(() -> player().getBody().getLinearVelocity().y > 5, 5);
        GameTestSupport.waitUntil(() -> player().getBody().getLinearVelocity().y < 0, 5);
        GameTestSupport.keyUp(Input.Keys.UP);
        // a fresh press in the air is the double jump
        GameTestSupport.keyDown(Input.Keys.UP);
        GameTestSupport.waitUntil(() -> player().getBody().getLinearVelocity().y > 5, 5);
        GameTestSupport.keyUp(Input.Keys.UP);
        // The player must land and leave JUMPING first, so that the btnJump check below sees a new
        // jump and not the old one.
        GameTestSupport.waitUntil(() -> player().isGrounded() && player().getState() != Character.State.JUMPING, 10);

        float back = playerX();
        finger("hud_play/btnLeft", true);
        GameTestSupport.waitUntil(() -> player().getX() < back - 1, 10);
        finger("hud_play/btnLeft", false);
        // isLeftHeld turning false shows that lifting the finger released the button.
        GameTestSupport.waitUntil(() -> !((PlayScreen) MainGame.getRootScreen()).isLeftHeld(), 5);
        finger("hud_play/btnJump", true);
        GameTestSupport.waitUntil(() -> player().getState() == Character.State.JUMPING, 5);
        finger("hud_play/btnJump", false);
    }

    @Test
    public void swimmingLastsUntilTheBodyLeavesTheWater() {
        play(7);
        placePlayer(19.5f, 1.1f);
        GameTestSupport.waitUntil(() -> player().isInWater(), 5);
        // In the water the body's gravity scale is 0.25; after leaving it must be 1 again.
        assertEquals(0.25f, GameTestSupport.call(() -> player().getBody().getGravityScale()), 0.001f);
        GameTestSupport.keyDown(Input.Keys.UP);
        // the pool's water reaches one unit above the banks (y 3); the body stays in it up to there
        GameTestSupport.waitUntil(() -> !player().isInWater(), 10);
        GameTestSupport.keyUp(Input.Keys.UP);
        // A y above 2.6 shows that the body left through the water's surface after swimming up.
        assertTrue(GameTestSupport.call(() -> player().getY() > 2.6f));
        assertEquals(1f, GameTestSupport.call(() -> player().getBody().getGravityScale()), 0.001f);
    }

    @Test
    public void aRopeIsGrabbedWithJumpHeldAndLetGoOnAFreshPress() {
        play(7);
        placePlayer(27.5f, 2.1f);
        GameTestSupport.keyDown(Input.Keys.UP);
        GameTestSupport.waitUntil(() -> player().isOnRope(), 10);
        // Still on the rope after 500 ms with UP held: holding the key keeps the grip.
        GameTestSupport.sleep(500);
        assertTrue(GameTestSupport.call(() -> player().isOnRope()));
        GameTestSupport.keyUp(Input.Keys.UP);
        GameTestSupport.keyDown(Input.Keys.UP);
        GameTestSupport.waitUntil(() -> !player().isOnRope(), 5);
        // A positive y velocity after the fresh press shows that the player jumps off upward.
        assertTrue(GameTestSupport.call(() -> player().getBody().getLinearVelocity().y > 0));
    }

    @Test
    public void theLadderIsClimbedWithJumpAndHoldsThePlayerWhenLetGo() {
        play(7);
        placePlayer(7.5f, 2.1f);
        GameTestSupport.waitUntil(() -> player().isGrounded(), 5);
        GameTestSupport.keyDown(Input.Keys.UP);
        // A y above 4 means the player climbed, not just touched the ladder.
        GameTestSupport.waitUntil(() -> player().isOnLadder() && player().getY() > 4, 10);
        GameTestSupport.keyUp(Input.Keys.UP);
        float y = playerY();
        GameTestSupport.sleep(500);
        // A drift under 0.1 in 500 ms after release shows that the ladder holds the body against
        // gravity.
        assertEquals(y, playerY(), 0.1f);
    }

    @Test
    public void aSpringThrowsThePlayerUp() {
        play(3);
        placePlayer(16.5f, 2.1f);
        GameTestSupport.keyDown(Input.Keys.RIGHT);
        // Walking right from x 16.5 on level 3, reaching a y above 5 within 10 s is taken as the
        // spring's throw.
        GameTestSupport.waitUntil(() -> player().getY() > 5, 10);
    }

    @Test
    public void aFallingPlatformBreaksUnderThePlayer() {
        play(4);
        placePlayer(26.5f, 2.1f);
        GameTestSupport.waitUntil(() -> player().isGrounded(), 5);
        // Grounded first, then a drop below y 1.5 shows the platform gave way under the player.
        GameTestSupport.waitUntil(() -> player().getY() < 1.5f, 10);
    }

    /**
     * Returns the first Brick among the spawn layer's children, or null once none is left; it
     * reads the stage, so it must be called on the render thread.
     */
    static Brick brick() {
        for (Actor actor : Layer.spawn.getGroup().getChildren())
            if (actor instanceof Brick) return (Brick) actor;
        return null;
    }

    /**
     * Every step waits for its result, so the head has had its chance to hit the brick and the
     * player has landed before the next call begins.
     */
    private static void jumpUnderTheBrick() {
        placePlayer(12.5f, 2.1f);
        GameTestSupport.waitUntil(() -> player().isGrounded(), 5);
        GameTestSupport.keyDown(Input.Keys.UP);
        GameTestSupport.waitUntil(() -> player().getBody().getLinearVelocity().y < 0, 5);
        GameTestSupport.keyUp(Input.Keys.UP);
        GameTestSupport.waitUntil(() -> player().isGrounded(), 5);
    }

    @Test
    public void aBrickHitFromBelowOnlyBreaksForABigPlayer() {
        play(3);
        jumpUnderTheBrick();
        // A small player leaves the brick in place; tryPowerUp(true) then makes the player big,
        // and the second jump breaks it.
        assertTrue(GameTestSupport.call(() -> brick() != null));
        GameTestSupport.run(() -> player().tryPowerUp(true));
        jumpUnderTheBrick();
        assertFalse(GameTestSupport.call(() -> brick() != null));
    }

    @Test
    public void aBounceTakenOffBeforeItLandsNoLongerStopsThePlayerOnLanding() {
        play(1);
        GameTestSupport.waitUntil(() -> player().isGrounded(), 5);
        // The bounce lifts the player, and clearActions removes it before the landing.
        GameTestSupport.run(() -> player().addAction(BounceAction.create(0, 5, player().getAnimPrefix() + "jump", player().getAnimPrefix() + "jump")));
        GameTestSupport.waitUntil(() -> player().getBody().getLinearVelocity().y > 0, 5);
        GameTestSupport.run(() -> player().clearActions());
        GameTestSupport.waitUntil(() -> player().isGrounded(), 5);
        // One render-thread call, so no frame passes between setting the target velocity, handling
        // the contact and checking the result.
        GameTestSupport.run(() -> {
            player().setTargetVelocity(3, 0);
            // the landing contact of the foot sensor, handed to the player as the world's listener does
            for (Contact contact : player().getBody().getWorld().getContactList()) {
                Fixture foot = player().getSensorFixture();
                // Skips contacts that are not touching or do not involve the foot sensor; the
                // ground is the other fixture of the pair.
                if (!contact.isTouching() || (contact.getFixtureA() != foot && contact.getFixtureB() != foot)) continue;
                Fixture ground = contact.getFixtureA() == foot ? contact.getFixtureB() : contact.getFixtureA();
                player().onBeginContact((PhysicsActor) ground.getBody().getUserData(), ground, contact, foot);
            }
            // A target x velocity still at 3 shows that the removed bounce did not stop the run on
            // landing.
            assertEquals(3f, player().getTargetVelocity().x, 0f);
        });
    }
}
