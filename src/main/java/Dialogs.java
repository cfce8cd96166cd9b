/*
 * Modal prompts and small panels, drawn straight onto the shared Input2.graphics on every frame.
 * showDialog and showChoice paint a shared background image, a fixed title and the message wrapped
 * into up to four rows, then poll Input for the given key codes. The wrapper methods paint their
 * button labels after that call, so the labels land on top. The background image is loaded lazily
 * and dropped once a key is accepted, so the next dialog reloads it. Nothing here blocks: callers
 * must call these on every frame until a key is reported.
 */
import javax.microedition.lcdui.Image;

//对话方格
public final class Dialogs {
    private static Image menuImage = null;
    private static Image seedImage = null;
    /**
     * The title sits two font heights above the screen middle, above the first row of wrapped
     * text.
     */
    private static final int textBaselineY = Layout.self_halfHeight - 2 * Layout.self_fontHeight;
    private static final int buttonX = Layout.self_center;
    private static final int buttonY = Layout.self_halfHeight + 46 + 20;
    /**
     * X of the cancel label, 102 pixels in from the right edge; it shares the bottom-centre anchor
     * and baseline of the other labels.
     */
    private static final int cancelX = Layout.self_surface_w - 92 - 10;

    /**
     * Fills and then strokes the same rounded rectangle so the outline lies over the edge of the
     * fill; the corner arcs are 10 pixels.
     */
    private static void drawRoundBox(int x, int y, int width, int height, int fillColor, int strokeColor) {
        Input2.graphics.setColor(fillColor);
        Input2.graphics.fillRoundRect(x, y, width, height, 10, 10);
        Input2.graphics.setColor(strokeColor);
        Input2.graphics.drawRoundRect(x, y, width, height, 10, 10);
    }

    public static final boolean showSaveSuccess() {
        boolean result = showDialog("\u5b58\u6863\u6210\u529f", 4, 16384);
        drawOkButton();
        return result;
    }

    public static final boolean showOpenSuccess() {
        boolean result = showDialog("\u5f00\u57a6\u6210\u529f\u606d\u559c\u5927\u4fa0", 4, 16384);
        drawOkButton();
        return result;
    }

    /**
     * Returns 0, 1 or 2 for whichever of the three keys is pressed, or -1 while none is; the three
     * labels are repainted on every frame after the prompt.
     */
    public static final int showSaveOrMenu() {
        int result = showChoice("\u5b58\u6863\u8fd8\u662f\u56de\u4e3b\u83dc\u5355", 4, 16384, 8192, 4096);
        drawMenuButton();
        drawMessage("\u5b58\u6863");
        drawCancelButton();
        return result;
    }

    public static final void loadMenuImage() {
        menuImage = Images.loadImage("tishi");
    }

