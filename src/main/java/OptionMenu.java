import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A titled list of buttons that slides in from the bottom. Its loop ends when a key chooses;
 * getSelection then gives the item's index, or -1 when the right soft key cancelled.
 */
public final class OptionMenu extends MenuItem {

    private String[] labels;
    private int cancel; // soft-key frame shown for the cancel key
    private byte selection;
    private boolean chosen;

    public OptionMenu(String[] labels, int cancel, String title) {
        this.labels = labels;
        this.cancel = cancel;
        label = title;
    }

    protected final void loop() throws Exception {
        // The first call loads the button images, whose height sizes the list.
        setSize(ScreenCanvas.width, 0);
        setSize(ScreenCanvas.width, labels.length * (buttonImages.getHeight(0) + 2) + 2);
        setPosition(0, ScreenCanvas.height);
        selection = 0;
        chosen = false;
        running = true;
        update();
        setPosition(x, y);

        while (!chosen) {
            frameTimer.reset();
            refresh();
            frameTimer.waitUntil(75);
        }
        running = false;
    }

    public final byte getSelection() {
        return selection;
    }

    // Slides the menu out while it is painted once more, after which it is gone.
    public final void dismiss() {
        ScreenCanvas.push(this);
        running = true;
        animateOut();
        running = false;
        ScreenCanvas.pop();
    }

    protected final void paint(Graphics g, boolean clearBack) {
        paintMenu(g);
        // paintMenu moves the box while it slides; the buttons follow it.
        setPosition(x, y);
        int buttonHeight = buttonImages.getHeight(0);
        TextUtil.setFont(fontName);
        for (int i = 0; i < labels.length; i++) {
            int buttonY = innerY + 2 + i * (buttonHeight + 2);
            buttonImages.draw(g, i == selection ? 1 : 0, innerX + innerWidth / 2, buttonY,
                    Graphics.TOP | Graphics.HCENTER, 0);
            TextUtil.drawText(g, innerX + innerWidth / 2, buttonY + buttonHeight / 2,
                    Graphics.HCENTER | Graphics.VCENTER, labels[i]);
        }
        Resources.softkeyImages.draw(g, cancel, ScreenCanvas.width, ScreenCanvas.height,
                Graphics.BOTTOM | Graphics.RIGHT, 0);
    }

    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                if (selection > 0) {
                    selection--;
                }
                return;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                if (selection < labels.length - 1) {
                    selection++;
                }
                return;
            case -5:
            case Canvas.KEY_NUM5:
            case -6: // left soft key
                chosen = true;
                return;
            case -7: // right soft key cancels
                selection = -1;
                chosen = true;
                return;
        }
    }
}
