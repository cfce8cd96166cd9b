/*
 * Drives the livestock board, GameBoard, through play and checks what the player sees and what is
 * kept. The two chapter tests play a whole chapter through Host and reach the board through the
 * story's private "scroller" field. The other tests build a bare board and feed it single presses
 * with pressOn. `occupied`, `menuOpen`, `selectedItem` and `cursorCol` are read as static fields,
 * so each bare board calls reset() first, and the save test clears them again before load so the
 * copy must bring them back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * The livestock farm, GameBoard, in play.
 */
public class LivestockTest {
    /**
     * Valid only while the current story holds a GameBoard in "scroller"; anything else there
     * fails the cast.
     */
    private static GameBoard board() throws Exception {
        return (GameBoard) Host.field(DialogueScreen.class, Host.story(), "scroller");
    }

    /**
     * The tests treat a cell as grown once its level reaches 4.
     */
    private static short[][] levels(GameBoard board) throws Exception {
        return (short[][]) Host.field(GameBoard.class, board, "cellLevels");
    }

    /**
     * One press straight to the board, as its update and harvest take it.
     */
    private static void pressOn(GameBoard board, int keyCode) {
        // Each press runs update and then harvest, so a key that either method reacts to takes
        // effect in that order within one press.
        Host.pressInto(keyCode, () -> {
            board.update();
            board.harvest();
        });
    }

    @Test
    public void chapterFourLessonBuildsPlacesAndTearsDown() throws Exception {
        // Play presses SELECT until the first mission part is done and the step is back at 1,
        // within a limit of 300.
        Host.startChapter(4);
        assertTrue(Host.playUntil(() -> Host.game.missionDone[0] && Input2.missionStep == 1, new int[] {Host.SELECT}, 300));
        Host.frames(5);
        assertEquals(1, Input2.missionStep);
        Host.press(Host.SELECT);
        // Two more SELECTs after the first bring the lesson to step 3, where the board takes
        // input.
        Host.press(Host.SELECT, 2);
        assertEquals(3, Input2.missionStep);
        GameBoard board = board();
        // Kept so the test can check that building a shed costs one unit and tearing it down gives
        // it back.
        short units = board.unitsA;
        // RIGHT moves to column 1, so FIVE builds on cell [0][1].
        Host.press(Host.RIGHT);
        Host.press(Host.FIVE);
        assertTrue(GameBoard.occupied[0][1]);
        assertEquals(units - 1, board.unitsA);
        Host.press(Host.SELECT);
        assertTrue(GameBoard.menuOpen);
        short before = GameBoard.selectedItem;
        Host.press(Host.RIGHT);
        // The expected value alternates between 1 and 2: from 1 it gives 2, and from 2 it gives 1.
        assertEquals(before % 2 + 1, GameBoard.selectedItem);
        // LEFT and BACK close the menu with no animal chosen, so NINE then tears down an empty
        // shed and refunds the unit.
        Host.press(Host.LEFT);
        Host.press(Host.BACK);
        assertFalse(GameBoard.menuOpen);
        Host.press(Host.NINE);
        assertFalse(GameBoard.occupied[0][1]);
        assertEquals(units, board.unitsA);
        // Build again, open the menu and choose, which moves the lesson to step 4.
        Host.press(Host.FIVE);
        Host.press(Host.SELECT);
        Host.press(Host.SELECT);
        assertEquals(4, Input2.missionStep);
        // Scene 0 is reached at the chapter's end, and the next scene is expected to be 5.
        assertTrue(Host.playUntil(() -> Host.scene() == 0, new int[] {Host.SELECT, Host.BACK}, 100));
        assertEquals(5, ((Short) Host.field(Input2.class, Host.game, "nextScene")).intValue());
    }

