import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet named in MIDlet-1: shows the game canvas, whose first getInstance starts the loop.
 */
public final class CMIDlet extends MIDlet {
    public static CMIDlet midlet;

    protected void startApp() {
        // Set before the canvas is requested, so the loop its first getInstance starts finds the
        // MIDlet.
        midlet = this;
        Display.getDisplay(this).setCurrent(Input2.getInstance());
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Input2.stopRunning();
    }
}
