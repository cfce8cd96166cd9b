/*
 * Tests the crop farm in two ways: through the story in chapters three and five, and on a bare
 * Chance driven by pressInto. They cover planting, ripening, harvesting, counts and labels, growth
 * by timer and roll, the menu layout shared with GameBoard, the change flag and a save/load round
 * trip. The story tests reach the farm through DialogueScreen's private progress field and read
 * plot levels by reflection, so renaming either field breaks them.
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
 * The crop farm, Chance, in the story and on its own.
 */
public class CropTest {
    private static Chance farm() throws Exception {
        return (Chance) Host.field(DialogueScreen.class, Host.story(), "progress");
    }

    private static short[] levels(Chance chance) throws Exception {
        return (short[]) Host.field(Chance.class, chance, "plotLevels");
    }

    /**
     * With the cursor on plot 0 and the menu closed: every plot planted, crop by crop in turn.
     */
    private static void plantAll(int... crops) throws Exception {
        // The cursor visits plots 0, 1, 2 and 3, then down to 7 ((3 + 4) % 8), then right wraps 7
        // to 4 and goes on to 5 and 6, so all eight plots are planted and the last right leaves it
        // on 7. With plantAll(3, 0), plots 0 to 3 get cabbage, wheat, cabbage, wheat, and 4 to 7
        // get wheat, cabbage, wheat, cabbage.
        for (int p = 0; p < 8; p++) {
            Host.press(Host.SELECT);
            // Select on an empty plot opens the menu at seed 0, so the number of right presses is
            // the crop index.
            Host.press(Host.RIGHT, crops[p % crops.length]);
            Host.press(Host.SELECT);
            Host.press(p == 3 ? Host.DOWN : Host.RIGHT);
        }
    }

    private static boolean allRipe() throws Exception {
        for (short level : levels(farm())) if (level < 4) return false;
        return true;
    }

    @Test
    public void chapterThreeLessonPlantsRipensAndHarvests() throws Exception {
        Host.startChapter(3);
        assertTrue(Host.playUntil(() -> Host.game.missionDone[1] && Input2.missionStep == 4, new int[] {Host.SELECT, Host.BACK}, 300));
        Host.frame();
        assertEquals("白菜0/10", farm().getLabel(3));
        // Select opens the seed menu on plot 0, three rights reach seed 3 (cabbage), and select
        // plants it at level 1.
        Host.press(Host.SELECT);
        Host.press(Host.RIGHT, 3);
        Host.press(Host.SELECT);
        assertEquals(1, levels(farm())[0]);
        // Gives the farm's timer and its coin-flip roll up to 3000 frames to take plot 0 through
        // levels 2, 3 and 4.
        for (int i = 0; i < 3000 && levels(farm())[0] < 4; i++) Host.frame();
        // Select on a planted plot marks it, and the frame's harvest adds 10 now that the plot is
        // ripe.
        Host.press(Host.SELECT);
        assertEquals("白菜10/10", farm().getLabel(3));
        assertTrue(Host.playUntil(() -> Host.scene() == 0, new int[] {Host.SELECT}, 50));
        // With chapter three over, the next scene to play is four.
        assertEquals(4, ((Short) Host.field(Input2.class, Host.game, "nextScene")).intValue());
    }

    @Test
    public void chapterFiveFarmTaskSwitchesViewsAndCompletes() throws Exception {
        Host.startChapter(5);
        assertTrue(Host.playUntil(() -> Host.game.missionDone[1] && Input2.missionStep == 1 && !WorldState.getInstance().canAct(), new int[] {Host.SELECT}, 400));
        // Clearing the field and one select bring the story to step 4, the crop farm.
        Host.clearField();
        Host.frame();
        Host.press(Host.SELECT);
        Host.frame();
        assertEquals(4, Input2.missionStep);
        plantAll(3, 0);
        // Star leaves the farm for the livestock board at step 6; hash later brings it back to
        // step 4.
        Host.press(Host.STAR);
        assertEquals(6, Input2.missionStep);
        // Two rounds on the livestock board, one for each of the two cells that grown() checks
        // later.
        for (int c = 0; c < 2; c++) {
            Host.press(Host.FIVE);
            Host.press(Host.SELECT);
            Host.press(Host.SELECT);
            Host.press(Host.RIGHT);
        }
        // Waits up to 30000 frames, until every plot is ripe and both board cells are at level 4
        // or more.
        for (int i = 0; i < 30000 && !(allRipe() && grown()); i++) Host.frame();
        Host.press(Host.LEFT);
        Host.press(Host.SELECT);
        Host.press(Host.LEFT);
        Host.press(Host.SELECT);
        // The two collections must count as 20 of animal 0.
        assertTrue(Host.story().hasCollectedAnimals(0, 20));
        Host.press(Host.HASH);
        assertEquals(4, Input2.missionStep);
        // After plantAll(3, 0), any four plots in a row alternate cabbage and wheat, so four
        // harvests of 10 make 20 of each.
        for (int p = 0; p < 4; p++) {
            Host.press(Host.SELECT);
            Host.press(Host.RIGHT);
        }
        assertEquals("白菜20/20", farm().getLabel(3));
        assertEquals("小麦20/20", farm().getLabel(0));
        assertEquals(5, Input2.missionStep);
        Host.press(Host.SELECT);
        assertTrue(Host.game.missionDone[2]);
    }

