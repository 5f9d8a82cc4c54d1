/*
 * Drives the pause menu end to end: GameScreen.update runs on a helper thread while the test
 * thread waits for each OptionMenu on top of the canvas and presses keys into it. The shared menu
 * field holds the last menu found, so each waitFor skips a menu already handled. Two further tests
 * build an OptionMenu directly to check its slide-in time and painted width.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class OptionMenuTest {

    /**
     * Kept across pause calls, so a second pause in one test waits for a new menu, not the one
     * just closed.
     */
    private Screen menu;

    // Pauses the level as the right soft key does and presses keys in each menu that opens.
    private void pause(final GameScreen game, int[][] menuKeys) throws Exception {
        Emulator.start();
        // The menu loops until a key sets chosen, so update runs apart from the thread that
        // presses the keys.
        Thread update = new Thread() {
            public void run() {
                try {
                    game.update();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        game.keyPressed(-7);
        update.start();
        for (int m = 0; m < menuKeys.length; m++) {
            menu = Emulator.waitFor(OptionMenu.class, menu);
            for (int k = 0; k < menuKeys[m].length; k++) {
                Emulator.press(menuKeys[m][k]);
            }
        }
        // If a menu stayed open, update would still be alive and the assertion fails rather than
        // the test hanging.
        update.join(5000);
        assertFalse(update.isAlive());
    }

    private GameScreen level() throws Exception {
        Emulator.start();
        GameScreen game = new GameScreen(0);
        game.init();
        return game;
    }

    @Test
    public void theRightSoftKeyContinuesAndQuitEndsTheLevel() throws Exception {
        GameScreen game = level();
        // -7 sets the selection to -1 and ends the menu; the level must then be back in state 1
        // and unfinished.
        pause(game, new int[][] { { -7 } });
        assertEquals(1, game.state);
        assertFalse(game.finished);

        pause(game, new int[][] { { 56, 56, -5 } }); // down, down, fire: Quit
        assertTrue(game.finished);
        // 2 is the result Resources.run treats as quitting.
        assertEquals(2, game.result);
    }

    @Test
    public void soundOnStartsTheMusicAndOffStopsIt() throws Exception {
        GameScreen game = level();
        // 56 is KEY_NUM8, moving to Options; in the sound menu -5 chooses index 0, On.
        pause(game, new int[][] { { 56, -5 }, { -5 } }); // Options, On
        assertTrue(Resources.soundEnabled);
        assertEquals(Player.STARTED, GameUtil.player.getState());
        // Kept so the test can check this same player is closed once sound is off.
        Player music = GameUtil.player;

        pause(game, new int[][] { { 56, -5 }, { 56, -5 } }); // Options, Off
        assertFalse(Resources.soundEnabled);
        assertNull(GameUtil.player);
        assertEquals(Player.CLOSED, music.getState());
        assertEquals(1, game.state);
    }

    @Test
    public void aMenuSlidesInOnceThenStaysInPlace() throws Exception {
        Emulator.start();
        OptionMenu box = new OptionMenu(new String[] { "A" }, 3, "T");
        box.setSize(ScreenCanvas.width, 20);
        box.update();
        long start = System.currentTimeMillis();
        // A second update must return within 300 ms, under the 350 ms slide, so only the first
        // call slides.
        box.update(); // called each frame; the slide takes 350 ms
        assertTrue(System.currentTimeMillis() - start < 300);
    }

    @Test
    public void aSelectableMenuShowingAllItsContentPaintsWithinItsWidth() throws Exception {
        Emulator.start();
        OptionMenu box = new OptionMenu(new String[] { "A" }, 3, "T");
        box.selectable = true;
        box.progressMax = 3;
        box.progressValue = 3;
        box.setSize(100, 20);
        box.update();
        Image screen = Image.createImage(ScreenCanvas.width, ScreenCanvas.height);
        box.paintMenu(screen.getGraphics());

        int[] row = new int[ScreenCanvas.width];
        // One pixel row through the box's middle: its last column must be painted and the next
        // left the white of a new mutable image.
        screen.getRGB(row, 0, row.length, 0, box.y + box.height / 2, row.length, 1);
        assertTrue((row[box.width - 1] & 0xFFFFFF) != 0xFFFFFF);
        assertEquals(0xFFFFFF, row[box.width] & 0xFFFFFF);
    }
}
