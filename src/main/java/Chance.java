import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The crop farm, livestock GameBoard's twin: a grid of plots with a cursor, a seed menu and four
 * crops that grow on a timer and a random roll, and are harvested when ripe. Also the random roll
 * GameBoard grows by, and the menu layout both farms share.
 */
public final class Chance {
    /**
     * Menu items stand 23 px apart from menuLeft; menuRight is the last of GameBoard's items, so its
     * cursor and selectedItem wrap together. seedY is the bottom edge of the panel under the items.
     */
    public static final int menuLeft = Layout.self_center - 35;
    public static final int menuRight = menuLeft + 23 * (GameBoard.itemImageIds.length - 1);
    public static final int menuTop = Layout.self_surface_h - 40;
    public static final int seedY = menuTop + 15;
    private static final String[] cropNames = {"小麦", "玉米", "萝卜", "白菜"};
    private static final short[] cropImageIds = {14, 15, 16, 17};
    /**
     * Two rows of four: plot index is row * 4 + column, which the cursor moves in update rely on.
     */
    private static final int[][] plotPositions = {{70, 110}, {130, 110}, {190, 110}, {250, 110}, {70, 160}, {130, 160}, {190, 160}, {250, 160}};
    /**
     * 0 is an empty plot, otherwise the crop index plus 1. Levels run from 1 when planted to 4
     * when ripe.
     */
    private short[] plotTypes = new short[plotPositions.length];
    private short[] plotLevels = new short[plotPositions.length];
    private Actor[] crops = new Actor[plotPositions.length];
    private Actor[] seeds = new Actor[cropNames.length];
    private Actor cursorSprite = new Actor(11, 0, 0, 0);
    private short[] collectedCounts = new short[cropNames.length];
    private short[] requiredCounts = new short[cropNames.length];
    private int cursor = 0;
    private boolean menuOpen = false;
    private int selectedSeed = 0;
    private boolean fireHeld = false;
    private short growTimer = 0;
    public short interval = 0;
    public boolean enabled = false;
    public boolean done = false;
    private boolean changed = false;

    public Chance() {
        for (int i = 0; i < seeds.length; i++) {
            seeds[i] = new Actor(cropImageIds[i], 3, menuLeft + i * 23, menuTop);
        }
    }

    public boolean roll() {
        return Utils.randomInt(0, 1) == 1;
    }

    /**
     * Name, collected, then required, e.g. "小麦10/11". Required stays 0 until check has set it.
     */
    public String getLabel(int crop) {
        return cropNames[crop] + collectedCounts[crop] + "/" + requiredCounts[crop];
    }

    /**
     * Stores the requirement so getLabel can show it. With 10 collected, check(crop, 10) is true
     * and check(crop, 11) false.
     */
    public boolean check(int crop, int required) {
        requiredCounts[crop] = (short) required;
        return collectedCounts[crop] >= required;
    }

    /**
     * Grows every planted plot whose roll succeeds by one level, up to 4 (ripe), once the timer
     * passes interval, as GameBoard.updateGrowth.
     */
    public void grow() {
        // The test is made before the increment, so growth comes every interval + 2 calls. With
        // interval 5, the timer reads 0 to 5 in six calls and passes on the seventh.
        if (growTimer++ > interval) {
            growTimer = 0;
            for (int i = 0; i < plotTypes.length; i++) {
                if (plotTypes[i] != 0 && plotLevels[i] < 4 && roll()) {
                    plotLevels[i]++;
                    // Frame follows level: level 2 shows frame 1, ripe level 4 shows frame 3.
                    crops[i].setFrameIndex(plotLevels[i] - 1);
                    changed = true;
                }
            }
        }
    }

    /**
     * Draws the plots' soil.
     */
    public void drawPlots() {
        Input2.graphics.setColor(0x6b4a2b);
        for (int i = 0; i < plotPositions.length; i++) {
            Input2.graphics.fillRect(plotPositions[i][0] - 20, plotPositions[i][1] - 30, 40, 36);
        }
    }

    /**
     * Draws the crops on their plots.
     */
    public void drawCrops() {
        for (int i = 0; i < crops.length; i++) {
            if (crops[i] != null) {
                crops[i].draw(Input2.graphics);
            }
        }
    }

    /**
     * Draws the cursor, and the seed menu while it is open.
     */
    public void drawCursor() {
        if (menuOpen) {
            Dialogs.drawSeed();
            for (int i = 0; i < seeds.length; i++) {
                seeds[i].draw(Input2.graphics);
            }
            cursorSprite.placeAndFrame(0, menuLeft + selectedSeed * 23, menuTop);
            Input2.graphics.setColor(16777215);
            Input2.graphics.drawString(cropNames[selectedSeed], menuLeft + selectedSeed * 23, menuTop - 20, 33);
        } else {
            cursorSprite.placeAndFrame(0, plotPositions[cursor][0], plotPositions[cursor][1]);
        }
        cursorSprite.draw(Input2.graphics);
    }

