/*
 * Checks that the game opens on the instructions page and that a second startApp, as on resume,
 * puts no new screen on top.
 */
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheInstructionsAndResumeStartsNoSecondGame() throws Exception {
        Emulator.start();
        Screen page = Emulator.top();
        assertTrue(((String) Emulator.field(page, "text")).startsWith("HOW TO PLAY"));

        AppLink.instance.startApp();
        Thread.sleep(300);
        assertSame(page, Emulator.top());
    }
}