    /**
     * Returns true only on the frame the key is seen, and drops the image then so a later dialog
     * reloads it; on every other frame it just redraws and returns false.
     */
    public static final boolean showDialog(String message, int maxChars, int key) {
        if (menuImage == null) {
            loadMenuImage();
        }

        // Anchor 3 is VCENTER|HCENTER, so the image is centred on the middle of the screen.
        Input2.graphics.drawImage(menuImage, Layout.self_center, Layout.self_halfHeight, 3);
        Input2.graphics.setColor(2106352);
        Input2.graphics.drawString("*\u6e38\u620f\u8bf4\u660e*", Layout.self_center, textBaselineY, 17);
        drawWrappedText(message, maxChars);
        if (Input.isPressed(key)) {
            menuImage = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keys are tested in argument order, so when several are down the first one wins.
     */
    public static final int showChoice(String message, int maxChars, int key1, int key2, int key3) {
        if (menuImage == null) {
            loadMenuImage();
        }

        Input2.graphics.drawImage(menuImage, Layout.self_center, Layout.self_halfHeight, 3);
        Input2.graphics.setColor(2106352);
        Input2.graphics.drawString("*\u6e38\u620f\u8bf4\u660e*", Layout.self_center, textBaselineY, 17);
        drawWrappedText(message, maxChars);
        if (Input.isPressed(key1)) {
            menuImage = null;
            return 0;
        } else if (Input.isPressed(key2)) {
            menuImage = null;
            return 1;
        } else if (Input.isPressed(key3)) {
            menuImage = null;
            return 2;
        } else {
            return -1;
        }
    }

    public static final boolean showLoseDialog() {
        boolean result = showDialog("\u6e38\u620f\u5931\u8d25\u91cd\u65b0\u5f00\u59cb", 4, 16384);
        drawOkButton();
        return result;
    }

    public static final boolean showTaskComplete() {
        boolean result = showDialog("\u4efb\u52a1\u5b8c\u6210\u606d\u559c\u5927\u4fa0", 4, 16384);
        drawOkButton();
        return result;
    }

    /**
     * Anchor 33 is BOTTOM|HCENTER, so x and y give the bottom middle of the label.
     */
    public static final void drawButton(String text, int x, int y) {
        Input2.graphics.setColor(1069905);
        Input2.graphics.drawString(text, x, y, 33);
    }

    public static final void drawOkButton() {
        drawButton("\u786e\u5b9a", buttonX, buttonY);
    }

    /**
     * Paints in red at the spot the OK label uses, so in showSaveOrMenu this text takes the middle
     * position.
     */
    public static final void drawMessage(String text) {
        Input2.graphics.setColor(255, 0, 0);
        Input2.graphics.drawString(text, buttonX, buttonY, 33);
    }

    public static final void drawMenuButton() {
        drawButton("\u56de\u4e3b\u83dc\u5355", 112, buttonY);
    }

    public static final void drawCancelButton() {
        drawButton("\u53d6\u6d88", cancelX, buttonY);
    }

    /**
     * Splits by character count, not pixel width, into at most four centred rows starting one font
     * height above the middle. With maxChars 4, a 10-character text is under 12, so it goes out as
     * rows of 4, 4 and 2 characters above, at and below the middle. A text of 12 or more
     * characters puts everything past the twelfth character on a fourth row, however long that row
     * is.
     */
    public static final void drawWrappedText(String text, int maxChars) {
        int length;
        if ((length = text.length()) < maxChars) {
            Input2.graphics.drawString(text, Layout.self_center, Layout.self_halfHeight, 17);
        } else if (length < 2 * maxChars) {
            Input2.graphics.drawString(text.substring(0, maxChars), Layout.self_center, Layout.self_halfHeight - Layout.self_fontHeight, 17);
            Input2.graphics.drawString(text.substring(maxChars), Layout.self_center, Layout.self_halfHeight, 17);
        } else if (length < 3 * maxChars) {
            Input2.graphics.drawString(text.substring(0, maxChars), Layout.self_center, Layout.self_halfHeight - Layout.self_fontHeight, 17);
            Input2.graphics.drawString(text.substring(maxChars, 2 * maxChars), Layout.self_center, Layout.self_halfHeight, 17);
            Input2.graphics.drawString(text.substring(2 * maxChars, length), Layout.self_center, Layout.self_halfHeight + Layout.self_fontHeight, 17);
        } else {
            Input2.graphics.drawString(text.substring(0, maxChars), Layout.self_center, Layout.self_halfHeight - Layout.self_fontHeight, 17);
            Input2.graphics.drawString(text.substring(maxChars, 2 * maxChars), Layout.self_center, Layout.self_halfHeight, 17);
            Input2.graphics.drawString(text.substring(2 * maxChars, 3 * maxChars), Layout.self_center, Layout.self_halfHeight + Layout.self_fontHeight, 17);
            Input2.graphics.drawString(text.substring(3 * maxChars, length), Layout.self_center, Layout.self_halfHeight + 2 * Layout.self_fontHeight, 17);
        }

    }

    public static final void drawTextPanel() {
        drawRoundBox(Layout.menuPackage[0], Layout.menuPackage[1], Layout.menuPackage[2], Layout.menuPackage[3], 4271903, 16777215);
    }

    public static final void drawNoticePanel() {
        drawRoundBox(Layout.rollMenuPkg[0], Layout.rollMenuPkg[1], Layout.rollMenuPkg[2], Layout.rollMenuPkg[3], 4271903, 16777215);
    }

    /**
     * Anchor 20 is TOP|LEFT, so the text starts at the panel's top-left corner; the colour is then
     * set to 16777215 for whatever is drawn next.
     */
    public static final void drawNotice(String text) {
        drawNoticePanel();
        Input2.graphics.setColor(255, 0, 0);
        Input2.graphics.drawString(text, 10, 4, 20);
        Input2.graphics.setColor(16777215);
    }

    public static final void loadSeedImage() {
        seedImage = Images.loadImage("seed");
    }

    /**
     * Loads the seed image on first use and keeps it; it is drawn bottom-centred at Chance.seedY.
     */
    public static final void drawSeed() {
        if (seedImage == null) {
            loadSeedImage();
        }

        Input2.graphics.drawImage(seedImage, Layout.self_center, Chance.seedY, 33);
    }
}
