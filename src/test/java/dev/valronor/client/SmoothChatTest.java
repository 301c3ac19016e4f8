package dev.valronor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Writer;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

import org.junit.jupiter.api.Test;

/** Runs the stand-in client through the stand-in loader, with the mod's mixins applied, on commands. */
class SmoothChatTest {

    /** Loads the classes that drawing chat and its input needs, so that later timings are not skewed. */
    private static final String WARM_UP = "say warm\nopen\ntype w\nwait 400\nclose\nclear\n";
    /**
     * Twelve lines against the chat's ten visible rows leave a scroll range of 0 to 2, which the
     * scroll tests rely on.
     */
    private static final String TWELVE_LINES = "say l0\nsay l1\nsay l2\nsay l3\nsay l4\nsay l5\nsay l6\nsay l7\nsay l8\nsay l9\nsay l10\nsay l11\n";

    /** Returns what the run printed before its first frame, then what each frame printed. */
    private static String[] run(String game, String commands) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The child process reuses this JVM's binary and class path, so the mixins are applied
        // afresh in a new process. Stderr is merged so that failures show up in the assertion
        // message.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.StandInLoader", game).redirectErrorStream(true).start();
        // Closing stdin makes the client's readLine return null, which ends its command loop and
        // lets waitFor return.
        try (Writer stdin = process.outputWriter()) {
            stdin.write(WARM_UP + commands);
        }
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        // Splitting on whole "frame" lines puts the output from before the first frame at index 0
        // and the nth frame at index n.
        return Pattern.compile("^frame$", Pattern.MULTILINE).split(output);
    }

    private static String[] chat(String commands) throws Exception {
        return run("net.minecraft.client.Minecraft", commands);
    }

    /** The y, alpha and colour that a frame printed for a drawn text ("\"a\"") or for "fill". */
    private static String[] drawn(String frame, String what) {
        // The colour group is optional because fill prints none. find takes the first match, so a
        // text drawn twice is read where it first appears.
        Matcher m = Pattern.compile(Pattern.quote(what) + " y=(\\S+) alpha=(\\S+)(?: color=#(\\w+))?").matcher(frame);
        assertTrue(m.find(), what + " is not drawn in:" + frame);
        return new String[] {m.group(1), m.group(2), m.group(3)};
    }

    private static float y(String frame, String what) {
        return Float.parseFloat(drawn(frame, what)[0]);
    }

    private static float alpha(String frame, String what) {
        return Float.parseFloat(drawn(frame, what)[1]);
    }

    /**
     * A just-added line must sit lower than at rest by more than half a row and at most one row,
     * and be under half alpha. It must then settle at full alpha.
     */
    private static void assertArrives(String first, String rested, String line, float rowPx) {
        float offset = y(first, line) - y(rested, line);
        assertTrue(offset > rowPx / 2 && offset <= rowPx, "offset " + offset + " for a row of " + rowPx);
        assertTrue(alpha(first, line) < 0.5f, first);
        assertEquals(1f, alpha(rested, line));
    }

    @Test
    void logsStartup() throws Exception {
        assertTrue(chat("")[0].contains("[ValroNor] Buttery smooth chat enabled."));
    }

    @Test
    void newLineFadesInAndSlidesUpOneRowOfTheChatsScaleAndSpacing() throws Exception {
        String[] frames = chat("say a\nframe\nwait 400\nframe\nscale 2\nspacing 0.5\nsay b\nframe\nwait 400\nframe\n");
        assertArrives(frames[1], frames[2], "\"a\"", 9f);
        // At rest the newest line is on row 0: 200 - 9 = 191.
        assertEquals(191f, y(frames[2], "\"a\""));
        // (int) (9 * 1.5) = 13 px a row, twice that at scale 2.
        assertArrives(frames[3], frames[4], "\"b\"", 26f);
    }

    @Test
    void lineArrivingWhileScrolledUpMovesNothing() throws Exception {
        // While scrolled up, the new line raises the scroll position by one, so every printed line
        // and position stays identical across the three frames.
        String[] frames = chat(TWELVE_LINES + "wait 400\nscroll 1\nwait 400\nframe\nsay new\nframe\nwait 100\nframe\n");
        assertEquals(frames[1], frames[2]);
        assertEquals(frames[1], frames[3]);
    }

    @Test
    void wheelScrollGlidesThenRests() throws Exception {
        String[] frames = chat(TWELVE_LINES + "wait 400\nframe\nscroll 2\nframe\nwait 60\nframe\nwait 500\nframe\n");
        // l9 is the third newest line, so before scrolling it rests at 200 - 3 * 9 = 173, and
        // after scrolling by 2 it settles on row 0 at 191. The frame right after the scroll must
        // still read a y under 182.
        float start = y(frames[2], "\"l9\"");
        float gliding = y(frames[3], "\"l9\"");
        assertTrue(start < 182f && start < gliding && gliding < 191f, start + " then " + gliding);
        assertEquals(191f, y(frames[4], "\"l9\""));
    }

    @Test
    void rebuildAndClearDropTheAnimationOfEarlierLines() throws Exception {
        // Setting the scale rebuilds the trimmed lines, so x shows settled at once. Clear then
        // empties the chat, leaving b to arrive as a new line.
        String[] frames = chat("say x\nscale 1\nframe\nsay a\nclear\nsay b\nframe\nwait 400\nframe\n");
        assertEquals(191f, y(frames[1], "\"x\""));
        assertEquals(1f, alpha(frames[1], "\"x\""));
        assertArrives(frames[2], frames[3], "\"b\"", 9f);
    }

    @Test
    void closingWhileScrolledUpShowsTheNewestLinesAtOnce() throws Exception {
        // Closing calls removed, which resets the scroll, so l11 must be on row 0 at 191 in the
        // very next frame.
        String[] frames = chat(TWELVE_LINES + "scroll 2\nwait 400\nopen\nclose\nframe\n");
        assertEquals(191f, y(frames[1], "\"l11\""));
    }

    @Test
    void chatInputSlidesUpAndFadesInOnOpen() throws Exception {
        String[] frames = chat("open\ntype a\nframe\nwait 400\nframe\n");
        // The fill is drawn at 240 - 14 = 226, so anything beyond that is the input's remaining
        // slide.
        float offset = y(frames[1], "fill") - 226f;
        assertTrue(offset > 7f && offset <= 14f, "offset " + offset);
        assertTrue(alpha(frames[1], "fill") < 0.25f && alpha(frames[1], "\"a\"") < 0.5f, frames[1]);
        assertEquals(226f, y(frames[2], "fill"));
        // At rest the 0x80 fill alpha is scaled by 1 and prints as 128 / 255 = 0.50.
        assertEquals(0.5f, alpha(frames[2], "fill"));
        assertEquals(1f, alpha(frames[2], "\"a\""));
    }

    @Test
    void typedCharactersFadeInWhileSettledOnesStaySettled() throws Exception {
        String[] frames = chat("open\ntype ab\nwait 400\ntype cd\nframe\nwait 300\nframe\nbackspace 1\nframe\n");
        assertEquals("E0E0E0", drawn(frames[1], "\"b\"")[2]);
        // c was typed just before this frame and must be darker than 0x707070, while b was typed
        // before the wait and keeps the box's E0E0E0.
        assertTrue(Integer.parseInt(drawn(frames[1], "\"c\"")[2], 16) < 0x707070, frames[1]);
        assertEquals("E0E0E0", drawn(frames[2], "\"c\"")[2]);
        assertEquals("E0E0E0", drawn(frames[3], "\"c\"")[2]);
        assertFalse(frames[3].contains("\"d\""));
    }

    @Test
    void anEditBoxOtherThanTheChatInputNeverFades() throws Exception {
        String output = run(OtherEditBox.class.getName(), "")[0];
        assertTrue(output.contains("\"a\" y=0.0 alpha=1.00 color=#E0E0E0"), output);
    }

    /** A game that opens chat, then types into and draws a box of its own. */
    public static class OtherEditBox {
        /**
         * Opening chat first registers its input, so this second box shows whether only the
         * registered one fades. Its y is 0, from EditBox(0).
         */
        public static void main(String[] args) {
            new ChatScreen().init();
            EditBox box = new EditBox(0);
            box.insertText("a");
            box.extractRenderState(new GuiGraphicsExtractor(System.out));
        }
    }
}
