/*
 * Reads the level data resource /bin/flyer.bin into static tables: region groups of four-short
 * entries, object groups of fourteen, spawn groups of five, collision byte rows and trigger groups
 * of three. The file has no offsets, so the readers must run in exactly this order, each consuming
 * its own section. Only regions and objects are kept in fields. A read error is printed, and
 * fields assigned before it keep their new values.
 */
package unnamed;

import java.io.DataInputStream;

public final class MapLoader {

	/**
	 * One group per outer index, each entry four shorts in file order.
	 */
	public static short[][][] regions;
	/**
	 * Same grouping with fourteen shorts per entry; slot 4 is brought into 0 to 359 when it was
	 * between -360 and -1.
	 */
	public static short[][][] objects;

	public static final void load() {
		DataInputStream dataInputStream = null;
		try {
			// The resource is loaded through String's class, so the leading slash makes the path
			// absolute from the classpath root.
			dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/bin/flyer.bin"));
			regions = readRegions(dataInputStream);
			objects = readObjects(dataInputStream);
			readSpawns(dataInputStream);
			readCollision(dataInputStream);
			readTriggers(dataInputStream);
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			try {
				dataInputStream.close();
			} catch (Exception exception) {
			}
		}
	}

	private static short[][][] readRegions(DataInputStream dataInputStream) throws Exception {
		// Every section starts with a group count, then per group an entry count followed by the
		// entries, all as big-endian shorts.
		short[][][] result = new short[dataInputStream.readShort()][][];
		short i = 0;
		while (i < result.length) {
			short[][] entries = new short[dataInputStream.readShort()][];
			short j = 0;
			while (j < entries.length) {
				short[] entry = new short[4];
				entry[0] = dataInputStream.readShort();
				entry[1] = dataInputStream.readShort();
				entry[2] = dataInputStream.readShort();
				entry[3] = dataInputStream.readShort();
				entries[j] = entry;
				j++;
			}
			
			result[i] = entries;
			i++;
		}
		 
		return result;
	}

	private static short[][][] readObjects(DataInputStream dataInputStream) throws Exception {
		short[][][] result = new short[dataInputStream.readShort()][][];
		short i = 0;
		while (i < result.length) {
			int j;
			short[][] entries = new short[dataInputStream.readShort()][];
			for (j = 0; j < entries.length; ++j) {
				short[] entry = new short[14];
				entry[0] = dataInputStream.readShort();
				entry[1] = dataInputStream.readShort();
				entry[2] = dataInputStream.readShort();
				entry[3] = dataInputStream.readShort();
				entry[4] = dataInputStream.readShort();
				// negative angles are stored as degrees below zero
				if (entry[4] < 0) {
					// A stored -90 becomes 270.
					entry[4] += 360;
				}
				entry[5] = dataInputStream.readShort();
				entry[6] = dataInputStream.readShort();
				entry[7] = dataInputStream.readShort();
				entry[8] = dataInputStream.readShort();
				entry[9] = dataInputStream.readShort();
				entry[10] = dataInputStream.readShort();
				entry[11] = dataInputStream.readShort();
				entry[12] = dataInputStream.readShort();
				entry[13] = dataInputStream.readShort();
				entries[j] = entry;
			}
			
			result[i] = entries;
			i++;
		}
		
		return result;
	}

	/**
	 * Reads the spawn section, five shorts per entry; load discards the result after consuming it.
	 */
	private static short[][][] readSpawns(DataInputStream dataInputStream) throws Exception {
		short[][][] result = new short[dataInputStream.readShort()][][];
		
		short i = 0;
		
		while (i < result.length) {
			short[][] entries = new short[dataInputStream.readShort()][];
			short j = 0;
			while (j < entries.length) {
				short[] entry = new short[5];
				entry[0] = dataInputStream.readShort();
				entry[1] = dataInputStream.readShort();
				entry[2] = dataInputStream.readShort();
				entry[3] = dataInputStream.readShort();
				entry[4] = dataInputStream.readShort();
				entries[j] = entry;
				j++;
			}
			result[i] = entries;
			i++;
		}

		return result;
	}

	private static short[][] readCollision(DataInputStream dataInputStream) throws Exception {
		short[][] result = new short[dataInputStream.readShort()][];
		
		short i = 0;
		while (i < result.length) {
			// stored count is in pairs of bytes
			short[] collisionData = new short[dataInputStream.readShort() << 1];
			int j = 0;
			while (j < collisionData.length) {
				collisionData[j] = dataInputStream.readByte();
				// The row is stored only inside this loop, so a row with a zero count stays null.
				result[i] = collisionData;
				j++;
			}
			i++;
		}
		
		return result;
	}

	private static short[][][] readTriggers(DataInputStream dataInputStream) throws Exception {
		short[][][] result = new short[dataInputStream.readShort()][][];
		
		short i = 0;
		while (i < result.length) {
			short[][] entries = new short[dataInputStream.readShort()][];
			short j = 0;
			while (j < entries.length) {

				// Prints one empty line to standard output for each trigger entry read.
				System.out.println("");
				short[] entry = new short[3];
				entry[0] = dataInputStream.readShort();
				entry[1] = dataInputStream.readShort();
				entry[2] = dataInputStream.readShort();
				entries[j] = entry;
				j++;
			}
			
			result[i] = entries;
			i++;
		}
		 
		return result;
	}
}
