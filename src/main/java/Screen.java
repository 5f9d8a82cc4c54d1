/*
 * Base for screens on the ScreenCanvas stack: run pushes the screen, runs its loop and pops it
 * even if loop throws.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {

    protected boolean running;

    public final void run() throws Exception {
        ScreenCanvas.push(this);

        try {
            // Until loop sets this, the canvas skips painting and key dispatch for this screen.
            running = false;
            loop();
        } finally {
            ScreenCanvas.pop();
        }
    }

    protected abstract void loop() throws Exception;

    protected abstract void paint(Graphics g, boolean clearBack);

    protected abstract void keyPressed(int keyCode);

    protected void keyReleased(int keyCode) {
    }

    public final boolean isRunning() {
        return running;
    }

    protected final void refresh() {
        ScreenCanvas.refresh();
    }
}
