package dev.valronor.client;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks chat lines as they arrive and animates three things so chat feels alive:
 * <ul>
 *   <li>a fade-in of the newest line,</li>
 *   <li>a smooth one-line upward slide as the buffer scrolls,</li>
 *   <li>a smooth glide of the chat list between wheel-scroll positions.</li>
 * </ul>
 *
 * <p>Everything is expressed in row/pixel/alpha offsets consumed by the chat mixins. The mixins pull
 * from this class; it holds no Minecraft state.
 */
public final class ChatAnimator {

    /** How long a newly added chat line takes to finish its slide-up, in ms. */
    public static final float SLIDE_DURATION_MS = 300f;

    /** How long a newly added chat line takes to become fully opaque, in ms. */
    public static final float FADE_DURATION_MS = 260f;

    /**
     * Smoothing speed (per second) for the smooth-scroll glide. Higher = snappier.
     */
    private static final float SCROLL_SPEED = 16f;

    /** Cap so a burst of messages can't grow the tracked list without bound. */
    private static final int MAX_TRACKED_LINES = 64;

    /**
     * addedAtMs is wall-clock time from now(). When slide is false, the line only fades and adds
     * nothing to the row offset.
     */
    private record TrackedLine(long addedAtMs, boolean slide) {}

    /** Newest line first, mirroring {@code ChatComponent.trimmedMessages} order. */
    private static final List<TrackedLine> trackedLines = new ArrayList<>();

    /** Current smoothed chat scroll position in lines, gliding toward the real target. */
    private static double animatedScroll = 0.0;
    /**
     * Zero on the first call gives an arbitrary dt against System.nanoTime(), but the snap flag
     * below already covers that frame.
     */
    private static long lastFrameNanos = 0L;
    /**
     * Starts true so the first rendered frame jumps to the real scroll position instead of gliding
     * from 0.
     */
    private static boolean snapScrollRequested = true;

    private ChatAnimator() {}

    // -----------------------------------------------------------------------------------------
    // New-line animations
    // -----------------------------------------------------------------------------------------

    /** Called by {@code ChatComponentMixin} each time a real message line is added. */
    public static void onLineAdded(boolean slideUp) {
        // Pruning first drops expired tail entries, so the cap below only evicts lines that may
        // still be animating.
        prune();
        // Index 0 is always the newest line, so lineAlpha indices line up with the chat's
        // newest-first list.
        trackedLines.add(0, new TrackedLine(now(), slideUp));
        while (trackedLines.size() > MAX_TRACKED_LINES) {
            trackedLines.remove(trackedLines.size() - 1);
        }
    }

    /**
     * Alpha (0..1) for a line by its index within the tracked list (0 = newest).
     *
     * <p>During the fade-in window the alpha is eased; once it elapses we return 1.
     * Lines that were never registered through {@link #onLineAdded} fall back to fully opaque so we
     * never hide chat by accident.
     */
    public static float lineAlpha(int index) {
        // Indices past the tracked list, including lines already pruned, render fully opaque.
        if (index < 0 || index >= trackedLines.size()) return 1f;
        long age = now() - trackedLines.get(index).addedAtMs();
        if (age >= FADE_DURATION_MS) {
            return 1f;
        }

        // A zero or negative age, from the same millisecond or a clock step backwards, keeps the
        // line invisible rather than feeding a negative t to the easing.
        if (age <= 0L) {
            return 0f;
        }

        // For example, an age of 130 ms gives t = 0.5 and an alpha of 1 - 0.5³ = 0.875.
        return easeOutCubic(age / FADE_DURATION_MS);
    }

    /**
     * Vertical offset in rows for the chat render: the remaining slide-up of new lines plus the gap
     * between the smoothed and the real scroll position. Returns 0 once everything has settled.
     */
    public static float renderOffsetRows(int targetScrollPos) {
        prune();

        float rows = 0f;
        long now = now();
        for (TrackedLine line : trackedLines) {
            if (!line.slide()) continue;

            // Each sliding line adds the unfinished part of one row. At t = 0.5 that is 0.5⁵ ≈
            // 0.031 rows. The Math.max caps a just-added line at a full row.
            float t = (now - line.addedAtMs()) / SLIDE_DURATION_MS;
            if (t >= 1f) continue;

            rows += 1f - easeOutQuint(Math.max(t, 0f));
        }

        // smoothScroll advances the glide state on every call, so this method should run once per
        // rendered frame. The result is positive while the smoothed position is above the target.
        rows += (float) (smoothScroll(targetScrollPos) - targetScrollPos);
        return rows;
    }

