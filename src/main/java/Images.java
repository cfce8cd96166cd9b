import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Images {
	static {
		new Random();
	}

	public static final Image loadImage (String sFileName) {
		Image pImage = null;

		try {
			// A missing or bad image gives null without any message.
			pImage = Image.createImage("/img/" + sFileName + ".png");
		} catch (Exception ex) {
		}

		return pImage;
	}

	public static final DataInputStream openStream(String sFileName) {
		DataInputStream s = null;

		try {
			// Paths are resolved from the resource root, so "data.bin" reads "/data.bin".
			s = new DataInputStream(sFileName.getClass().getResourceAsStream("/" + sFileName));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return s;
	}

	public static final DataInputStream openStreamOrThrow(String sFileName) throws Exception {

		return openStream(sFileName);
	}
}
