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
	 * Draws the w by h region at (x, y) of the image at (dirX, dirY), clipped to that region;
	 * quarter-turn cases swap w and h in the clip.
	 */
	public final void drawRotated(Graphics g, Image image, int x, int y, int w, int h, 
			int dirX, int dirY, int anchor, int reverseRot){
		final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
				
		switch (reverseRot) {
		case 0:
			g.setClip(dirX, dirY, w, h);
			g.drawImage(image, dirX - x, dirY - y, anchor);

			break;
			
		case 1:
			g.setClip(dirX, dirY, h, w);
			// Rotating the image moves the source corner, so offsets are measured from the far
			// edge, e.g. image width minus x minus w.
			dg.drawImage(image, dirX - y, dirY - (image.getWidth() - x - w), anchor, 90);

			break;
			
		case 2:
			g.setClip(dirX, dirY, w, h);
			dg.drawImage(image, dirX - (image.getWidth() - x - w), dirY - (image.getHeight() - y - h), anchor, 180);

			break;
		
		case 3:
			g.setClip(dirX, dirY, h, w);
			dg.drawImage(image, dirX - (image.getHeight() - y - h), dirY - x, anchor, 270);

			break;
			
		case 4:
			g.setClip(dirX, dirY, w, h);
			dg.drawImage(image, dirX - (image.getWidth() - x - w), dirY - y, anchor, 8192);

			break;
			
		case 5:
			g.setClip(dirX, dirY, w, h);
			dg.drawImage(image, dirX - x, dirY - (image.getHeight() - y - h), anchor, 16384);

			break;
			
		case 6:
			g.setClip(dirX, dirY, h, w);
			dg.drawImage(image, dirX - (image.getHeight() - y - h), dirY - (image.getWidth() - x - w), anchor, 8282);

			break;
			
		case 7:
			g.setClip(dirX, dirY, h, w);
			dg.drawImage(image, dirX - y, dirY - x, anchor, 8462);

			break;
		}
		
		// Clip is reset to the whole original surface, not to the clip the caller had before.
		g.setClip(0, 0, Layout.org_surface_w, Layout.org_surface_h);
	}
}
