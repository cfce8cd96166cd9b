/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. Only the member
 * the game calls; DirectUtils hands out a working implementation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    /**
     * manipulation: 0, 90, 180 or 270 degrees counter-clockwise, 8192 flip horizontal, 16384 flip
     * vertical, 8282 and 8462 flip horizontal with a turn of 90 or 270.
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
