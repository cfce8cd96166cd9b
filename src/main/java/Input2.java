/*
 * Runs a full-screen game canvas whose own thread drives a fixed-rate loop: each pass calls
 * Input.update, then repaint and serviceRepaints, then yields until the frame deadline. paint
 * switches on the static mode to draw the splash, menu, prologue, play, new-game confirmation,
 * save dialog, save success, exit confirmation, help or about screen. In play, currentScene picks
 * a chapter method, which is a two-level state machine: the first false entry of missionDone picks
 * the sub-mission, and missionStep picks the step inside it. Every step delegates drawing,
 * dialogue and mini-games to the shared DialogueScreen held in game, which the splash loader
 * thread must set before any other mode runs. Progress is written field by field with
 * DataOutputStream into record 1 of the "Farm_db" record store and read back in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Singleton canvas that is also the loop thread's Runnable; getInstance creates it, and creating
 * it starts the loop.
 */
public final class Input2 extends Canvas implements Runnable {

    /**
     * Background drawn behind the menu, help, about and save-success screens.
     */
    public static String coverImageName = "fengmian.png";

    /**
     * Null until the splash loader thread calls setGame, although paintMenu also builds one if it
     * is still null; every scene, menu and dialog method dereferences it.
     */
    private static DialogueScreen game = null;
    /**
     * Reassigned at the start of every paint, so the static drawing helpers below draw on the
     * frame currently being painted; they are only meant to run from inside paint.
     */
    public static Graphics graphics;
    private static Input2 instance = null;
    public static boolean ready = false;
    /**
     * Read by Scene.loadSet: when set, every loaded shape gets setFlag(true).
     */
    public static boolean shapeFlagEnabled = false;
    /**
     * Indexed by lastScene in loadGame to reload the script of the chapter being resumed. While a
     * chapter plays, lastScene is one below currentScene, so scene 6 (runMission7) has lastScene 5
     * and reloads "Mission_7.txt".
     */
    private static final String[] missionFiles = {"Mission_1.txt", "Mission_2.txt", "Mission_3.txt", "Mission_4.txt", "Mission_5.txt", "Mission_7.txt", "Mission_8.txt", "Mission_9.txt", "Mission_10.txt", "Mission_11.txt", "Mission_12.txt", "Mission_13.txt", "Mission_14.txt"};
    /**
     * Milliseconds per loop pass; at 80 the loop aims for about 12.5 frames per second.
     */
    public static long frameDelay = 80;
    /**
     * Loop condition of run; once it is false the loop ends and the MIDlet is destroyed.
     */
    public static boolean running = true;
    /**
     * Selects the chapter in renderScene; 0 is the story page shown between chapters.
     */
    private short currentScene = 0;
    /**
     * The chapter finished last, used to index chapterTitles for the on-screen notice and
     * missionFiles on load.
     */
    private short lastScene = 0;
    /**
     * Scene that the story page moves to; advanceScene keeps it one ahead of currentScene.
     */
    private short nextScene = 1;
    /**
     * One flag per sub-mission of the current chapter; the chapter methods test them in order, so
     * the first false flag is the sub-mission that runs. All sixteen are saved and loaded.
     */
    public boolean[] missionDone = {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Step inside the current sub-mission. completeMission, resetMission and restartScene set it
     * back to 0; the field mini-games jump it to 10 for the lose dialog.
     */
    public static short missionStep = 0;
    /**
     * Index of the flag the next completeMission call sets. Past 15 that call would throw
     * ArrayIndexOutOfBoundsException, which paint catches and prints.
     */
    public short missionIndex = 0;
    /**
     * Animation shown only in the third sub-mission of runMission1; saveGame stores it behind a
     * presence flag.
     */
    private Animation farm = null;
    /**
     * Counts splash frames and drives the logo timeline in paintSplash.
     */
    private short splashTimer = 0;
    private static Image logoImage = null;
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static boolean initialized = false;
    public static boolean active = true;
    /**
     * Current menu entry; paintMenu wraps it within 0..4 to match the five items.
     */
    private static short menuIndex = 0;
    private String[] menuItems = {"新游戏", "继续游戏", "帮助", "关于", "退出"};
    /**
     * Index into chapterTitles for the story page; each confirmed story page increments it.
     */
    private short storyPage = 0;
    private static final String[] chapterTitles = {"第一话:游弋龙岗", "第二话:学习开垦", "第三话:学习种植", "第四话:学习养殖", "第五话:独立尝试", "第六话:为友供货", "第七话:婉贞求助", "第八话:奸商老曹", "第九话：大结局", "全剧终"};
    /**
     * Paint dispatch value; setMode only changes it, and the new value takes effect on the next
     * paint.
     */
    private static int mode = 0;
    /**
     * Set by paintNewGameDialog. It keeps its previous value when the store reports full.
     */
    private static boolean hasSave;

    /**
     * Filled on the loader thread by loadSprites: 24 scenes loaded from indices 0..23, and the
     * shapes handed to Scene.setShared.
     */
    public static Scene[] anims = null;
    public static Shape[] sprites = null;
    public static int[] indices = null;
    /**
     * Offsets that centre a 128 by 148 design area on the real surface; a 240 by 320 surface gives
     * offsetX (240-128)>>1 = 56 and offsetY (320-148)>>1 = 86. The drawColoredLine, drawTextAt,
     * drawRectAt and fillRectAt helpers add them.
     */
    public static int offsetX = (Layout.self_surface_w - 128) >> 1;
    public static int offsetY = (Layout.self_surface_h - 148) >> 1;

    /**
     * Writes an int, six shorts, sixteen booleans, a farm presence flag with its data, then game's
     * own state. loadGame must read in exactly this order. A failed write raises an exception so
     * handleSaveDialog shows its error screen instead of the success screen.
     */
    public final void saveGame() throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        // loadGame reads this leading int into mode, and setMode(3) replaces it before the next
        // frame.
        dout.writeInt(3);
        dout.writeShort(currentScene);
        dout.writeShort(lastScene);
        dout.writeShort(nextScene);
        dout.writeShort(missionIndex);
        dout.writeShort(missionStep);
        dout.writeShort(storyPage);

        for (int i = 0; i < 16; i++) dout.writeBoolean(missionDone[i]);

        // The presence flag tells loadGame whether farm bytes follow before game's data.
        if (farm != null) {
            dout.writeBoolean(true);
            farm.save(dout);
        } else dout.writeBoolean(false);
        game.save(dout);
        // DataOutputStream writes straight into the byte buffer, so the snapshot taken before
        // close already holds every field. A failed write throws, so no success is shown.
        if (!writeRecord("Farm_db", 1, captureSaveBytes("Farm_db", 0, bout, dout))) throw new Exception("save not written");
        dout.close();
        bout.close();
    }

    /**
     * Returns false when there is no record, and paintMenu then falls back to the new-game flow.
     * Fields are read in saveGame's order; a short or damaged record makes DataInputStream throw
     * EOFException, which reaches paintMenu's catch.
     */
    public final boolean loadGame() throws Exception {
        byte[] data = readRecord("Farm_db", 1);
        if (data == null) return false;
        ByteArrayInputStream bin = new ByteArrayInputStream(data);
        DataInputStream din = new DataInputStream(bin);

        mode = din.readInt();
        currentScene = din.readShort();
        lastScene = din.readShort();
        nextScene = din.readShort();
        missionIndex = din.readShort();
        missionStep = din.readShort();
        storyPage = din.readShort();

        for (int i = 0; i < 16; i++) missionDone[i] = din.readBoolean();

        if (din.readBoolean()) {
            // A fresh Animation is built when none exists so that load has an object to fill.
            if (farm == null) farm = new Animation(18, 0, 0, 0);
            farm.load(din);
        }
        game.load(din);
        din.close();
        bin.close();
        // Reloads the dialogue script of the resumed chapter; scene 1 has lastScene 0 and reloads
        // "Mission_1.txt".
        game.loadText(missionFiles[lastScene]);
        setMode(3);
        return true;
    }

    /**
     * Private so that getInstance is the only way in: full screen, splash mode, and the loop
     * thread starts at once.
     */
    private Input2() {
        setFullScreenMode(true);
        running = true;
        setMode(0);
        new Thread(this).start();
    }