    /**
     * Advances the chat scroll glide and returns the current (smoothed) scroll position in lines.
     * Time-based, so it is correct at any frame rate. Snaps when requested or after long frame gaps.
     */
    private static double smoothScroll(double target) {
        long nowNs = System.nanoTime();
        double dt = (nowNs - lastFrameNanos) / 1_000_000_000.0;
        lastFrameNanos = nowNs;

        // Requested snaps, the first frame and long pauses jump straight to the target instead of gliding.
        if (snapScrollRequested || dt < 0.0 || dt > 0.25) {
            snapScrollRequested = false;
            animatedScroll = target;
            return animatedScroll;
        }

        // Exponential approach: x += (1 - e^(-k dt)) * (t - x). Frame-rate independent.
        double alpha = 1.0 - Math.exp(-SCROLL_SPEED * dt);
        animatedScroll += (target - animatedScroll) * alpha;

        // Snap the final crawl so we never leave sub-pixel drift that shimmers.
        if (Math.abs(target - animatedScroll) < 0.003) {
            animatedScroll = target;
        }
        return animatedScroll;
    }

    /** Hard-snaps the scroll glide to the real target with no animation. */
    public static void snapScroll() {
        snapScrollRequested = true;
    }

    // -----------------------------------------------------------------------------------------
    // Chat open transition (opacity)
    // -----------------------------------------------------------------------------------------

    /** How long the chat "opening" transition takes, in ms. */
    public static final float OPEN_DURATION_MS = 280f;

    /**
     * Zero is the "never opened" sentinel checked in openProgress.
     */
    private static long chatOpenedAtMs = 0L;

    /** Marks the moment the chat screen was opened. */
    public static void onChatOpened() {
        chatOpenedAtMs = now();
    }

    /** Progress 0..1 over the open transition; 1 once fully opened (or when never opened). */
    private static float openProgress() {
        if (chatOpenedAtMs == 0L) return 1f; // never opened — keep chat at normal opacity
        long age = now() - chatOpenedAtMs;
        if (age >= OPEN_DURATION_MS) return 1f;
        // Clamping to 0 keeps a clock step backwards from producing negative progress.
        return Math.max(age, 0L) / OPEN_DURATION_MS;
    }

    /** Pixels the chat input still has to slide before it rests. 0 once open. */
    public static float inputOffsetPx() {
        float t = openProgress();
        if (t >= 1f) return 0f;
        // The input starts 14 px down and eases to 0.
        return OPEN_SLIDE_PX * (1f - easeOutQuint(t));
    }

    /** Opacity (0..1) for the chat input while it opens. */
    public static float inputAlpha() {
        float t = openProgress();
        if (t >= 1f) return 1f;
        return easeOutCubic(t);
    }

    // -----------------------------------------------------------------------------------------
    // Typing animations
    // -----------------------------------------------------------------------------------------

    /** Pixels the chat text box slides up by as it opens. */
    public static final float OPEN_SLIDE_PX = 14f;

    /** How long each newly typed character takes to fully appear, in ms. */
    public static final float TYPE_DURATION_MS = 220f;

    /** Alpha (0..1) for a character typed at {@code typedAtMs}. 1 once settled; 0 at the moment it is typed. */
    public static float charAlpha(long typedAtMs) {
        // A zero timestamp, the default in a fresh long[], counts as already settled.
        if (typedAtMs <= 0L) return 1f;
        long age = now() - typedAtMs;
        if (age >= TYPE_DURATION_MS) return 1f;
        if (age <= 0L) return 0f;
        return easeOutCubic(age / TYPE_DURATION_MS);
    }

    /**
     * The chat input box registers itself so per-character animations only touch it, not EditBoxes used
     * elsewhere.
     */
    private static WeakReference<Object> chatInput = new WeakReference<>(null);

    public static void markChatInput(Object box) {
        chatInput = new WeakReference<>(box);
    }

    public static boolean isChatInput(Object box) {
        // This is an identity comparison. After the registered box is collected, get() returns
        // null, so nothing matches.
        return box != null && chatInput.get() == box;
    }

    /** Drop all tracked state, e.g. when chat is cleared or rebuilt. */
    public static void clear() {
        trackedLines.clear();
        snapScrollRequested = true;
    }

    private static void prune() {
        // The cutoff is now - 300 - 50 = 350 ms back. Entries are newest-first, so removing from
        // the tail stops at the first still-young line.
        long cutoff = now() - (long) Math.max(SLIDE_DURATION_MS, FADE_DURATION_MS) - 50L;
        while (!trackedLines.isEmpty() && trackedLines.get(trackedLines.size() - 1).addedAtMs() < cutoff) {
            trackedLines.remove(trackedLines.size() - 1);
        }
    }

    private static float easeOutQuint(float t) {
        float inv = 1f - t;
        return 1f - inv * inv * inv * inv * inv;
    }

    private static float easeOutCubic(float t) {
        float inv = 1f - t;
        return 1f - inv * inv * inv;
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
