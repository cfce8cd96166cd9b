/*
 * Runs a grid of two rows and three columns where a cell first gets a building, paid for with one
 * of each of four unit counters, then an item chosen from a sliding menu. The item grows in level
 * on random timer ticks and adds to collected counts when harvested or demolished. update sends
 * each frame's keys either to the menu, while menuOpen is set, or to handleBoardInput; both paths
 * move the shared cursorSprite to the cell or menu slot in focus. Per-cell state lives in parallel
 * arrays indexed [row][col], while occupation, cursor, menu and collected counts are static and
 * shared by every GameBoard. save and load must keep the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GameBoard {
    /**
     * Marks cells that hold a building; its 2 by 3 shape sizes every other per-cell array and
     * bounds every grid loop.
     */
    public static boolean[][] occupied = { { false, false, false }, { false, false, false } };
    /**
     * 0 means no item; otherwise the 1-based menu choice placed on the cell, so type - 1 indexes
     * itemImageIds and effectImageIds.
     */
    private short[][] cellTypes = new short[occupied.length][occupied[0].length];
    private Actor[][] cellSprites = new Actor[occupied.length][occupied[0].length];
    /**
     * Item animation per cell: an itemImageIds image while growing, replaced by an effectImageIds
     * image once the level reaches 4.
     */
    private Animation[][] cellEffects = new Animation[occupied.length][occupied[0].length];
    /**
     * Growth level: 0 when empty, 1 when an item is placed, capped at 4; 4 counts as mature for
     * harvest and for the larger demolish payout.
     */
    private short[][] cellLevels = new short[occupied.length][occupied[0].length];
    /**
     * Stepped by columnStep and rowStep and wrapped within 80..145 (x) and 90..170 (y); the cursor
     * sprite itself is placed from cellPositions, not from these.
     */
    private int cursorX = 80;
    private int cursorY = 90;
    /**
     * Set to 1 by a select press on the board and cleared by cursor moves, building, demolishing
     * and harvesting; opening the menu and harvest both require 1.
     */
    private short fireHeld = 0;
    /**
     * 1-based menu choice in 1..itemImageIds.length; selectedItem - 1 is the index for itemName.
     */
    public static short selectedItem = 1;
    public static int cursorRow = 0;
    public static int cursorCol = 0;
    /**
     * Copy of the cursor cell, taken modulo the grid size by buildOnCell, demolishCell and harvest
     * before they touch the grid.
     */
    private int cellRow = cursorRow;
    private int cellCol = cursorCol;
    /**
     * Screen anchor {x, y} of each cell, indexed [row][col]; effects are drawn 10 or 30 pixels
     * above it.
     */
    public static final int[][][] cellPositions = { { { 80, 110 }, { 140, 110 }, { 200, 110 } }, { { 80, 170 }, { 140, 170 }, { 200, 170 } } };
    /**
     * 140 - 80 = 60, the horizontal spacing of the columns; rowStep works out to 170 - 110 = 60.
     */
    public static final int columnStep = cellPositions[1][1][0] - cellPositions[0][0][0];
    public static final int rowStep = cellPositions[1][1][1] - cellPositions[0][0][1];
    public static Actor cursorSprite = new Actor(11, 0, 80, 75);
    /**
     * Length 2 sets the menu size, the selectedItem range and the length of collectedCounts.
     */
    public static final short[] itemImageIds = new short[] { 18, 19 };
    private static final short[] effectImageIds = new short[] { 20, 21 };
    /**
     * Running total per item type, raised by harvest and demolishCell and cleared by resetCounts,
     * not by reset.
     */
    private static short[] collectedCounts = new short[itemImageIds.length];
    /**
     * All four must be positive to build; each build takes one from each and each demolish returns
     * one.
     */
    public short unitsA = 10;
    public short unitsB = 10;
    public short unitsC = 10;
    public short unitsD = 10;
    /**
     * showMenu reads entry 0 as both the second Animation argument and the frame of each menu
     * icon.
     */
    private static final short[] slotOrder = new short[] { 0, 1, 3, 2, 4 };
    private Animation[] menuItems = new Animation[itemImageIds.length];
    public static int menuX = Chance.menuLeft;
    public static boolean menuOpen = false;
    /**
     * updateGrowth runs a growth pass once every growInterval + 2 calls; with 0 that is every
     * second call.
     */
    public short growInterval = 0;
    private short growTimer = 0;
    private Chance random = new Chance();
    public boolean started = false;
    /**
     * Targets recorded by hasCollected so progressText can show collected/required.
     */
    private short[] requiredCounts = new short[collectedCounts.length];

    public final void drawCursor() {
        cursorSprite.draw(Input2.graphics);
    }

    public final boolean hasUnits() {
        // One counter at 0 is enough to block building.
        if (unitsA > 0 && unitsB > 0 && unitsC > 0 && unitsD > 0)
            return true;

        return false;
    }

    private void buildOnCell() {
        if (hasUnits()) {
            // The modulo keeps the indices inside the grid even if the cursor values were read
            // from save data out of range.
            cellRow = cursorRow % occupied.length;
            cellCol = cursorCol % occupied[0].length;
            // An occupied cell is left as is, so no units are spent twice on one cell.
            if (!occupied[cellRow][cellCol]) {
                occupied[cellRow][cellCol] = true;
                unitsA--;
                unitsB--;
                unitsC--;
                unitsD--;
                // Image 23 is the building sprite; load rebuilds the same image for saved cells.
                cellSprites[cellRow][cellCol] = new Actor(23, 0, cellPositions[cellRow][cellCol][0], cellPositions[cellRow][cellCol][1]);
            }
        }
    }

    public final void drawCellEffects() {
        for (int row = 0; row < occupied.length; row++) {
            for (int hoverIndex = 0; hoverIndex < occupied[0].length; hoverIndex++) {
                if (cellEffects[row][hoverIndex] != null)
                    cellEffects[row][hoverIndex].moveAndDraw(Input2.graphics);
            }
        }
    }

    /**
     * Called per frame; while the menu is open, arrow keys move through menu slots instead of
     * cells, and board actions are ignored.
     */
    public final void update() {
        if (menuOpen) {
            if (Input2.isLeftPressed()) {
                // menuX steps 23 pixels, the icon spacing used in showMenu; e.g. selectedItem 1
                // wraps to 2 on a left press, and menuX below menuLeft wraps to menuRight.
                menuX -= 23;
                selectedItem = (short) (selectedItem - 1);
                if (selectedItem < 1)
                    selectedItem = (short) itemImageIds.length;

                if (menuX < Chance.menuLeft)
                    menuX = Chance.menuRight;

                cursorSprite.placeAndFrame(0, menuX, Layout.self_surface_h - 40);
            } else if (Input2.isRightPressed()) {
                menuX += 23;
                selectedItem = (short) (selectedItem + 1);
                if (selectedItem > itemImageIds.length)
                    selectedItem = 1;

                if (menuX > Chance.menuRight)
                    menuX = Chance.menuLeft;

                cursorSprite.placeAndFrame(0, menuX, Layout.self_surface_h - 40);
            } else if (Input2.isSelectPressed()) {
                placeSelectedItem();
            } else if (Input2.isBackPressed()) {
                // Back closes the menu without placing anything and returns the cursor to the
                // board cell.
                setMenuOpen(false);
                cursorSprite.placeAt(0, cellPositions[cursorRow][cursorCol]);
            }
            // The label is redrawn every frame the menu is open, at the current menuX.
            drawItemName(selectedItem - 1);
        } else {
            handleBoardInput();
        }
    }

    private void placeSelectedItem() {
        // Only a cell with no item takes one; the new item starts at level 1, so growth to 4 needs
        // three successful rolls.
        if (cellTypes[cursorRow][cursorCol] == 0) {
            cellTypes[cursorRow][cursorCol] = selectedItem;
            cellLevels[cursorRow][cursorCol] = 1;
            setMenuOpen(false);
            createCellEffect();
        }
    }

    public final void drawCellSprites() {
        for (int row = 0; row < occupied.length; row++) {
            for (int hoverIndex = 0; hoverIndex < occupied[0].length; hoverIndex++) {
                if (cellSprites[row][hoverIndex] != null)
                    cellSprites[row][hoverIndex].draw(Input2.graphics);
            }
        }
    }

    private void createCellEffect() {
        // Cell types are 1-based, so subtracting 1 gives the image index. The slot and the draw
        // position are both taken from the cursor.
        cellEffects[cursorRow][cursorCol] = new Animation(itemImageIds[cellTypes[cursorRow][cursorCol] - 1], 1, cellPositions[cursorRow][cursorCol][0], cellPositions[cursorRow][cursorCol][1] - 10);
        cellEffects[cursorRow][cursorCol].setFrame(1);
        // Moves the cursor back from the menu slot to the cell just filled.
        cursorSprite.placeAt(0, cellPositions[cursorRow][cursorCol]);
    }

    /**
     * For an occupied cell, a mature item adds the harvest amount (10, 15 or 20 by type), a
     * younger item adds 1, and a bare building adds nothing; the whole cell, building included, is
     * then cleared and one of each unit is refunded.
     */
    public final void demolishCell() {
        cellRow = cursorRow % occupied.length;
        cellCol = cursorCol % occupied[0].length;
        if (occupied[cellRow][cellCol]) {
            if (cellTypes[cellRow][cellCol] != 0)
                if (cellLevels[cellRow][cellCol] >= 4) {
                    switch (cellTypes[cellRow][cellCol]) {
                    case 1:
                        collectedCounts[0] += 10;
                        break;
                    case 2:
                        collectedCounts[1] += 10;
                        break;
                    case 3:
                        collectedCounts[2] += 10;
                        break;
                    case 4:
                        collectedCounts[3] += 15;
                        break;
                    case 5:
                        collectedCounts[4] += 20;
                        break;
                    }
                } else {
                    switch (cellTypes[cellRow][cellCol]) {
                    case 1:
                        ++collectedCounts[0];
                        break;
                    case 2:
                        ++collectedCounts[1];
                        break;
                    case 3:
                        ++collectedCounts[2];
                        break;
                    case 4:
                        ++collectedCounts[3];
                        break;
                    case 5:
                        ++collectedCounts[4];
                        break;
                    }
                }
            occupied[cellRow][cellCol] = false;
            cellSprites[cellRow][cellCol] = null;
            cellTypes[cellRow][cellCol] = 0;
            cellEffects[cellRow][cellCol] = null;
            cellLevels[cellRow][cellCol] = 0;
            // Clearing fireHeld means a later harvest needs a fresh select press.
            clearFire();
            unitsA = (short) (unitsA + 1);
            unitsB = (short) (unitsB + 1);
            unitsC = (short) (unitsC + 1);
            unitsD = (short) (unitsD + 1);
        }

        // Runs whether or not a cell was demolished.
        drawCellSprites();
    }

    public final void drawItemName(int index) {
        // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the label is centred on the current
        // menu slot, one font height above menuPackage[1].
        Input2.graphics.drawString(itemName(index), menuX, Layout.menuPackage[1] - Layout.self_fontHeight, 33);
    }

    public final String itemName(int index) {
        // A fixed label for index 0 or 1 and null for any other index; callers pass selectedItem -
        // 1.
        switch (index) {
        case 0:
            return "\u9e21";
        case 1:
            return "\u732a";
        default:
            return null;
        }
    }

    public final void showMenu() {
        // Rebuilds every menu icon, so calling it twice replaces the first set of Animations.
        Dialogs.drawSeed();
        for (int index = 0; index < itemImageIds.length; index++) {
            // Icons sit 23 pixels apart from menuLeft, matching the step update uses for menuX.
            menuItems[index] = new Animation(itemImageIds[index], slotOrder[0], Chance.menuLeft + index * 23, Chance.menuTop);
            menuItems[index].setFrame(slotOrder[0]);
            cursorSprite.placeAndFrame(0, menuX, Chance.menuTop);
        }

        // Anchor 20 is Graphics.TOP | Graphics.LEFT; the left label sits at x 0 and the right one
        // 20 pixels from the right edge, both at y 230.
        Input2.graphics.drawString("\u5de6", 0, 230, 20);
        Input2.graphics.drawString("\u53f3", Layout.self_surface_w - 20, 230, 20);
        drawMenu();
    }

    public final void setMenuOpen(boolean open) {
        // The flag is set only after showMenu or clearMenu runs, so the drawMenu call inside
        // showMenu still sees the old value and draws nothing when opening.
        if (open)
            showMenu();
        else
            clearMenu();

        menuOpen = open;
    }

    public final void drawMenu() {
        // menuItems must be non-null whenever menuOpen is true; clearMenu nulls them only on the
        // close path.
        if (menuOpen) {
            Dialogs.drawSeed();
            for (int index = 0; index < itemImageIds.length; index++) {
                menuItems[index].draw(Input2.graphics);
                cursorSprite.placeAndFrame(0, menuX, Chance.menuTop);
            }
            drawItemName(selectedItem - 1);
        }
    }

    public final void clearMenu() {
        for (int index = 0; index < itemImageIds.length; index++)
            menuItems[index] = null;
    }

    public final boolean hasNoItems() {
        // True when no cell holds an item, even if buildings stand.
        for (int row = 0; row < occupied.length; row++) {
            for (int hoverIndex = 0; hoverIndex < occupied[0].length; hoverIndex++) {
                if (cellTypes[row][hoverIndex] != 0)
                    return false;
            }
        }
        return true;
    }

    public final boolean showHelp() {
        // Shows the help text and an OK button and returns whatever the dialog reports.
        boolean result = Dialogs.showDialog("空地按5建舍畜舍按9拆除", 6, 16384);
        Dialogs.drawOkButton();
        return result;
    }

    public final void handleBoardInput() {
        // One key is handled per call, checked in this order, so a press of select alongside an
        // arrow is ignored.
        if (Input2.isLeftPressed()) {
            if (!menuOpen) {
                // Example: from column 0 a left press gives cursorCol -1, which wraps to 2, and
                // cursorX 80 - 60 = 20, which wraps to 145.
                cursorX -= columnStep;
                cursorCol--;
                if (cursorX < 80)
                    cursorX = 145;

                if (cursorCol < 0)
                    cursorCol = occupied[0].length - 1;

                cursorSprite.placeAt(0, cellPositions[cursorRow][cursorCol]);
                // Any cursor move drops fireHeld, so a select on one cell cannot open the menu on
                // another.
                clearFire();
            }
        } else if (Input2.isRightPressed()) {
            if (!menuOpen) {
                cursorX += columnStep;
                cursorCol++;
                if (cursorX > 145)
                    cursorX = 80;

                if (cursorCol > occupied[0].length - 1)
                    cursorCol = 0;

                cursorSprite.placeAt(0, cellPositions[cursorRow][cursorCol]);
                clearFire();
            }
        } else if (Input2.isUpPressed()) {
            if (!menuOpen) {
                cursorY -= rowStep;
                cursorRow--;
                if (cursorY < 90)
                    cursorY = 170;

                if (cursorRow < 0)
                    cursorRow = occupied.length - 1;

                cursorSprite.placeAt(0, cellPositions[cursorRow][cursorCol]);
                clearFire();
            }
        } else if (Input2.isDownPressed()) {
            if (!menuOpen) {
                cursorY += rowStep;
                cursorRow++;
                if (cursorY > 170)
                    cursorY = 90;

                if (cursorRow > occupied.length - 1)
                    cursorRow = 0;

                cursorSprite.placeAt(0, cellPositions[cursorRow][cursorCol]);
                clearFire();
            }
        } else if (Input2.isSelectPressed()) {
            // fireHeld must be set before handleFire, which needs it to open the menu.
            fireHeld = 1;
            handleFire();
        } else if (Input.isPressed(512)) {
            demolishCell();
        }
    }

    public final void clearFire() {
        fireHeld = 0;
    }

    private void handleFire() {
        // An empty cell gets a building; a building with no item opens the item menu; anything
        // else does nothing here.
        if (!occupied[cursorRow][cursorCol]) {
            if (Input2.isSelectPressed()) {
                buildOnCell();
                clearFire();
            }
        } else if (cellTypes[cursorRow][cursorCol] == 0 && fireHeld == 1) {
            // setMenuOpen(true) leaves the menu undrawn, since menuOpen was still false inside its
            // showMenu call; this second showMenu runs with the flag set and draws it.
            setMenuOpen(true);
            showMenu();
        }
    }

    public final void updateGrowth() {
        // Post-increment compares the old value: with growInterval 0, the first call sees 0 (no
        // pass, timer 1) and the second sees 1 (pass, timer reset), so passes come every
        // growInterval + 2 calls.
        if (growTimer++ > growInterval) {
            growTimer = 0;
            for (int row = 0; row < occupied.length; row++) {
                for (int hoverIndex = 0; hoverIndex < occupied[0].length; hoverIndex++) {
                    // Each item cell rolls on its own each pass, so cells grow at different rates.
                    if ((cellTypes[row][hoverIndex] != 0) && random.roll()) {
                        if (cellLevels[row][hoverIndex] < 4)
                            cellLevels[row][hoverIndex] = (short) (cellLevels[row][hoverIndex] + 1);

                        // Any successful roll on a mature cell recreates the effect, 30 pixels
                        // above the cell anchor.
                        if (cellLevels[row][hoverIndex] >= 4) {
                            cellEffects[row][hoverIndex] = null;
                            cellEffects[row][hoverIndex] = new Animation(effectImageIds[cellTypes[row][hoverIndex] - 1], 1, cellPositions[row][hoverIndex][0], cellPositions[row][hoverIndex][1] - 30);
                            cellEffects[row][hoverIndex].setFrameWithLife(1, 0);
                        }
                    }
                }
            }
        }
    }

    public final void harvest() {
        // Unlike demolishCell, harvest keeps the building and the occupied flag, so the cell can
        // take a new item right away.
        cellRow = cursorRow % occupied.length;
        cellCol = cursorCol % occupied[0].length;
        // Needs an item at level 4 or more and fireHeld set by a prior select press; otherwise
        // nothing changes.
        if ((cellTypes[cellRow][cellCol] > 0) && cellLevels[cellRow][cellCol] >= 4 && fireHeld == 1) {
            switch (cellTypes[cellRow][cellCol]) {
            case 1:
                collectedCounts[0] += 10;
                break;
            case 2:
                collectedCounts[1] += 10;
                break;
            case 3:
                collectedCounts[2] += 10;
                break;
            case 4:
                collectedCounts[3] += 15;
                break;
            case 5:
                collectedCounts[4] += 20;
                break;
            }
            cellTypes[cellRow][cellCol] = 0;
            cellEffects[cellRow][cellCol] = null;
            cellLevels[cellRow][cellCol] = 0;
            fireHeld = 0;
        }
    }

    public final boolean hasCollected(int item, int required) {
        // Also stores required for progressText, so it must be called for an index before its
        // progress text shows a target.
        requiredCounts[item] = (short) required;
        if (collectedCounts[item] >= required)
            return true;

        return false;
    }

    public final String progressText(int index) {
        // Builds a label, collected count, a slash and target for index 0 or 1, and returns null
        // for other indices.
        switch (index) {
        case 0:
            return "\u9e21" + collectedCounts[index] + "/" + requiredCounts[index];
        case 1:
            return "\u732a" + collectedCounts[index] + "/" + requiredCounts[index];
        default:
            return null;
        }
    }

    public final void resetCounts() {
        // Clears only the collected totals and moves the cursor sprite to cell [0][0]; reset does
        // not touch these totals.
        for (int index = 0; index < collectedCounts.length; index++)
            collectedCounts[index] = 0;

        cursorSprite.placeAt(0, cellPositions[0][0]);
    }

    public final void reset() {
        // Empties every cell and restores the units to 10 each, but leaves collected counts,
        // selectedItem, menuX, growTimer and the cursor sprite's place as they were.
        for (int row = 0; row < occupied.length; row++) {
            for (int hoverIndex = 0; hoverIndex < occupied[0].length; hoverIndex++) {
                cellTypes[row][hoverIndex] = 0;
                cellEffects[row][hoverIndex] = null;
                cellLevels[row][hoverIndex] = 0;
                occupied[row][hoverIndex] = false;
                cellSprites[row][hoverIndex] = null;
            }
        }

        unitsA = 10;
        unitsB = 10;
        unitsC = 10;
        unitsD = 10;
        cursorRow = 0;
        cellRow = 0;
        cursorCol = 0;
        cellCol = 0;
        menuOpen = false;
    }

    /**
     * Format: units, cursor, flags, timers and menu state, then menu icons, then per-cell types,
     * occupied flags and levels in row-major order, then effects, a '|' char, sprites, count pairs
     * and the cursor sprite; load reads the same order.
     */
    public final void save(DataOutputStream stream) throws Exception {
        stream.writeShort(unitsA);
        stream.writeShort(unitsB);
        stream.writeShort(unitsC);
        stream.writeShort(unitsD);
        // Written as bytes, so these indices must stay within byte range; the grid's 0..2 fits.
        stream.writeByte(cursorRow);
        stream.writeByte(cursorCol);
        stream.writeBoolean(menuOpen);
        stream.writeBoolean(started);
        stream.writeShort(growTimer);
        stream.writeShort(growInterval);
        stream.writeShort(fireHeld);
        stream.writeInt(menuX);
        stream.writeInt(cursorX);
        stream.writeInt(cursorY);
        stream.writeShort(selectedItem);
        stream.writeInt(cellRow);
        stream.writeInt(cellCol);
        int index;
        for (index = 0; index < itemImageIds.length; index++) {
            // Each slot writes a present flag, and when present its index and the Animation's own
            // data.
            if (menuItems[index] != null) {
                stream.writeBoolean(true);
                stream.writeInt(index);
                menuItems[index].save(stream);
            } else {
                stream.writeBoolean(false);
            }
        }
        for (index = 0; index < occupied.length; index++) {
            for (int hoverIndex = 0; hoverIndex < occupied[index].length; hoverIndex++)
                stream.writeShort(cellTypes[index][hoverIndex]);
        }
        for (index = 0; index < occupied.length; index++) {
            for (int hoverIndex = 0; hoverIndex < occupied[index].length; hoverIndex++)
                stream.writeBoolean(occupied[index][hoverIndex]);
        }
        for (index = 0; index < occupied.length; index++) {
            for (int hoverIndex = 0; hoverIndex < occupied[index].length; hoverIndex++)
                stream.writeShort(cellLevels[index][hoverIndex]);
        }
        for (index = 0; index < occupied.length; index++) {
            for (int hoverIndex = 0; hoverIndex < occupied[index].length; hoverIndex++) {
                // Each cell writes a present flag, then when present its row, column and effect
                // data.
                if (cellEffects[index][hoverIndex] != null) {
                    stream.writeBoolean(true);
                    stream.writeInt(index);
                    stream.writeInt(hoverIndex);
                    cellEffects[index][hoverIndex].save(stream);
                } else {
                    stream.writeBoolean(false);
                }
            }
        }
        // separator between the effect and sprite sections
        stream.writeChar('|');
        for (index = 0; index < occupied.length; index++) {
            for (int hoverIndex = 0; hoverIndex < occupied[index].length; hoverIndex++) {
                if (cellSprites[index][hoverIndex] != null) {
                    stream.writeBoolean(true);
                    stream.writeInt(index);
                    stream.writeInt(hoverIndex);
                    cellSprites[index][hoverIndex].save(stream);
                } else {
                    stream.writeBoolean(false);
                }
            }
        }
        // Written as (collected, required) pairs per item index.
        for (index = 0; index < collectedCounts.length; index++) {
            stream.writeShort(collectedCounts[index]);
            stream.writeShort(requiredCounts[index]);
        }
        // A flag precedes the cursor sprite so load can tell whether data follows.
        if (cursorSprite != null) {
            stream.writeBoolean(true);
            cursorSprite.save(stream);
        } else {
            stream.writeBoolean(false);
        }
    }

    public final void load(DataInputStream stream) throws Exception {
        // Must mirror save field by field; any change in one method needs the same change in the
        // other.
        unitsA = stream.readShort();
        unitsB = stream.readShort();
        unitsC = stream.readShort();
        unitsD = stream.readShort();
        cursorRow = stream.readByte();
        cursorCol = stream.readByte();
        menuOpen = stream.readBoolean();
        started = stream.readBoolean();
        growTimer = stream.readShort();
        growInterval = stream.readShort();
        fireHeld = stream.readShort();
        menuX = stream.readInt();
        cursorX = stream.readInt();
        cursorY = stream.readInt();
        selectedItem = stream.readShort();
        cellRow = stream.readInt();
        cellCol = stream.readInt();
        int index;
        for (index = 0; index < itemImageIds.length; index++) {
            if (stream.readBoolean()) {
                int hoverIndex = stream.readInt();
                // Rebuilt with the slot's item image and zero placeholder arguments before its
                // saved data is read into it.
                menuItems[hoverIndex] = new Animation(itemImageIds[hoverIndex], 0, 0, 0);
                menuItems[hoverIndex].load(stream);
            }
        }
        for (index = 0; index < occupied.length; index++) {
            for (int hoverIndex = 0; hoverIndex < occupied[index].length; hoverIndex++)
                cellTypes[index][hoverIndex] = stream.readShort();
        }
        for (index = 0; index < occupied.length; index++) {
            for (int hoverIndex = 0; hoverIndex < occupied[index].length; hoverIndex++)
                occupied[index][hoverIndex] = stream.readBoolean();
        }
        for (index = 0; index < occupied.length; index++) {
            for (int hoverIndex = 0; hoverIndex < occupied[index].length; hoverIndex++)
                cellLevels[index][hoverIndex] = stream.readShort();
        }
        for (index = 0; index < occupied.length; index++) {
            for (int hoverIndex = 0; hoverIndex < occupied[index].length; hoverIndex++) {
                if (stream.readBoolean()) {
                    int savedRow = stream.readInt();
                    int savedCol = stream.readInt();
                    // The effect is rebuilt with a placeholder position, from effectImageIds for a
                    // mature cell and itemImageIds otherwise. The cellTypes and cellLevels sections
                    // have already been read, so the type and level are known at this point.
                    cellEffects[savedRow][savedCol] = new Animation((cellLevels[savedRow][savedCol] >= 4 ? effectImageIds : itemImageIds)[cellTypes[savedRow][savedCol] - 1], 0, 0, 0);
                    cellEffects[savedRow][savedCol].load(stream);
                }
            }
        }
        // Reads and discards the separator written between the effect and sprite sections.
        stream.readChar();
        for (index = 0; index < occupied.length; index++) {
            for (int hoverIndex = 0; hoverIndex < occupied[index].length; hoverIndex++) {
                if (stream.readBoolean()) {
                    int savedRow = stream.readInt();
                    int savedCol = stream.readInt();
                    // Recreated with image 23, as buildOnCell does, then filled from the saved
                    // data.
                    cellSprites[savedRow][savedCol] = new Actor(23, 0, 0, 0);
                    cellSprites[savedRow][savedCol].load(stream);
                }
            }
        }
        // itemImageIds.length equals collectedCounts.length, since collectedCounts is sized from
        // it.
        for (index = 0; index < itemImageIds.length; index++) {
            collectedCounts[index] = stream.readShort();
            requiredCounts[index] = stream.readShort();
        }
        // The cursor sprite is replaced only when the flag is true; otherwise the current one
        // stays.
        if (stream.readBoolean()) {
            cursorSprite = null;
            cursorSprite = new Actor(11, 0, 0, 0);
            cursorSprite.load(stream);
        }
    }
}
