/*
 * Reads one command per line from stdin and applies it to the chat, the chat options or the chat
 * screen. wait keeps rendering to a discarded stream about every 16 ms until its time has passed,
 * and frame prints a marker and then renders once to stdout. Bad numbers, and commands sent while
 * chat is closed, are reported and skipped.
 */
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;

/**
 * Stand-in for the Minecraft client: it reads one event a line from standard input, as the game
 * would get them, and on {@code frame} prints what it draws. The README lists the commands.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final ChatComponent chat = new ChatComponent();
    private final Font font = new Font();
    private ChatScreen screen;

    public static Minecraft getInstance() {
        return instance;
    }

    public static void main(String[] args) throws Exception {
        instance = new Minecraft();
        instance.run(new BufferedReader(new InputStreamReader(System.in)));
    }

    private void run(BufferedReader in) throws Exception {
        PrintStream unseen = new PrintStream(OutputStream.nullOutputStream());
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.strip().split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "say" -> chat.addMessage(arg);
                    case "scroll" -> chat.scrollChat(Integer.parseInt(arg));
                    case "clear" -> chat.clearMessages();
                    case "scale", "spacing" -> {
                        (words[0].equals("scale") ? options.chatScale() : options.chatLineSpacing()).set(Double.parseDouble(arg));
                        chat.refreshTrimmedMessages();
                    }
                    case "wait" -> {
                        long end = System.nanoTime() + Long.parseLong(arg) * 1_000_000L;
                        while (System.nanoTime() < end) {
                            render(unseen);
                            Thread.sleep(16);
                        }
                    }
                    case "frame" -> {
                        System.out.println("frame");
                        render(System.out);
                    }
                    case "open" -> {
                        screen = new ChatScreen();
                        screen.init();
                    }
                    case "type" -> openScreen().input.insertText(arg);
                    case "backspace" -> openScreen().input.deleteChars(Integer.parseInt(arg));
                    case "close" -> {
                        openScreen().removed();
                        screen = null;
                    }
                    default -> System.out.println("unknown command, skipped: " + line);
                }
            } catch (NumberFormatException | IllegalStateException e) {
                System.out.println("skipped: " + line + " (" + e.getMessage() + ")");
            }
        }
    }

    private ChatScreen openScreen() {
        if (screen == null) throw new IllegalStateException("chat is not open");
        return screen;
    }

    private void render(PrintStream out) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(out);
        chat.extractRenderState(graphics, font, 0, 0, 0, ChatComponent.DisplayMode.FOREGROUND, false);
        if (screen != null) screen.extractRenderState(graphics, 0, 0, 0f);
    }
}