    /**
     * Runs each frame while mode is 5. showSaveOrMenu result 0 saves and shows the success screen,
     * 2 returns to the menu, -1 keeps the dialog for another frame, and any other value resumes
     * play. If saving fails, mode stays 5, so the error text shows for this frame and the dialog
     * comes back on the next.
     */
    public final void handleSaveDialog() {
        int result = Dialogs.showSaveOrMenu();
        if (result == 0) {
            try {
                saveGame();
                setMode(6);
            } catch (Exception ex) {
                ex.printStackTrace();
                graphics.setColor(16711680);
                graphics.fillRect(0, 0, Layout.self_surface_w, Layout.self_surface_h);
                graphics.drawString("FATAL ERROR: SAVE is not completed!", 20, 30, 20);
            }
        } else if (result == 2) {
            resetToMenu();
        } else if (result != -1) {
            setMode(3);
        }
    }

    /**
     * Sets a deadline one frameDelay ahead, updates input, and repaints; serviceRepaints blocks
     * until paint has finished, so the frame's logic is done before the wait. When a frame
     * overruns its deadline the yield loop is skipped and the next frame starts at once.
     */
    public final void run() {
        while (running) {
            long deadline = System.currentTimeMillis() + frameDelay;
            Input.update();
            repaint();
            serviceRepaints();

            while (deadline > System.currentTimeMillis()) Thread.yield();
        }
        // Reached only after the loop has ended; it ends the application.
        if (!running) CMIDlet.midlet.notifyDestroyed();
    }

    /**
     * Moves to the scene after the story page, keeping nextScene one ahead: with nextScene 1 the
     * game goes to scene 1 and nextScene becomes 2.
     */
    private void advanceScene() {
        currentScene = nextScene;
        nextScene += 1;
    }

    /**
     * The menu key only schedules mode 5, so this frame still renders the scene and the save
     * dialog appears on the next one. Scenes above 8 match no case and draw nothing. Scene 6 runs
     * runMission7, 7 runs runMission8 and 8 runs runMission9.
     */
    private void renderScene(Graphics g) {
        graphics = g;
        if (isMenuPressed()) setMode(5);

        switch (currentScene) {
            case 0:
                paintStoryPage();
                break;
            case 1:
                runMission1();
                break;
            case 2:
                runMission2();
                break;
            case 3:
                runMission3();
                break;
            case 4:
                runMission4();
                break;
            case 5:
                runMission5();
                break;
            case 6:
                runMission7();
                break;
            case 7:
                runMission8();
                break;
            case 8:
                runMission9();
                break;
        }
    }

