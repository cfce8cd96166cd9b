import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame of the sprite pack: a PNG, stored as its length (int) and its bytes.
 */
public final class Shape {
    private Image image;
    /**
     * Set through Input2.shapeFlagEnabled at load: the frame is drawn mirrored.
     */
    private boolean flag = false;

    public static Shape load(DataInputStream dis) throws Exception {
        // A length prefix, then exactly that many bytes. readFully throws if the stream ends
        // first.
        byte[] png = new byte[dis.readInt()];
        dis.readFully(png);
        Shape shape = new Shape();
        shape.image = Image.createImage(png, 0, png.length);
        return shape;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Draws the frame with its bottom centre at x, y.
     */
    public void draw(Graphics g, int x, int y, boolean flipped) {
        int w = image.getWidth();
        int h = image.getHeight();
        // Mirrored when exactly one of flipped and flag is set, so a flagged frame drawn flipped
        // comes out unmirrored.
        ImageTransform.getInstance().drawRotated(g, image, 0, 0, w, h, x - w / 2, y - h, Graphics.TOP | Graphics.LEFT, flipped != flag ? 4 : 0);
    }
}
