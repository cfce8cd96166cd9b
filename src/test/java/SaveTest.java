/*
 * Checks saving and continuing through the save dialog, the chapter end, the new-game check and
 * the window losing focus. A save is read straight from the "Farm_db" record store, record 1. The
 * tests follow the mode numbers the assertions expect: 1 after quitting to the menu, 3 in play, 5
 * on the save dialog, 6 after a successful save, 4 on the new-game question and 2 once a new game
 * starts. Continue is reached by stepping menuIndex to 1. Each continue follows resetGame, so what
 * comes back must come from the saved record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * Save, continue and the new-game save check.
 */
public class SaveTest {
    /**
     * Returns null both when no record exists and when opening fails, since opening with false
     * does not create the store.
     */
    private static byte[] record() {
        try {
            RecordStore store = RecordStore.openRecordStore("Farm_db", false);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The left soft key's dialog: save, then OK on 存档成功.
     */
    private static void save() {
        Host.press(Host.MENU);
        Host.press(Host.SELECT);
        Host.press(Host.SELECT);
    }

    /**
     * Back to the main menu as a player goes, then Continue.
     */
    private static void quitAndContinue() throws Exception {
        // The first MENU opens the save dialog and the second quits to the main menu.
        Host.press(Host.MENU);
        Host.press(Host.MENU);
        assertEquals(1, Host.mode());
        // Clears the in-memory game so Continue has to rebuild it from the record.
        Host.game.resetGame();
        Host.frame();
        while (((Short) Host.field(Input2.class, null, "menuIndex")).intValue() != 1) Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        assertEquals(3, Host.mode());
    }

    /**
     * BACK closes the dialog without writing anything. SELECT writes the record and shows mode 6,
     * whose SELECT returns to play.
     */
    @Test
    public void saveDialogSavesResumesOrQuits() throws Exception {
        Host.startChapter(1);
        Host.frames(3);
        Host.press(Host.MENU);
        assertEquals(5, Host.mode());
        Host.press(Host.BACK);
        assertEquals(3, Host.mode());
        assertNull(record());
        Host.press(Host.MENU);
        Host.press(Host.SELECT);
        assertEquals(6, Host.mode());
        assertNotNull(record());
        Host.press(Host.SELECT);
        assertEquals(3, Host.mode());
        Host.press(Host.MENU);
        Host.press(Host.MENU);
        assertEquals(1, Host.mode());
    }

    @Test
    public void aFullStoreShowsNoSaveSuccess() throws Exception {
        Host.startChapter(1);
        Host.frames(3);
        // Swaps in a store that reports no free space, so the save fails and the dialog stays at
        // mode 5. The finally block puts the real store back so the retry and later tests can
        // save.
        RecordStoreManager memory = Host.host.getRecordStoreManager();
        Host.host.setRecordStoreManager(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return 0;
            }
        });
        try {
            Host.press(Host.MENU);
            Host.press(Host.SELECT);
            assertEquals(5, Host.mode());
        } finally {
            Host.host.setRecordStoreManager(memory);
        }
        Host.press(Host.SELECT);
        assertEquals(6, Host.mode());
        assertNotNull(record());
    }

    @Test
    public void chapterEndSavesAndContinueLandsOnTheNextTitlePage() throws Exception {
        // Finishing chapter 1 must write a record by itself. Continuing after a reset then passes
        // a title page and lands on scene 2.
        Host.startChapter(1);
        assertTrue(Host.playUntil(() -> Host.scene() == 0, new int[] {Host.SELECT, Host.STAR, Host.HASH, Host.BACK}, 400));
        assertNotNull(record());
        Host.game.resetGame();
        Host.game.resetToMenu();
        Host.frame();
        while (((Short) Host.field(Input2.class, null, "menuIndex")).intValue() != 1) Host.press(Host.DOWN);
        Host.press(Host.SELECT);
        Host.press(Host.SELECT);
        assertEquals(2, Host.scene());
    }

