import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One full-screen canvas. Screens are painted bottom to top from the stack, but only the top
 * screen receives keys.
 */
public final class ScreenCanvas extends FullCanvas {
    private static ScreenCanvas instance;

    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;

    private static Screen[] screenStack;
    private static int stackSize;
    private static Image background;
    private static boolean needsRedraw;

    public static final void show() {
        // Created once. Size and centre are read at creation and never updated afterwards.
        if (ScreenCanvas.instance == null) {
            ScreenCanvas.instance = new ScreenCanvas();
            ScreenCanvas.width = ((Canvas) ScreenCanvas.instance).getWidth();
            ScreenCanvas.centerX = ScreenCanvas.width / 2;
            ScreenCanvas.height = ((Canvas) ScreenCanvas.instance).getHeight();
            ScreenCanvas.centerY = ScreenCanvas.height / 2;
            ScreenCanvas.screenStack = new Screen[10];
            ScreenCanvas.stackSize = 0;
            ScreenCanvas.background = null;
            ScreenCanvas.needsRedraw = true;
        }
        Display.getDisplay(AppLink.instance).setCurrent(ScreenCanvas.instance);
    }

    public static final void push(Screen gs) {
        // Holds at most 10 screens; an eleventh push throws ArrayIndexOutOfBoundsException.
        ScreenCanvas.screenStack[ScreenCanvas.stackSize++] = gs;
    }

    public static final void pop() {
        ScreenCanvas.screenStack[--ScreenCanvas.stackSize] = null;
    }

    /**
     * serviceRepaints blocks until paint has run, keeping each game frame in step with its
     * drawing.
     */
    public static final void refresh() {
        ((Canvas) ScreenCanvas.instance).repaint();
        ((Canvas) ScreenCanvas.instance).serviceRepaints();
    }

    protected final void hideNotify() {
        // The next paint passes clearBack true to every screen, after which it is reset.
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
                // Screens not yet running are skipped, so nothing draws before its loop has
                // prepared its state.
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
        // the Canvas game actions UP (1), LEFT (2), RIGHT (5) and DOWN (6). Anything else becomes
        // 0.
        switch (keyCode) {
            case -5:
            case 35: // '#'
            case 48: // '0'
            case 49: // '1'
            case 50: // '2'
            case 51: // '3'
            case 52: // '4'
            case 53: // '5'
            case 54: // '6'
            case 55: // '7'
            case 56: // '8'
            case 57: // '9'
            case 42: // '*'
            case -7:
            case -6: {
                return keyCode;
            }
        }

        switch (getGameAction(keyCode)) {
            case 1: {
                return 1;
            }
            case 6: {
                return 6;
            }
            case 5: {
                return 5;
            }
            case 2: {
                return 2;
            }
        }

        if (keyCode == -5) {
            return -5;
        }

        if (keyCode == -6) {
            return -6;
        }
        if (keyCode == -7) {
            return -7;
        }

        return 0;
    }
}
