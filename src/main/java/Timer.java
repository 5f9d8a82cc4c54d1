/**
 * Stopwatch in milliseconds, started on creation and by each reset.
 */
public final class Timer {

    private long start;

    public Timer() {
        reset();
    }

    public final void reset() {
        start = System.currentTimeMillis();
    }

    public final int elapsed() {
        return (int) (System.currentTimeMillis() - start);
    }

    // Sleeps until ms have passed since the reset; returns at once when they already have.
    public final void waitUntil(int ms) {
        long left = start + ms - System.currentTimeMillis();
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
            }
        }
    }
}
