import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;

import org.junit.Test;

/**
 * The start, in a program of its own: logo cp, then sp, then the main menu.
 */
public class SplashTest {
    @Test
    public void splashShowsBothLogosThenTheMenu() throws Exception {
        int seenCp = 0, seenSp = 0;
        // Runs until the menu cover appears, for at most 200 frames; the sleep lets some real time
        // pass between frames.
        for (int i = 0; i < 200 && Host.pixel(5, 5) != Host.COVER; i++) {
            Host.frame();
            Thread.sleep(5);
            int centre = Host.pixel(160, 120);
            if (centre == 0xc83c3c) seenCp++;
            // sp counts only after cp has been seen, so the test also checks the order of the
            // logos.
            if (centre == 0x3c3cc8 && seenCp > 0) seenSp++;
        }
        assertEquals(Host.COVER, Host.pixel(5, 5));
        assertTrue(seenCp > 10 && seenSp > 10);
    }

    /**
     * A scene of the sprite pack with two vertices and one key, read from a stream that hands over
     * one byte per read, as a stream may.
     */
    @Test
    public void aSceneIsReadWholeFromAStreamThatGivesLittleAtATime() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeShort(0);
        // Two vertices in six bytes; the last two, {5, 6}, are their types, as the first assertion
        // shows.
        out.writeShort(2);
        out.write(new byte[] {1, 2, 3, 4, 5, 6});
        for (int i = 0; i < 3; i++) out.writeShort(i * 2);
        // no indices, polygons (one offset), boxes, slots or alt slots
        for (int i = 0; i < 6; i++) out.writeShort(0);
        // One key of five bytes.
        out.writeShort(1);
        out.write(new byte[] {7, 8, 9, 10, 11});
        Scene scene = new Scene();
        scene.read(new DataInputStream(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                // Hands over at most one byte per call, so a reader that took a single read as
                // complete would come up short.
                return super.read(b, off, Math.min(len, 1));
            }
        }));
        assertArrayEquals(new byte[] {5, 6}, scene.vertexTypes);
        assertArrayEquals(new byte[] {7, 8, 9, 10, 11}, scene.keys);
    }
}
