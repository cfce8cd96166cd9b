/*
 * Draws a rectangular region of a larger image with one of eight rotations or mirrors, through a
 * lazily created single instance. The clip limits output to the region's footprint at the
 * destination, and the image is offset so the chosen region lands there. Afterwards the clip is
 * reset to the full original surface, so any clip the caller had set is lost.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTransform {
	
	public static ImageTransform instance;

	public static final ImageTransform getInstance() {
		if (instance == null) instance = new ImageTransform();
		
		return instance;
	}
	
	private ImageTransform() {
	}
	
	/**
	 * Draws the w by h region at (x, y) of the image at (destX, destY), clipped to that region;
	 * quarter-turn cases swap w and h in the clip.
	 */
	public final void drawRotated(Graphics g, Image image, int x, int y, int w, int h, 
			int destX, int destY, int anchor, int transform){
		final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
				
		switch (transform) {
		case 0:
			g.setClip(destX, destY, w, h);
			g.drawImage(image, destX - x, destY - y, anchor);

			break;
			
		case 1:
			g.setClip(destX, destY, h, w);
			// After a quarter turn, the region's distance from the image's right edge becomes its
			// vertical offset: a 64-wide image with x 16 and w 16 is shifted up by 32.
			dg.drawImage(image, destX - y, destY - (image.getWidth() - x - w), anchor, 90);

			break;
			
		case 2:
			g.setClip(destX, destY, w, h);
			dg.drawImage(image, destX - (image.getWidth() - x - w), destY - (image.getHeight() - y - h), anchor, 180);

			break;
		
		case 3:
			g.setClip(destX, destY, h, w);
			dg.drawImage(image, destX - (image.getHeight() - y - h), destY - x, anchor, 270);

			break;
			
		case 4:
			g.setClip(destX, destY, w, h);
			dg.drawImage(image, destX - (image.getWidth() - x - w), destY - y, anchor, 8192);

			break;
			
		case 5:
			g.setClip(destX, destY, w, h);
			dg.drawImage(image, destX - x, destY - (image.getHeight() - y - h), anchor, 16384);

			break;
			
		case 6:
			g.setClip(destX, destY, h, w);
			dg.drawImage(image, destX - (image.getHeight() - y - h), destY - (image.getWidth() - x - w), anchor, 8282);

			break;
			
		case 7:
			g.setClip(destX, destY, h, w);
			dg.drawImage(image, destX - y, destY - x, anchor, 8462);

			break;
		}
		
		g.setClip(0, 0, Layout.org_surface_w, Layout.org_surface_h);
	}
}