    private static boolean grown() throws Exception {
        // The livestock board is DialogueScreen's scroller field; row 0 of its cellLevels holds
        // the two cells used above.
        short[][] levels = (short[][]) Host.field(GameBoard.class, Host.field(DialogueScreen.class, Host.story(), "scroller"), "cellLevels");
        return levels[0][0] >= 4 && levels[0][1] >= 4;
    }

    @Test
    public void plantsOnlyOnEmptyPlotsAndHarvestsOnlyRipeOnes() throws Exception {
        Host.toMenu();
        Chance chance = new Chance();
        chance.enabled = true;
        // Each frame here is update and then harvest, in that order, apart from the story.
        Runnable frame = () -> {
            chance.update();
            chance.harvest();
        };
        // The first select opens the menu on empty plot 0; the second plants wheat (seed 0) at
        // level 1.
        Host.pressInto(Host.SELECT, frame);
        Host.pressInto(Host.SELECT, frame);
        assertEquals(1, levels(chance)[0]);
        // A third select marks the planted plot, but level 1 is not ripe, so harvest only clears
        // the mark.
        Host.pressInto(Host.SELECT, frame);
        assertEquals(1, levels(chance)[0]);
        // The required count is 0 because check was never called.
        assertEquals("小麦0/0", chance.getLabel(0));
        levels(chance)[0] = 4;
        Host.pressInto(Host.SELECT, frame);
        assertEquals(0, levels(chance)[0]);
        // check stores the requirement as it tests it, so after 10 from the harvest the label
        // reads 10/11.
        assertTrue(chance.check(0, 10));
        assertFalse(chance.check(0, 11));
        assertEquals("小麦10/11", chance.getLabel(0));
    }

    @Test
    public void growsByTimerAndRoll() throws Exception {
        Host.toMenu();
        Chance chance = new Chance();
        ((short[]) Host.field(Chance.class, chance, "plotTypes"))[0] = 1;
        levels(chance)[0] = 1;
        ((Actor[]) Host.field(Chance.class, chance, "crops"))[0] = new Actor(14, 0, 0, 0);
        chance.interval = 5;
        // growTimer++ > 5 first holds on the seventh call, so six calls grow nothing; after that
        // each round is seven calls.
        for (int i = 0; i < 6; i++) chance.grow();
        assertEquals(1, levels(chance)[0]);
        // Two hundred rounds of a one-in-two roll make three successes all but certain, and the
        // level stops at 4.
        for (int i = 0; i < 7 * 200; i++) chance.grow();
        assertEquals(4, levels(chance)[0]);
    }

    @Test
    public void gameBoardMenuCursorAndItemWrapTogetherOnChanceLayout() throws Exception {
        Host.toMenu();
        GameBoard board = new GameBoard();
        board.reset();
        // GameBoard's menu state is static, so selectedItem 1 starts at menuLeft, and the menu is
        // closed again at the end so that later tests find it shut.
        GameBoard.selectedItem = 1;
        GameBoard.menuX = Chance.menuLeft;
        GameBoard.menuOpen = true;
        for (int i = 0; i < GameBoard.itemImageIds.length; i++) {
            Host.pressInto(Host.RIGHT, board::update);
            // On each press, menuX follows selectedItem - 1 slots of 23 px; after one press per
            // item, both are back where they began.
            assertEquals(Chance.menuLeft + 23 * (GameBoard.selectedItem - 1), GameBoard.menuX);
        }
        assertEquals(1, GameBoard.selectedItem);
        GameBoard.menuOpen = false;
    }

    @Test
    public void advanceCountsAsAChange() {
        Chance chance = new Chance();
        assertFalse(chance.hasChanged());
        // prepare both marks the farm done and raises the change flag, which hasChanged reads once
        // and then clears.
        chance.prepare();
        assertTrue(chance.done);
        assertTrue(chance.hasChanged());
        assertFalse(chance.hasChanged());
        chance.clearPlots();
        assertFalse(chance.done);
    }

    @Test
    public void saveAndLoadRoundTrip() throws Exception {
        Host.toMenu();
        Chance chance = new Chance();
        ((short[]) Host.field(Chance.class, chance, "plotTypes"))[2] = 3;
        levels(chance)[2] = 2;
        chance.check(2, 30);
        chance.interval = 800;
        chance.prepare();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        chance.save(new DataOutputStream(bytes));
        Chance copy = new Chance();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        copy.load(in);
        // load must read exactly the bytes that save wrote.
        assertEquals(-1, in.read());
        assertEquals(2, levels(copy)[2]);
        assertEquals(3, ((short[]) Host.field(Chance.class, copy, "plotTypes"))[2]);
        // Type 3 is crop 2, the radish, whose actor load rebuilds from type and level.
        assertTrue(((Actor[]) Host.field(Chance.class, copy, "crops"))[2] != null);
        assertEquals("萝卜0/30", copy.getLabel(2));
        assertEquals(800, copy.interval);
        assertTrue(copy.done);
    }
}
