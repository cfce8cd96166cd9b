/*
 * Checks the main menu from a fresh start, each item's screen, and the input and asset rules they
 * depend on. Before each test the game returns to the menu and runs one frame. Items are reached
 * by pressing DOWN until menuIndex matches: 0 starts a new game, 2 shows help in mode 15, 3 shows
 * about in mode 16 and 4 asks to exit in mode 7. Input.isPressed reports a key only on the update
 * where it first goes down, so a press or tap lasts one frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The main menu, from the start of the program, and the rules they rest on.
 */
public class StartTest {
    @Before
    public void backToMenu() throws Exception {
        Host.toMenu();
        Host.game.resetToMenu();
        Host.frame();
    }

    /**
     * Loops without end if item is never reached, so only indices the menu cycles through (0 to 4)
     * are valid.
     */
    private static void pointAt(int item) throws Exception {
        Host.toMenu();
        while (((Short) Host.field(Input2.class, null, "menuIndex")).intValue() != item) {
            Host.press(Host.DOWN);
        }
    }

    private static void choose(int item) throws Exception {
        pointAt(item);
        Host.press(Host.SELECT);
    }

    @Test
    public void menuCyclesAndWraps() throws Exception {
        pointAt(0);
        assertEquals(0, ((Short) Host.field(Input2.class, null, "menuIndex")).intValue());
        // UP from 0 wraps to 4, and DOWN from 4 wraps back to 0.
        Host.press(Host.UP);
        assertEquals(4, ((Short) Host.field(Input2.class, null, "menuIndex")).intValue());
        Host.press(Host.DOWN);
        assertEquals(0, ((Short) Host.field(Input2.class, null, "menuIndex")).intValue());
    }

    /**
     * After 30 frames, the corner must show the cover colour and the middle of the left edge must
     * not, and BACK returns to mode 1.
     */
    private static void scrollsOverCoverAndBackReturns(int item, int mode) throws Exception {
        choose(item);
        Host.frames(30);
        assertEquals(mode, Host.mode());
        assertEquals(Host.COVER, Host.pixel(5, 5));
        assertNotEquals(Host.COVER, Host.pixel(5, 120));
        Host.press(Host.BACK);
        assertEquals(1, Host.mode());
    }

    @Test
    public void helpScrollsAndReturns() throws Exception {
        scrollsOverCoverAndBackReturns(2, 15);
    }

    @Test
    public void aboutScrollsAndReturns() throws Exception {
        scrollsOverCoverAndBackReturns(3, 16);
    }

    @Test
    public void exitAsksThenEnds() throws Exception {
        choose(4);
        assertEquals(7, Host.mode());
        Host.press(Host.BACK);
        assertEquals(1, Host.mode());
        choose(4);
        Host.press(Host.SELECT);
        // Confirming exit clears `running`; it is set back so later tests keep running.
        assertFalse(Input2.running);
        Input2.running = true;
    }

    @Test
    public void newGameRunsPrologueThenChapterOne() throws Exception {
        // Deleting the save first keeps New Game from asking before it starts.
        Host.deleteSave();
        choose(0);
        Host.frames(3);
        assertEquals(2, Host.mode());
        Host.frames(20);
        // BACK skips the prologue (mode 2) into play (mode 3), and SELECT leaves the first title
        // page.
        Host.press(Host.BACK);
        assertEquals(3, Host.mode());
        Host.press(Host.SELECT);
        Host.frames(3);
        assertEquals(0x785a46, Host.pixel(160, 60));
        assertEquals(0x648c5a, Host.pixel(40, 150));
    }

    @Test
    public void tapActsAsOneSelect() throws Exception {
        pointAt(2);
        // A release anywhere acts as one SELECT on the chosen item, help. The next frame shows the
        // select mask, 16384, no longer pressed.
        Host.game.pointerReleased(10, 10);
        Host.frame();
        assertEquals(15, Host.mode());
        Host.frame();
        assertFalse(Input.isPressed(16384));
    }

    @Test
    public void keyMapAndOneFramePress() {
        // Key code 99 maps to no mask, giving 0.
        int[] codes = {1, 2, 3, 4, 5, 6, 7, 53, 57, 42, 35, 99};
        int[] masks = {4, 8, 1, 2, 16384, 4096, 8192, 128, 512, 1024, 2048, 0};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(masks[i], Input.keyToMask(codes[i]));
        }
        // State 0 and then 1024 makes 1024 pressed for that update only. A second update with the
        // same state clears it, and the state is set back to 0 for later tests.
        Input.keyState = 0;
        Input.update();
        Input.keyState = 1024;
        Input.update();
        assertTrue(Input.isPressed(1024));
        Input.update();
        assertFalse(Input.isPressed(1024));
        Input.keyState = 0;
        Input.update();
    }

    @Test
    public void spritePackLoadsEveryAnimation() throws Exception {
        Host.toMenu();
        // 24 animations of 8 frames each give the 192 shared frames checked below.
        assertEquals(24, Input2.anims.length);
        for (int i = 0; i < 24; i++) {
            assertEquals(8, Input2.anims[i].frameCount);
            assertTrue(Input2.anims[i].findFrame(Input2.anims[i].frameIds[7]) != null);
        }
        assertEquals(192, Scene.sharedFrames.length);
    }

    @Test
    public void scriptSectionsAndSpeakers() throws Exception {
        DialogueScreen story = new DialogueScreen();
        story.loadScript("Mission_1.txt");
        int[] ends = (int[]) Host.field(DialogueScreen.class, story, "sectionEnds");
        assertEquals(1, ends[0]);
        assertEquals(3, ends[1]);
        assertEquals(1, story.remainingLines());
        java.lang.reflect.Method lookup = DialogueScreen.class.getDeclaredMethod("lookupImageName", String.class);
        lookup.setAccessible(true);
        // Known speakers map to their portrait files, and an unknown one gives null.
        assertEquals("ZhuGeLiang.png", lookup.invoke(null, "诸葛亮"));
        assertEquals("LaoCao.png", lookup.invoke(null, "老曹"));
        assertEquals(null, lookup.invoke(null, "无名"));
    }

    @Test
    public void mirroredAndTurnedFramesThroughImageTransform() {
        int[] argb = {0xffff0000, 0xff0000ff, 0xff00ff00, 0xffffffff};
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createRGBImage(argb, 2, 2, false);
        // The source is red and blue on top, green and white below, and it is drawn at 0,0 with
        // anchor 20 (TOP | LEFT). With transform 4 the top row reads blue then red.
        ImageTransform.getInstance().drawRotated(Host.graphics, image, 0, 0, 2, 2, 0, 0, 20, 4);
        assertEquals(0x0000ff, Host.pixel(0, 0));
        assertEquals(0xff0000, Host.pixel(1, 0));
        // With transform 1 the top row reads blue then white and the left column reads blue then
        // red.
        ImageTransform.getInstance().drawRotated(Host.graphics, image, 0, 0, 2, 2, 0, 0, 20, 1);
        assertEquals(0x0000ff, Host.pixel(0, 0));
        assertEquals(0xffffff, Host.pixel(1, 0));
        assertEquals(0xff0000, Host.pixel(0, 1));
    }
}
