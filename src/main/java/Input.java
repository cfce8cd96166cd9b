import javax.microedition.lcdui.Canvas;

/**
 * Key state of the game loop. keyState holds the keys held now (written by Input2.keyPressed and
 * keyReleased); update() runs once a frame and works out which keys went down since the frame
 * before, so isPressed is true during that one frame only.
 */
public final class Input {
    public static int keyState = 0;
    private static int heldLastFrame = 0;
    private static int pressedThisFrame = 0;
    private static boolean tapped = false;

    /**
     * MicroEmulator's codes, as keyPressed passes them (Math.abs of the code): arrows 1 to 4, select
     * 5, left soft key 6 (menu), right soft key 7 (back), and the keys '5', '9', '*' and '#'.
     */
    public static int keyToMask(int absKeyCode) {
        switch (absKeyCode) {
            case 1:
                return 4;
            case 2:
                return 8;
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 16384;
            case 6:
                return 4096;
            case 7:
                return 8192;
            case Canvas.KEY_NUM5:
                return 128;
            case Canvas.KEY_NUM9:
                return 512;
            case Canvas.KEY_STAR:
                return 1024;
            case Canvas.KEY_POUND:
                return 2048;
            default:
                return 0;
        }
    }

    public static void update() {
        int held = keyState;
        // Keys held now but not last frame. A key held across frames counts as pressed only in its
        // first frame.
        pressedThisFrame = held & ~heldLastFrame;
        heldLastFrame = held;
        if (tapped) {
            // A tap counts as the same bit as the select key.
            pressedThisFrame |= 16384;
            tapped = false;
        }
    }

    public static boolean isPressed(int mask) {
        return (pressedThisFrame & mask) != 0;
    }

    /**
     * A tap counts as one select press in the next frame.
     */
    public static void onPointerReleased() {
        // The next update consumes this, so several taps within one frame give one press.
        tapped = true;
    }
}
