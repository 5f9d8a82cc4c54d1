import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one PNG. A .ibs resource holds, big-endian: a short frame count, then four
 * shorts a frame (x, y, width, height of its rectangle in the PNG), then the PNG to the end.
 */
public final class ImageSet {

    private Image image;
    // x, y, width, height of each frame in turn
    private int[] frames;

    public ImageSet(String name) throws Exception {
        DataInputStream in = new DataInputStream(
                ImageSet.class.getResourceAsStream("/" + name));
        try {
            frames = new int[in.readShort() * 4];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = in.readShort();
            }
            image = Image.createImage(in);
        } finally {
            in.close();
        }
    }

    public final int getWidth(int frame) {
        return frames[frame * 4 + 2];
    }

    public final int getHeight(int frame) {
        return frames[frame * 4 + 3];
    }

    public final void draw(Graphics g, int frame, int x, int y, int anchor, int transform) {
        int i = frame * 4;
        g.drawRegion(image, frames[i], frames[i + 1], frames[i + 2], frames[i + 3], transform,
                x, y, anchor);
    }
}
