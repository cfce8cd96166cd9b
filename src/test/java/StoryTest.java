/*
 * Checks that story chapters play through, and that their scripts split into the expected sections
 * with known speakers. Long lines must wrap, an unknown speaker still gets an image, and skip must
 * act once per section. Private fields and methods of DialogueScreen are reached by reflection. In
 * SCRIPTS, each letter stands for one section, and only D sections have every line checked for a
 * speaker image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The story chapters and their scripts.
 */
public class StoryTest {
    /**
     * Each script's sections in the order its runMission method walks them: D a line shown with
     * showCurrentLine, N narration, U a section the method passes over.
     */
    private static final String[][] SCRIPTS = {
        {"Mission_1.txt", "DDDDDDDDN"}, {"Mission_2.txt", "DNDNDDNDDN"}, {"Mission_3.txt", "NDDDDD"},
        {"Mission_4.txt", "DDDDDDDN"}, {"Mission_5.txt", "NDDDUDN"}, {"Mission_7.txt", "NDDDDDUDN"},
        {"Mission_8.txt", "DDNUDNDD"}, {"Mission_9.txt", "DUDNDNDDDN"}};

    /**
     * Chapter 1 opens on its title page with one line left. Played to scene 0, it leaves storyPage
     * at 1 and nextScene at 2.
     */
    @Test
    public void chapterOnePlaysFromItsTitlePageToChapterTwos() throws Exception {
        Host.startChapter(1);
        Host.frames(2);
        assertEquals(0x785a46, Host.pixel(160, 60));
        assertEquals(0x648c5a, Host.pixel(40, 150));
        assertEquals(0, Host.story().remainingLines() - 1);
        assertTrue(Host.playUntil(() -> Host.scene() == 0, new int[] {Host.SELECT, Host.STAR, Host.HASH}, 600));
        assertEquals(1, ((Short) Host.field(Input2.class, Host.game, "storyPage")).intValue());
        assertEquals(2, ((Short) Host.field(Input2.class, Host.game, "nextScene")).intValue());
    }

    @Test
    public void everyScriptHasItsSectionsAndKnownSpeakers() throws Exception {
        Method speaker = DialogueScreen.class.getDeclaredMethod("currentImageFile");
        speaker.setAccessible(true);
        for (String[] script : SCRIPTS) {
            DialogueScreen story = new DialogueScreen();
            story.loadScript(script[0]);
            int[] ends = (int[]) Host.field(DialogueScreen.class, story, "sectionEnds");
            String kinds = script[1];
            // A section runs from the previous end (or 0) to its own end and must not be empty. In
            // a D section every line must resolve to a speaker image.
            for (int s = 0; s < kinds.length(); s++) {
                int start = s == 0 ? 0 : ends[s - 1];
                assertTrue(script[0] + " section " + s, ends[s] > start);
                for (; start < ends[s] && kinds.charAt(s) == 'D'; start++) {
                    setIndex(story, start);
                    assertNotNull(script[0] + " line " + start, speaker.invoke(story));
                }
            }
            // The entry after the last listed section must be 0, so a script has no sections
            // beyond its letters. For Mission_1's nine letters, that entry is ends[9].
            assertEquals(script[0], 0, ends[kinds.length()]);
        }
    }

    /**
     * Moves the private line index directly so currentImageFile reads the chosen line.
     */
    private static void setIndex(DialogueScreen story, int index) throws Exception {
        java.lang.reflect.Field f = DialogueScreen.class.getDeclaredField("index");
        f.setAccessible(true);
        f.setInt(story, index);
    }

    @Test
    public void aLongLineWrapsAndShowsItsTailNext() throws Exception {
        Host.toMenu();
        DialogueScreen story = new DialogueScreen();
        story.loadScript("Mission_1.txt");
        String[] lines = (String[]) Host.field(DialogueScreen.class, story, "lines");
        // The line holds at least 2 * self_lineCount + 3 characters, so one page cannot hold it.
        StringBuffer longLine = new StringBuffer("诸葛亮：");
        while (longLine.length() < 2 * Layout.self_lineCount + 3) longLine.append('田');
        lines[0] = longLine.toString();
        story.drawSkipHint();
        story.nextPart();
        // The line is cut by the 2 * self_lineCount characters already shown, leaving its tail as
        // the next part. Showing that tail then leaves no lines.
        assertEquals(longLine.toString().substring(2 * Layout.self_lineCount), lines[0]);
        assertEquals(1, story.remainingLines());
        story.drawSkipHint();
        story.nextPart();
        assertEquals(0, story.remainingLines());
    }

    @Test
    public void aSpeakerWithNoPortraitGetsABlankOne() throws Exception {
        Host.toMenu();
        DialogueScreen story = new DialogueScreen();
        story.loadScript("Mission_1.txt");
        ((String[]) Host.field(DialogueScreen.class, story, "lines"))[0] = "路人：早上好。";
        story.showCurrentLine();
        assertNotNull(story.image);
    }

    @Test
    public void skipActsOncePerSection() throws Exception {
        Host.toMenu();
        DialogueScreen story = new DialogueScreen();
        story.loadScript("Mission_1.txt");
        // After nextSection two lines remain. BACK skips them all on the first call, and a second
        // call within the same press is refused.
        story.nextSection();
        assertEquals(2, story.remainingLines());
        Host.pressInto(Host.BACK, () -> {
            assertTrue(story.canAdvanceOnKey());
            assertEquals(0, story.remainingLines());
            assertFalse(story.canAdvanceOnKey());
        });
        // In the next section skip works again.
        story.nextSection();
        Host.pressInto(Host.BACK, () -> assertTrue(story.canAdvanceOnKey()));
    }
}
