/*
 * Runs a scripted conversation together with the mini-game scenes played inside it. loadScript
 * reads a text resource into lines, cutting at carriage returns or '|', and records a section
 * boundary at each empty line. showCurrentLine then draws a speaker portrait looked up from the
 * name that starts the line, the text panel, and the line split over two rows. canAdvanceOnTap and
 * canAdvanceOnKey move through the current section. A static table of 24 Actor slots animates cut
 * scenes, two scroll animations show longer text, and many short methods forward to the Chance,
 * GameBoard, WorldState and FieldGrid objects. save and load write and read all of this in one
 * fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//对话页面
public final class DialogueScreen {
    /**
     * Holds the raw pieces during loading and, after splitLines, only the kept text lines packed
     * from index 0; one script can hold at most 220 pieces.
     */
    private String[] lines = new String[220];
    /**
     * Current line; stays at or below sectionEnds[sectionIndex], which marks the end of the
     * current section.
     */
    private int index = 0;
    private int sectionIndex = 0;
    private Chance progress = null;
    private GameBoard scroller = null;
    private String currentImageName = new String();
    private static final String[] chineseNames = new String[]{"\u8bf8\u845b\u4eae", "\u8bf8\u845b\u7384", "\u5d14\u5dde\u5e73", "\u5218\u7426", "\u5218\u8868", "\u5f20\u9a9e", "\u79e6\u59cb\u7687", "\u8001\u66f9", "\u91d1\u5ddd", "\u9ec4\u5a49\u8d1e", "\u9ec4\u627f\u5f66", "\u9648\u9e33", "\u66f9\u4e8c\u83bd", "\u5f90\u6bcd", "\u5f90\u5eb6"};
    private static final String[] pinyinNames = new String[]{"ZhuGeLiang", "ZhuGeXuan", "CuiZP", "LiuQi", "LiuBiao", "ZhangQian", "king", "LaoCao", "JingChuan", "WanZhen", "HuangCY", "ChenYuan", "CaoErMan", "XuMu", "XuShu"};
    private boolean wrapped = false;
    /**
     * Each entry is the count of kept lines before a separator, so section k runs from
     * sectionEnds[k-1] (0 for the first) up to sectionEnds[k]; 29 separators plus the final end
     * fill it.
     */
    private int[] sectionEnds = new int[30];
    /**
     * segStart is where the drawn part of the current line ends and segEnd is the line's full
     * length; when they differ after a wrap, nextPart keeps the rest of the line.
     */
    private int segStart;
    private int segEnd;
    public Image image;
    /**
     * Set whenever the current line changes, so the portrait name and image are reloaded on the
     * next draw; drawBackground clears it.
     */
    public boolean imageDirty = true;
    /**
     * Static, so actors outlive a single DialogueScreen; each slot number is also the animation
     * index handed to its Actor.
     */
    private static Actor[] actors = new Actor[24];
    private Image overlay = null;
    /**
     * Phases of animateTextUp: steps 0 to 5 open the panel, 6 scrolls, 7 finishes, and reaching 8
     * resets; animOffset counts scroll frames and -100 marks a reset; animTotal is the number of
     * lines to scroll.
     */
    private int animStep = 0;
    private int animOffset = 0;
    private int animTotal = 0;
    /**
     * The dark panel is six font heights tall and centred on the middle of the screen; the text
     * clip is the inner four.
     */
    private static final int panelTop = Layout.self_halfHeight - Layout.self_fontHeight * 3;
    private static final int panelHeight = Layout.self_fontHeight * 6;
    private static final int textAreaHeight = Layout.self_fontHeight * 4;
    private static final int textAreaTop = Layout.self_halfHeight - Layout.self_fontHeight * 2;
    /**
     * The first scrolled line starts at the bottom edge of the text clip, so lines enter from
     * below and rise out of the top.
     */
    private static final int textStartY = Layout.self_halfHeight + textAreaHeight / 2;
    /**
     * advanced records that canAdvanceOnTap has already reported the end of this section; tapLock
     * records that the back key was already handled for it.
     */
    private boolean advanced = false;
    private boolean tapLock = false;
    private boolean finished = false;
    /**
     * The four label slots used by drawNamesLeft and drawNamesRight: top-left, top-right,
     * bottom-left and bottom-right of the text panel.
     */
    private static final int[] xPositions = new int[]{15, Layout.menuBtnLeftOffset, 15, Layout.menuBtnLeftOffset};
    private static final int[] yPositions = new int[]{Layout.rollMenuTop, Layout.rollMenuTop, Layout.rollMenuBtm, Layout.rollMenuBtm};

    public DialogueScreen() {
        this.progress = new Chance();
        this.scroller = new GameBoard();
    }

    /**
     * Resets to the first line of the first section before parsing; it must run before
     * showCurrentLine.
     */
    public final void loadScript(String file) {
        this.index = 0;
        this.sectionIndex = 0;
        this.tapLock = false;
        this.loadText(file);
    }

    /**
     * Draws nothing once the section is used up. Every portrait is drawn at rollMenuRight except
     * ZhuGeLiang.png, which is placed at x 70.
     */
    public final void showCurrentLine() {
        if (this.hasMoreLines()) {
            if (this.imageDirty) {
                this.currentImageName = this.currentImageFile();
            }

            int backgroundX;
            if (!"ZhuGeLiang.png".equals(this.currentImageName)) {
                backgroundX = Layout.rollMenuRight;
            } else {
                backgroundX = 70;
            }

            this.drawBackground(this.currentImageName, backgroundX, Layout.rollMenuShift);
            Dialogs.drawTextPanel();
            this.drawSkipHint();
        }
    }

    /**
     * Maps a speaker name to its portrait file by position in the two parallel tables, so both
     * tables must keep the same order and length 15. An unknown name gives null, and its portrait
     * is then a blank image.
     */
    private static String lookupImageName(String chineseName) {
        for (int i = 0; i < 15; ++i) {
            if (chineseName.equals(chineseNames[i])) {
                return pinyinNames[i] + ".png";
            }
        }

        return null;
    }

    /**
     * Requires each text line to be at least three characters long and to start with the speaker
     * name.
     */
    private String currentImageFile() {
        String chineseName;
        // 说话人名字后跟全角冒号，名字为两字或三字
        if (lines[index].charAt(2) == '\uff1a') {
            chineseName = lines[index].substring(0, 2);
        } else {
            chineseName = lines[index].substring(0, 3);
        }

        return lookupImageName(chineseName);
    }

    public final void drawSkipHint() {
        drawText(lines[index].length(), lines[index]);
        drawSkipButton();
    }

    public final void drawSkipButton() {
        Input2.graphics.setColor(255, 0, 0);
        Input2.graphics.drawString("\u8df3\u8fc7", Layout.rollMenuRight, Layout.rollMenuBtm, 24);
    }

    /**
     * Skips the first three bytes of the resource, then cuts a piece after each byte 13 (carriage
     * return) or 124 ('|'). The delimiter is kept as the piece's last byte, and the byte right
     * after it is skipped. For "ab\r\n" that gives "ab\r" and drops the '\n'; an empty line "\r\n"
     * gives just "\r", which splitLines treats as a section break. Bytes after the last delimiter
     * are not stored. On an exception the pieces read so far are still split.
     */
    public final void loadText(String file) {
        int offset = 0;
        int spare = 0;
        int count = 0;

        try {
            InputStream stream;
            // available() is used as the whole file size, and readFully fills the buffer.
            int size = (stream = this.getClass().getResourceAsStream("/TEXT/" + file)).available();
            DataInputStream data = new DataInputStream(stream);
            data.skipBytes(3);
            byte[] bytes = new byte[size - 3];
            data.readFully(bytes);
            stream.close();

            for (int pos = 0; pos < bytes.length; ++pos) {
                if (bytes[pos] == 13 || bytes[pos] == 124) {
                    pos++;
                    int len = -offset + pos;
                    lines[count++] = new String(bytes, offset, len, "UTF-8");
                    offset += len + 1;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.splitLines(count);
    }

    /**
     * Removes each piece's trailing delimiter and drops lone "\r" pieces; at each dropped piece it
     * records how many lines were kept so far as a section end, and the last end is always the
     * total kept. Example: the pieces A, B, \r, C give the lines A, B, C and sectionEnds {2, 3}.
     */
    private void splitLines(int count) {
        String cr = "\r";
        int kept = 0;
        int sectionCount = 0;
        String[] keptLines = new String[count];

        for (int i = 0; i < count; ++i) {
            if (!this.lines[i].equals(cr)) {
                keptLines[kept++] = this.lines[i].substring(0, this.lines[i].length() - 1);
            } else {
                this.sectionEnds[sectionCount++] = kept;
            }
        }

        this.sectionEnds[sectionCount] = kept;

        for (int i = 0; i < kept; ++i) {
            this.lines[i] = keptLines[i];
        }

    }

    /**
     * Splits one line over two rows, with self_lineCount characters on the first row. Lines
     * shorter than 2*lineCount fit whole. Longer lines show only their first 2*lineCount
     * characters and set wrapped so that nextPart can show the rest. For example, with lineCount
     * 10 a 25-character line shows rows of 10 and 10 characters, with segStart 20 and segEnd 25.
     */
    private void drawText(int num, String str) {
        this.segStart = num;
        this.segEnd = num;
        if (this.segEnd > Layout.self_lineCount) {
            if (this.segEnd < 2 * Layout.self_lineCount) {
                this.segStart = num;
                this.wrapped = false;
            } else {
                this.wrapped = true;
                this.segStart = 2 * Layout.self_lineCount;
            }

            Input2.graphics.drawString(str.substring(0, Layout.self_lineCount), 15, Layout.rollMenuTop, 20);
            Input2.graphics.drawString(str.substring(Layout.self_lineCount, this.segStart), 15, Layout.rollMenuBtm, 20);
        } else {
            Input2.graphics.drawString(str, 15, Layout.rollMenuTop, 20);
        }

    }

    /**
     * On a wrapped line, it overwrites the stored line with its unseen tail, so the 25-character
     * example becomes its last 5 characters; otherwise it moves to the next line but never past
     * the section end.
     */
    public final void nextPart() {
        if (this.wrapped && this.segStart != this.segEnd) {
            this.wrapped = false;
            this.lines[this.index] = this.lines[this.index].substring(this.segStart, this.segEnd);
        } else if (this.index < this.sectionEnds[this.sectionIndex]) {
            ++this.index;
            this.imageDirty = true;
        }

    }

    /**
     * Jumps to the section end, which makes hasMoreLines false, so showCurrentLine stops drawing.
     */
    public final void rewindToSection() {
        this.imageDirty = true;
        this.index = this.sectionEnds[this.sectionIndex];
        this.wrapped = false;
    }

    /**
     * The image is created only while imageDirty is set, so the same portrait is reused from frame
     * to frame; a missing resource, including an unknown speaker, yields a blank screen-sized
     * image. Anchor 40 is BOTTOM|RIGHT, so x and y give the portrait's bottom-right corner.
     */
    public final void drawBackground(String imageName, int x, int y) {
        if (this.imageDirty) {
            try {
                this.image = Image.createImage("/img/" + imageName);
            } catch (Exception ex) {
                ex.printStackTrace();
                this.image = Image.createImage(Layout.self_surface_w, Layout.self_surface_h);
            }

            this.imageDirty = false;
        }

        if (this.image != null) {
            Input2.graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), 0, x, y, 40);
        }

    }

    public final void clearImage() {
        this.image = null;
    }

    /**
     * Creates an actor only on the first use of its slot; later calls return the existing actor
     * unchanged, which is why placeActor sets position and frame afterwards.
     */
    public final Actor getActor(int idx, int frame, int x, int y) {
        if (actors[idx] == null) {
            actors[idx] = new Actor(idx, frame, x, y);
            actors[idx].lifetime = 200;
        }

        return actors[idx];
    }

    public final void showActor(int idx, int frame, int x, int y) {
        this.placeActor(idx, frame, x, y);
    }

    public final void clearActors() {
        for (int i = 0; i < 24; ++i) {
            actors[i] = null;
        }

    }

    public final void placeActor(int idx, int frame, int x, int y) {
        Actor actor = this.getActor(idx, frame, x, y);
        actor.setPosition(x, y);
        actor.setFrameIndex(frame);
    }

    /**
     * The slot must already be filled; duration becomes the actor's lifetime, so a value of 0
     * stops it from being drawn.
     */
    public final void setActorFrame(int idx, int frame, int duration) {
        actors[idx].setFrameWithLife(frame, duration);
    }

    public final void drawActors() {
        for (int i = 0; i < 24; ++i) {
            if (actors[i] != null) {
                actors[i].draw(Input2.graphics);
            }
        }

    }

    /**
     * True once a created actor has run its lifetime down to 0 or below; an empty slot reports
     * false, so code waiting on this needs the actor to exist.
     */
    public final boolean isActorFinished(int idx) {
        if (actors[idx] != null) {
            if (actors[idx].lifetime < 1) {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Also refills the lifetime to 200, which restarts a move that had finished.
     */
    public final void setActorDirection(int idx, int frame) {
        if (actors[idx] != null) {
            actors[idx].setFrameIndex(frame);
            actors[idx].lifetime = 200;
        }

    }

    /**
     * Loads an overlay only while none is held, so clearOverlay must run before a different image
     * name takes effect.
     */
    public final void drawOverlay(String imageName) {
        if (this.overlay == null) {
            try {
                this.overlay = Image.createImage("/img/" + imageName);
            } catch (Exception ex) {
                ex.printStackTrace();
                this.overlay = Image.createImage(Layout.self_surface_w, Layout.self_surface_h);
            }
        }

        drawOverlayImage(Input2.graphics);
    }

    public final void drawOverlayImage(Graphics g) {
        if (this.overlay != null) {
            g.drawImage(this.overlay, Layout.self_center, Layout.self_halfHeight, 3);
        }

    }

    public final void clearOverlay() {
        this.overlay = null;
        this.scroller.clearFire();
    }

    /**
     * The scroll covers the lines left in the current section, so call this while index points at
     * the first line to scroll.
     */
    public final void resetAnimation() {
        this.animTotal = this.remainingLines();
        this.animOffset = 0;
        this.animStep = 0;
    }

    public final void drawCurrentText(Graphics g) {
        this.drawTextPart(g, this.animTotal, this.index);
    }

    public final void drawScrollingText(Graphics g) {
        this.drawTextScroll(g, this.animTotal, 0, this.lines);
    }

    public final void drawTextPart(Graphics g, int total, int startIndex) {
        this.animateTextUp(g, total, startIndex, this.lines);
    }

    /**
     * Each call draws one frame. Steps 0 to 5 reveal the panel through a clip that grows by one
     * font height each way per frame. Step 6 draws total lines from startIndex and raises them 2
     * pixels per frame until 2*animOffset exceeds 80 + (total-1)*fontHeight, or back is pressed.
     * For example, with 3 lines and a 16-pixel font that takes 57 frames. Steps 7 and 8 then reset
     * to step 0 with offset -100. Exceptions and OutOfMemoryError retry the same frame
     * recursively.
     */
    public final void animateTextUp(Graphics g, int total, int startIndex, String[] texts) {
        try {
            if (this.animStep < 6) {
                g.setClip(0, Layout.self_halfHeight - this.animStep * Layout.self_fontHeight, Layout.self_surface_w, this.animStep * 2 * Layout.self_fontHeight);
                // fillRect draws with processAlpha set, so the alpha byte of this colour lets the
                // scene show through the panel.
                this.fillRect(g, -1358954496, 0, panelTop, Layout.self_surface_w, panelHeight);
                g.setClip(0, 0, Layout.self_surface_w, Layout.self_surface_h);
                ++this.animStep;
            } else if (this.animStep == 6) {
                g.setClip(0, panelTop, Layout.self_surface_w, panelHeight);
                this.fillRect(g, -1358954496, 0, panelTop, Layout.self_surface_w, panelHeight);
                g.setClip(0, 0, Layout.self_surface_w, Layout.self_surface_h);
                g.setClip(0, textAreaTop, Layout.self_surface_w, textAreaHeight);
                g.setColor(255, 239, 223);

                for (int i = 0; i < total; ++i) {
                    g.drawString(texts[startIndex++], Layout.self_center, textStartY + i * Layout.self_fontHeight - this.animOffset * 2, 17);
                }

                g.setClip(0, 0, Layout.self_surface_w, Layout.self_surface_h);
                ++this.animOffset;
                if (80 + (total - 1) * Layout.self_fontHeight - (this.animOffset << 1) < 0 || Input2.isBackPressed()) {
                    ++this.animStep;
                }
            } else if (++this.animStep == 8) {
                this.resetAnimState();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.animateTextUp(g, total, startIndex, texts);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            this.animateTextUp(g, total, startIndex, texts);
        }

        this.drawSkipButton();
    }

    public final void drawTextScroll(Graphics g, int total, int startIndex, String[] texts) {
        try {
            this.fillRect(g, -1358954496, 0, panelTop, Layout.self_surface_w, panelHeight);
            if (this.animStep <= 6) {
                g.setClip(0, textAreaTop, Layout.self_surface_w, textAreaHeight);
                g.setColor(255, 239, 223);

                for (int i = 0; i < total; ++i) {
                    g.drawString(texts[startIndex++], Layout.self_center, textStartY + i * Layout.self_fontHeight - this.animOffset * 2 - (this.animOffset >> 1), 17);
                }

                g.setClip(0, 0, Layout.self_surface_w, Layout.self_surface_h);
                ++this.animOffset;
                if (120 + (total - 1) * 17 - (this.animOffset << 1) < 0 || Input2.isBackPressed()) {
                    ++this.animStep;
                }
            } else if (++this.animStep == 8) {
                this.animStep = 6;
                this.animOffset = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.drawTextScroll(g, total, startIndex, texts);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            this.drawTextScroll(g, total, startIndex, texts);
        }

    }

    /**
     * 9 is already past the reset value 8, so later animateTextUp calls only count upward, never
     * reset, and draw only the skip label.
     */
    public final void setAnimDone() {
        this.animStep = 9;
    }

    public final void resetAnimState() {
        this.animStep = 0;
        this.animOffset = -100;
    }

    /**
     * Builds a width*height array of one colour on every call; because processAlpha is true, its
     * alpha blends with what lies beneath.
     */
    public final void fillRect(Graphics g, int color, int x, int y, int width, int height) {
        int[] array = new int[width * height];

        for (int i = 0; i < array.length; ++i) {
            array[i] = color;
        }

        g.drawRGB(array, 0, width, x, y, width, height, true);
    }

    public final boolean isAnimReset() {
        if (this.animOffset == -100) {
            return true;
        }

        return false;
    }

    /**
     * The current section's end becomes the next section's first line; both advance guards are
     * cleared so the new section can report its end again.
     */
    public final void nextSection() {
        this.index = this.sectionEnds[this.sectionIndex];
        ++this.sectionIndex;
        this.tapLock = false;
        this.advanced = false;
    }

    /**
     * Steps back one section and puts index at the start of the section that is now current;
     * sectionIndex must be at least 2 before the call.
     */
    public final void previousSection() {
        --this.sectionIndex;
        this.index = this.sectionEnds[this.sectionIndex - 1];
        this.tapLock = false;
        this.advanced = false;
    }

    public final int remainingLines() {
        return this.sectionEnds[this.sectionIndex] - this.index;
    }

    private boolean hasMoreLines() {
        if (this.index < this.sectionEnds[this.sectionIndex]) {
            return true;
        }

        return false;
    }

    /**
     * Returns true once per section when select is pressed at its end or moves onto it: either the
     * end has been reached but not yet reported, or this press moves index onto the end. Presses
     * in the middle of a section only advance one line or wrapped part and return false.
     */
    public final boolean canAdvanceOnTap() {
        if (Input2.isSelectPressed()) {
            if (!this.hasMoreLines() && !this.advanced) {
                this.advanced = true;
                return true;
            }

            if (this.hasMoreLines()) {
                this.nextPart();
                if (!this.hasMoreLines()) {
                    this.advanced = true;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Back skips to the section end only once; tapLock blocks repeats until clearTapLock or a
     * change of section.
     */
    public final boolean canAdvanceOnKey() {
        if (Input2.isBackPressed() && !this.tapLock) {
            this.tapLock = true;
            this.rewindToSection();
            return true;
        }

        return false;
    }

    public final void clearTapLock() {
        this.tapLock = false;
    }

    public final void markFinished() {
        this.finished = true;
    }

    public final void drawField() {
        WorldState.getInstance().drawField();
    }

    public final void updateField() {
        WorldState.getInstance().handleInput();
        WorldState.getInstance().drawStatus();
    }

    public final boolean isFieldCleared() {
        return WorldState.getInstance().isEmpty();
    }

    public final boolean isClockStopped() {
        return WorldState.getInstance().canAct();
    }

    public final boolean isTimeUp() {
        return WorldState.getInstance().isPlayerBusy();
    }

    public final void startClock() {
        WorldState.getInstance().startPlayerAction();
    }

    public final void stopClock() {
        WorldState.getInstance().stopPlayerAction();
    }

    public final void advanceProgress() {
        this.progress.prepare();
    }

    /**
     * Clears the Chance plots and counters and resets the GameBoard and its counts; nothing is
     * written to storage here.
     */
    public final void saveProgress() {
        this.progress.clearPlots();
        this.progress.resetCounters();
        this.scroller.reset();
        this.scroller.resetCounts();
    }

    public final void restoreProgress() {
        this.progress.grow();
        this.progress.harvest();
        this.scroller.updateGrowth();
    }

    public final void finishProgressStep() {
        this.progress.grow();
        this.scroller.updateGrowth();
    }

    public final void resetProgress() {
        this.progress.drawPlots();
        this.progress.drawCrops();
        this.progress.drawCursor();
    }

    public final boolean isProgressDone() {
        return this.progress.done;
    }

    public final void setProgressFlag(boolean value) {
        this.progress.enabled = value;
    }

    public final void updateProgress() {
        this.progress.update();
    }

    public final boolean checkProgress(int condA, int condB) {
        return this.progress.check(condA, condB);
    }

    public final boolean hasProgressChanged() {
        return this.progress.hasChanged();
    }

    public final void updateBoard() {
        this.scroller.update();
    }

    public final void drawBoard() {
        this.scroller.drawCellSprites();
        this.scroller.drawCellEffects();
        this.scroller.drawMenu();
        this.scroller.drawCursor();
    }

    public final void setBoardStarted(boolean value) {
        this.scroller.started = value;
    }

    public final void harvestAnimal() {
        this.scroller.harvest();
    }

    public final boolean hasCollectedAnimals(int animal, int required) {
        return this.scroller.hasCollected(animal, required);
    }

    public final boolean showBoardHelp() {
        return this.scroller.showHelp();
    }

    public final boolean boardHasAnimals() {
        if (!this.scroller.hasNoItems()) {
            return true;
        }

        return false;
    }

    public final void clearBoardFire() {
        this.scroller.clearFire();
    }

    /**
     * The same interval drives growth on both the Chance and the GameBoard side.
     */
    public final void setProgressValue(short value) {
        this.progress.interval = value;
        this.scroller.growInterval = value;
    }

    /**
     * Labels fill the four positions of xPositions and yPositions in order, so namesA may hold at
     * most four entries; the same limit holds for drawNamesRight.
     */
    public final void drawNamesLeft(short[] namesA) {
        Dialogs.drawTextPanel();

        for (int i = 0; i < namesA.length; ++i) {
            if (i < 2) {
                Input2.graphics.drawString(this.progress.getLabel(namesA[i]), xPositions[i], yPositions[i], 20);
            } else {
                Input2.graphics.drawString(this.progress.getLabel(namesA[i]), xPositions[i], yPositions[i], 20);
            }
        }

    }

    public final void drawNamesRight(short[] listB) {
        Dialogs.drawTextPanel();

        for (int i = 0; i < listB.length; ++i) {
            if (i < 2) {
                Input2.graphics.drawString(this.scroller.progressText(listB[i]), xPositions[i], yPositions[i], 20);
            } else {
                Input2.graphics.drawString(this.scroller.progressText(listB[i]), xPositions[i], yPositions[i], 20);
            }
        }

    }

    /**
     * Starts the player action before resetting the world and scattering seeds for the given
     * scene.
     */
    public final void switchScene(int sceneId) {
        this.startClock();
        WorldState.getInstance().reset();
        WorldState.getInstance().scatterSeeds(sceneId);
    }

    /**
     * The order is fixed and must match load: position and animation ints, four flags, the wrap
     * bounds, FieldGrid, then for each of the 24 actor slots a presence flag followed by the slot
     * number and the Actor data, then WorldState, Chance and GameBoard. The script lines and
     * sectionEnds are not saved, so the same script has to be loaded before index means anything.
     */
    public final void save(DataOutputStream dos) throws Exception {
        dos.writeInt(index);
        dos.writeInt(sectionIndex);

        dos.writeInt(animStep);
        dos.writeInt(animOffset);
        dos.writeInt(animTotal);

        dos.writeBoolean(wrapped);
        dos.writeBoolean(finished);
        dos.writeBoolean(advanced);
        dos.writeBoolean(tapLock);

        dos.writeInt(segStart);
        dos.writeInt(segEnd);

        FieldGrid.getInstance().save(dos);

        for (int i = 0; i < 24; ++i) {
            if (actors[i] != null) {
                dos.writeBoolean(true);
                dos.writeInt(i);
                actors[i].save(dos);
            } else {
                dos.writeBoolean(false);
            }
        }

        WorldState.getInstance().save(dos);
        progress.save(dos);
        scroller.save(dos);
    }

    /**
     * Each saved actor is rebuilt with its slot number as animation index before its state is
     * read; slots saved as empty keep whatever actor they already held.
     */
    public final void load(DataInputStream dis) throws Exception {
        index = dis.readInt();
        sectionIndex = dis.readInt();

        animStep = dis.readInt();
        animOffset = dis.readInt();
        animTotal = dis.readInt();

        wrapped = dis.readBoolean();
        finished = dis.readBoolean();
        advanced = dis.readBoolean();
        tapLock = dis.readBoolean();

        segStart = dis.readInt();
        segEnd = dis.readInt();

        FieldGrid.getInstance().load(dis);

        for (int i = 0; i < 24; ++i) {
            if (dis.readBoolean()) {
                int slot = dis.readInt();
                actors[slot] = new Actor(slot, 0, 0, 0);
                actors[slot].load(dis);
            }
        }

        WorldState.getInstance().load(dis);
        progress.load(dis);
        scroller.load(dis);
    }
}
