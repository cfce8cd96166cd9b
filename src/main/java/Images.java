import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Images {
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
			// Paths are resolved from the resource root, so "data.bin" reads "/data.bin". A name
			// that is not packaged gives null.
			InputStream in = sFileName.getClass().getResourceAsStream("/" + sFileName);
			if (in != null) s = new DataInputStream(in);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return s;
	}

	public static final DataInputStream openStreamOrThrow(String sFileName) throws Exception {
		DataInputStream s = openStream(sFileName);

		if (s == null) throw new Exception("/" + sFileName + " not found");
		return s;
	}
}
