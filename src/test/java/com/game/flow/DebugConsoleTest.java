/*
 * Checks the desktop debug console by feeding key events straight into the window's input
 * processor, with no real keyboard. The backtick toggles the console, commands are typed one
 * character at a time and ended with Enter, and their output is read back by collecting the text
 * of every Label in the console window's actor tree.
 */
package com.game.flow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.game.GameTestSupport;
import com.game.MainGame;

/** J19: the backtick opens the desktop console, which runs the library's own commands. */
public class DebugConsoleTest {
    @Before
    public void start() {
        GameTestSupport.start();
    }

    /** A key press and the text typed, through the window's input processor as the keyboard sends them. */
    private static void press(int key, String typed) {
        GameTestSupport.run(() -> {
            Gdx.input.getInputProcessor().keyDown(key);
            // Characters go through keyTyped between keyDown and keyUp, the same order a keyboard
            // produces them.
            for (char c : typed.toCharArray()) Gdx.input.getInputProcessor().keyTyped(c);
            Gdx.input.getInputProcessor().keyUp(key);
        });
    }

    private static void command(String line) {
        // Each character is sent with key code 0, so only its typed character counts; Enter then
        // carries "\r" to submit the line.
        for (char c : line.toCharArray()) press(0, String.valueOf(c));
        press(Input.Keys.ENTER, "\r");
    }

    private static String shownText(Actor actor) {
        // The text is gathered depth first, one line per Label; any actor that is neither a Label
        // nor a Group adds nothing.
        if (actor instanceof Label) return ((Label) actor).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) text.append(shownText(child));
        return text.toString();
    }

    @Test
    public void backtickOpensTheConsoleWhoseHelpListsTheLibraryCommands() throws IOException {
        assertFalse(GameTestSupport.call(() -> MainGame.debugConsole.isVisible()));
        press(Input.Keys.GRAVE, "`");
        assertTrue(GameTestSupport.call(() -> MainGame.debugConsole.isVisible()));

        command("help");
        String text = GameTestSupport.call(() -> shownText(MainGame.debugConsole.getWindow()));
        assertTrue(text, text.contains("printLog") && text.contains("logView") && text.contains("exitApp"));

        File log = File.createTempFile("console", ".txt");
        log.deleteOnExit();
        // The log path is given relative to the working directory; the file must then contain
        // "printLog", the command's own line from the log.
        command("printLog " + Paths.get("").toAbsolutePath().relativize(log.toPath()));
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("printLog"));

        // A second backtick hides the console again.
        press(Input.Keys.GRAVE, "`");
        assertFalse(GameTestSupport.call(() -> MainGame.debugConsole.isVisible()));
    }
}
