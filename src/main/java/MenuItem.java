import javax.microedition.lcdui.Graphics;

/**
 * Bordered box that slides in from the bottom. state 0 is not yet shown, 1 entering, 2 normal,
 * 3 exiting.
 */
public abstract class MenuItem extends Screen {

    private int state;
    protected int color;
    private ImageSet borderImages;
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
    protected int innerWidth; // width of the inner area
    protected int innerHeight; // height of the inner area
    protected int width; // w of menu item
    protected int height; // h of menu item

    protected int x;
    protected int y;

    protected int innerX;
    protected int innerY;

    protected ImageSet buttonImages;

    protected boolean selectable;

    protected int progressMax;
    protected int progressValue;
    protected int progressOffset;

    protected Timer frameTimer;
    private Timer animTimer;
    private int animDuration;

    protected MenuItem() {
        fontName = "font";
        this.color = Resources.colors[0];

        frameTimer = new Timer();
        animTimer = new Timer();
    }

    // Set menu size. Call this when the label or inner content changes.
    protected final void setSize(int width, int innerHeight) throws Exception {
        // Load border images
        if (borderImages == null || buttonImages == null) {
            borderImages = new ImageSet("menuBorders.ibs");
            buttonImages = new ImageSet("buttons.ibs");
        }

        // Cache border thickness
        borderLeft = borderImages.getWidth(0);
        borderRight = borderImages.getWidth(1);
        borderMax = Math.max(borderImages.getWidth(9), borderImages.getWidth(10));
        borderTop = borderImages.getHeight(0);
        borderBottom = borderImages.getHeight(2);
        textPadding = borderImages.getHeight(8);

        this.width = width;
        this.innerHeight = innerHeight;

        // Inner area only
        innerWidth = this.width - borderLeft - borderRight;
        height = this.innerHeight;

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

        innerY = y + borderTop;
        if (label != null) {
            labelY = innerY;
            innerY += labelHeight + textPadding;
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

        animTimer.reset();

        do {
            frameTimer.reset();
            refresh();
            // Repaints about every 10 ms until the duration has elapsed.
            frameTimer.waitUntil(10);
        } while (animTimer.elapsed() < animDuration);
    }

    // Paint the menu. Call this before rendering the menu.
    protected final void paintMenu(Graphics g) {

        switch (state) {

            case 1: // Entering
                int time = Math.min(animTimer.elapsed(), animDuration);

                // Slides up from the screen bottom in proportion to elapsed time, capped at the
                // full height.
                y = ScreenCanvas.height - height * time / animDuration;
                drawFrame(g, width, height);

                break;
            case 2: // Normal
                drawFrame(g, width, height);

                break;
            case 3: // Exiting
                int t = Math.min(animTimer.elapsed(), animDuration);

                y = ScreenCanvas.height - height + height * t / animDuration;
                drawFrame(g, width, height);
                return;
        }

    }

    // frameW, frameH: size of the menu at the current instant
    private void drawFrame(Graphics g, int frameW, int frameH) {
        // Recovers the inner size for the given frame size. A negative inner size draws nothing.
        int innerW = frameW - (width - innerWidth + (selectable ? borderMax : 0));
        int innerH = frameH
                - (height - innerHeight - (label != null ? (labelHeight + textPadding) : 0));

        if (innerW < 0 || innerH < 0) {
            return;
        }

        int menuX = x + (width - frameW) / 2;
        int menuY = y + (height - frameH) / 2;
        int bottom = menuY + borderTop + innerH;

        boolean drawLabel = (label != null && frameW == width && frameH == height);
        boolean selectedMenu = (selectable && frameW == width && frameH == height);

        // Paint the background
        // interior area without borders.
        g.setColor(color);
        g.fillRect(menuX + borderLeft, menuY + borderTop, innerW, innerH);

        // Corners
        borderImages.draw(g, 0, menuX, menuY, Graphics.TOP | Graphics.LEFT, 0);
        borderImages.draw(g, 1, menuX + borderLeft + innerW, menuY,
                Graphics.TOP | Graphics.LEFT, 0);
        borderImages.draw(g, 2, menuX, bottom, Graphics.TOP | Graphics.LEFT, 0);
        borderImages.draw(g, 3, menuX + borderLeft + innerW, bottom,
                Graphics.TOP | Graphics.LEFT, 0);

        // Top and bottom borders.
        g.setClip(menuX + borderLeft, 0, innerW, ScreenCanvas.height);
        int edgeX = menuX + borderLeft;
        int edgeWidth = borderImages.getWidth(6);
        int edgeEnd = edgeX + innerW;

        while (edgeX < edgeEnd) {
            borderImages.draw(g, 6, edgeX, menuY, Graphics.TOP | Graphics.LEFT, 0);
            borderImages.draw(g, 7, edgeX, bottom, Graphics.TOP | Graphics.LEFT, 0);

            if (drawLabel) {
                // The line that separates the label
                borderImages.draw(g, 8, edgeX, menuY + borderTop + labelHeight,
                        Graphics.TOP | Graphics.LEFT, 0);
            }

            edgeX += edgeWidth;
        }

        g.setClip(0, menuY + borderTop, ScreenCanvas.width, innerH);

        // Side borders.
        int tileY = menuY + borderTop;
        int tileHeight = borderImages.getHeight(4);
        int tileEnd = bottom;

        while (tileY < tileEnd) {
            borderImages.draw(g, 4, menuX, tileY, Graphics.TOP | Graphics.LEFT, 0);
            borderImages.draw(g, 5, menuX + borderLeft + innerW, tileY,
                    Graphics.TOP | Graphics.LEFT, 0);

            tileY += tileHeight;
        }

        if (selectedMenu) {
            int labelOffset = drawLabel ? (labelHeight + textPadding) : 0;
            int containerY = menuY + borderTop + labelOffset;
            int containerH = innerH - labelOffset;
            g.setClip(0, containerY, ScreenCanvas.width, containerH);

            tileY = containerY;
            tileHeight = borderImages.getHeight(9);
            tileEnd = bottom;

            while (tileY < tileEnd) {
                // Anchored at its right, the scrollbar hangs just left of the right border.
                borderImages.draw(g, 9, menuX + borderLeft + innerW, tileY,
                        Graphics.TOP | Graphics.RIGHT, 0);
                tileY += tileHeight;
            }

            // Scrollbar thumb.
            int progressH = (containerH * progressValue) / progressMax;
            int progressY = containerY + (progressMax == progressValue ? 0 : progressOffset
                    * (containerH - progressH) / (progressMax - progressValue));

            g.setClip(0, progressY, ScreenCanvas.width, progressH);
            tileY = progressY;
            tileHeight = borderImages.getHeight(10);
            tileEnd = tileY + progressH;

            while (tileY < tileEnd) {
                borderImages.draw(g, 10, menuX + borderLeft + innerW, tileY,
                        Graphics.TOP | Graphics.RIGHT, 0);

                tileY += tileHeight;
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
