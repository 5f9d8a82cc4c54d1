/*
 * Full-screen text viewer: loop lays out and wraps the text once, then redraws every 75 ms until
 * one of the exit keys is pressed. Text taller than the box is split into pages of whole lines
 * that the left and right keys step through, with arrows showing where more pages lie. A softkey
 * image blinks in the bottom-right corner.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextScreen extends Screen {

    private int state;

    // Graphical layout
    private int[] layout;

    // Data
    private String text;
    private boolean paged;
    private int pageCount;
    private int page;
    private int softkeyFrame;
    private int blinkTick;
    private boolean softkeyBright;

    public TextScreen(String text, int softkeyFrame) {
        layout = new int[10];
        this.blinkTick = 0;
        this.softkeyBright = false;

        this.text = text;
        this.softkeyFrame = softkeyFrame;
    }

    /**
     * With a 176x208 screen, a 16-pixel softkey and 15-pixel lines, the box is 170 wide at x 3 and
     * 180 high, 12 rows; text 400 pixels high gives 400 / 180 = 2 full pages plus one partial, so
     * pageCount is 3.
     */
    private void layoutText() {

        int lineHeight = TextUtil.getLineHeight();

        // Set the sizes and init the variables for the text box
        layout[2] = ScreenCanvas.width - 6;
        layout[4] = layout[2] / 2;
        layout[0] = ScreenCanvas.centerX - layout[4];

        // Wraps 12 pixels narrower than the box, leaving a margin of about 6 on each side.
        text = TextUtil.wrap(text, layout[2] - 12);

        layout[3] = ScreenCanvas.height - 12 - Resources.softkeyImages.getHeight(0);
        int clientRows = layout[3] / lineHeight;
        int textHeight = TextUtil.getTextHeight(text);

        // Whether using scrolling
        paged = textHeight / lineHeight > clientRows;
        // Shrinks the box to whole lines so page boundaries fall between lines.
        layout[3] = clientRows * lineHeight;
        if (paged) {
            pageCount = (textHeight / layout[3])
                    + (textHeight % layout[3] > 0 ? 1 : 0);
            page = 0;
        }
        layout[5] = layout[3] / 2;
        layout[1] = ScreenCanvas.centerY - layout[5];
    }

    private void advanceTick() {
        // Counts frames and wraps to 0 after 10000, keeping the tick small for the modulo in
        // paint.
        blinkTick = (blinkTick < 10000 ? blinkTick + 1 : 0);
    }

    // ////////////////
    // / Game proc //
    // ////////////////
    protected final void loop() throws Exception {

        state = 0; // loading

        layoutText();

        running = true;
        state = 1; // running

        do {
            GameUtil.frameStart();
            refresh();
            advanceTick();
            // State becomes 2 only in keyPressed.
            GameUtil.frameWait(75);
        } while (state != 2);

        running = false;
    }

    public final void drawText(Graphics g) {

        if (paged) {
            // The arrows sit on either side of centre, spaced by the softkey width.
            int arrowOffset = Resources.softkeyImages.getWidth(softkeyFrame);
            if (page > 0) {
                Resources.arrowImages.draw(g, 0, ScreenCanvas.centerX - arrowOffset,
                        ScreenCanvas.height, Graphics.HCENTER | Graphics.BOTTOM, 0);
            }

            if (page < pageCount - 1) {
                Resources.arrowImages.draw(g, 1, ScreenCanvas.centerX + arrowOffset,
                        ScreenCanvas.height, Graphics.HCENTER | Graphics.BOTTOM, 0);
            }
        }

        if (text != null) {
            if (paged) {
                TextUtil.setClip(layout[0], layout[1], layout[2],
                        layout[3]);

                // Each page moves the text up one box height inside the clip.
                TextUtil.drawText(g, layout[0] + layout[4], layout[1]
                        - layout[3] * page, Graphics.TOP | Graphics.HCENTER, text);
                TextUtil.resetClip();
                return;
            }
            // Short text is centred in the box.
            TextUtil.drawText(g, layout[0] + layout[4], layout[1]
                    + layout[5], Graphics.HCENTER | Graphics.VCENTER, text);
        }
    }

    protected final void paint(Graphics g, boolean clearBack) {
        g.setColor(Resources.backgroundColor);
        g.fillRect(0, 0, ScreenCanvas.width, ScreenCanvas.height);
        Resources.backgroundImage.draw(g, 0, ScreenCanvas.centerX, ScreenCanvas.centerY,
                Graphics.HCENTER | Graphics.VCENTER, 0);

        drawText(g);

        // soft Key refresh
        int softkeyHeight = Resources.softkeyImages.getHeight(softkeyFrame);
        g.setColor(this.softkeyBright ? Resources.colors[0]
                : Resources.colors[9]);

        // Toggled during paint, so the softkey backing switches colour roughly every sixth tick.
        if (this.blinkTick % 6 == 0) {
            this.softkeyBright = !this.softkeyBright;
        }

        g.fillRect(ScreenCanvas.width - softkeyHeight, ScreenCanvas.height
                - softkeyHeight + 2, softkeyHeight, softkeyHeight);
        Resources.softkeyImages.draw(g, softkeyFrame, ScreenCanvas.width, ScreenCanvas.height,
                Graphics.BOTTOM | Graphics.RIGHT, 0);
    }

    protected final void keyPressed(int keyCode) {

        // Back
        if (keyCode == -5 || keyCode == -7 || keyCode == Canvas.KEY_NUM5) {
            state = 2; // exit
            return;
        }

        if (paged) {
            // Left
            if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT) {
                // page stays within 0 to pageCount - 1.
                page = (page > 0 ? page - 1 : 0);
                return;
            }

            // Right
            if (keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT) {
                page = (page < pageCount - 1 ? page + 1 : pageCount - 1);
                return;
            }
        }
    }
}
