/*
 * Holds the farm field as a 6-row by 9-column grid with two short values per cell, a type and a
 * growth stage, plus the fixed screen coordinates of each cell. One shared instance is created
 * lazily by getInstance. save and load stream the grid row by row in one layout, and reset returns
 * every cell to defaultType and stage 0.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class FieldGrid
{
	/**
	 * Null until the first getInstance call creates it.
	 */
	public static FieldGrid instance;
	/**
	 * Indexed [row][col] and then {x, y}. Across the nine columns x steps by 20 from 70, and down
	 * the six rows y steps by 20 from 80, so row 2, col 3 is {130, 120}.
	 */
	public static final int[][][] cellPositions;
	/**
	 * Type codes that WorldState picks between at random when scattering crops.
	 */
	public static final short[] cropTypes;
	/**
	 * WorldState uses these values as starting growth stages, not as types.
	 */
	public static final short[] seedTypes;
	/**
	 * Written into every cell by the constructor and by reset. WorldState treats type 0 as an
	 * empty cell.
	 */
	public static short defaultType;
	public short[][] types;
	public short[][] stages;

	static {
		FieldGrid.instance = null;
		cellPositions = new int[][][] { { { 70, 80 }, { 90, 80 }, { 110, 80 }, { 130, 80 }, { 150, 80 }, { 170, 80 }, { 190, 80 }, { 210, 80 }, { 230, 80 } }, { { 70, 100 }, { 90, 100 }, { 110, 100 }, { 130, 100 }, { 150, 100 }, { 170, 100 }, { 190, 100 }, { 210, 100 }, { 230, 100 } }, { { 70, 120 }, { 90, 120 }, { 110, 120 }, { 130, 120 }, { 150, 120 }, { 170, 120 }, { 190, 120 }, { 210, 120 }, { 230, 120 } }, { { 70, 140 }, { 90, 140 }, { 110, 140 }, { 130, 140 }, { 150, 140 }, { 170, 140 }, { 190, 140 }, { 210, 140 }, { 230, 140 } }, { { 70, 160 }, { 90, 160 }, { 110, 160 }, { 130, 160 }, { 150, 160 }, { 170, 160 }, { 190, 160 }, { 210, 160 }, { 230, 160 } }, { { 70, 180 }, { 90, 180 }, { 110, 180 }, { 130, 180 }, { 150, 180 }, { 170, 180 }, { 190, 180 }, { 210, 180 }, { 230, 180 } } };
		cropTypes = new short[] { 12, 13 };
		seedTypes = new short[] { 0, 1, 2, 3 };
		FieldGrid.defaultType = 0;
	}

	public static final FieldGrid getInstance() {
		if (FieldGrid.instance == null) {
			FieldGrid.instance = new FieldGrid();
		}
		return FieldGrid.instance;
	}

	/**
	 * Fixed to match the nine entries in each row of cellPositions and the loops in save, load and
	 * reset.
	 */
	public static final int getColumns() {
		return 9;
	}

	public static final int getRows() {
		return 6;
	}

	/**
	 * There is no bounds check, so row must be 0 to 5 and col 0 to 8, or the array access throws.
	 */
	public static final int[] getPosition(final int row, final int col) {
		return FieldGrid.cellPositions[row][col];
	}

	public FieldGrid() {
		this.types = new short[][] { { FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType }, { FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType }, { FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType }, { FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType }, { FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType }, { FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType, FieldGrid.defaultType } };
		this.stages = new short[][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
	}

	/**
	 * Writes the 54 cells in row-major order, type then stage for each, giving 216 bytes. load
	 * expects exactly this layout.
	 */
	public final void save(final DataOutputStream dataOutputStream) throws Exception {
		for (int i = 0; i < 6; ++i) {
			for (int j = 0; j < 9; ++j) {
				dataOutputStream.writeShort(this.types[i][j]);
				dataOutputStream.writeShort(this.stages[i][j]);
			}
		}
	}

	/**
	 * Overwrites the existing arrays in place. A stream shorter than 216 bytes makes readShort
	 * throw partway, after the earlier cells have already been replaced.
	 */
	public final void load(final DataInputStream dataInputStream) throws Exception {
		for (int i = 0; i < 6; ++i) {
			for (int j = 0; j < 9; ++j) {
				this.types[i][j] = dataInputStream.readShort();
				this.stages[i][j] = dataInputStream.readShort();
			}
		}
	}

	public final void reset() {
		for (int i = 0; i < 6; ++i) {
			for (int j = 0; j < 9; ++j) {
				this.types[i][j] = FieldGrid.defaultType;
				this.stages[i][j] = 0;
			}
		}
	}
}
