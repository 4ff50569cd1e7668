/*
 * Represents an item as a six-short header and a twelve-short stat array. header[0] picks one of
 * three HeroTables families and header[1] picks the row, which together give the name,
 * description, cost and stats. create fills the header and copies the row's stats for types 0 and
 * 2, while type 1 reads its stats from the table on each getStats call.
 */
package unnamed;

public final class ItemInfo {

	/**
	 * Slots: 0 type, 1 table row, 2 rank, 3 packed id; create sets 4 and 5 to 1 and 3 for type 0
	 * only.
	 */
	public short[] header;
	public short[] stats;

	public ItemInfo() {
		this.header =new short[6];
		this.stats =new short[12];
	}

	public final short getIndex() {
		return this.header[1];
	}

	public final short getRank() {
		return this.header[2];
	}

	public final String getName() {
		switch (this.header[0]) {
			case 0: {
				return HeroTables.type0Strings[this.header[1]][0];
			}
			case 1: {
				return HeroTables.type1Strings[this.header[1]][0];
			}
			case 2: {
				return HeroTables.type2Strings[this.header[1]][0];
			}
		}
		// Types outside 0 to 2 get a fixed fallback string; getDescription does the same.
		return "Kh\u00f4ng c\u00f3 t\u00ean";
	}

	public final String getDescription() {
		switch (this.header[0]) {
			case 0: {
				return HeroTables.type0Strings[this.header[1]][2];
			}
			case 1: {
				return HeroTables.type1Strings[this.header[1]][2];
			}
			case 2: {
				return HeroTables.type2Strings[this.header[1]][2];
			}
		}
		return "Kh\u00f4ng c\u00f3 m\u00f4 t\u1ea3";
	}

	public final short getCost() {
		switch (this.header[0]) {
			case 0: {
				return HeroTables.type0Values[this.header[1]][3];
			}
			case 1: {
				return HeroTables.type1Values[this.header[1]][3];
			}
			// Type 2 rows keep cost in column 1 rather than column 3.
			case 2: {
				return HeroTables.type2Values[this.header[1]][1];
			}
		}
		return -1;
	}

	/**
	 * Items compare equal by name alone, so different rows sharing a name are equal; an object of
	 * another class is never equal.
	 */
	public final boolean equals(Object object) {
		if (object.getClass() != this.getClass()) {
			return false;
		}
		if (this == object || this.getName().equals(((ItemInfo)object).getName())) {
			return true;
		}
		return false;
	}

	public final short getStat(int index) {
		switch (this.header[0]) {
			case 0: {
				return HeroTables.type0Values[this.header[1]][index];
			}
			case 1: {
				return HeroTables.type1Values[this.header[1]][index];
			}
			case 2: {
				return HeroTables.type2Values[this.header[1]][index];
			}
		}
		return -1;
	}

	public final short[] getStats() {
		switch (this.header[0]) {
			case 0: {
				return this.stats;
			}
			case 1: {
				// Returns the table row itself, so edits through it affect every type 1 item of
				// that row.
				return HeroTables.type1Stats[this.header[1]];
			}
			case 2: {
				return this.stats;
			}
		}
		return null;
	}

	public static final ItemInfo create(short type, short index) {
		if (index < 0 || type < 0) {
			return null;
		}
		ItemInfo item = new ItemInfo();
		item.header[0] = type;
		item.header[1] = index;
		// Type goes in bits 12 and up, index in the low twelve; type 2 index 5 gives 0x2005, which
		// is 8197.
		item.header[3] = (short)((type << 12) | index);
		if (type == 1 && !HeroTables.type1Strings[item.header[1]][0].endsWith("Th\u1ea1ch")) {
			HeroTables.type1Strings[item.header[1]][0].endsWith("B\u00e0i");
		}
		if (item.header[0] == 0) {
			System.arraycopy(HeroTables.type0Stats[item.header[1]], 0, item.stats, 0, item.stats.length);
			item.header[4] = 1;
			item.header[5] = 3;
		} else if (item.header[0] == 2) {
			System.arraycopy(HeroTables.type2Stats[item.header[1]], 0, item.stats, 0, item.stats.length);
		}
		return item;
	}

	public final short getId() {
		return this.header[3];
	}
}
