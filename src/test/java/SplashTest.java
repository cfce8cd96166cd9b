import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 2's start, in a program of its own: logo cp, then sp, then the main menu.
 */
public class SplashTest {
    @Test
    public void splashShowsBothLogosThenTheMenu() throws Exception {
        int seenCp = 0, seenSp = 0;
        for (int i = 0; i < 200 && Host.pixel(5, 5) != Host.COVER; i++) {
            Host.frame();
            Thread.sleep(5);
            int centre = Host.pixel(160, 120);
            if (centre == 0xc83c3c) seenCp++;
            if (centre == 0x3c3cc8 && seenCp > 0) seenSp++;
        }
        assertEquals(Host.COVER, Host.pixel(5, 5));
        assertTrue(seenCp > 10 && seenSp > 10);
    }
}
