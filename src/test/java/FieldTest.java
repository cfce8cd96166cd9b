/*
 * Tests the land-clearing field in two ways. Chapters two and five are played through the story to
 * their fields, including the clock running out back to the menu. WorldState, FieldGrid and Player
 * are also driven directly to check tool fit, hit stages, cursor wrap, the clock and a save/load
 * round trip. Seeds are counted in FieldGrid's 6 by 9 types grid, where a nonzero type is a seed.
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
 * The land-clearing field and its player.
 */
public class FieldTest {
    private static final int[] STORY = {Host.SELECT, Host.BACK};

    private static WorldState field() {
        return WorldState.getInstance();
    }

    /**
     * Plays chapter n's story until its field runs (its clock started and seeds on the field).
     */
    private static void toField(int n) throws Exception {
        Host.startChapter(n);
        // Chapter two's field opens at mission step 3 and the others' at step 1; !canAct means the
        // clock is running.
        assertTrue(Host.playUntil(() -> !field().canAct() && !field().isEmpty() && Input2.missionStep == (n == 2 ? 3 : 1),
                new int[] {Host.SELECT}, 400));
    }

    @Test
    public void chapterTwoFieldsLeadToChapterThree() throws Exception {
        toField(2);
        assertTrue(seeds() > 0 && seeds() <= 8);
        String before = field().getPlayer().getStatusText();
        // Star changes the tool shown in the status text, and hash turns it back; with two tools,
        // that returns the same one.
        Host.press(Host.STAR);
        assertFalse(before.equals(field().getPlayer().getStatusText()));
        Host.press(Host.HASH);
        assertEquals(before, field().getPlayer().getStatusText());
        Host.clearField();
        // Chapter two's second field comes at step 7 and has more seeds than the first.
        assertTrue(Host.playUntil(() -> Input2.missionStep == 7, STORY, 200));
        assertTrue(seeds() > 8);
        Host.clearField();
        assertTrue(Host.playUntil(() -> Host.scene() == 0, STORY, 200));
        assertEquals(3, ((Short) Host.field(Input2.class, Host.game, "nextScene")).intValue());
    }

    @Test
    public void runningOutOfTimeLosesToTheMenuAndANewGameHasAFreshClock() throws Exception {
        toField(2);
        // A round is 3000 frames, so 4000 leave room for the clock to run out and the story to
        // reach the loss at step 10.
        for (int i = 0; i < 4000 && Input2.missionStep != 10; i++) Host.frame();
        assertEquals(10, Input2.missionStep);
        Host.press(Host.SELECT);
        // Select leaves for mode 1 with the clock stopped.
        assertEquals(1, Host.mode());
        assertTrue(field().canAct());
        toField(2);
        // A new game starts a fresh 3000-frame clock, and only a few frames of toField pass after
        // it starts.
        assertTrue(field().getPlayerStat() > 2900);
    }

    @Test
    public void chapterFiveFieldEndsInTaskComplete() throws Exception {
        toField(5);
        assertTrue(seeds() > 8);
        Host.clearField();
        Host.frame();
        // Once cleared, chapter five's field goes to step 2, and select goes to step 4, the crop
        // farm that CropTest carries on.
        assertEquals(2, Input2.missionStep);
        Host.press(Host.SELECT);
        assertEquals(4, Input2.missionStep);
    }

    private static int seeds() {
        int n = 0;
        for (int r = 0; r < 6; r++) for (int c = 0; c < 9; c++) if (FieldGrid.getInstance().types[r][c] != 0) n++;
        return n;
    }

    @Test
    public void toolsFitTheirOwnCellTypeOnly() {
        Player player = new Player();
        // Tool 0, the sickle, fits type 12 only; previousItem wraps (0 + 2 - 1) % 2 to the shovel
        // for 13, and nextItem goes back.
        assertTrue(player.useOn((short) 12));
        assertFalse(player.useOn((short) 13));
        assertFalse(player.useOn((short) 0));
        player.previousItem();
        assertTrue(player.useOn((short) 13));
        player.nextItem();
        assertTrue(player.useOn((short) 12));
    }

    @Test
    public void stagesCountDownToACleared() throws Exception {
        Host.toMenu();
        WorldState world = field();
        world.reset();
        while (FieldGrid.getInstance().types[0][0] == 0) world.scatterSeeds(1);
        WorldState.row = 0;
        WorldState.col = 0;
        while (!world.getPlayer().useOn(FieldGrid.getInstance().types[0][0])) world.getPlayer().nextItem();
        int hits = 0;
        // One to four hits are expected to clear the seed; the limit of 5 stops a seed that never
        // clears.
        while (FieldGrid.getInstance().types[0][0] != 0 && hits < 5) {
            Host.pressInto(Host.SELECT, world::handleInput);
            hits++;
        }
        assertTrue(hits >= 1 && hits <= 4);
        assertEquals(null, WorldState.cells[0][0]);
    }

    @Test
    public void cursorWrapsAtTheEdges() throws Exception {
        Host.toMenu();
        WorldState.row = 0;
        WorldState.col = 0;
        // Left from column 0 wraps to 8 and up from row 0 wraps to 5, the last of 9 columns and 6
        // rows.
        Host.pressInto(Host.LEFT, field()::handleInput);
        assertEquals(8, WorldState.col);
        Host.pressInto(Host.UP, field()::handleInput);
        assertEquals(5, WorldState.row);
    }

    @Test
    public void clockLosesWhenSpentAndRefusesActions() {
        Player player = new Player();
        assertTrue(player.canAct());
        player.startAction();
        assertFalse(player.canAct());
        // Before each paint timeLeft is 3000 - i, still above 0, so the clock is busy only after
        // the 3000th paint brings it to 0.
        for (int i = 0; i < 3000; i++) {
            assertFalse(player.isBusy());
            player.paint();
        }
        assertTrue(player.isBusy());
        assertEquals(0, player.getStat());
        // Stopping the clock ends the busy state even at 0.
        player.stopAction();
        assertFalse(player.isBusy());
    }

    @Test
    public void saveAndLoadRestoreTheFieldAndPlayer() throws Exception {
        Host.toMenu();
        WorldState world = field();
        world.reset();
        world.scatterSeeds(20);
        world.getPlayer().nextItem();
        world.startPlayerAction();
        Player.setPosition(0, 110, 120);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Grid and world are saved into one stream, so they must be loaded in the same order.
        FieldGrid.getInstance().save(new DataOutputStream(bytes));
        world.save(new DataOutputStream(bytes));
        String status = world.getPlayer().getStatusText();
        // The state is changed after saving so that the load has something to restore.
        world.reset();
        world.getPlayer().nextItem();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        FieldGrid.getInstance().load(in);
        world.load(in);
        assertEquals(status, world.getPlayer().getStatusText());
        assertFalse(world.canAct());
        assertFalse(world.isEmpty());
        // An actor stands in a cell exactly where the loaded grid has a seed.
        for (int r = 0; r < 6; r++) for (int c = 0; c < 9; c++) assertEquals(FieldGrid.getInstance().types[r][c] != 0, WorldState.cells[r][c] != null);
        // Nothing written is left unread.
        assertEquals(-1, in.read());
    }
}
