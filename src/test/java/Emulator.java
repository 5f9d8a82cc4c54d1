import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the game once, as the phone does, in MicroEmulator's headless launcher, and shows the
 * tests the screens on the canvas.
 */
final class Emulator {

    private static boolean started;

    static synchronized void start() throws Exception {
        if (!started) {
            Headless.main(new String[] { "--appclassloader", "system", "AppLink" });
            started = true;
        }
        waitFor(TextScreen.class, null);
    }

    // The screen on top of the canvas's stack, or null.
    static Screen top() throws Exception {
        Field stack = ScreenCanvas.class.getDeclaredField("screenStack");
        Field size = ScreenCanvas.class.getDeclaredField("stackSize");
        stack.setAccessible(true);
        size.setAccessible(true);
        int n = size.getInt(null);
        return n == 0 ? null : ((Screen[]) stack.get(null))[n - 1];
    }

    // Waits for a running screen of that type other than not on top, and returns it.
    static Screen waitFor(Class type, Screen not) throws Exception {
        for (int i = 0; i < 500; i++) {
            Screen top = top();
            if (type.isInstance(top) && top != not && top.isRunning()) {
                return top;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no running " + type.getName() + " on top");
    }

    // Presses a key on the game's canvas, as the phone's keypad does.
    static void press(int keyCode) {
        ((ScreenCanvas) Display.getDisplay(AppLink.instance).getCurrent()).keyPressed(keyCode);
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
