/*
 * Fixed screen metrics for a 320 by 240 surface, derived once at class load from a small monospace
 * font: line and character sizes, half-dimensions and rectangles for a two-line menu band along
 * the bottom edge.
 */
import javax.microedition.lcdui.Font;

public final class Layout {
	public static int self_surface_w = 320;
	public static int self_surface_h = 240;

	public static final int org_surface_w = self_surface_w;
	public static final int org_surface_h = self_surface_h;

	public static int self_halfWidth = self_surface_w >> 1;
	public static int self_halfHeight = self_surface_h >> 1;

	public static Font self_font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public final static int self_fontHeight = self_font.getHeight() + 6;
	public final static int self_fontWidth = self_font.charWidth('曰');

	/**
	 * Characters per line come from the width of a wide CJK glyph, less 6; a 12-pixel glyph gives
	 * 320 / 12 - 6 = 20.
	 */
	public final static int self_lineCount = self_surface_w / self_fontWidth - 6;

	public final static int[] menuPackage =
	{
		3, self_surface_h - 2 * self_fontHeight - 2, self_surface_w - 6, 2 * self_fontHeight
	};

	public final static int menuBtnLeftOffset = self_halfWidth - 57;

	public final static int self_center = self_halfWidth;

	public final static int rollMenuTop = self_surface_h - 2 * self_fontHeight;
	public final static int rollMenuBtm = self_surface_h - self_fontHeight;

	public final static int[] rollMenuPkg = {
		3, 1, self_surface_w - 6, self_fontHeight};

	public final static int rollMenuRight = self_surface_w - 3;
	public final static int rollMenuShift = self_surface_h - 2 * self_fontHeight;
}