    @Test
    public void continueResumesInsideTheField() throws Exception {
        Host.startChapter(2);
        // Plays until the field task is at step 3 with the player unable to act, then makes a move
        // before saving.
        assertTrue(Host.playUntil(() -> Input2.missionStep == 3 && !WorldState.getInstance().canAct(), new int[] {Host.SELECT}, 400));
        Host.press(Host.STAR);
        Host.press(Host.RIGHT);
        save();
        // Copied row by row so the snapshot is unaffected by anything that later writes to the
        // live grid.
        short[][] types = copy(FieldGrid.getInstance().types);
        String status = WorldState.getInstance().getPlayer().getStatusText();
        int col = WorldState.col;
        quitAndContinue();
        assertEquals(3, Input2.missionStep);
        assertTrue(Host.game.missionDone[1]);
        assertArrayEquals(types, FieldGrid.getInstance().types);
        assertEquals(col, WorldState.col);
        assertEquals(status, WorldState.getInstance().getPlayer().getStatusText());
        assertFalse(WorldState.getInstance().canAct());
    }

    @Test
    public void continueResumesAFarmTaskWithCropsAnimalsAndCounts() throws Exception {
        // Plays into the farm task, plants, builds a shed with an animal and goes back with HASH
        // before saving, so that crops, animals and labels must all survive continue.
        Host.startChapter(6);
        assertTrue(Host.playUntil(() -> Host.game.missionDone[4] && Input2.missionStep == 1, new int[] {Host.SELECT}, 600));
        Host.frame();
        Host.press(Host.SELECT);
        Host.press(Host.SELECT);
        Host.press(Host.STAR);
        Host.press(Host.FIVE);
        Host.press(Host.SELECT);
        Host.press(Host.SELECT);
        Host.press(Host.HASH);
        save();
        Chance farm = (Chance) Host.field(DialogueScreen.class, Host.story(), "progress");
        String label = farm.getLabel(0);
        quitAndContinue();
        assertEquals(1, Input2.missionStep);
        farm = (Chance) Host.field(DialogueScreen.class, Host.story(), "progress");
        assertEquals(label, farm.getLabel(0));
        assertEquals(1, ((short[]) Host.field(Chance.class, farm, "plotTypes"))[0]);
        assertTrue(GameBoard.occupied[0][0]);
        assertTrue(Host.story().boardHasAnimals());
    }

    @Test
    public void newGameWithASaveAsksBeforeDeleting() throws Exception {
        // With a save present, New Game asks first: BACK keeps the record, and two SELECTs confirm
        // and delete it.
        Host.startChapter(1);
        save();
        Host.press(Host.MENU);
        Host.press(Host.MENU);
        Host.press(Host.SELECT);
        Host.frame();
        assertEquals(4, Host.mode());
        Host.press(Host.BACK);
        assertEquals(1, Host.mode());
        assertNotNull(record());
        Host.press(Host.SELECT);
        Host.press(Host.SELECT);
        assertEquals(2, Host.mode());
        assertNull(record());
    }

    @Test
    public void continueWithNoSaveGoesToTheNewGameEntry() throws Exception {
        // With no record, loadGame reports false and the game stays on the menu.
        Host.toMenu();
        Host.deleteSave();
        assertFalse(Host.game.loadGame());
        assertEquals(1, Host.mode());
    }

    @Test
    public void leavingTheWindowPausesOnTheSaveDialog() throws Exception {
        Host.startChapter(1);
        // Losing the window takes the game to the save dialog on the next frame.
        Host.game.hideNotify();
        Host.frame();
        assertEquals(5, Host.mode());
    }

    /**
     * Each row is cloned, so the result shares no rows with the grid passed in.
     */
    private static short[][] copy(short[][] grid) {
        short[][] out = new short[grid.length][];
        for (int i = 0; i < grid.length; i++) out[i] = (short[]) grid[i].clone();
        return out;
    }
}
