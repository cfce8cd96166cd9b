/*
 * Tracks the player's cursor over the field grid and the actors placed on its cells, turning key
 * presses into moves, item changes and uses, and drawing the field and the status lines. The
 * cursor is held twice, as pixel coordinates in the instance and as static row and col, and
 * handleInput moves both together in 20-pixel, one-cell steps that wrap around. Cell contents are
 * split between FieldGrid, which holds the type and stage numbers, and the static cells array,
 * which holds drawable actors; plant, advanceCrop and reset keep the two in step.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

public final class WorldState
{
	/**
	 * Static, so each new WorldState replaces the player shared by all instances.
	 */
	private static Player player;
	public static WorldState instance = null;
	private int pixelX;
	private int pixelY;
	/**
	 * Set to 1 after a use on select, and back to 0 when no handled key is pressed. Movement and
	 * item keys leave it unchanged.
	 */
	public short actionFlag;
	private static final int columns;
	private static final int rows;
	public static int row;
	public static int col;
	/**
	 * Holds one actor per cell, or null where nothing is drawn. It is sized from FieldGrid so its
	 * indices match the type and stage arrays.
	 */
	public static Actor[][] cells;
	private String terrainInfo;

	static {
		WorldState.player = null;
		WorldState.instance = null;
		columns = FieldGrid.getColumns();
		rows = FieldGrid.getRows();
		WorldState.row = 0;
		WorldState.col = 0;
		WorldState.cells = new Actor[rows][columns];
	}

	public WorldState() {
		this.pixelX = FieldGrid.cellPositions[0][0][0];
		this.pixelY = FieldGrid.cellPositions[0][0][1];
		this.actionFlag = 0;
		this.terrainInfo = "地质:耕地     HP:永久";
		WorldState.player = new Player();
	}

	public static final WorldState getInstance() {
		if (WorldState.instance == null) {
			WorldState.instance = new WorldState();
		}
		return WorldState.instance;
	}

	/**
	 * Writes pixel x, pixel y, row, col, a player flag with the player's data, and actionFlag.
	 * Then, for each of the 54 cells, it writes a boolean, followed when true by the cell's row,
	 * col and actor data.
	 */
	public final void save(final DataOutputStream dataOutputStream) throws Exception {
		dataOutputStream.writeInt(this.pixelX);
		dataOutputStream.writeInt(this.pixelY);
		dataOutputStream.writeInt(WorldState.row);
		dataOutputStream.writeInt(WorldState.col);
		if (WorldState.player != null) {
			dataOutputStream.writeBoolean(true);
			WorldState.player.save(dataOutputStream);
		}
		dataOutputStream.writeShort(this.actionFlag);
		for (int i = 0; i < FieldGrid.getRows(); ++i) {
			for (int j = 0; j < FieldGrid.getColumns(); ++j) {
				if (WorldState.cells[i][j] != null) {
					dataOutputStream.writeBoolean(true);
					dataOutputStream.writeInt(i);
					dataOutputStream.writeInt(j);
					WorldState.cells[i][j].save(dataOutputStream);
				}
				else {
					dataOutputStream.writeBoolean(false);
				}
			}
		}
	}

	public final void load(final DataInputStream dataInputStream) throws Exception {
		this.pixelX = dataInputStream.readInt();
		this.pixelY = dataInputStream.readInt();
		WorldState.row = dataInputStream.readInt();
		WorldState.col = dataInputStream.readInt();
		if (dataInputStream.readBoolean()) {
			WorldState.player = null;
			(WorldState.player = new Player()).load(dataInputStream);
		}
		this.actionFlag = dataInputStream.readShort();
		for (int i = 0; i < FieldGrid.getRows(); ++i) {
			for (int j = 0; j < FieldGrid.getColumns(); ++j) {
				if (dataInputStream.readBoolean()) {
					// The actor is built from the type already stored in FieldGrid, so FieldGrid
					// should be loaded first for the actor to get its saved type.
					final int savedRow = dataInputStream.readInt();
					final int savedCol = dataInputStream.readInt();
					(WorldState.cells[savedRow][savedCol] = new Actor(FieldGrid.getInstance().types[savedRow][savedCol], 0, 0, 0)).load(dataInputStream);
				}
			}
		}
	}

	public final void redraw() {
		WorldState.player.paint();
		WorldState.player.paintOverlay();
	}

	public final int getRow() {
		return WorldState.row;
	}

	public final int getCol() {
		return WorldState.col;
	}

	private void applyToCell() {
		// useOn receives the current cell's type, and the crop advances only when it returns true.
		if (WorldState.player.useOn(FieldGrid.getInstance().types[WorldState.row][WorldState.col])) {
			this.advanceCrop();
		}
	}

	private void advanceCrop() {
		// Stages 0 to 2 move up one step and show the matching frame. A cell at stage 3 is cleared
		// to type 0 and its actor is removed.
		if (FieldGrid.getInstance().stages[WorldState.row][WorldState.col] > 2) {
			FieldGrid.getInstance().types[WorldState.row][WorldState.col] = 0;
			WorldState.cells[WorldState.row][WorldState.col] = null;
		}
		else {
			this.setStage(++FieldGrid.getInstance().stages[WorldState.row][WorldState.col]);
		}
	}

	private void setStage(final int n) {
		if (WorldState.cells[WorldState.row][WorldState.col] != null) {
			WorldState.cells[WorldState.row][WorldState.col].setFrameIndex(n);
		}
	}

	/**
	 * Handles one key per call, checked in the order left, right, up, down, star, hash, select.
	 * Moving left from x 70 gives 50, which is left of the first column, so x wraps to 230 and col
	 * wraps from -1 to 8; the other directions wrap the same way.
	 */
	public final void handleInput() {
		if (Input2.isLeftPressed()) {
			this.pixelX -= 20;
			--WorldState.col;
			if (this.pixelX < FieldGrid.cellPositions[0][0][0]) {
				this.pixelX = FieldGrid.cellPositions[0][WorldState.columns - 1][0];
			}
			if (WorldState.col < 0) {
				WorldState.col = WorldState.columns - 1;
			}
			Player.setPosition(0, this.pixelX, this.pixelY);
		}
		else if (Input2.isRightPressed()) {
			this.pixelX += 20;
			++WorldState.col;
			if (this.pixelX > FieldGrid.cellPositions[0][WorldState.columns - 1][0]) {
				this.pixelX = FieldGrid.cellPositions[0][0][0];
			}
			if (WorldState.col > WorldState.columns - 1) {
				WorldState.col = 0;
			}
			Player.setPosition(0, this.pixelX, this.pixelY);
		}
		else if (Input2.isUpPressed()) {
			this.pixelY -= 20;
			--WorldState.row;
			if (this.pixelY < FieldGrid.cellPositions[0][0][1]) {
				this.pixelY = FieldGrid.cellPositions[WorldState.rows - 1][0][1];
			}
			if (WorldState.row < 0) {
				WorldState.row = WorldState.rows - 1;
			}
			Player.setPosition(0, this.pixelX, this.pixelY);
		}
		else if (Input2.isDownPressed()) {
			this.pixelY += 20;
			++WorldState.row;
			if (this.pixelY > FieldGrid.cellPositions[WorldState.rows - 1][0][1]) {
				this.pixelY = FieldGrid.cellPositions[0][0][1];
			}
			if (WorldState.row > WorldState.rows - 1) {
				WorldState.row = 0;
			}
			Player.setPosition(0, this.pixelX, this.pixelY);
		}
		else if (Input2.isStarPressed()) {
			WorldState.player.nextItem();
		}
		else if (Input2.isHashPressed()) {
			WorldState.player.previousItem();
		}
		else if (Input2.isSelectPressed()) {
			// A busy player ignores select, and actionFlag keeps its previous value.
			if (!WorldState.player.isBusy()) {
				this.applyToCell();
				this.actionFlag = 1;
			}
		}
		else {
			this.actionFlag = 0;
		}
	}

	public final Actor getHeldItem() {
		return WorldState.player.getHeldItem();
	}

	public final int getPlayerStat() {
		return WorldState.player.getStat();
	}

	public final Actor getSelectedItem() {
		return WorldState.player.getHeldItem();
	}

	public final Player getPlayer() {
		return WorldState.player;
	}

	/**
	 * Writes both the actor and FieldGrid's numbers so that drawing and the type and stage logic
	 * agree. The stage also sets the actor's starting frame.
	 */
	private void plant(final short type, final short stage, final int r, final int c) {
		(WorldState.cells[r][c] = new Actor(type, stage, FieldGrid.cellPositions[r][c])).setPosition(FieldGrid.cellPositions[r][c][0], FieldGrid.cellPositions[r][c][1]);
		WorldState.cells[r][c].setFrameIndex(stage);
		FieldGrid.getInstance().stages[r][c] = stage;
		FieldGrid.getInstance().types[r][c] = type;
	}

	/**
	 * Makes n attempts, each picking a random cell, crop type and starting stage. An attempt that
	 * lands on a cell with a non-zero type plants nothing, so fewer than n crops may appear.
	 * Math.abs of the remainder keeps each index between 0 and length minus 1.
	 */
	public final void scatterSeeds(int n) {
		final Random random = new Random();
		while (n-- != 0) {
			int r = Math.abs(random.nextInt() % WorldState.rows);
			int c = Math.abs(random.nextInt() % WorldState.columns);
			int typeIndex = Math.abs(random.nextInt() % FieldGrid.cropTypes.length);
			int stageIndex = Math.abs(random.nextInt() % FieldGrid.seedTypes.length);
			if (FieldGrid.getInstance().types[r][c] == 0) {
				this.plant(FieldGrid.cropTypes[typeIndex], FieldGrid.seedTypes[stageIndex], r, c);
			}
		}
	}

	public final void drawField() {
		for (int i = 0; i < WorldState.rows; ++i) {
			for (int j = 0; j < WorldState.columns; ++j) {
				if (WorldState.cells[i][j] != null) {
					WorldState.cells[i][j].draw(Input2.graphics);
				}
			}
		}
		WorldState.player.paint();
		WorldState.player.paintOverlay();
	}

	/**
	 * Types 12 and 13 show an HP of 4 minus the stage, so stage 1 gives 3. Any other type shows
	 * the fixed text.
	 */
	private void updateTerrainText() {
		switch (FieldGrid.getInstance().types[WorldState.row][WorldState.col]) {
			case 12: {
				this.terrainInfo = "地质:杂草     HP:" + (4 - FieldGrid.getInstance().stages[WorldState.row][WorldState.col]);
				break;
			}
			case 13: {
				this.terrainInfo = "地质:沙子     HP:" + (4 - FieldGrid.getInstance().stages[WorldState.row][WorldState.col]);
				break;
			}
			default: {
				this.terrainInfo = "地质:耕地     HP:永久";
				break;
			}
		}
	}

	public final void drawStatus() {
		Dialogs.drawTextPanel();
		Input2.graphics.drawString(WorldState.player.getStatusText(), 15, Layout.rollMenuTop, 20);
		this.drawTerrainText();
	}

	/**
	 * Rebuilds the text from the cursor cell on every call, so it follows moves without separate
	 * updates.
	 */
	public final void drawTerrainText() {
		this.updateTerrainText();
		Input2.graphics.drawString(this.terrainInfo, 15, Layout.rollMenuBtm, 20);
	}

	public final boolean isEmpty() {
		boolean b = true;
		for (int i = 0; i < WorldState.rows; ++i) {
			for (int j = 0; j < WorldState.columns; ++j) {
				if (FieldGrid.getInstance().types[i][j] != 0) {
					b = false;
					break;
				}
			}
		}
		return b;
	}

	public final boolean isPlayerBusy() {
		return WorldState.player.isBusy();
	}

	public final boolean canAct() {
		return WorldState.player.canAct();
	}

	public final void startPlayerAction() {
		WorldState.player.startAction();
	}

	public final void stopPlayerAction() {
		WorldState.player.stopAction();
	}

	/**
	 * Clears FieldGrid and every actor, but leaves the cursor, the player and actionFlag
	 * unchanged.
	 */
	public final void reset() {
		FieldGrid.getInstance().reset();
		for (int i = 0; i < WorldState.rows; ++i) {
			for (int j = 0; j < WorldState.columns; ++j) {
				WorldState.cells[i][j] = null;
			}
		}
	}
}
