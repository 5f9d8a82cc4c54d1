import javax.microedition.lcdui.Graphics;

/**
 * Bordered box that slides in from the bottom. state 0 is not yet shown, 1 entering, 2 normal,
 * 3 exiting.
 */
public abstract class MenuItem extends Screen {

    private int state;
    protected int color;
    private ImageSet imageSet;
    private int borderLeft;
    private int borderRight;
    private int borderMax;
    private int borderTop;
    private int borderBottom;
    private int textPadding;

    protected String label;

    protected String fontName;

    protected int labelY;
    protected int labelHeight;
    protected int innerWidth; // w of inner border
    protected int innerY; // h of inner border
    protected int width; // w of menu item
    protected int height; // h of menu item

    protected int x;
    protected int y;

    protected int innerX;
    protected int innerYPos;

    protected ImageSet buttonImages;

    protected boolean selectable;

    protected int progressMax;
    protected int progressValue;
    protected int progressOffset;

    protected Timer timerA;
    private Timer timerB;
    private int animDuration;

    protected MenuItem() {
        fontName = "font";
        this.color = Resources.colors[0];

        timerA = new Timer();
        timerB = new Timer();
    }

    // Set menu size. Call this when the label or inner content changes.
    protected final void setSize(int width, int innerHeight) throws Exception {
        // Load border images
        if (imageSet == null || buttonImages == null) {
            imageSet = new ImageSet("menuBorders.ibs");
            buttonImages = new ImageSet("buttons.ibs");
        }

        // Cache border thickness
        borderLeft = imageSet.getWidth(0);
        borderRight = imageSet.getWidth(1);
        borderMax = Math.max(imageSet.getWidth(9), imageSet.getWidth(10));
        borderTop = imageSet.getHeight(0);
        borderBottom = imageSet.getHeight(2);
        textPadding = imageSet.getHeight(8);

        this.width = width;
        this.innerY = innerHeight;

        // Inner area only
        innerWidth = this.width - borderLeft - borderRight;
        height = this.innerY;

        height += borderTop + borderBottom;
        if (label != null) {
            TextUtil.setFont(fontName);
            labelHeight = TextUtil.getTextHeight(label) + 2;
            height += labelHeight + textPadding;
        }

        if (selectable) {
            // A selectable item gives up the scrollbar width from its outer width.
            this.width -= borderMax;
        }
        state = 0; // Not yet shown
    }

    // Set menu position. Call this when the menu moves.
    protected final void setPosition(int x, int y) {
        this.x = x;
        innerX = x + borderLeft;
        this.y = y;

        innerYPos = y + borderTop;
        if (label != null) {
            labelY = innerYPos;
            innerYPos += labelHeight + textPadding;
        }
    }

    // Update the menu. Call this before rendering each frame.
    protected final void update() {
        if (state == 0) { // Not yet shown
            state = 1; // Play enter anim from the bottom of the screen
            // Blocks in runAnimation until the slide-in finishes, then stays in the normal state.
            runAnimation();
            state = 2; // Switch back the normal state
        }
        y = ScreenCanvas.height - height;
    }

    // Begin exiting animation.
    protected final void animateOut() {
        if (state == 2) {
            state = 3;
            runAnimation();
            state = 2; // No more anim.
        }
    }

    private void runAnimation() {
        // Duration scales with width relative to half the screen. Width 176 on a 176 px screen
        // (centerX 88) gives 350 ms.
        animDuration = width * 175 / ScreenCanvas.centerX;

        timerB.reset();

        do {
            timerA.reset();
            refresh();
            // Repaints about every 10 ms until the duration has elapsed.
            timerA.waitUntil(10);
        } while (timerB.elapsed() < animDuration);
    }

    // Paint the menu. Call this before rendering the menu.
    protected final void paintMenu(Graphics g) {

        switch (state) {

            case 1: // Entering
                int time = Math.min(timerB.elapsed(), animDuration);

                // Slides up from the screen bottom in proportion to elapsed time, capped at the
                // full height.
                y = ScreenCanvas.height - height * time / animDuration;
                drawFrame(g, width, height);

                break;
            case 2: // Normal
                drawFrame(g, width, height);

                break;
            case 3: // Exiting
                int t = Math.min(timerB.elapsed(), animDuration);

                y = ScreenCanvas.height - height + height * t / animDuration;
                drawFrame(g, width, height);
                return;
        }

    }