    /**
     * Ends a chapter: completeMission marks the last flag, lastScene records the finished scene,
     * and scene 0 brings the story page, which then advances to nextScene. All flags are cleared,
     * and an autosave is attempted; a failed save is only printed.
     */
    public final void restartScene() {
        completeMission();
        lastScene = currentScene;
        currentScene = 0;
        missionStep = 0;

        for (int i = 0; i < missionDone.length; i++) missionDone[i] = false;
        missionIndex = 0;
        game.saveProgress();
        try {
            saveGame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the field clock, then clears all sub-mission state. Used by the lose path.
     */
    private void clearProgress() {
        game.stopClock();
        resetMission();
    }

    /**
     * Clears the overlay, image and actors and all sub-mission state, but leaves the scene numbers
     * alone, so a later continue resumes from whatever record was saved last.
     */
    private void resetMission() {
        game.clearOverlay();
        game.clearImage();
        game.clearActors();
        missionStep = 0;
        for (int i = 0; i < missionDone.length; i++) missionDone[i] = false;
        missionIndex = 0;
        game.saveProgress();
    }

    /**
     * Marks the running sub-mission done and points the script at the next section. It resets
     * missionStep to 0, so on the next frame the chapter method falls through to the next
     * unfinished sub-mission's step 0.
     */
    public final void completeMission() {
        missionDone[missionIndex] = true;
        missionIndex += 1;
        game.clearOverlay();
        game.clearImage();
        game.clearActors();
        game.nextSection();
        missionStep = 0;
        game.saveProgress();
    }

    /**
     * Each frame draws the background and chapter notice. Step 0 places actors once, and step 1
     * draws them and waits for a tap or key before starting an exit animation with setActorFrame.
     * Once isActorFinished reports true, completeMission moves to the next sub-mission.
     */
    public final void runMission1() {
        if (!missionDone[0]) {
            game.drawOverlay("room.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    // Only the first sub-mission loads the script; the later sub-missions move
                    // through it with nextSection, including the call inside completeMission.
                    game.loadScript("Mission_1.txt");
                    game.showActor(0, 3, Layout.self_halfWidth, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    break;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(0, 7, 207);
                    if (game.isActorFinished(0)) completeMission();
                    break;
            }
        } else if (!missionDone[1]) {
            game.drawOverlay("main.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(0, 2, Layout.self_halfWidth, Layout.self_halfHeight + 69);
                    game.showActor(4, 0, Layout.self_halfWidth + 23 + 10, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    break;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(0, 4, 207);
                        game.setActorFrame(4, 4, 207);
                        game.markFinished();
                    }
                    // Completes only when the dialog reports true; its mask 1024 is the one
                    // isStarPressed tests, which matches the prompt asking for the star key.
                    if (game.isActorFinished(0) && game.isActorFinished(4) && Dialogs.showDialog("按  * 键去家禽养殖场", 8, 1024)) completeMission();
                    break;
            }
        } else if (!missionDone[2]) {
            game.drawOverlay("farm.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(0, 2, Layout.self_halfWidth, Layout.self_halfHeight + 23 + 10);
                    game.showActor(4, 0, Layout.self_halfWidth + 23 + 10, Layout.self_halfHeight + 23 + 10);
                    game.showActor(23, 0, 110, 90);
                    // Created at step 0 and moved and drawn every frame of step 1; it is cleared
                    // before completeMission so later saves write its flag as absent.
                    farm = new Animation(18, 1, 110, 80);
                    farm.setFrameWithLife(1, 0);
                    missionStep += 1;
                    break;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    farm.moveAndDraw(graphics);
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(0, 4, 207);
                        game.setActorFrame(4, 4, 207);
                        game.markFinished();
                    }
                    if (game.isActorFinished(0) && game.isActorFinished(4) && Dialogs.showDialog("按  # 键去农田看看", 5, 2048)) {
                        farm = null;
                        completeMission();
                    }
                    break;
            }
        } else if (!missionDone[3]) {
            game.drawOverlay("farm.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(0, 2, Layout.self_halfWidth, Layout.self_halfHeight);
                    game.showActor(4, 0, Layout.self_halfWidth + 23 + 10, Layout.self_halfHeight);
                    missionStep += 1;
                    break;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(0, 6, 148);
                        game.setActorFrame(4, 6, 171);
                    }
                    if (game.isActorFinished(0) && game.isActorFinished(4)) completeMission();
                    break;
            }
        } else if (!missionDone[4]) {
            game.drawOverlay("room.png");

            switch (missionStep) {
                case 0:
                    game.showActor(0, 0, Layout.self_halfWidth + 92, Layout.self_halfHeight + 69 + 10);
                    game.showActor(4, 2, Layout.self_halfWidth + 46, Layout.self_halfHeight + 69 + 10);
                    game.showActor(1, 3, Layout.self_halfWidth + 69, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    break;
                case 1:
                    Dialogs.drawNotice(chapterTitles[lastScene]);
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.placeActor(4, 3, Layout.self_halfWidth, Layout.self_halfHeight + 69 + 5);
                        game.setActorFrame(4, 7, 171);
                    }
                    // This sub-mission has two dialogue turns: the first moves to step 2 through
                    // nextSection without completing, and the second ends it.
                    if (game.isActorFinished(4)) {
                        missionStep += 1;
                        game.nextSection();
                    }
                    break;
                case 2:
                    Dialogs.drawNotice(chapterTitles[lastScene]);
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.placeActor(0, 3, Layout.self_halfWidth, Layout.self_halfHeight + 69 + 5);
                        game.setActorFrame(0, 7, 171);
                    }
                    if (game.isActorFinished(0)) completeMission();
                    break;
            }
        } else if (!missionDone[5]) {
            game.drawOverlay("market.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(0, 0, Layout.self_halfWidth + 23 + 10, Layout.self_halfHeight + 23 + 10);
                    game.showActor(2, 2, Layout.self_halfWidth, Layout.self_halfHeight + 23 + 10);
                    missionStep += 1;
                    break;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(0, 6, 148);
                        game.setActorFrame(2, 6, 171);
                        game.markFinished();
                    }
                    if (game.isActorFinished(0) && game.isActorFinished(2) && Dialogs.showDialog("按  # 键去农田", 7, 2048)) completeMission();
                    break;
            }
        } else if (!missionDone[6]) {
            game.drawOverlay("farm.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    // Two actors start at or beyond the right edge and begin moving at once. Step
                    // 1 waits until both report finished, then turns them before the dialogue in
                    // step 2.
                    game.showActor(0, 0, Layout.self_surface_w, Layout.self_halfHeight);
                    game.showActor(1, 2, Layout.self_halfWidth - 46, Layout.self_halfHeight);
                    game.showActor(2, 0, Layout.self_surface_w + 23, Layout.self_halfHeight);
                    game.setActorFrame(0, 4, 148);
                    game.setActorFrame(2, 4, 148);
                    game.markFinished();
                    missionStep += 1;
                    break;
                case 1:
                    game.drawActors();
                    if (game.isActorFinished(0) && game.isActorFinished(2)) {
                        game.setActorDirection(0, 0);
                        game.setActorDirection(2, 0);
                        missionStep += 1;
                    }
                    break;
                case 2:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(0, 6, 171);
                        game.setActorFrame(2, 6, 171);
                    }
                    if (game.isActorFinished(0) && game.isActorFinished(2)) {
                        game.nextSection();
                        game.resetAnimation();
                        missionStep += 1;
                    }
                    break;
                // After the closing text has played or a key skips it, restartScene ends the
                // chapter and saves.
                case 3:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else restartScene();
                    break;
            }
        }
    }

    /**
     * Chapter two ends in the field mini-game. switchScene(8) loads the first field, steps 3 and 7
     * run a field until it is cleared, and switchScene(30) loads the second. Running out of time
     * diverts to the lose dialog in step 10.
     */
    private void runMission2() {
        if (!missionDone[0]) {
            game.drawOverlay("room.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.loadScript("Mission_2.txt");
                    game.showActor(0, 3, Layout.self_halfWidth, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    return;
                case 1:
                    game.showCurrentLine();
                    game.drawActors();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(0, 7, 207);

                    if (game.isActorFinished(0)) {
                        game.nextSection();
                        game.resetAnimation();
                        missionStep += 1;
                    }
                    return;
                case 2:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else completeMission();
                    return;
            }
        } else if (!missionDone[1]) {
            game.drawOverlay("main.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(0, 2, Layout.self_halfWidth - 10, Layout.self_halfHeight + 69);
                    game.showActor(1, 0, Layout.self_halfWidth + 10, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    return;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(0, 7, 171);
                        game.setActorFrame(1, 7, 171);
                    }
                    if (game.isActorFinished(0) && game.isActorFinished(1)) completeMission();
                    return;
            }
        } else if (!missionDone[2]) {
            game.drawOverlay("farm.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.switchScene(8);
                    game.resetAnimation();
                    missionStep += 1;
                    return;
                case 1:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 2:
                    game.drawField();
                    // The field clock is restarted whenever it is found stopped, so it keeps
                    // running across the step changes that surround the field.
                    if (game.isClockStopped()) game.startClock();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        missionStep += 1;
                        return;
                    }
                    return;
                case 3:
                    game.updateField();
                    game.drawField();
                    if (game.isClockStopped()) game.startClock();
                    // Time running out diverts to the lose dialog in step 10. A cleared field moves
                    // on to the next line.
                    if (game.isTimeUp()) missionStep = 10;
                    if (game.isFieldCleared()) {
                        game.nextSection();
                        missionStep += 1;
                        return;
                    }
                    return;
                case 4:
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.nextSection();
                        game.resetAnimation();
                        missionStep += 1;
                        return;
                    }
                    return;
                case 5:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 6:
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.switchScene(30);
                        missionStep += 1;
                        return;
                    }
                    return;
                case 7:
                    game.drawField();
                    game.updateField();
                    if (game.isClockStopped()) game.startClock();
                    // Same rule as step 3, applied after the scene switch to 30.
                    if (game.isTimeUp()) missionStep = 10;
                    if (game.isFieldCleared()) {
                        game.nextSection();
                        missionStep += 1;
                        return;
                    }
                    return;
                case 8:
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.nextSection();
                        game.resetAnimation();
                        missionStep += 1;
                        return;
                    }
                    return;
                case 9:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else restartScene();
                    return;
                case 10:
                    // Losing stops the clock, resets the sub-mission and returns to the menu with
                    // initialized false so that the menu rebuilds itself. No save is written here,
                    // so continue resumes from the last saved record.
                    if (Dialogs.showLoseDialog()) {
                        clearProgress();
                        setMode(1);
                        initialized = false;
                    }
                    return;
            }
        }
    }

    /**
     * In its third sub-mission, chapter three runs a progress task. Step 0 repeats advanceProgress
     * and resetProgress until isProgressDone, step 2 waits for hasProgressChanged and sets the
     * value to 100, and step 4 runs the task with names {3} until checkProgress(3, 10) reports
     * true.
     */
    private void runMission3() {
        if (!missionDone[0]) {
            game.drawOverlay("main.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.loadScript("Mission_3.txt");
                    game.showActor(0, 2, Layout.self_halfWidth, Layout.self_halfHeight + 69);
                    game.showActor(2, 0, Layout.self_halfWidth + 23 + 10, Layout.self_halfHeight + 69);
                    game.resetAnimation();
                    missionStep += 1;
                    return;
                case 1:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 2:
                    game.showCurrentLine();
                    game.drawActors();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(0, 7, 207);
                        game.setActorFrame(2, 4, 207);
                    }
                    if (game.isActorFinished(0) && game.isActorFinished(2)) completeMission();
                    return;
            }
        } else if (!missionDone[1]) {
            game.drawOverlay("farm.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(0, 2, Layout.self_halfWidth - 46 + 10, Layout.self_halfHeight + 69);
                    game.showActor(1, 0, Layout.self_halfWidth, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    return;
                case 1:
                    game.showCurrentLine();
                    game.drawActors();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) completeMission();
                    return;
            }
        } else if (!missionDone[2]) {
            game.drawOverlay("farm.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);
            // Rebuilt every frame and only read by drawNamesLeft in step 4.
            short[] names = {3};

            switch (missionStep) {
                case 0:
                    game.advanceProgress();
                    game.resetProgress();
                    if (game.isProgressDone()) {
                        missionStep += 1;
                    }
                    return;
                case 1:
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 2:
                    game.resetProgress();
                    game.restoreProgress();
                    if (game.hasProgressChanged()) {
                        game.setProgressValue((short) 100);
                        missionStep += 1;
                    }
                    return;
                case 3:
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) missionStep += 1;
                    return;
                case 4:
                    game.drawNamesLeft(names);
                    game.resetProgress();
                    game.restoreProgress();
                    game.finishProgressStep();
                    game.setProgressFlag(true);
                    game.updateProgress();
                    if (game.checkProgress(3, 10)) {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 5:
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) restartScene();
                    return;
            }
        }
    }

    /**
     * Chapter four introduces the board mini-game in its second sub-mission. The board is drawn
     * and updated while waiting for showBoardHelp and later for boardHasAnimals, with text steps
     * in between.
     */
    private void runMission4() {
        if (!missionDone[0]) {
            game.drawOverlay("main.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.loadScript("Mission_4.txt");
                    game.showActor(0, 2, Layout.self_halfWidth + 23 + 5, Layout.self_halfHeight + 69);
                    game.showActor(3, 0, Layout.self_halfWidth + 69 - 5, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    return;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        // A third actor is added partway through the dialogue; the next step
                        // animates it out on its own before both it and actor 3 leave.
                        game.showActor(1, 2, Layout.self_halfWidth - 5, Layout.self_halfHeight + 69);
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 2:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(1, 7, 115);

                    if (game.isActorFinished(1)) {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 3:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(1, 7, 207);
                        game.setActorFrame(3, 4, 207);
                    }
                    if (game.isActorFinished(1) && game.isActorFinished(3)) {
                        completeMission();
                        return;
                    }
                    return;
            }

        } else if (!missionDone[1]) {
            game.drawOverlay("farm.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 1:
                    // Every step of this sub-mission starts with drawBoard before its own
                    // drawing.
                    game.drawBoard();
                    game.updateBoard();
                    if (game.showBoardHelp()) {
                        game.clearBoardFire();
                        missionStep += 1;
                    }
                    return;
                case 2:
                    game.drawBoard();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 3:
                    game.drawBoard();
                    game.updateBoard();
                    if (game.boardHasAnimals()) {
                        game.clearBoardFire();
                        missionStep += 1;
                    }
                    return;
                case 4:
                    game.drawBoard();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 5:
                    game.drawBoard();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.nextSection();
                        game.resetAnimation();
                        missionStep += 1;
                    }
                    return;
                case 6:
                    game.drawBoard();
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else restartScene();
                    return;
            }
        }
    }

    /**
     * Chapter five's third sub-mission combines the field and the board. Step 1 clears a field
     * under a clock, step 3 seeds the progress goals, and steps 4 and 6 are the field and board
     * views, switched with the star and hash keys. Both views test the same goal, so completion is
     * noticed in either one.
     */
    private void runMission5() {
        if (!missionDone[0]) {
            game.drawOverlay("market.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.loadScript("Mission_5.txt");
                    game.showActor(1, 2, Layout.self_halfWidth + 5, Layout.self_halfHeight + 23 + 10);
                    game.showActor(5, 0, Layout.self_halfWidth + 46 - 5, Layout.self_halfHeight + 23 + 10);
                    game.showActor(2, 2, Layout.self_halfWidth + 23, Layout.self_halfHeight + 230 + 10);
                    game.resetAnimation();
                    missionStep += 1;
                    return;
                case 1:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 2:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(1, 7, 207);
                        game.setActorFrame(2, 5, 207);
                    }
                    if (game.isActorFinished(1) && game.isActorFinished(2)) {
                        game.setActorDirection(2, 2);
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 3:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        completeMission();
                        return;
                    }
                    return;
            }
        } else if (!missionDone[1]) {
            game.drawOverlay("main.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(1, 2, Layout.self_halfWidth, Layout.self_halfHeight + 69);
                    game.showActor(0, 0, Layout.self_halfWidth + 23, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    break;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(0, 7, 207);
                        game.setActorFrame(1, 7, 207);
                    }
                    if (game.isActorFinished(0) && game.isActorFinished(1)) completeMission();
                    break;
            }
        } else if (!missionDone[2]) {
            short[] leftNames = {3, 0};
            short[] rightNames = {0};

            switch (missionStep) {
                case 0:
                    game.switchScene(35);
                    missionStep += 1;
                    break;
                case 1:
                    game.drawOverlay("farm.png");
                    Dialogs.drawNotice("种植前需要开垦");
                    game.updateField();
                    game.drawField();
                    if (game.isClockStopped()) game.startClock();
                    // Same rule as runMission2: time up goes to the lose dialog, a cleared field
                    // continues.
                    if (game.isTimeUp()) missionStep = 10;
                    if (game.isFieldCleared()) {
                        missionStep += 1;
                    }
                    return;
                case 2:
                    if (Dialogs.showTaskComplete()) missionStep += 1;
                    return;
                case 3:
                    // Seeds the progress value and the per-name goals; the boolean results of
                    // these checkProgress calls are ignored here.
                    game.advanceProgress();
                    game.resetProgress();
                    game.setProgressValue((short) 800);
                    game.checkProgress(3, 20);
                    game.checkProgress(0, 20);
                    missionStep += 1;
                    return;
                case 4:
                    game.drawOverlay("farm.png");
                    Dialogs.drawNotice("按 * 键去养殖场");
                    game.drawNamesLeft(leftNames);
                    game.resetProgress();
                    game.restoreProgress();
                    game.finishProgressStep();
                    game.setProgressFlag(true);
                    game.updateProgress();
                    if (isStarPressed()) {
                        game.clearOverlay();
                        missionStep = 6;
                    }
                    // The goal needs names 3 and 0 at 20 each and collected animals of type 0 at
                    // 20.
                    if (game.checkProgress(3, 20) && game.checkProgress(0, 20) && game.hasCollectedAnimals(0, 20)) missionStep += 1;
                    return;
                case 5:
                    if (Dialogs.showTaskComplete()) completeMission();
                    return;
                case 6:
                    game.drawOverlay("farm.png");
                    Dialogs.drawNotice("按 # 键去农场");
                    game.finishProgressStep();
                    game.drawBoard();
                    game.updateBoard();
                    game.drawNamesRight(rightNames);
                    game.setBoardStarted(true);
                    game.harvestAnimal();
                    // On success this jumps straight to step 5, the task-complete dialog shared
                    // with the field view.
                    if (game.hasCollectedAnimals(0, 20) && game.checkProgress(3, 20) && game.checkProgress(0, 20)) missionStep = 5;

                    if (isHashPressed()) {
                        game.clearOverlay();
                        missionStep = 4;
                    }
                    return;
                case 10:
                    if (Dialogs.showLoseDialog()) {
                        clearProgress();
                        setMode(1);
                        initialized = false;
                    }
                    return;
            }
        } else if (!missionDone[3]) {
            game.drawOverlay("main.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(0, 2, Layout.self_halfWidth - 46 + 10, Layout.self_halfHeight + 69);
                    game.showActor(1, 0, Layout.self_halfWidth, Layout.self_halfHeight + 69);
                    game.resetAnimState();
                    missionStep += 1;
                    return;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.nextSection();
                        game.resetAnimation();
                        missionStep += 1;
                    }
                    return;
                case 2:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else {
                        // restartScene calls completeMission again, so flags 3 and 4 are both set
                        // just before restartScene clears all flags and autosaves.
                        completeMission();
                        restartScene();
                    }
                    return;
            }
        }
    }

    /**
     * Chapter six (scene 6). Actors placed far left of centre walk in during the second
     * sub-mission. The sixth sub-mission repeats the field and board task with a larger goal.
     */
    private void runMission7() {
        if (!missionDone[0]) {
            game.drawOverlay("main.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.loadScript("Mission_7.txt");
                    game.showActor(3, 2, Layout.self_halfWidth - 46 + 10, Layout.self_halfHeight + 69);
                    game.showActor(0, 0, Layout.self_halfWidth, Layout.self_halfHeight + 69);
                    game.showActor(1, 0, Layout.self_halfWidth + 23 + 10, Layout.self_halfHeight + 69);
                    game.resetAnimation();
                    missionStep += 1;
                    return;
                case 1:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 2:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(3, 4, 207);
                    if (game.isActorFinished(3)) completeMission();
                    return;
            }
        } else if (!missionDone[1]) {
            game.drawOverlay("main.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    // Offsets such as -276 and -243 put these actors well off the left side, and
                    // step 1 waits for their walk to finish before turning them.
                    game.showActor(3, 2, Layout.self_halfWidth - 276, Layout.self_halfHeight + 69);
                    game.showActor(6, 2, Layout.self_halfWidth - 253 + 10, Layout.self_halfHeight + 69);
                    game.showActor(0, 0, Layout.self_halfWidth, Layout.self_halfHeight + 69);
                    game.showActor(1, 0, Layout.self_halfWidth + 23 + 10, Layout.self_halfHeight + 69);
                    game.setActorFrame(3, 6, 207);
                    game.setActorFrame(6, 6, 207);
                    game.markFinished();
                    missionStep += 1;
                    return;
                case 1:
                    game.drawActors();
                    if (game.isActorFinished(6) && game.isActorFinished(3)) {
                        game.setActorDirection(6, 2);
                        game.setActorDirection(3, 2);
                        missionStep += 1;
                    }
                    return;
                case 2:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(6, 4, 207);
                        game.setActorFrame(3, 4, 207);
                    }
                    if (game.isActorFinished(6) && game.isActorFinished(3)) {
                        completeMission();
                        return;
                    }
                    return;
            }
        } else if (!missionDone[2]) {
            game.drawOverlay("room.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(1, 0, Layout.self_halfWidth + 23 + 5, Layout.self_halfHeight + 69);
                    game.showActor(0, 2, Layout.self_halfWidth - 5, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    return;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(0, 7, 207);
                    if (game.isActorFinished(0)) {
                        completeMission();
                        return;
                    }
                    return;
            }
        } else if (!missionDone[3]) {
            game.drawOverlay("room.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(1, 0, Layout.self_halfWidth + 23 + 5, Layout.self_halfHeight + 69);
                    game.showActor(0, 2, Layout.self_halfWidth - 46 + 5, Layout.self_halfHeight + 69);
                    game.showActor(3, 2, Layout.self_halfWidth - 5, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    return;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(0, 7, 207);
                        game.setActorFrame(3, 7, 207);
                    }
                    if (game.isActorFinished(0) && game.isActorFinished(3)) {
                        completeMission();
                        return;
                    }
                    return;
            }
        } else if (!missionDone[4]) {
            game.drawOverlay("main.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(3, 2, Layout.self_halfWidth - 23 - 5, Layout.self_halfHeight + 69);
                    game.showActor(0, 0, Layout.self_halfWidth - 5, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    return;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(3, 4, 207);
                    if (game.isActorFinished(3)) {
                        completeMission();
                        return;
                    }
                    return;
            }
        } else if (!missionDone[5]) {
            short[] leftNames = {0, 1};
            short[] rightNames = {0, 1};

            switch (missionStep) {
                case 0:
                    game.drawOverlay("farm.png");
                    Dialogs.drawNotice("按 * 键去养殖场");
                    game.drawNamesLeft(leftNames);
                    game.advanceProgress();
                    game.resetProgress();
                    game.setProgressValue((short) 800);
                    game.checkProgress(0, 60);
                    game.checkProgress(1, 30);
                    missionStep += 1;
                    return;
                case 1:
                    game.drawOverlay("farm.png");
                    Dialogs.drawNotice("按 * 键去养殖场");
                    game.drawNamesLeft(leftNames);
                    game.resetProgress();
                    game.restoreProgress();
                    game.finishProgressStep();
                    game.setProgressFlag(true);
                    game.updateProgress();
                    // Goal: names 0 and 1 at 60 and 30, collected animals of types 0 and 1 at 60
                    // and 40.
                    if (game.checkProgress(0, 60) && game.checkProgress(1, 30) && game.hasCollectedAnimals(0, 60) && game.hasCollectedAnimals(1, 40)) missionStep = 2;
                    if (isStarPressed()) {
                        game.clearOverlay();
                        // Before switching to the board, the progress value is set to 800 again
                        // and the collection checks are called, with their results ignored.
                        game.setProgressValue((short) 800);
                        game.hasCollectedAnimals(0, 60);
                        game.hasCollectedAnimals(1, 40);
                        missionStep = 3;
                    }
                    return;
                case 2:
                    if (Dialogs.showTaskComplete()) completeMission();
                    return;
                case 3:
                    game.drawOverlay("farm.png");
                    Dialogs.drawNotice("按 # 键去农场");
                    game.finishProgressStep();
                    game.drawBoard();
                    game.updateBoard();
                    game.drawNamesRight(rightNames);
                    game.setBoardStarted(true);
                    game.harvestAnimal();
                    // Tests the same goal as the field view, so it can be finished from the board
                    // as well.
                    if (game.hasCollectedAnimals(0, 60) && game.hasCollectedAnimals(1, 40) && game.checkProgress(0, 60) && game.checkProgress(1, 30)) missionStep = 2;
                    if (isHashPressed()) {
                        game.clearOverlay();
                        missionStep = 1;
                    }
                    break;
            }

        } else if (!missionDone[6]) {
            game.drawOverlay("main.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(6, 2, Layout.self_halfWidth - 46 + 10, Layout.self_halfHeight + 69);
                    game.showActor(1, 0, Layout.self_halfWidth, Layout.self_halfHeight + 69);
                    game.showActor(0, 0, Layout.self_halfWidth + 23 + 10, Layout.self_halfHeight + 69);
                    game.resetAnimState();
                    missionStep += 1;
                    return;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(6, 4, 207);
                    if (game.isActorFinished(6)) {
                        game.nextSection();
                        game.resetAnimation();
                        missionStep += 1;
                    }
                    return;
                case 2:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else {
                        completeMission();
                        restartScene();
                    }
                    return;
            }
        }
    }

    /**
     * Chapter seven (scene 7). Its first sub-mission also draws the overlay image, its second runs
     * the field and board task with names {0, 2}, and the last sub-mission ends the chapter
     * through restartScene.
     */
    private void runMission8() {
        if (!missionDone[0]) {
            game.drawOverlay("main.png");
            game.drawOverlayImage(graphics);
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.loadScript("Mission_8.txt");
                    game.showActor(7, 2, Layout.self_halfWidth - 46 + 5, Layout.self_halfHeight + 69);
                    game.showActor(0, 0, Layout.self_halfWidth + 23 + 5, Layout.self_halfHeight + 69);
                    game.showActor(1, 0, Layout.self_halfWidth - 5, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    // break here and return elsewhere have the same effect, because nothing
                    // follows the switch.
                    break;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(7, 4, 207);
                    if (game.isActorFinished(7)) {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 2:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(0, 4, 207);
                        game.setActorFrame(1, 5, 10);
                    }
                    if (game.isActorFinished(0) && game.isActorFinished(1)) {
                        game.nextSection();
                        game.resetAnimation();
                        missionStep += 1;
                    }
                    return;
                case 3:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else completeMission();
                    return;
            }
        } else if (!missionDone[1]) {
            short[] leftNames = {0, 2};
            short[] rightNames = {0};

            switch (missionStep) {
                case 0:
                    game.drawOverlay("farm.png");
                    Dialogs.drawNotice("按 * 键去养殖场");
                    game.drawNamesLeft(leftNames);
                    game.advanceProgress();
                    game.resetProgress();
                    game.setProgressValue((short) 800);
                    // Seeds the goals through the entries of leftNames (0 and 2); the results are
                    // ignored. The goal test in step 1 uses literal indices.
                    game.checkProgress(leftNames[0], 70);
                    game.checkProgress(leftNames[1], 60);
                    game.hasCollectedAnimals(0, 60);
                    missionStep += 1;
                    return;
                case 1:
                    game.drawOverlay("farm.png");
                    Dialogs.drawNotice("按 * 键去养殖场");
                    game.drawNamesLeft(leftNames);
                    game.resetProgress();
                    game.restoreProgress();
                    game.finishProgressStep();
                    game.setProgressFlag(true);
                    game.updateProgress();
                    // Goal: name 2 at 45, name 0 at 70, collected animals of type 0 at 60.
                    if (game.checkProgress(2, 45) && game.checkProgress(0, 70) && game.hasCollectedAnimals(0, 60)) missionStep += 1;
                    if (isStarPressed()) {
                        game.clearOverlay();
                        missionStep = 3;
                    }
                    return;
                case 2:
                    if (Dialogs.showTaskComplete()) completeMission();
                    return;
                case 3:
                    game.drawOverlay("farm.png");
                    Dialogs.drawNotice("按 # 键去农场");
                    game.finishProgressStep();
                    game.drawBoard();
                    game.updateBoard();
                    game.drawNamesRight(rightNames);
                    game.setBoardStarted(true);
                    game.harvestAnimal();
                    if (game.hasCollectedAnimals(0, 60) && game.checkProgress(2, 45) && game.checkProgress(0, 70)) missionStep = 2;
                    if (isHashPressed()) {
                        game.clearOverlay();
                        missionStep = 1;
                    }
                    break;
            }
        } else if (!missionDone[2]) {
            game.drawOverlay("room.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.resetAnimState();
                    game.showActor(7, 2, Layout.self_halfWidth - 46 + 10, Layout.self_halfHeight + 69);
                    game.showActor(1, 0, Layout.self_halfWidth, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    return;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(7, 7, 207);
                    if (game.isActorFinished(7)) {
                        completeMission();
                        return;
                    }
                    return;
            }
        } else if (!missionDone[3]) {
            game.drawOverlay("market.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(1, 2, Layout.self_halfWidth + 23, Layout.self_halfHeight);
                    game.showActor(5, 0, Layout.self_halfWidth + 46, Layout.self_halfHeight);
                    game.resetAnimation();
                    missionStep += 1;
                    return;
                case 1:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else {
                        missionStep += 1;
                        game.nextSection();
                    }
                    return;
                case 2:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(1, 7, 207);
                    if (game.isActorFinished(1)) {
                        completeMission();
                        return;
                    }
                    return;
            }
        } else if (!missionDone[4]) {
            game.drawOverlay("room.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(0, 0, Layout.self_halfWidth + 23 + 5, Layout.self_halfHeight + 69);
                    game.showActor(1, 0, Layout.self_halfWidth - 5, Layout.self_halfHeight + 69);
                    game.showActor(7, 2, Layout.self_halfWidth - 46 + 10, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    return;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(7, 7, 207);
                    if (game.isActorFinished(7)) restartScene();
                    return;
            }
        }
        return;
    }

    /**
     * Only logs; play resumes in whatever mode was set while hidden.
     */
    public final void showNotify() {
        System.out.println("showNotify()");
    }

    /**
     * When the canvas is hidden during play, the save/menu dialog is opened so play is paused on
     * return.
     */
    public final void hideNotify() {
        System.out.println("hideNotify()");
        if (mode == 3) setMode(5);
    }

    /**
     * Used by the save dialog's menu option. It resets sub-mission state and forces the menu to
     * rebuild, but keeps the scene numbers.
     */
    public final void resetToMenu() {
        initialized = false;
        setMode(1);
        resetMission();
    }

    /**
     * Final chapter (scene 8). It runs dialogue, a field and board task with names {1, 2}, and a
     * closing market scene with three actors. Unlike the other chapters, its end returns to the
     * menu instead of calling restartScene, so no autosave is written there.
     */
    private void runMission9() {
        if (!missionDone[0]) {
            game.drawOverlay("room.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.loadScript("Mission_9.txt");
                    game.showActor(1, 0, Layout.self_halfWidth + 23 + 5, Layout.self_halfHeight + 69);
                    game.showActor(0, 2, Layout.self_halfWidth - 5, Layout.self_halfHeight + 69);
                    missionStep += 1;
                    return;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(0, 7, 207);
                    if (game.isActorFinished(0)) {
                        completeMission();
                        return;
                    }
                    return;
            }
        } else if (!missionDone[1]) {
            short[] leftNames = {1, 2};
            short[] rightNames = {0, 1};

            switch (missionStep) {
                case 0:
                    // Progress is stored before the task's goals are seeded.
                    game.saveProgress();
                    game.drawOverlay("farm.png");
                    Dialogs.drawNotice("按 * 键去养殖场");
                    game.advanceProgress();
                    game.resetProgress();
                    game.setProgressValue((short) 800);
                    game.checkProgress(leftNames[0], 30);
                    game.checkProgress(leftNames[1], 30);
                    game.hasCollectedAnimals(0, 30);
                    game.hasCollectedAnimals(1, 30);
                    missionStep += 1;
                    return;
                case 1:
                    game.drawOverlay("farm.png");
                    Dialogs.drawNotice("按 * 键去养殖场");
                    game.drawNamesLeft(leftNames);
                    game.resetProgress();
                    game.restoreProgress();
                    game.finishProgressStep();
                    game.setProgressFlag(true);
                    game.updateProgress();
                    // Goal: names 1 and 2 at 30 each, collected animals of types 0 and 1 at 30
                    // each.
                    if (game.checkProgress(1, 30) && game.checkProgress(2, 30) && game.hasCollectedAnimals(0, 30) && game.hasCollectedAnimals(1, 30)) missionStep += 1;
                    if (isStarPressed()) {
                        game.clearOverlay();
                        missionStep = 3;
                    }
                    return;
                case 2:
                    if (Dialogs.showTaskComplete()) completeMission();
                    return;
                case 3:
                    game.drawOverlay("farm.png");
                    Dialogs.drawNotice("按 # 键去农场");
                    game.finishProgressStep();
                    game.drawBoard();
                    game.updateBoard();
                    game.drawNamesRight(rightNames);
                    game.setBoardStarted(true);
                    game.harvestAnimal();
                    if (game.hasCollectedAnimals(0, 30) && game.hasCollectedAnimals(1, 30) && game.checkProgress(1, 30) && game.checkProgress(2, 30)) missionStep = 2;
                    if (isHashPressed()) {
                        game.clearOverlay();
                        missionStep = 1;
                    }
                    return;
            }
        } else if (!missionDone[2]) {
            game.drawOverlay("market.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.resetAnimState();
                    game.showActor(0, 2, Layout.self_halfWidth + 10, Layout.self_halfHeight + 23 + 10);
                    game.showActor(5, 0, Layout.self_halfWidth + 46, Layout.self_halfHeight + 23 + 10);
                    missionStep += 1;
                    return;
                case 1:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(0, 7, 207);
                    if (game.isActorFinished(0)) {
                        completeMission();
                        return;
                    }
                    return;
            }
        } else if (!missionDone[3]) {
            game.drawOverlay("main.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    game.showActor(2, 2, Layout.self_halfWidth - 46 + 10, Layout.self_halfHeight + 69);
                    game.showActor(0, 0, Layout.self_halfWidth, Layout.self_halfHeight + 69);
                    game.resetAnimation();
                    missionStep += 1;
                    return;
                case 1:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 2:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) {
                        game.setActorFrame(2, 4, 207);
                        game.setActorFrame(0, 4, 207);
                    }
                    if (game.isActorFinished(2) && game.isActorFinished(0)) {
                        completeMission();
                        return;
                    }
                    return;
            }
        } else if (!missionDone[4]) {
            game.drawOverlay("market.png");
            Dialogs.drawNotice(chapterTitles[lastScene]);

            switch (missionStep) {
                case 0:
                    // Actors are placed well above centre for this final scene; each of the three
                    // in turn plays a short frame run before the closing text.
                    game.showActor(0, 0, Layout.self_halfWidth + 10, Layout.self_halfHeight - 115);
                    game.showActor(2, 2, Layout.self_halfWidth - 23, Layout.self_halfHeight - 115);
                    game.showActor(3, 2, Layout.self_halfWidth - 46, Layout.self_halfHeight - 115);
                    game.resetAnimation();
                    missionStep += 1;
                    return;
                case 1:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 2:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(2, 5, 23);
                    if (game.isActorFinished(2)) {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 3:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(3, 5, 23);
                    if (game.isActorFinished(3)) {
                        game.nextSection();
                        missionStep += 1;
                    }
                    return;
                case 4:
                    game.drawActors();
                    game.showCurrentLine();
                    if (game.canAdvanceOnTap() || game.canAdvanceOnKey()) game.setActorFrame(0, 5, 23);
                    if (game.isActorFinished(0)) {
                        game.nextSection();
                        game.resetAnimation();
                        missionStep += 1;
                    }
                    return;
                case 5:
                    if (!game.isAnimReset() && !game.canAdvanceOnKey()) game.drawCurrentText(graphics);
                    else {
                        // The menu prepares itself again, so it shows its cover and not this scene.
                        setMode(1);
                        initialized = false;
                    }
                    return;
            }
        }
    }

    /**
     * The test on the first branch sees the value before the increment, and every later branch
     * sees the incremented value. The first call starts the loader thread, which loads sprites and
     * then sets game. Calls that see 2..24 show the first logo when the property
     * "midlet-Show-Logo-1" is "1"; otherwise the counter jumps to 25 and the next call sees 26.
     * Calls that see 26..50 show the second logo under "midlet-Show-Logo-2" in the same way. After
     * that the menu opens once game is set.
     */
    private void paintSplash(Graphics g) {
        if (splashTimer++ == 0) {
            new Thread() {

                public final void run() {
                    try {
                        loadSprites();
                        setGame(new DialogueScreen());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();
            return;
        } else if (splashTimer >= 2 && splashTimer < 25) {
            // The first frame in each logo range only loads the image and returns; drawing starts
            // on the next frame.
            if (logoImage == null) {

                String logo1 = CMIDlet.midlet.getAppProperty("midlet-Show-Logo-1");
                if (logo1 != null) {

                    if (logo1.equals("1")) logoImage = Utils.loadImage("cp");
                    else {
                        splashTimer = 25;
                        logoImage = null;
                    }

                } else {
                    splashTimer = 25;
                }
                return;
            }
            g.setColor(16777215);
            g.fillRect(0, 0, Layout.self_surface_w, Layout.self_surface_h);

            // Anchor 3 is HCENTER|VCENTER, so the logo is centred on the screen.
            g.drawImage(logoImage, Layout.self_halfWidth, Layout.self_halfHeight, 3);
        } else if (splashTimer == 25) {

            logoImage = null;
        } else if (splashTimer > 20 && splashTimer <= 50) {
            if (logoImage == null) {
                String logo2 = CMIDlet.midlet.getAppProperty("midlet-Show-Logo-2");
                if (logo2 != null) {

                    if (logo2.equals("1")) logoImage = Utils.loadImage("sp");
                    else {
                        splashTimer = 51;
                        logoImage = null;
                    }
                } else {
                    splashTimer = 51;
                }
                return;
            }
            g.setColor(16777215);
            g.fillRect(0, 0, Layout.self_surface_w, Layout.self_surface_h);

            g.drawImage(logoImage, Layout.self_halfWidth, Layout.self_halfHeight, 3);
        } else if (splashTimer > 40 && game != null) {

            // Only values above 50 get here, and the menu opens once the loader has set game.
            logoImage = null;
            setMode(1);
        }
    }

    /**
     * An x of -1 centres the text on the design width using the small system font; with a width of
     * 176 and text 40 pixels wide, x becomes 68. A negative outlineColor skips the outline;
     * otherwise four copies offset by one pixel are drawn before the text itself.
     */
    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int textColor, int outlineColor) {
        if (x == -1) x = (Layout.org_surface_w - font.stringWidth(text)) / 2;

        if (outlineColor >= 0) {
            g.setColor(outlineColor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.drawString(text, x, y - 1, anchor);
        }
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * While initialized is false, the first frame creates game if needed and clears its overlay.
     * The loop draws the bottom bar with arrows and the current entry; up and down wrap through
     * the five entries. Select starts a new game (mode 4), tries to continue (falling back to mode
     * 4 when there is no record), loads help or about, or opens the exit confirmation.
     */
    private void paintMenu(Graphics g) {
        graphics = g;
        if (!initialized) {
            if (game == null) game = new DialogueScreen();
            game.clearOverlay();
            initialized = true;
        }
        game.drawOverlay(coverImageName);
        g.setColor(0);
        g.fillRect(0, Layout.org_surface_h - 30, Layout.org_surface_w, 30);
        drawOutlinedText(g, "<", Layout.self_halfWidth - 30, Layout.org_surface_h - 25, 17, 15650560, 9262607);
        drawOutlinedText(g, ">", Layout.self_halfWidth + 30, Layout.org_surface_h - 25, 17, 15650560, 9262607);
        drawOutlinedText(g, menuItems[menuIndex], Layout.self_halfWidth, Layout.org_surface_h - 25, 17, 15650560, 9262607);

        if (isUpPressed()) {
            menuIndex -= 1;
            if (menuIndex < 0) menuIndex = 4;
        } else if (isDownPressed()) {
            menuIndex += 1;
            if (menuIndex > 4) menuIndex = 0;
        }
        game.drawActors();

        if (isSelectPressed()) {

            switch (menuIndex) {
                case 0:
                    game.clearActors();
                    game.clearOverlay();
                    setMode(4);
                    return;
                case 1:
                    try {
                        game.clearActors();
                        game.clearOverlay();
                        // A loading exception is only printed, and the menu stays on screen.
                        if (!loadGame()) setMode(4);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                case 2:
                    game.loadScript("Help.txt");
                    game.resetAnimation();
                    setMode(15);
                    return;
                case 3:
                    game.loadScript("About.txt");
                    game.resetAnimation();
                    setMode(16);
                    return;
                case 4:
                    // The dialog is drawn once here; updateExitDialog in mode 7 handles keys and
                    // does not redraw it.
                    drawDialog(16777215, "退出游戏？", true, true, false);
                    setMode(7);
                    break;
            }
            return;
        }
    }

    /**
     * Select or menu clears active, which clears running, so the loop ends and the MIDlet is
     * destroyed. Back restores active and returns to the menu.
     */
    public final void updateExitDialog() {
        if (isSelectPressed() || isMenuPressed()) active = false;
        if (!active) running = false;
        if (isBackPressed()) {
            active = true;
            game.clearTapLock();
            setMode(1);
        }
    }

    /**
     * Scrolls the help script loaded by the menu and returns to the menu on the first key that
     * lets it advance.
     */
    public final void paintHelp(Graphics g) {
        graphics = g;
        game.drawOverlay(coverImageName);
        game.drawScrollingText(graphics);
        drawQuitButton();

        if (game.canAdvanceOnKey()) setMode(1);
    }

    public final void drawQuitButton() {
        graphics.setColor(16777215);

        graphics.drawString("退出", Layout.self_surface_w - 22, Layout.self_surface_h - 22, 17);
    }

    /**
     * Mode 2 arrives with initialized still true from the menu, so the first frame loads the
     * prologue script and clears the flag. Later frames play it through paintFade, and clearing
     * the flag also makes the next menu visit rebuild itself.
     */
    private void paintPrologue(Graphics g) {
        if (initialized) {
            showPrologue();
            initialized = false;
        } else paintFade(g);
    }

    /**
     * Exceptions thrown in any mode are printed and swallowed, so a failing frame does not stop
     * the loop, which calls repaint again on the next pass. Mode values with no case draw nothing.
     */
    public final void paint(Graphics g) {
        try {
            graphics = g;
            switch (mode) {
                case 0:
                    paintSplash(g);
                    break;
                case 1:
                    paintMenu(g);
                    break;
                case 2:
                    paintPrologue(g);
                    break;
                case 3:
                    renderScene(g);
                    break;
                case 4:
                    paintNewGameDialog(g);
                    break;
                case 5:
                    handleSaveDialog();
                    break;
                case 6:

                    game.drawOverlay(coverImageName);

                    // The cover and the success dialog are drawn every frame until the dialog
                    // reports true; then play resumes.
                    if (Dialogs.showSaveSuccess()) {
                        setMode(3);
                    }
                    return;
                case 7:
                    updateExitDialog();
                    break;
                case 15:
                    paintHelp(g);
                    break;
                case 16:
                    paintAbout();
                    break;
            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    public final void advanceStoryPage() {
        storyPage += 1;
    }

    /**
     * Shown as scene 0. On a new game storyPage 0 shows the first title; select makes storyPage 1,
     * currentScene 1 and nextScene 2. After each chapter, restartScene returns here and the next
     * title shows.
     */
    public final void paintStoryPage() {
        game.drawOverlay("main.png");
        drawDialog(16777215, chapterTitles[storyPage], false, false, true);
        if (isSelectPressed()) {
            advanceStoryPage();
            advanceScene();
            game.clearOverlay();
        }
    }

    private static void setMode(int m) {
        mode = m;
    }

    public static final void clearScreen(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, Layout.self_surface_w, Layout.self_surface_h);
    }

    public final void paintAbout() {
        game.drawOverlay(coverImageName);
        game.drawScrollingText(graphics);
        drawQuitButton();

        if (game.canAdvanceOnKey()) setMode(1);
    }

    /**
     * Resets sub-mission state twice (once directly, once through clearProgress with the clock
     * stopped) and then puts the chapter counters back to the start. paintNewGameDialog calls it
     * on every frame.
     */
    public final void resetGame() {
        resetMission();
        clearProgress();
        lastScene = 0;
        currentScene = 0;
        nextScene = 1;
        storyPage = 0;
    }

    /**
     * Coordinates are in the 128 by 148 design area; offsetX and offsetY move them onto the real
     * surface.
     */
    public static final void drawColoredLine(int x, int y, int dx, int dy, int red, int green, int blue) {
        graphics.setColor(red, green, blue);
        graphics.drawLine(x + offsetX, y + offsetY, x + offsetX + dx, y + offsetY + dy);
    }

    /**
     * mode picks the anchor: 0 is HCENTER|TOP, 1 is TOP|RIGHT, 2 is TOP|LEFT; any other mode draws
     * nothing.
     */
    public static final void drawTextAt(int mode, int x, int y, String text) {
        if (mode == 0) graphics.drawString(text, x + offsetX, y + offsetY, 17);
        else if (mode == 1) graphics.drawString(text, x + offsetX, y + offsetY, 24);
        else if (mode == 2) graphics.drawString(text, x + offsetX, y + offsetY, 20);
    }

    /**
     * Builds the dialog in design coordinates. drawPanel at (-33, 25) with w 100 and h 130 gives
     * an outer frame of 193 by 145; a band is filled inside it, dot pairs sit at both sides, and
     * 47 two-pixel dashes spaced 4 apart start at x -31 on y 64. The message is centred on x 64,
     * the middle of the 128-wide area. The yes label is skipped whenever showOk is set.
     */
    private static void drawDialog(int textColor, String message, boolean showYes, boolean showNo, boolean showOk) {
        drawPanel(-33, 25, 100, 130);
        fillRectAt(-30, 79, 188, 90, 82, 60, 49);
        drawWheelPair(-33, 12, 100, 65);
        drawWheelPair(-33, 92, 100, 65);

        for (int i = 0; i < 47; i++) drawColoredLine(-31 + i * 4, 64, 2, 0, 82, 62, 53);
        graphics.setColor(textColor);
        drawTextAt(0, 64, 43, message);

        if (showYes && !showOk) graphics.drawString("是", Layout.self_halfWidth - Layout.self_halfWidth / 2, Layout.self_halfHeight + 2 * Layout.self_fontHeight, 17);

        if (showNo) graphics.drawString("否", Layout.self_halfWidth + Layout.self_halfWidth / 2, Layout.self_halfHeight + 2 * Layout.self_fontHeight, 17);

        if (showOk) {
            graphics.drawString("确定", Layout.self_halfWidth, Layout.self_halfHeight + 69, 17);
        }
    }

    /**
     * Presses are ignored; only releases reach Input.
     */
    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
        Input.onPointerReleased();
    }

    /**
     * Runs each frame in mode 4. It resets the game state, then checks whether the store exists by
     * opening it without create, which throws RecordStoreNotFoundException when it does not. With
     * a save, it asks whether to delete it: select or menu deletes it and starts the prologue, and
     * back returns to the menu. Without a save it goes straight to the prologue.
     */
    public final void paintNewGameDialog(Graphics g) {
        graphics = g;
        clearScreen(0);
        resetGame();
        try {
            RecordStore store = RecordStore.openRecordStore("Farm_db", false);
            if (store != null) {
                hasSave = true;
                // an open store cannot be deleted, so release it right away
                store.closeRecordStore();
            } else hasSave = false;
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            hasSave = false;
        } catch (RecordStoreException ex) {
            hasSave = false;
        }
        if (hasSave) {
            drawDialog(16777215, "删除上次存档？", true, true, false);

            if (isSelectPressed() || isMenuPressed()) {
                hasSave = false;
                try {
                    RecordStore.deleteRecordStore("Farm_db");
                } catch (RecordStoreNotFoundException ex) {
                    ex.printStackTrace();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
                setMode(2);

            } else if (isBackPressed()) {
                setMode(1);
                initialized = false;
                hasSave = false;
            }
        } else setMode(2);
    }

    public static final void drawRectAt(int x, int y, int w, int h, int red, int green, int blue) {
        graphics.setColor(red, green, blue);
        graphics.drawRect(x + offsetX, y + offsetY, w, h);
    }

    public static final void fillRectAt(int x, int y, int w, int h, int red, int green, int blue) {
        graphics.setColor(red, green, blue);
        graphics.fillRect(x + offsetX, y + offsetY, w, h);
    }

    /**
     * The second rectangle is two pixels narrower and two taller than the first, so the pair
     * covers the same area except at the corners.
     */
    public static final void drawFramedRect(int x, int y, int w, int h, int red, int green, int blue) {
        drawRectAt(x, y, w, h, red, green, blue);
        drawRectAt(x + 1, y - 1, w - 2, h + 2, red, green, blue);
    }

    /**
     * Three nested frames in alternating colours, each one pixel inside the last, then a fill;
     * width and height grow from w and h by fixed margins, so w 100 and h 130 give an outer frame
     * of 193 by 145.
     */
    public static final void drawPanel(int x, int y, int w, int h) {
        drawFramedRect(x, y, 93 + w, 15 + h, 82, 62, 53);
        drawFramedRect(x + 1, y + 1, 91 + w, 13 + h, 255, 247, 231);
        drawFramedRect(x + 2, y + 2, 89 + w, 11 + h, 82, 62, 53);
        fillRectAt(x + 3, y + 2, 88 + w, 12 + h, 114, 93, 83);
    }

    /**
     * Draws a 3 by 3 dot with a 2 by 2 lighter dot on top at each side: left at x+5, right at
     * x+w+86, both at y+7+h/2. With (-33, 12, 100, 65) the dots sit at x -28 and 153, y 51.
     */
    public static final void drawWheelPair(int x, int y, int w, int h) {
        fillRectAt(x + 5, y + 7 + (h >> 1), 3, 3, 82, 62, 53);
        fillRectAt(x + w + 86, y + 7 + (h >> 1), 3, 3, 82, 62, 53);

        fillRectAt(x + 5, y + 7 + (h >> 1), 2, 2, 175, 157, 145);
        fillRectAt(x + w + 86, y + 7 + (h >> 1), 2, 2, 175, 157, 145);
    }

    public final void showPrologue() {
        game.loadScript("Prologue.txt");
        game.resetAnimation();
    }

    /**
     * Plays the current text over the background until it ends or a key skips it. Then it marks
     * the animation done, blacks the screen and enters play; resetGame left currentScene at 0, so
     * play opens on the story page.
     */
    public final void paintFade(Graphics g) {
        game.drawOverlay("main.png");
        game.drawCurrentText(graphics);
        if (game.isAnimReset() || game.canAdvanceOnKey()) {
            game.setAnimDone();
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, Layout.self_surface_w, Layout.self_surface_h);
            setMode(3);
            game.clearOverlay();
        }
    }

    public final void keyPressed(int keyCode) {
        // Math.abs maps a negative key code onto the same mask as its positive value.
        // OR lets several held keys combine in keyState.
        Input.keyState |= Input.keyToMask(Math.abs(keyCode));
    }

    /**
     * Clears only this key's bits, so other keys still held stay set in keyState.
     */
    public final void keyReleased(int keyCode) {
        Input.keyState &= ~Input.keyToMask(Math.abs(keyCode));
    }

    /**
     * Each test checks one fixed mask with Input.isPressed. Select accepts either of two masks,
     * and the menu key's mask also closes the exit and delete confirmations.
     */
    public static final boolean isStarPressed() {
        return Input.isPressed(1024);
    }

    public static final boolean isHashPressed() {
        return Input.isPressed(2048);
    }

    public static final boolean isSelectPressed() {
        return (Input.isPressed(16384) || Input.isPressed(128));
    }

    public static final boolean isBackPressed() {
        return Input.isPressed(8192);
    }

    public static final boolean isMenuPressed() {
        return Input.isPressed(4096);
    }

    public static final boolean isUpPressed() {
        return Input.isPressed(4);
    }

    public static final boolean isDownPressed() {
        return Input.isPressed(8);
    }

    public static final boolean isLeftPressed() {
        return Input.isPressed(1);
    }

    public static final boolean isRightPressed() {
        return Input.isPressed(2);
    }

    public static final boolean isSoftLeftPressed() {
        return Input.isPressed(64);
    }

    public static final boolean isSoftRightPressed() {
        return Input.isPressed(32);
    }

    /**
     * Loads 24 scenes from the identity index list 0..23; the previous shape array (null on the
     * first run) goes to Scene.loadSet, and the result becomes the shared shape set. It runs on
     * the loader thread before setGame, so if it throws, game is never set by that thread and the
     * splash does not reach the menu.
     */
    public final void loadSprites() {
        anims = new Scene[24];
        indices = new int[24];

        for (int i = 0; i < 24; i++) indices[i] = i;
        sprites = Scene.loadSet("ab", indices, anims, sprites);
        Scene.setShared(sprites);
    }

    /**
     * Returns the buffer's bytes only for the store name "Farm_db" and null for any other. A null
     * result makes writeRecord fail when it reads data.length, which its catch turns into false.
     */
    private static byte[] captureSaveBytes(String storeName, int recordId, ByteArrayOutputStream buffer, DataOutputStream dout) throws Exception {
        if (storeName.equals("Farm_db")) {
            System.out.println("-------write DB_NAME_GAME--------");
            return buffer.toByteArray();
        }
        return null;
    }

    /**
     * Opens the store with create. Record ids start at 1, so a new store gets one placeholder
     * record that setRecord then replaces. Any exception closes the store and returns false.
     */
    private static boolean writeRecord(String storeName, int recordId, byte[] data) {
        RecordStore rs = null;
        try {
            if ((rs = RecordStore.openRecordStore(storeName, true)) == null) return false;
            // pad the store with placeholder records until the target id exists
            while (rs.getNumRecords() < recordId) rs.addRecord(new byte[]{0}, 0, 1);
            rs.setRecord(recordId, data, 0, data.length);
            rs.closeRecordStore();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            closeStore(rs);
            return false;
        }
    }

    /**
     * The store is opened without create, so reading leaves no empty store behind. Returns null
     * when there is no store, fewer records than recordId, or on any error.
     */
    private static byte[] readRecord(String storeName, int recordId) {
        RecordStore rs = null;
        try {
            if ((rs = RecordStore.openRecordStore(storeName, false)) == null) return null;
            // Only records that already exist are read, so a store with fewer records returns null
            // without throwing.
            byte[] data = rs.getNumRecords() < recordId ? null : rs.getRecord(recordId);
            rs.closeRecordStore();
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
            closeStore(rs);
            return null;
        }
    }

    /**
     * Closes a store left open by a failed read or write.
     */
    private static void closeStore(RecordStore rs) {
        try {
            if (rs != null) rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Lazily creates the single canvas; the first call also starts the loop thread through the
     * constructor.
     */
    public static final Input2 getInstance() {
        if (instance == null) instance = new Input2();
        return instance;
    }

    public static final void stopRunning() {
        running = false;
    }

    /**
     * Returns its argument so the caller can use the screen at once; the splash waits for this
     * assignment before opening the menu.
     */
    public static final DialogueScreen setGame(DialogueScreen g) {
        game = g;
        return g;
    }
}
