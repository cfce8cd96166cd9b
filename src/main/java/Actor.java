/*
 * A moving sprite used in scripted scenes. Each constructor wraps one of the shared Input2.anims
 * animations in a CellMarker. Every draw call moves the actor 5 pixels in the direction given by
 * its current frame, spends 5 of its lifetime, paints the sprite and advances its animation.
 * Callers set the frame and lifetime through setFrameWithLife or the placement helpers. save and
 * load carry position, direction and lifetime as four ints in that order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Actor {
    public int x;
    public int y;
    public CellMarker sprite = null;
    /**
     * Identity table from frame index to sprite action; draw compares direction against entries 4
     * to 7 to pick the axis of movement.
     */
    private static final short[] directionFrames = new short[]{0, 1, 2, 3, 4, 5, 6, 7};
    private int direction;
    /**
     * Drops by 5 on each moving draw, so the default 200 lasts 40 moving frames; draw stops
     * painting once it is 0 or less.
     */
    public int lifetime;
    /**
     * When set, frame 4 paints in place without moving or losing lifetime.
     */
    private boolean reverse = false;

    public Actor(int spriteIndex, int direction, int x, int y) {
        if (this.sprite == null) {
            this.sprite = new CellMarker(Input2.anims[spriteIndex], Layout.self_surface_w >> 1, Layout.self_surface_h >> 1, 0);
        }

        this.direction = direction;
        this.x = x;
        this.y = y;
        this.lifetime = 200;
    }

    /**
     * Writes four ints in the order load reads them; the sprite is not stored, and the constructor
     * rebuilds it before load runs.
     */
    public void save(DataOutputStream dos) throws Exception {
        dos.writeInt(x);
        dos.writeInt(y);
        dos.writeInt(direction);
        dos.writeInt(lifetime);
    }

    public void load(DataInputStream dis) throws Exception {
        x = dis.readInt();
        y = dis.readInt();

        direction = dis.readInt();
        lifetime = dis.readInt();

        sprite.setAction(direction);
    }

    public Actor(int spriteIndex, int direction, int[] position) {
        if (this.sprite == null) {
            this.sprite = new CellMarker(Input2.anims[spriteIndex], Layout.self_surface_w >> 1, Layout.self_surface_h >> 1, 0);
        }

        this.direction = direction;
        this.x = position[0];
        this.y = position[1];
        this.lifetime = 200;
    }

    public Actor(int spriteIndex, int direction, int x, int y, boolean reverse) {
        if (this.sprite == null) {
            this.sprite = new CellMarker(Input2.anims[spriteIndex], Layout.self_surface_w >> 1, Layout.self_surface_h >> 1, 0);
        }

        this.direction = direction;
        this.x = x;
        this.y = y;
        this.lifetime = 200;
        this.reverse = reverse;
    }

    /**
     * A life of 0, as setFrame passes, makes draw skip the actor until its lifetime is raised
     * again.
     */
    public void setFrameWithLife(int frame, int life) {
        this.lifetime = life;
        this.direction = frame;
        this.sprite.setAction(directionFrames[frame]);
    }

    public final void setFrame(int frame) {
        this.setFrameWithLife(frame, 0);
    }

    public final void draw(Graphics graphics) {
        if (this.lifetime > 0 && this.sprite != null) {
            // Frames 0 to 3 match no branch, so such an actor paints in place and its lifetime
            // never drops.
            if (this.direction == directionFrames[4] && !this.reverse) {
                this.x -= 5;
                this.lifetime -= 5;
            } else if (this.direction == directionFrames[6]) {
                this.x += 5;
                this.lifetime -= 5;
            } else if (this.direction == directionFrames[5]) {
                this.y -= 5;
                this.lifetime -= 5;
            } else if (this.direction == directionFrames[7]) {
                this.y += 5;
                this.lifetime -= 5;
            }

            this.sprite.setPosition(this.x, this.y);
            this.sprite.paint(graphics);
            this.sprite.nextFrame();
        }
    }

    public final void setFrameIndex(int frame) {
        this.direction = frame;
        this.sprite.setAction(directionFrames[frame]);
    }

    public final void placeAt(int frame, int[] position) {
        // Places the actor 15 pixels above the given point.
        this.setPosition(position[0], position[1] - 15);
        this.setFrameIndex(frame);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void placeAndFrame(int frame, int x, int y) {
        this.setPosition(x, y);
        this.setFrameIndex(frame);
    }
}
