import javax.microedition.lcdui.Graphics;

/**
 * An animation of the sprite pack being played: image is the Scene, frame the logical frame shown.
 * An action (a pose, a walking direction, a crop's stage) is the list of logical frames in
 * Scene.frameParts[action]; nextFrame steps through it and wraps.
 */
public class Drawable {
    public Scene image;
    public int frame = 0;
    /**
     * -1 draws the frame mirrored.
     */
    public int facing = 1;
    private int action = 0;
    private int step = 0;

    public Drawable(Scene scene) {
        this.image = scene;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final void setAction(int action) {
        this.action = action;
        this.step = 0;
        // A new action always starts at its first frame.
        this.frame = image.frameParts[action][0];
    }

    public final void nextFrame() {
        // Wraps: an action of three frames steps 0, 1, 2, 0.
        step = (step + 1) % image.frameParts[action].length;
        frame = image.frameParts[action][step];
    }

    /**
     * Draws the logical frame's shape, then its parts in their draw order, through
     * Scene.sharedFrames.
     */
    public final void drawFrame(Graphics g, Scene scene, int frame, int x, int y, boolean flipped, Object extra) {
        // frame indexes both frameIds and partIndices of the scene passed in, not of image.
        scene.findFrame(scene.frameIds[frame]).draw(g, x, y, flipped);
        for (int i = 0; i < scene.partIndices[frame].length; i++) {
            Scene.sharedFrames[scene.partIndices[frame][i]].draw(g, x, y, flipped);
        }
    }
}
