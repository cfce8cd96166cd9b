/*
 * Static helpers: image loading from the /img folder, bounded random integers and inclusive
 * point-in-rectangle tests whose corners may come in either order.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Utils {

	public static final Random random = new Random();
	
	public static final Image loadImage (String sFileName) {
		Image pImage = null;
		
		try {
			pImage = Image.createImage("/img/" + sFileName + ".png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return pImage;
	}
	
	public static final int randomInt(int min, int max) {
		// randomInt(1, 4) takes |n| % 4 + 1, giving 1 to 4.
		return Math.abs(random.nextInt()) % (max-min+1) + min;
	}
	
	public static final boolean containsPoint(int x, int y, int x0, int y0, int x1, int y1) {
		// Swapped corners are accepted: x0 30 with x1 10 tests 10 <= x <= 30, edges included.
		if (x0 > x1)
		{
			if (x > x0 || x < x1) return false;
		}
		else
		{
			if (x < x0 || x > x1) return false;
		}
		
		if (y0 > y1)
		{
			if (y > y0 || y < y1) return false;
		}
		else
		{
			if (y < y0 || y > y1) return false;
		}
		
		return true;
	}
	
	public static final boolean containsPointInBox(int x, int y, int[] points) {
		return containsPoint(x, y, points[0], points[1], points[2], points[3]);
	}
}