    @Test
    public void chapterEightGoalsCompleteTheTaskAndTheStoryEnds() throws Exception {
        Host.startChapter(8);
        assertTrue(Host.playUntil(() -> Host.game.missionDone[0] && Input2.missionStep == 1, new int[] {Host.SELECT}, 300));
        Host.frame();
        // Eight crop plots: each is opened, given a choice (one or two RIGHTs, alternating),
        // confirmed, and then left. After the fourth the cursor drops a row.
        for (int p = 0; p < 8; p++) {
            Host.press(Host.SELECT);
            Host.press(Host.RIGHT, 1 + p % 2);
            Host.press(Host.SELECT);
            Host.press(p == 3 ? Host.DOWN : Host.RIGHT);
        }
        // STAR leaves the crop plots for the livestock board, step 3.
        Host.press(Host.STAR);
        assertEquals(3, Input2.missionStep);
        GameBoard board = board();
        for (int c = 0; c < 6; c++) {
            Host.press(Host.FIVE);
            Host.press(Host.SELECT);
            while (GameBoard.selectedItem != (c < 3 ? 1 : 2)) Host.press(Host.RIGHT);
            Host.press(Host.SELECT);
            Host.press(c == 2 ? Host.DOWN : Host.RIGHT);
        }
        assertTrue(Host.story().boardHasAnimals());
        // Frames run until every cell is grown, at most 40000.
        for (int i = 0; i < 40000 && !grownEverywhere(board); i++) Host.frame();
        assertTrue(grownEverywhere(board));
        // SELECT on each grown cell harvests it. One harvest counts 10, so three animals of each
        // kind give 30.
        for (int c = 0; c < 6; c++) {
            Host.press(Host.SELECT);
            Host.press(c == 2 ? Host.DOWN : Host.RIGHT);
        }
        assertEquals("鸡30/30", board.progressText(0));
        assertEquals("猪30/30", board.progressText(1));
        // HASH returns to the crop farm, whose plots must also reach level 4 before the last
        // harvest.
        Host.press(Host.HASH);
        Chance farm = (Chance) Host.field(DialogueScreen.class, Host.story(), "progress");
        short[] plots = (short[]) Host.field(Chance.class, farm, "plotLevels");
        for (int i = 0; i < 40000 && !allAtLeast(plots, 4); i++) Host.frame();
        // Harvest plots only until the step leaves 1, at most eight.
        for (int p = 0; p < 8 && Input2.missionStep == 1; p++) {
            Host.press(Host.SELECT);
            Host.press(p == 3 ? Host.DOWN : Host.RIGHT);
        }
        assertEquals(2, Input2.missionStep);
        // The last SELECT completes the second mission part, after which play reaches mode 1 with
        // the cover showing.
        Host.press(Host.SELECT);
        assertTrue(Host.game.missionDone[1]);
        assertTrue(Host.playUntil(() -> Host.mode() == 1, new int[] {Host.SELECT, Host.BACK}, 300));
        Host.frame();
        assertEquals(Host.COVER, Host.pixel(5, 5));
    }

    /**
     * True only when every row passes; an empty grid counts as grown.
     */
    private static boolean grownEverywhere(GameBoard board) throws Exception {
        for (short[] row : levels(board)) if (!allAtLeast(row, 4)) return false;
        return true;
    }

    /**
     * An empty array returns true.
     */
    private static boolean allAtLeast(short[] levels, int level) {
        for (short l : levels) if (l < level) return false;
        return true;
    }

    /**
     * Builds only with units available, and opens the animal menu only on a shed that has nothing
     * in it.
     */
    @Test
    public void noShedWithoutUnitsAndMenuOnlyOnAnEmptyShed() throws Exception {
        Host.toMenu();
        GameBoard board = new GameBoard();
        board.reset();
        GameBoard.selectedItem = 1;
        // With unitsC at zero, FIVE builds nothing; at 5 it builds on [0][0].
        board.unitsC = 0;
        pressOn(board, Host.FIVE);
        assertFalse(GameBoard.occupied[0][0]);
        board.unitsC = 5;
        pressOn(board, Host.FIVE);
        assertTrue(GameBoard.occupied[0][0]);
        assertFalse(GameBoard.menuOpen);
        pressOn(board, Host.SELECT);
        assertTrue(GameBoard.menuOpen);
        // The second SELECT puts item 1 in the shed and closes the menu. A third SELECT then finds
        // an occupied shed and opens no menu.
        pressOn(board, Host.SELECT);
        assertFalse(GameBoard.menuOpen);
        assertFalse(board.hasNoItems());
        pressOn(board, Host.SELECT);
        assertFalse(GameBoard.menuOpen);
    }

