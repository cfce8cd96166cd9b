/*
 * Draws one frame of the scene's image at a stored position, mirrored when facing is -1;
 * setPosition moves it without changing the frame chosen at construction.
 */
import javax.microedition.lcdui.Graphics;

public final class CellMarker extends Drawable {
    private int posX;
    private int posY;

    public CellMarker(Scene scene, int posX, int posY, int index) {
        super(scene);
        this.posX = posX;
        this.posY = posY;
        setFrame(index);
    }

    public final void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public final void paint(Graphics graphics) {
        boolean flipped = facing == -1;
        drawFrame(graphics, image, frame, posX, posY, flipped, null);
    }
}
