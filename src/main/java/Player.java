import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The farmer of the land-clearing field: drawn at the cursor cell with the tool in hand beside it,
 * and a round clock that counts down one frame per paint.
 */
public final class Player {
    /**
     * Slot 0 is the farmer.
     */
    private static Actor[] actors = new Actor[1];
    /**
     * One tool per cell type the field holds: a sickle for weeds (12), a shovel for sand (13).
     */
    private static final short[] toolTypes = {12, 13};
    private static final String[] toolNames = {"镰刀", "铁锹"};
    private static final int[] toolSprites = {9, 10};
    /**
     * Frames in a round: 3000 frames of 80 ms, four minutes.
     */
    private static final int roundTime = 3000;
    private Actor[] tools = new Actor[toolTypes.length];
    private int held = 0;
    private int timeLeft = 0;
    private boolean running = false;

    public Player() {
        // actors is static, so each new Player replaces the farmer in slot 0 for every Player.
        actors[0] = new Actor(0, 3, FieldGrid.cellPositions[0][0]);
        for (int i = 0; i < tools.length; i++) {
            tools[i] = new Actor(toolSprites[i], 0, 0, 0);
        }
    }

    public static void setPosition(int slot, int x, int y) {
        actors[slot].setPosition(x, y);
    }

    public void paint() {
        if (running && timeLeft > 0) {
            // The clock only counts down while running, and stops at 0.
            timeLeft--;
        }
        actors[0].draw(Input2.graphics);
    }

    public void paintOverlay() {
        Actor tool = getHeldItem();
        // The tool is drawn 10 px to the right of the farmer, at the same baseline.
        tool.setPosition(actors[0].x + 10, actors[0].y);
        tool.draw(Input2.graphics);
    }

    public void nextItem() {
        // Wraps; with two tools, nextItem and previousItem both toggle.
        held = (held + 1) % tools.length;
    }

    public void previousItem() {
        held = (held + tools.length - 1) % tools.length;
    }

    public Actor getHeldItem() {
        return tools[held];
    }

    public boolean useOn(short type) {
        // Type 0 is an empty cell, which no tool fits.
        return type != 0 && type == toolTypes[held];
    }

    public void startAction() {
        timeLeft = roundTime;
        running = true;
    }

    public void stopAction() {
        running = false;
    }

    public boolean canAct() {
        return !running;
    }

    public boolean isBusy() {
        // True once the clock is spent while the round still runs. stopAction clears it.
        return running && timeLeft <= 0;
    }

    public int getStat() {
        return timeLeft;
    }

    public String getStatusText() {
        // Frames times frameDelay ms, truncated to seconds: 3000 frames at 80 ms show 240秒.
        return "工具:" + toolNames[held] + "  时间:" + timeLeft * Input2.frameDelay / 1000 + "秒";
    }

    /**
     * The order must match load; the farmer comes last.
     */
    public void save(DataOutputStream dos) throws Exception {
        dos.writeInt(held);
        dos.writeInt(timeLeft);
        dos.writeBoolean(running);
        actors[0].save(dos);
    }

    public void load(DataInputStream dis) throws Exception {
        held = dis.readInt();
        timeLeft = dis.readInt();
        running = dis.readBoolean();
        actors[0].load(dis);
    }
}