    @Test
    public void anAnimalIsDrawnOnTheShedItIsPlacedIn() throws Exception {
        Host.toMenu();
        GameBoard board = new GameBoard();
        board.reset();
        // Chapter 4's lesson hands its presses to update alone.
        for (int key : new int[] {Host.FIVE, Host.RIGHT, Host.FIVE, Host.LEFT, Host.SELECT, Host.SELECT}) {
            Host.pressInto(key, board::update);
        }
        Animation animal = ((Animation[][]) Host.field(GameBoard.class, board, "cellEffects"))[0][0];
        assertEquals(GameBoard.cellPositions[0][0][0], animal.x);
    }

    /**
     * A fresh board, with a shed and a chicken in it on the first cell.
     */
    private static GameBoard boardWithAChicken() throws Exception {
        // Resets the board and counts, builds on [0][0], opens the menu and places item 1.
        Host.toMenu();
        GameBoard board = new GameBoard();
        board.reset();
        GameBoard.selectedItem = 1;
        board.resetCounts();
        pressOn(board, Host.FIVE);
        pressOn(board, Host.SELECT);
        pressOn(board, Host.SELECT);
        return board;
    }

    @Test
    public void harvestOnlyWhenGrownAndDemolishCountsAndRefunds() throws Exception {
        GameBoard board = boardWithAChicken();
        // Harvesting before the cell is grown counts nothing, so the text stays at 0.
        pressOn(board, Host.SELECT);
        assertEquals("鸡0/0", board.progressText(0));
        while (levels(board)[0][0] < 4) board.updateGrowth();
        // Once grown, one harvest counts 10 and empties the shed.
        pressOn(board, Host.SELECT);
        assertEquals("鸡10/0", board.progressText(0));
        assertTrue(board.hasNoItems());
        // A new chicken is placed, and tearing down the shed while the chicken is still young adds
        // 1, giving 11, and refunds the shed, leaving unitsA at 10.
        pressOn(board, Host.SELECT);
        pressOn(board, Host.SELECT);
        pressOn(board, Host.NINE);
        assertEquals("鸡11/0", board.progressText(0));
        assertEquals(10, board.unitsA);
        pressOn(board, Host.FIVE);
        pressOn(board, Host.SELECT);
        pressOn(board, Host.SELECT);
        while (levels(board)[0][0] < 4) board.updateGrowth();
        // Tearing down a shed with a grown animal counts the full 10, so 11 becomes 21, and the
        // cell is freed.
        pressOn(board, Host.NINE);
        assertEquals("鸡21/0", board.progressText(0));
        assertFalse(GameBoard.occupied[0][0]);
    }

    @Test
    public void saveAndLoadWithShedsAnimalsAndTheMenuOpen() throws Exception {
        GameBoard board = boardWithAChicken();
        pressOn(board, Host.RIGHT);
        pressOn(board, Host.FIVE);
        pressOn(board, Host.SELECT);
        assertTrue(GameBoard.menuOpen);
        // The 40 reappears after load as the second figure of the pig line.
        board.hasCollected(1, 40);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        board.save(new DataOutputStream(bytes));
        board.reset();
        GameBoard.selectedItem = 1;
        board.resetCounts();
        GameBoard copy = new GameBoard();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        copy.load(in);
        // -1 here means load consumed exactly the bytes save wrote.
        assertEquals(-1, in.read());
        assertTrue(GameBoard.menuOpen);
        assertTrue(GameBoard.occupied[0][0] && GameBoard.occupied[0][1]);
        assertFalse(copy.hasNoItems());
        assertEquals("猪0/40", copy.progressText(1));
        assertEquals(1, GameBoard.cursorCol);
    }
}