    // frameW, frameH: size of the menu at the current instant
    private void drawFrame(Graphics g, int frameW, int frameH) {
        // Recovers the inner size for the given frame size. A negative inner size draws nothing.
        int ww = frameW - (width - innerWidth + (selectable ? borderMax : 0));
        int hh = frameH - (height - innerY - (label != null ? (labelHeight + textPadding) : 0));

        if (ww < 0 || hh < 0) {
            return;
        }

        int menuX = x + (width - frameW) / 2;
        int menuY = y + (height - frameH) / 2;
        int bottom = menuY + borderTop + hh;

        boolean drawLabel = (label != null && frameW == width && frameH == height);
        boolean selectedMenu = (selectable && frameW == width && frameH == height);

        // Paint the background
        // interior area without borders.
        g.setColor(color);
        g.fillRect(menuX + borderLeft, menuY + borderTop, ww, hh);

        // Corners
        imageSet.draw(g, 0, menuX, menuY, Graphics.TOP | Graphics.LEFT, 0);
        imageSet.draw(g, 1, menuX + borderLeft + ww, menuY, Graphics.TOP | Graphics.LEFT, 0);
        imageSet.draw(g, 2, menuX, bottom, Graphics.TOP | Graphics.LEFT, 0);
        imageSet.draw(g, 3, menuX + borderLeft + ww, bottom, Graphics.TOP | Graphics.LEFT, 0);

        // Top and bottom borders.
        g.setClip(menuX + borderLeft, 0, ww, ScreenCanvas.height);
        // This y steps horizontally along the top and bottom edges.
        int y = menuX + borderLeft;
        int h = imageSet.getWidth(6);
        int end = y + ww;

        while (y < end) {
            imageSet.draw(g, 6, y, menuY, Graphics.TOP | Graphics.LEFT, 0);
            imageSet.draw(g, 7, y, bottom, Graphics.TOP | Graphics.LEFT, 0);

            if (drawLabel) {
                // Separate the label textPadding
                imageSet.draw(g, 8, y, menuY + borderTop + labelHeight,
                        Graphics.TOP | Graphics.LEFT, 0);
            }

            y += h;
        }

        g.setClip(0, menuY + borderTop, ScreenCanvas.width, hh);

        // Side borders.
        int yy = menuY + borderTop;
        int hhh = imageSet.getHeight(4);
        int yyend = bottom;

        while (yy < yyend) {
            imageSet.draw(g, 4, menuX, yy, Graphics.TOP | Graphics.LEFT, 0);
            imageSet.draw(g, 5, menuX + borderLeft + ww, yy, Graphics.TOP | Graphics.LEFT, 0);

            yy += hhh;
        }

        if (selectedMenu) {
            int labelOffset = drawLabel ? (labelHeight + textPadding) : 0;
            int containerY = menuY + borderTop + labelOffset;
            int containerH = hh - labelOffset;
            g.setClip(0, containerY, ScreenCanvas.width, containerH);

            yy = containerY;
            hhh = imageSet.getHeight(9);
            yyend = bottom;

            while (yy < yyend) {
                // Anchored at its right, the scrollbar hangs just left of the right border.
                imageSet.draw(g, 9, menuX + borderLeft + ww, yy, Graphics.TOP | Graphics.RIGHT, 0);
                yy += hhh;
            }

            // Scrollbar thumb.
            int progressH = (containerH * progressValue) / progressMax;
            int progressY = containerY + (progressMax == progressValue ? 0 : progressOffset
                    * (containerH - progressH) / (progressMax - progressValue));

            g.setClip(0, progressY, ScreenCanvas.width, progressH);
            yy = progressY;
            hhh = imageSet.getHeight(10);
            yyend = yy + progressH;

            while (yy < yyend) {
                imageSet.draw(g, 10, menuX + borderLeft + ww, yy,
                        Graphics.TOP | Graphics.RIGHT, 0);

                yy += hhh;
            }
        }

        // Reset the clipping area.
        g.setClip(0, 0,
                ScreenCanvas.width, ScreenCanvas.height);

        // Draw the label.
        if (drawLabel && state == 2) {
            TextUtil.setFont(fontName);
            TextUtil.drawText(g, innerX + innerWidth / 2, labelY,
                    Graphics.HCENTER | Graphics.TOP, label);
        }
    }
}
