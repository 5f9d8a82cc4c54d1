/*
 * Keeps one current font, a fixed table of strings and an optional clip rectangle as static state
 * that every call shares. wrap adds line breaks measured in the current font, getTextHeight counts
 * lines to size a block, and drawText uses that height to place the block before drawing each line
 * in a fixed colour. wrap and drawText both read whatever font setFont last chose, so text should
 * be wrapped and drawn under the same one, and a setClip stays in force for every later drawText
 * until resetClip.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text measuring, wrapping and drawing in the current font, and the game's strings.
 */
public final class TextUtil {

    /**
     * Page texts use '\n' for hard breaks, and "\n\n" leaves an empty line that wrap and drawText
     * both keep.
     */
    private static final String[] strings = {
            // 0 to 2: the pause menu
            "Continue", "Options", "Quit",
            // 3: the instructions page
            "HOW TO PLAY\n\n"
                    + "Move the cursor with the arrow keys or 2, 4, 6 and 8, and press fire or 5 "
                    + "on a tile to remove it together with every tile of its colour joined to "
                    + "it. A group needs two tiles or more. The tiles above fall into the gap, "
                    + "and the stacks close up toward the centre.\n\n"
                    + "Every 6 seconds a piece lands on a tile. After 5 seconds it lights up and "
                    + "blinks, and 10 seconds later it blows up the tiles around it and slows "
                    + "the game down. Remove its tile first to defuse it.\n\n"
                    + "Once the wall is down to 80%, a new row of tiles rises from the bottom "
                    + "every few seconds.\n\n"
                    + "The bar above the board grows as tiles go. When fewer than 20% of the "
                    + "board holds tiles, the bar is full and the level is lost. Hold out until "
                    + "the clock runs out, or until the board is full again, to win the level.\n\n"
                    + "The right soft key pauses the game.",
            // 4: the sound menu's title, 5 and 6 its items
            "Sound", "On", "Off",
            // 7: the pause menu's title
            "Pause",
            // 8 to 10: the result pages
            "Level won!\n\nThe next level is harder.",
            "Game over\n\nToo few tiles were left on the board.",
            "Well done!\n\nYou have won all ten levels."
    };

    // White shows on the game's dark backgrounds.
    private static final int textColor = 0xFFFFFF;

    /**
     * Only the name "font" replaces this, so any other name leaves the previous font in use.
     */
    private static Font font = Font.getDefaultFont();

    /**
     * While true, drawText narrows the clip to the four values below; resetClip leaves the values
     * stored but unused.
     */
    private static boolean clipped;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    /**
     * No range check: an id outside 0 to 10 throws ArrayIndexOutOfBoundsException.
     */
    public static final String getString(int id) {
        return strings[id];
    }

    // "font", the only name the game uses, is the phone's system font.
    public static final void setFont(String name) {
        // Calling equals on the literal means a null name is ignored rather than throwing.
        if ("font".equals(name)) {
            font = Font.getDefaultFont();
        }
    }

    public static final int getLineHeight() {
        return font.getHeight();
    }

    public static final int getTextHeight(String text) {
        // Counts '\n' plus one, so "" is one line and "a\n\nb" three; with a 14-pixel font the
        // latter is 42 high.
        int lines = 1;
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
            lines++;
        }
        return lines * getLineHeight();
    }

    // Breaks lines at spaces so that none is wider than width; a longer word stands alone.
    public static final String wrap(String text, int width) {
        StringBuffer out = new StringBuffer();
        int start = 0;
        // The <= runs once more after a trailing '\n', keeping its empty last line; for "" the
        // loop runs once and returns "".
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // Puts back the '\n' that ended the previous source line, so existing breaks are never
            // lost.
            if (start > 0) {
                out.append('\n');
            }
            String line = "";
            int wordStart = start;
            // The <= also handles an empty piece: an empty source line yields line "", and two
            // spaces in a row yield an empty word.
            while (wordStart <= end) {
                int wordEnd = text.indexOf(' ', wordStart);
                // A space beyond end lies in a later source line, so the word stops at end.
                if (wordEnd < 0 || wordEnd > end) {
                    wordEnd = end;
                }
                String word = text.substring(wordStart, wordEnd);
                // The first word of each output line is taken whatever its width. Example: if "ab
                // cd" fits but "ab cd ef" does not, the output is "ab cd\nef".
                if (line.length() == 0) {
                    line = word;
                } else if (font.stringWidth(line + " " + word) <= width) {
                    line = line + " " + word;
                } else {
                    out.append(line).append('\n');
                    line = word;
                }
                wordStart = wordEnd + 1;
            }
            out.append(line);
            start = end + 1;
        }
        return out.toString();
    }

    // Draws the lines of text as a block placed at x, y by anchor, as Graphics anchors do.
    public static final void drawText(Graphics g, int x, int y, int anchor, String text) {
        int lineHeight = getLineHeight();
        if ((anchor & Graphics.VCENTER) != 0) {
            // Example: three 14-pixel lines centred on y = 100 start at 100 - 21 = 79; TOP or
            // BASELINE leave y as given.
            y -= getTextHeight(text) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= getTextHeight(text);
        }
        // Only the horizontal bits pass on, each line gets TOP because y already accounts for the
        // whole block.
        int align = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        if (align == 0) {
            align = Graphics.LEFT;
        }

        // The caller's clip is saved before clipRect narrows it and restored at the end, so later
        // drawing is not cut off.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        if (clipped) {
            // clipRect intersects with the current clip, so text stays inside both rectangles.
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        }
        g.setFont(font);
        g.setColor(textColor);
        int start = 0;
        // Same <= bound as in wrap: a trailing '\n' draws an empty line.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            g.drawString(text.substring(start, end), x, y, align | Graphics.TOP);
            y += lineHeight;
            start = end + 1;
        }
        g.setClip(oldX, oldY, oldWidth, oldHeight);
    }

    // Keeps the text drawn after it inside this rectangle until resetClip.
    public static final void setClip(int x, int y, int width, int height) {
        // Only drawText applies this rectangle.
        clipped = true;
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public static final void resetClip() {
        clipped = false;
    }
}
