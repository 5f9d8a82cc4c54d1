/*
 * Full-screen canvas that owns a static stack of Screen objects. show creates it once and caches
 * its size; Screen.run pushes and pops entries; paint draws every running screen from bottom to
 * top, so a menu appears over the screen beneath it, and key events go only to the top screen
 * after mapKey folds codes into a small set. refresh repaints synchronously so that a screen loop
 * can pace its own frames.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenCanvas extends FullCanvas {
    private static ScreenCanvas instance;

    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;

    /**
     * Holds at most ten screens; push and pop rely on callers pairing them, as Screen.run does.
     */
    private static Screen[] screenStack;
    private static int stackSize;
    private static Image background;
    /**
     * Set when the canvas is hidden, passed to each screen's paint as clearBack on the next paint,
     * then cleared.
     */
    private static boolean needsRedraw;

    public static final void show() {
        if (ScreenCanvas.instance == null) {
            ScreenCanvas.instance = new ScreenCanvas();
            ScreenCanvas.width = ScreenCanvas.instance.getWidth();
            ScreenCanvas.centerX = ScreenCanvas.width / 2;
            ScreenCanvas.height = ScreenCanvas.instance.getHeight();
            ScreenCanvas.centerY = ScreenCanvas.height / 2;
            ScreenCanvas.screenStack = new Screen[10];
            ScreenCanvas.stackSize = 0;
            ScreenCanvas.background = null;
            ScreenCanvas.needsRedraw = true;
        }
        // Runs on every startApp, so the canvas becomes current again after a resume.
        Display.getDisplay(AppLink.instance).setCurrent(ScreenCanvas.instance);
    }

    public static final void push(Screen gs) {
        ScreenCanvas.screenStack[ScreenCanvas.stackSize++] = gs;
    }

    public static final void pop() {
        ScreenCanvas.screenStack[--ScreenCanvas.stackSize] = null;
    }

    public static final void refresh() {
        // serviceRepaints blocks until paint has run, so the caller's frame is drawn before it
        // goes on timing.
        ScreenCanvas.instance.repaint();
        ScreenCanvas.instance.serviceRepaints();
    }

    protected final void hideNotify() {
        ScreenCanvas.needsRedraw = true;
    }

    protected final void showNotify() {
    }

    public final void paint(Graphics g) {
        try {
            g.setClip(0, 0, ScreenCanvas.width, ScreenCanvas.height);

            if (ScreenCanvas.background != null) {
                g.drawImage(ScreenCanvas.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            for (int i = 0; i < ScreenCanvas.stackSize; ++i) {
                // Screens whose loop has not yet set running, or has ended, are skipped.
                if (ScreenCanvas.screenStack[i].isRunning()) {
                    ScreenCanvas.screenStack[i]
                            .paint(g, ScreenCanvas.needsRedraw);
                }
            }
            ScreenCanvas.needsRedraw = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void keyPressed(int keyCode) {
        // Only the top screen receives keys, and only while it is running.
        if (ScreenCanvas.stackSize > 0
                && ScreenCanvas.screenStack[ScreenCanvas.stackSize - 1]
                .isRunning()) {

            ScreenCanvas.screenStack[ScreenCanvas.stackSize - 1]
                    .keyPressed(mapKey(keyCode));
        }
    }

    public final void keyReleased(int keyCode) {
        if (ScreenCanvas.stackSize > 0
                && ScreenCanvas.screenStack[ScreenCanvas.stackSize - 1]
                .isRunning()) {
            ScreenCanvas.screenStack[ScreenCanvas.stackSize - 1]
                    .keyReleased(mapKey(keyCode));
        }
    }

    private int mapKey(int keyCode) {
        // Digits, '*', '#', fire and the soft keys pass through as raw codes. Other keys map to
        // the Canvas game actions UP, LEFT, RIGHT and DOWN. Anything else becomes 0.
        switch (keyCode) {
            case -5:
            case Canvas.KEY_POUND:
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
            case Canvas.KEY_STAR:
            case -7:
            case -6: {
                return keyCode;
            }
        }

        // getGameAction covers devices whose arrow keys have their own codes; fire and other
        // actions fall through to 0.
        switch (getGameAction(keyCode)) {
            case Canvas.UP: {
                return Canvas.UP;
            }
            case Canvas.DOWN: {
                return Canvas.DOWN;
            }
            case Canvas.RIGHT: {
                return Canvas.RIGHT;
            }
            case Canvas.LEFT: {
                return Canvas.LEFT;
            }
        }

        return 0;
    }
}
