/*
 * Reads a count of item records from a stream into a static table indexed by each record's byte
 * id. Each record holds an id, a type, four UTF strings, then four optional ranges. Each range is
 * read only when its leading byte is 1. Ranges A and B have one extra byte between min and max
 * that is read and discarded; C and D do not. A range not present keeps min -32768 and max 0.
 */
package unnamed;

import java.io.DataInputStream;

public final class ItemDefinition {
	
	public byte                           type = -1;
	public String                         name;
	public String                         description;
	public String                         iconPath;
	public String                         soundPath;
	public short                          minA = -32768;
	public short                          maxA;
	public short                          minB = -32768;
	public short                          maxB;
	public short                          minC = -32768;
	public short                          maxC;
	public short                          minD = -32768;
	public short                          maxD;
	public short                          flags;
	/**
	 * 127 slots; a later record with the same id replaces the earlier one.
	 */
	public static ItemDefinition[]                    byId = new ItemDefinition[127];
	
	public static final void loadAll(final DataInputStream dis) throws Exception {
		final short count = dis.readShort();
		for(int i = 0; i < count; ++i) {
			final byte id = dis.readByte();
			final byte type = dis.readByte();
			ItemDefinition.byId[id] = new ItemDefinition();
			final ItemDefinition item = ItemDefinition.byId[id];
			item.type = type;
			item.name = dis.readUTF();
			item.description = dis.readUTF();
			item.iconPath = dis.readUTF();
			item.soundPath = dis.readUTF();
			// Any value other than 1 means no more bytes are read for this range.
			if(dis.readByte() == 1) {
				item.minA = dis.readShort();
				dis.readByte();
				item.maxA = dis.readShort();
			}
			if(dis.readByte() == 1) {
				item.minB = dis.readShort();
				dis.readByte();
				item.maxB = dis.readShort();
			}
			if(dis.readByte() == 1) {
				item.minC = dis.readShort();
				item.maxC = dis.readShort();
			}
			if(dis.readByte() == 1) {
				item.minD = dis.readShort();
				item.maxD = dis.readShort();
			}
		}
	}
}
