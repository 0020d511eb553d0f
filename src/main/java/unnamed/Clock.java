package unnamed;

/**
 * Per-slot start/end timestamps for measuring elapsed time.
 */

public final class Clock {

    public static long[] startTimes;
    public static long[] endTimes;

    public static void allocate(int b) {
        startTimes = new long[b];
        endTimes = new long[b];
    }

    public static final long elapsed(int b) {
        // An end time of 0 means the slot is still running, so elapsed is measured up to now().
        return endTimes[b] != 0
                ? (endTimes[b] - startTimes[b])
                : (now() - startTimes[b]);
    }

    /**
     * Current time, or the pause time while the canvas is paused.
     */
    public static long now() {
        // While paused, now() stays at pausedAt and elapsed times stop growing. -1 means not
        // paused.
        GameCanvas2 c = (GameCanvas2) AppMidlet.canvas;
        return (c.pausedAt == -1)
                ? System.currentTimeMillis()
                : c.pausedAt;
    }

    public static final void start(int b) {
        // Clearing the end time marks the slot as running again.
        startTimes[b] = now();
        endTimes[b] = 0l;
    }
}
