import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts MicroEmulator's J2SE device headless with memory record stores, as org.microemu.app.Headless
 * does, with the MIDlet attributes of the jar's manifest, and plays the game one frame at a time as
 * Input2.run does: Input.update(), then paint on an offscreen screen.
 */
public final class Host extends Common {
    static Host host;
    static Input2 game;
    static CMIDlet midlet;
    static final Image screen;
    static final Graphics graphics;

    static {
        try {
            host = new Host(new EmulatorContext() {
                private final DisplayComponent displayComponent = new NoUiDisplayComponent();
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return displayComponent;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public InputStream getResourceAsStream(String name) {
                    return Host.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            });
            List<String> args = new ArrayList<String>();
            // Record stores are kept in memory, so saves last only for the test run.
            args.add("--rms");
            args.add("memory");
            host.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            // The path is relative, so the tests must run from the project root.
            host.jad.read(new FileInputStream("src/main/resources/META-INF/MANIFEST.MF"));
            screen = Image.createImage(Layout.self_surface_w, Layout.self_surface_h);
            graphics = screen.getGraphics();
            // The canvas's own loop is stopped at once (its thread ends on the MIDlet not set yet):
            // the tests step the frames themselves.
            game = Input2.getInstance();
            Input2.running = false;
            // Gives the canvas's thread time to end before running is set back to true.
            Thread.sleep(300);
            midlet = new CMIDlet();
            MIDletBridge.setCurrentMIDlet(midlet);
            // Set by hand, since startApp is not called here.
            CMIDlet.midlet = midlet;
            Input2.running = true;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private Host(EmulatorContext context) {
        super(context);
    }

    static void frame() {
        Input.update();
        game.paint(graphics);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /**
     * One key press: down for one frame, then up for one frame.
     */
    static void press(int keyCode) {
        // The frame after keyPressed sees the key go down. The frame after keyReleased lets the
        // next press of the same key count again.
        game.keyPressed(keyCode);
        frame();
        game.keyReleased(keyCode);
        frame();
    }

    /**
     * One press handed straight to a part of the game, as its frame takes it.
     */
    static void pressInto(int keyCode, Runnable part) {
        // part sees the press in its one run. game.paint is not called, so the rest of the game
        // does not step.
        game.keyPressed(keyCode);
        Input.update();
        part.run();
        game.keyReleased(keyCode);
        Input.update();
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /**
     * A private field of the game, read as it stands.
     */
    static Object field(Class<?> owner, Object of, String name) throws Exception {
        // getDeclaredField finds only fields owner itself declares, not inherited ones. Pass null
        // as of for a static field.
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    static int mode() throws Exception {
        return ((Integer) field(Input2.class, null, "mode")).intValue();
    }

    static DialogueScreen story() throws Exception {
        return (DialogueScreen) field(Input2.class, null, "game");
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so the value compares against COVER.
        return rgb[0] & 0xffffff;
    }

    /**
     * From the start of the program: the splash runs until the main menu's cover shows.
     */
    static void toMenu() throws Exception {
        // Capped at 200 frames; if the cover never shows, the caller goes on from wherever the
        // splash stands.
        for (int i = 0; i < 200 && pixel(5, 5) != COVER; i++) {
            frame();
            Thread.sleep(5);
        }
    }

    static int scene() throws Exception {
        return ((Short) field(Input2.class, game, "currentScene")).intValue();
    }

    /**
     * A new game from the main menu, to the title page of chapter n, where select starts it: the
     * title page's counters are set as the end of chapter n - 1 leaves them.
     */
    static void startChapter(int n) throws Exception {
        toMenu();
        game.resetToMenu();
        frame();
        // Removes any earlier save, so the menu starts a new game.
        deleteSave();
        while (((Short) field(Input2.class, null, "menuIndex")).intValue() != 0) {
            press(DOWN);
        }
        press(SELECT);
        frames(3);
        if (mode() == 4) {
            press(SELECT);
        }
        press(BACK);
        set("storyPage", n - 1);
        set("lastScene", n - 1);
        set("nextScene", n);
        press(SELECT);
    }

    private static void set(String name, int value) throws Exception {
        java.lang.reflect.Field f = Input2.class.getDeclaredField(name);
        f.setAccessible(true);
        // The fields are short. Field.set does not narrow an Integer, so a Short must be passed.
        f.set(game, Short.valueOf((short) value));
    }

    /**
     * Plays the story as a player steps through it: each key in turn, a few frames apart, until done
     * says so; false if it never did.
     */
    static boolean playUntil(java.util.concurrent.Callable<Boolean> done, int[] keys, int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            if (done.call()) {
                return true;
            }
            // Cycles through the keys, with three frames after each press.
            press(keys[i % keys.length]);
            frames(3);
        }
        // One last check after the final round.
        return done.call();
    }

    /**
     * Clears every seed with key presses: to the cell, the fitting tool, select until it is gone.
     */
    static void clearField() throws Exception {
        for (int guard = 0; guard < 500 && !WorldState.getInstance().isEmpty(); guard++) {
            short[][] types = FieldGrid.getInstance().types;
            int r = 0, c = 0;
            // Row-major scan to the first seeded cell.
            while (types[r][c] == 0) {
                if (++c == 9) {
                    c = 0;
                    r++;
                }
            }
            while (WorldState.col != c) press(Host.RIGHT);
            while (WorldState.row != r) press(Host.DOWN);
            while (!WorldState.getInstance().getPlayer().useOn(types[r][c])) press(Host.STAR);
            // One hit per round; a cell that needs more is found again on the next round.
            press(Host.SELECT);
        }
    }

    static void deleteSave() {
        try {
            // Deleting a store that does not exist throws, which is ignored.
            RecordStore.deleteRecordStore("Farm_db");
        } catch (Exception ex) {
            // no save
        }
    }

    /**
     * Arrows and soft keys as the negative codes MicroEmulator passes, which keyToMask takes as
     * Math.abs. The rest are MIDP's Canvas key codes for '*', '#', '5' and '9'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, MENU = -6, BACK = -7, STAR = 42, HASH = 35, FIVE = 53, NINE = 57;
    /**
     * This colour at pixel 5,5 means the main menu's cover is showing.
     */
    static final int COVER = 0x466e3c;
}
