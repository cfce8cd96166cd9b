/*
 * Reads animation scenes from a packed binary file: each scene's frame, vertex, polygon, box, slot
 * and key tables, then the shape records they use. loadSet parses only the requested scenes and
 * marks their frame ids and draw-order entries in a bitset. It then loads only the marked shapes
 * and skips the rest using offset tables. findFrame resolves frames through the static
 * sharedFrames array, which setShared sets.
 */
import java.io.DataInputStream;

public final class Scene {
	public short[] 		  frameIds;
	public short[][]	  frameParts;
	public short[][]	  partIndices;

	public int[]		  flags;
	public byte[]		  vertexData;
	public byte[]		  vertexTypes;
	public short[]		  vertexOffsets;
	public int[]		  indexes;
	public byte[]		  polyTypes;
	public byte[]  		  polyFlags;
	public short[]		  polyOffsets;
	public short[]		  boxes;
	public short[]		  slots;
	public short[]		  altSlots;
	public byte[]		  keys;

	public short frameCount, flagCount, vertexCount, indexCount, polyCount, boxCount, slotCount, altSlotCount, keyCount;

	public short[] 		frameOrder;
	public short[]			frameCache;
	public static Shape[]	sharedFrames;

	public static final void setShared(Shape[] frames) {
		sharedFrames = frames;
	}

	public final void read(DataInputStream dis) throws Exception {
		frameCount = dis.readShort();	// 帧数

		frameIds = new short[frameCount];
		frameOrder = new short[frameCount];
		frameParts = new short[frameCount][];
		partIndices = new short[frameCount][];	// 绘制不同逻辑帧顺序

		for (int i = 0; i < frameCount; i++)
		{
			frameIds[i] = dis.readShort();

			frameOrder[i] = frameIds[i];
		}

		for (int i = 0; i < frameCount; i++)
		{
			short n = dis.readShort();

			frameParts[i] = new short[n];

			for (int j = 0; j < n; j++)
			{
				frameParts[i][j] = dis.readShort();	//帧号索引
			}
		}

		for (int i = 0; i < frameCount; i++)
		{
			// Draw-order counts are one signed byte each, unlike the short counts above, so each
			// frame holds at most 127 entries.
			byte n = dis.readByte();

			partIndices[i] = new short[n];	// 绘制顺序

			for (int j = 0; j < n; j++)
			{
				partIndices[i][j] = dis.readShort();
			}
		}

		flagCount = dis.readShort();

		flags = new int[flagCount];	//标志

		for (int i = 0; i < flagCount; i++)
		{
			flags[i] = dis.readInt();
		}

		vertexCount = dis.readShort();	//顶点数量

		// Each vertex has two bytes of vertex data; the offsets below hold vertexCount + 1
		// entries, as polyOffsets does for polygons.
		vertexData = new byte[vertexCount << 1];

		dis.readFully(vertexData);

		vertexTypes = new byte[vertexCount];	//顶点类型

		dis.readFully(vertexTypes);

		vertexOffsets = new short[vertexCount + 1];	//顶点数据偏移

		for (int i = 0; i < vertexOffsets.length; i++)
		{
			vertexOffsets[i] = dis.readShort();
		}

		indexCount = dis.readShort();	//顶点索引数量

		indexes = new int[indexCount];	//顶点索引

		for (int i = 0; i < indexCount; i++)
		{
			indexes[i] = dis.readInt();
		}

		polyCount = dis.readShort();	//路径数量

		polyTypes = new byte[polyCount];	//路径类型

		dis.readFully(polyTypes);

		polyFlags = new byte[polyCount];	//路径标志

		dis.readFully(polyFlags);

		polyOffsets = new short[polyCount + 1];

		for (int i = 0; i < polyOffsets.length; i++)
		{
			polyOffsets[i] = dis.readShort();
		}

		boxCount = dis.readShort();

		// Each box takes two shorts, each slot and alternate slot four shorts, and each key five
		// bytes.
		boxes = new short[boxCount << 1];

		for (int i = 0; i < boxes.length; i++)
		{
			boxes[i] = dis.readShort();
		}

		slotCount = dis.readShort();
		altSlotCount = dis.readShort();

		slots = new short[slotCount << 2];

		altSlots = new short[altSlotCount << 2];

		for (int i = 0; i < slots.length; i++)
		{
				slots[i] = dis.readShort();
		}

		for (int i = 0; i < altSlots.length; i++)
		{
			altSlots[i] = dis.readShort();
		}

		keyCount = dis.readShort();

		keys = new byte[keyCount * 5];

		dis.readFully(keys);

		// Called only to allocate frameCache; the returned copy is discarded.
		getCache();
	}

