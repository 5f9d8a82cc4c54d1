/*
 * Runs the instructions page on its own thread, steps its page field with keypad keys, and checks
 * that wrap keeps lines within the width without losing words.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TextScreenTest {

    @Test
    public void keysTurnPagesWithinTheTextAndFireClosesIt() throws Exception {
        Emulator.start();
        Screen below = Emulator.top();
        final TextScreen page = new TextScreen(TextUtil.getString(3), 1);
        Thread shown = new Thread() {
            public void run() {
                try {
                    page.run();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        shown.start();
        // Waits for the new page rather than the instructions page already on top.
        Emulator.waitFor(TextScreen.class, below);
        int pages = ((Integer) Emulator.field(page, "pageCount")).intValue();
        // Paging is only tested if the instructions need more than one page at the emulator's
        // screen size.
        assertTrue(pages > 1);

        Emulator.press(52); // 4: back, already on the first page
        assertEquals(Integer.valueOf(0), Emulator.field(page, "page"));
        for (int i = 0; i < pages + 1; i++) {
            Emulator.press(54); // 6: forward, past the last page
        }
        // Forward presses stop at the last page instead of wrapping round to 0.
        assertEquals(Integer.valueOf(pages - 1), Emulator.field(page, "page"));
        Emulator.press(53); // 5 closes the page

        shown.join(2000);
        assertFalse(shown.isAlive());
        assertFalse(page.isRunning());
    }

    @Test
    public void wrapKeepsEveryLineWithinTheWidthAndEveryWord() throws Exception {
        Emulator.start();
        String text = TextUtil.getString(3);
        String wrapped = TextUtil.wrap(text, 100);
        Font font = Font.getDefaultFont();
        int start = 0;
        while (start <= wrapped.length()) {
            int end = wrapped.indexOf('\n', start);
            if (end < 0) {
                end = wrapped.length();
            }
            String line = wrapped.substring(start, end);
            assertTrue(line, font.stringWidth(line) <= 100 || line.indexOf(' ') < 0);
            start = end + 1;
        }
        // Turning every break back into a space must give the original text, so wrap only turns
        // spaces into breaks.
        assertEquals(text.replace('\n', ' '), wrapped.replace('\n', ' '));
    }
}
