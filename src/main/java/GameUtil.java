import java.io.InputStream;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Frame pacing, random numbers and the music player.
 */
public final class GameUtil {

    private static final Timer frameTimer = new Timer();
    private static final Random random = new Random();

    private static boolean soundEnabled;
    // The music playing now, or null.
    static Player player;

    public static final void frameStart() {
        frameTimer.reset();
    }

    // Waits until the frame begun by frameStart has lasted ms.
    public static final void frameWait(int ms) {
        frameTimer.waitUntil(ms);
    }

    // A random int from min to max, both included.
    public static final int random(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static final void setSoundEnabled(boolean on) {
        soundEnabled = on;
        if (!on && player != null) {
            player.close();
            player = null;
        }
    }

    // Plays the MIDI resource name, looping when asked, while sound is enabled.
    public static final void playMusic(String name, boolean loop) throws Exception {
        if (!soundEnabled) {
            return;
        }
        if (player != null) {
            player.close();
        }
        InputStream in = GameUtil.class.getResourceAsStream("/" + name);
        player = Manager.createPlayer(in, "audio/midi");
        player.setLoopCount(loop ? -1 : 1);
        player.start();
    }
}
