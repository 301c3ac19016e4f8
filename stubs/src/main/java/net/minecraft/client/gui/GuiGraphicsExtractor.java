package net.minecraft.client.gui;

import java.io.PrintStream;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stand-in for Minecraft's GuiGraphicsExtractor: instead of drawing, it prints each fill and text
 * with its y on screen after the pose's transforms and its alpha.
 */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final PrintStream out;

    public GuiGraphicsExtractor(PrintStream out) {
        this.out = out;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        out.printf("fill y=%.1f alpha=%.2f%n", screenY(y0), (argb >>> 24) / 255f);
    }

    public void text(String text, int y, int argb) {
        out.printf("\"%s\" y=%.1f alpha=%.2f color=#%06X%n", text, screenY(y), (argb >>> 24) / 255f, argb & 0xFFFFFF);
    }

    private float screenY(int y) {
        return pose.transformPosition(new Vector2f(0, y)).y;
    }
}