	public final Shape findFrame(int id) {
		int i;

		// Linear search; an id that is not present leaves i at frameCount, and
		// frameOrder[frameCount] then throws ArrayIndexOutOfBoundsException.
		for (i = 0; i < frameCount && frameIds[i] != id; i++);

		return sharedFrames[frameOrder[i]];
	}

	public final short[] getCache() {
		if (frameCache == null) frameCache = new short[frameCount];

		// Callers get a copy, so changes to it never reach frameCache; after the first call every
		// entry is zero.
		short[] cache = new short[frameCount];

		System.arraycopy(frameCache, 0, cache, 0, frameCount);

		return cache;
	}

	public final void markUsed(long[] indices) {
		for (int i = 0; i < frameIds.length; i++) {
			// Sets bit id % 64 of word id / 64, so id 70 sets bit 6 of indices[1].
			indices[frameIds[i] / 64] |= 1L << frameIds[i] % 64;

			for (int j = 0; j < partIndices[i].length; j++) {
				indices[partIndices[i][j] / 64] |= 1L << partIndices[i][j] % 64;
			}
		}
	}

	public static final Shape[] loadSet(String sFileName, int[]  aniIds, Scene[] anies, Shape[] shapes) {
		DataInputStream dis = null;

		try {
			dis = Images.openStreamOrThrow(sFileName);

			short scenes = dis.readShort();

			short frames = dis.readShort();

			if (shapes == null) shapes = new Shape[frames];

			long[] indices = new long[shapes.length / 64 + 1];

			// The stream holds scenes + 1 offsets, so scene i spans scenePos[i + 1] - scenePos[i]
			// bytes.
			int[] scenePos = new int[scenes + 1];

			for (int i = 0; i < scenePos.length; i++) {
				scenePos[i] = dis.readInt();
			}

			// Sorting the caller's array in place lets one forward pass meet the requested ids in
			// stream order.
			sortIndices(aniIds);

			int ai = 0;

			for (int i = 0; i < anies.length; i++) {
				if (aniIds.length > 0 && i == aniIds[ai]) {
					anies[i] = new Scene();

					anies[i].read(dis);

					System.out.println("LoadAni >>>>>>>>>>>>> anim[" + i + "]");

					ai++;
					// ai stops at the last id instead of running past the array: with ids {2, 5},
					// reading scene 5 leaves ai at 1, so later scenes are skipped.
					if (ai >= aniIds.length - 1) ai = aniIds.length - 1;
				} else if (i < scenes) {
					dis.skipBytes(scenePos[i + 1] - scenePos[i]);
				}
			}

			int[] shapePos = new int[frames + 1];

			for (int i = 0; i < shapePos.length; i++) {
				shapePos[i] = dis.readInt();
			}

			for (int i = 0; i < aniIds.length; i++) {
				anies[aniIds[i]].markUsed(indices);

				for (int j = 0; j < anies[aniIds[i]].frameIds.length; j++) {
					System.out.print("anim[" + aniIds[i] + "]" + anies[aniIds[i]].frameIds[j] + "\n");
				}
			}

			// Shapes must be read or skipped strictly in file order, because each skip depends on
			// the stream sitting at the start of shape i.
			for (int i = 0; i < shapes.length && i < shapePos.length - 1; i++) {
				if ((indices[i / 64] & (1L << (i % 64))) != 0) {
					shapes[i] = Shape.load(dis);

					if (Input2.shapeFlagEnabled) shapes[i].setFlag(true);
				} else {
					dis.skipBytes(shapePos[i + 1] - shapePos[i]);
				}
			}

			dis.close();

		} catch (Exception ex) {
			// Any failure prints the trace and returns shapes holding only what was loaded before
			// it.
			ex.printStackTrace();

			// A failed parse closes the stream as well.
			try {
				if (dis != null) dis.close();
			} catch (Exception e) {
			}
		}

		return shapes;
	}

	public static final void sortIndices(int[] indices) {
		// Bubble sort: each pass carries the smallest remaining value down to position i - 1,
		// giving ascending order.
		for (int i = 1; i < indices.length; i++) {
			for (int j = indices.length - 1; j >= i; j--) {
				if (indices[j] < indices[j-1]) {
					int t = indices[j-1];

					indices[j-1] = indices[j];
					indices[j] = t;
				}
			}
		}
	}
}