    /**
     * Harvests the plot under the cursor once select was pressed on it and it is ripe: 10 into its
     * crop's count.
     */
    public void harvest() {
        // fireHeld comes only from a select on a planted plot, and it is cleared on every call. A
        // select on an unripe plot is therefore dropped, not kept until the crop ripens.
        if (fireHeld && plotLevels[cursor] >= 4) {
            // Minus 1 undoes the plus 1 that planting stores.
            collectedCounts[plotTypes[cursor] - 1] += 10;
            plotTypes[cursor] = 0;
            plotLevels[cursor] = 0;
            crops[cursor] = null;
            changed = true;
        }
        fireHeld = false;
    }

    public void update() {
        if (!enabled) {
            return;
        }
        if (menuOpen) {
            if (Input2.isLeftPressed()) {
                // Adding length - 1 instead of subtracting 1 keeps the remainder from going
                // negative, so seed 0 goes to 3.
                selectedSeed = (selectedSeed + seeds.length - 1) % seeds.length;
            } else if (Input2.isRightPressed()) {
                selectedSeed = (selectedSeed + 1) % seeds.length;
            } else if (Input2.isSelectPressed()) {
                // Plus 1 so that 0 keeps meaning empty.
                plotTypes[cursor] = (short) (selectedSeed + 1);
                plotLevels[cursor] = 1;
                crops[cursor] = new Actor(cropImageIds[selectedSeed], 0, plotPositions[cursor][0], plotPositions[cursor][1]);
                menuOpen = false;
                changed = true;
            } else if (Input2.isBackPressed()) {
                menuOpen = false;
            }
        } else if (Input2.isLeftPressed()) {
            // Wraps within the row: 0 goes to 3, 4 goes to 7.
            cursor = cursor % 4 == 0 ? cursor + 3 : cursor - 1;
        } else if (Input2.isRightPressed()) {
            // 3 goes to 0, 7 goes to 4.
            cursor = cursor % 4 == 3 ? cursor - 3 : cursor + 1;
        } else if (Input2.isUpPressed() || Input2.isDownPressed()) {
            // With two rows, up and down both swap rows: 2 goes to 6 and 6 goes to 2.
            cursor = (cursor + 4) % plotPositions.length;
        } else if (Input2.isSelectPressed()) {
            // An empty plot opens the menu at the first seed. A planted one arms harvest, which
            // acts on it in the same frame.
            if (plotTypes[cursor] == 0) {
                menuOpen = true;
                selectedSeed = 0;
            } else {
                fireHeld = true;
            }
        }
    }

    /**
     * Readies the farm for a new task: cursor on the first plot, menu closed, timer from 0.
     */
    public void prepare() {
        cursor = 0;
        menuOpen = false;
        fireHeld = false;
        growTimer = 0;
        // done stays true from here until clearPlots.
        done = true;
        // Makes the next hasChanged report the new task.
        changed = true;
    }

    public boolean hasChanged() {
        // Read and clear: each change is reported once.
        boolean result = changed;
        changed = false;
        return result;
    }

    /**
     * The counts are kept; resetCounters clears them.
     */
    public void clearPlots() {
        for (int i = 0; i < plotTypes.length; i++) {
            plotTypes[i] = 0;
            plotLevels[i] = 0;
            crops[i] = null;
        }
        cursor = 0;
        menuOpen = false;
        done = false;
    }

    public void resetCounters() {
        for (int i = 0; i < collectedCounts.length; i++) {
            collectedCounts[i] = 0;
            requiredCounts[i] = 0;
        }
    }

    /**
     * The order must match load field for field: 8 plots of two shorts, 4 crops of two shorts,
     * then the state.
     */
    public void save(DataOutputStream dos) throws Exception {
        for (int i = 0; i < plotTypes.length; i++) {
            dos.writeShort(plotTypes[i]);
            dos.writeShort(plotLevels[i]);
        }
        for (int i = 0; i < collectedCounts.length; i++) {
            dos.writeShort(collectedCounts[i]);
            dos.writeShort(requiredCounts[i]);
        }
        dos.writeInt(cursor);
        dos.writeBoolean(menuOpen);
        dos.writeInt(selectedSeed);
        dos.writeBoolean(fireHeld);
        dos.writeShort(growTimer);
        dos.writeShort(interval);
        dos.writeBoolean(enabled);
        dos.writeBoolean(done);
        dos.writeBoolean(changed);
    }

    /**
     * The crops' actors are rebuilt from the plots' types and levels.
     */
    public void load(DataInputStream dis) throws Exception {
        for (int i = 0; i < plotTypes.length; i++) {
            plotTypes[i] = dis.readShort();
            plotLevels[i] = dis.readShort();
            crops[i] = null;
            if (plotTypes[i] != 0) {
                // Crop actors are rebuilt rather than stored. A nonzero type must be 1 to 4 to
                // index cropImageIds.
                crops[i] = new Actor(cropImageIds[plotTypes[i] - 1], 0, plotPositions[i][0], plotPositions[i][1]);
                crops[i].setFrameIndex(plotLevels[i] - 1);
            }
        }
        for (int i = 0; i < collectedCounts.length; i++) {
            collectedCounts[i] = dis.readShort();
            requiredCounts[i] = dis.readShort();
        }
        cursor = dis.readInt();
        menuOpen = dis.readBoolean();
        selectedSeed = dis.readInt();
        fireHeld = dis.readBoolean();
        growTimer = dis.readShort();
        interval = dis.readShort();
        enabled = dis.readBoolean();
        done = dis.readBoolean();
        changed = dis.readBoolean();
    }
}
