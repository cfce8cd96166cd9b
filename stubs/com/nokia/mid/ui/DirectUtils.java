/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. It draws for real
 * through MIDP 2.0 Graphics.drawRegion transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    private static final int[] MANIPULATIONS = {0, 90, 180, 270, 8192, 16384, 8282, 8462};
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180,
            Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT90,
            Sprite.TRANS_MIRROR_ROT270};

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                for (int i = 0; i < MANIPULATIONS.length; i++) {
                    if (MANIPULATIONS[i] == manipulation) {
                        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), TRANSFORMS[i], x, y, anchor);
                        return;
                    }
                }
                // Only these eight exact values are accepted, unlike Nokia's API, which also takes
                // other flip and rotation combinations, such as both flips together.
                throw new IllegalArgumentException("manipulation " + manipulation);
            }
        };
    }
}
