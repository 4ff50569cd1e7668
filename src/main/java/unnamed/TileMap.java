/*
 * Holds the current map's grids and reads them from one packed resource. load reads offset tables,
 * skips to the chosen map's three grids, then to its base and decor tile groups, and last to a
 * shared object table. Objects stay loaded across maps: the static bit set loadedObjects, one bit
 * per object and 64 to a long, records which are held in objects, so a new map reads only the
 * objects it adds and disposes the ones it drops. getTile reads the third grid, setCell changes
 * any of the three, and reset drops the map and, if asked, every object.
 */
package unnamed;

import java.io.DataInputStream;

public final class TileMap {

    private static TileMap instance;
    public int layers = 3;
    public int tileCols;
    public int tileRows;
    public int pixelWidth;
    public int pixelHeight;
    public byte[] baseLayer;
    public byte[] decorLayer;
    public byte[] tiles;
    public byte baseGroupCount;
    public short[] baseGroupIds;
    public short[][] baseGroupTiles;
    public byte[] baseTileRefs;
    public byte[] baseObjectRefs;
    public byte decorGroupCount;
    public short[] decorGroupIds;
    public short[][] decorGroupTiles;
    public byte[] decorTileRefs;
    public byte[] decorObjectRefs;
    public static Layer[] objects;
    public static long[] loadedObjects;
    public static byte tileWidth;
    public static byte tileHeight;
    public static int lastTileFlags;

    private TileMap() {
    }

    public static final TileMap getInstance() {
        if (TileMap.instance == null) {
            TileMap.instance = new TileMap();
        }
        return TileMap.instance;
    }

    public final void load(final int mapIndex, final String dataPath) {
        DataInputStream dis = null;
        try {
            if (TileMap.loadedObjects == null) {
                // One bit per object: 100 objects need 100 / 64 + 1 = 2 longs.
                TileMap.loadedObjects = new long[GameTables.objectCount / 64 + 1];
            }
            final long[] usedObjects = new long[TileMap.loadedObjects.length];
            final long[] releasedObjects = new long[TileMap.loadedObjects.length];
            final long[] addedObjects = new long[TileMap.loadedObjects.length];
            dis = new DataInputStream("".getClass().getResourceAsStream(dataPath));
            // Each table has one more offset than its count byte.
            final int[] indexOffsets = new int[dis.readByte() + 1];
            for (int i = 0; i < indexOffsets.length; ++i) {
                indexOffsets[i] = dis.readInt();
            }
            final int[] mapOffsets = new int[dis.readByte() + 1];
            for (int j = 0; j < mapOffsets.length; ++j) {
                mapOffsets[j] = dis.readInt();
            }
            // The skip is counted from the end of the map table.
            dis.skip(mapOffsets[mapIndex]);
            // Only the low byte is kept, so each dimension is 0..255.
            this.tileCols = (dis.readShort() & 0xFF);
            this.tileRows = (dis.readShort() & 0xFF);
            TileMap.tileWidth = dis.readByte();
            TileMap.tileHeight = dis.readByte();
            this.pixelWidth = (short) (this.tileCols * TileMap.tileWidth);
            this.pixelHeight = (short) (this.tileRows * TileMap.tileHeight);
            final byte baseLayerIndex = dis.readByte();
            final byte decorLayerIndex = dis.readByte();
            this.baseLayer = new byte[this.tileCols * this.tileRows];
            dis.readFully(this.baseLayer);
            this.decorLayer = new byte[this.tileCols * this.tileRows];
            dis.readFully(this.decorLayer);
            this.tiles = new byte[this.tileCols * this.tileRows];
            dis.readFully(this.tiles);
            // Rewrites the third grid's codes in place once, right after it is read.
            remapTiles();
            // Reading exactly one map leaves the stream at the next map's offset, so skipping last
            // minus next reaches the end of the map block.
            dis.skip(mapOffsets[mapOffsets.length - 1] - mapOffsets[mapIndex + 1]);
            final int[] baseLayerOffsets = new int[(dis.readByte() & 0xFF) + 1];
            for (int k = 0; k < baseLayerOffsets.length; ++k) {
                baseLayerOffsets[k] = dis.readInt();
            }
            dis.skip(baseLayerOffsets[baseLayerIndex]);
            this.baseGroupIds = new short[this.baseGroupCount = dis.readByte()];
            this.baseGroupTiles = new short[this.baseGroupCount][];
            for (int l = 0; l < this.baseGroupCount; ++l) {
                this.baseGroupIds[l] = dis.readShort();
                // Marks the object as used by this map: id 70 sets bit 6 of word 1.
                usedObjects[this.baseGroupIds[l] / 64] |= 1L << this.baseGroupIds[l] % 64;
            }
            for (int m = 0; m < this.baseGroupCount; ++m) {
                final short length = dis.readShort();
                this.baseGroupTiles[m] = new short[length];
                for (int idx = 0; idx < length; ++idx) {
                    this.baseGroupTiles[m][idx] = dis.readShort();
                }
            }
            // The count byte is unsigned and each ref takes two bytes: 3 gives 6 bytes.
            this.baseTileRefs = new byte[(dis.readByte() & 0xFF) << 1];
            dis.readFully(this.baseTileRefs);
            this.baseObjectRefs = new byte[(dis.readByte() & 0xFF) << 1];
            dis.readFully(this.baseObjectRefs);
            dis.skip(baseLayerOffsets[baseLayerOffsets.length - 1] - baseLayerOffsets[baseLayerIndex + 1]);
            final int[] decorLayerOffsets = new int[(dis.readByte() & 0xFF) + 1];
            for (int i = 0; i < decorLayerOffsets.length; ++i) {
                decorLayerOffsets[i] = dis.readInt();
            }
            dis.skip(decorLayerOffsets[decorLayerIndex]);
            this.decorGroupIds = new short[this.decorGroupCount = dis.readByte()];
            this.decorGroupTiles = new short[this.decorGroupCount][];
            for (int l = 0; l < this.decorGroupCount; ++l) {
                this.decorGroupIds[l] = dis.readShort();
                usedObjects[this.decorGroupIds[l] / 64] |= 1L << this.decorGroupIds[l] % 64;
            }
            for (int m = 0; m < this.decorGroupCount; ++m) {
                final short length = dis.readShort();
                this.decorGroupTiles[m] = new short[length];
                for (int idx = 0; idx < length; ++idx) {
                    this.decorGroupTiles[m][idx] = dis.readShort();
                }
            }
            this.decorTileRefs = new byte[(dis.readByte() & 0xFF) << 1];
            dis.readFully(this.decorTileRefs);
            this.decorObjectRefs = new byte[(dis.readByte() & 0xFF) << 1];
            dis.readFully(this.decorObjectRefs);
            dis.skip(decorLayerOffsets[decorLayerOffsets.length - 1] - decorLayerOffsets[decorLayerIndex + 1]);
            // With objectCount + 1 offsets, object i's length is offset i + 1 minus offset i.
            final int[] objectOffsets = new int[GameTables.objectCount + 1];
            for (int i = 0; i < objectOffsets.length; ++i) {
                objectOffsets[i] = dis.readInt();
            }
            // Objects loaded before but not used by this map are released; newly used ones are read
            for (int i = 0; i < TileMap.loadedObjects.length; ++i) {
                // Loaded-but-unused objects become released, and used-but-unloaded ones become
                // added. With loaded 0110 and used 0011, released is 0100, added 0001, and loaded
                // becomes 0011.
                releasedObjects[i] = ((TileMap.loadedObjects[i] ^ usedObjects[i]) & TileMap.loadedObjects[i]);
                addedObjects[i] = ((TileMap.loadedObjects[i] ^ usedObjects[i]) & usedObjects[i]);
                TileMap.loadedObjects[i] |= addedObjects[i];
                TileMap.loadedObjects[i] &= ~releasedObjects[i];
            }
            for (int i = 0; i < GameTables.objectCount; ++i) {
                if ((releasedObjects[i / 64] & 1L << i % 64) != 0x0L) {
                    objects[i].dispose();
                }
            }
            // Objects are read in id order, and unused ones are skipped by their length, which
            // keeps the stream aligned with the next object.
            for (int i = 0; i < GameTables.objectCount; ++i) {
                if ((addedObjects[i / 64] & 1L << i % 64) != 0x0L) {
                    TileMap.objects[i] = Layer.read(dis);
                    // prepare(true) runs on a newly read object only once GameManager.ready is
                    // set.
                    if (GameManager.ready) {
                        TileMap.objects[i].prepare(true);
                    }
                } else {
                    dis.skip(objectOffsets[i + 1] - objectOffsets[i]);
                }
            }
        } catch (Exception ex) {
            // A failure is only printed; the fields read before it keep their values.
            ex.printStackTrace();
        } finally {
            try {
                dis.close();
            } catch (Exception ex) {
            }
        }
    }

    public final void remapTiles() {
        // Each cell passes through two chains in turn, and the second chain tests the value left
        // by the first.
        for (int i = 0; i < this.tiles.length; ++i) {
            if (this.tiles[i] == 6) {
                this.tiles[i] = 6;
            } else if (this.tiles[i] == 5) {
                this.tiles[i] = 5;
            } else if (this.tiles[i] == 4) {
                this.tiles[i] = 4;
            } else if (this.tiles[i] == 20) {
                this.tiles[i] = -122;
            } else if (this.tiles[i] == 21) {
                this.tiles[i] = -123;
            } else if (this.tiles[i] == 22) {
                this.tiles[i] = -124;
            }
            if (this.tiles[i] == 9) {
                this.tiles[i] = 9;
            } else if (this.tiles[i] == 8) {
                this.tiles[i] = 8;
            } else if (this.tiles[i] == 17) {
                this.tiles[i] = -119;
            } else if (this.tiles[i] == 18) {
                this.tiles[i] = -120;
            } else if (this.tiles[i] == 10) {
                this.tiles[i] = 12;
            } else if (this.tiles[i] == 19) {
                this.tiles[i] = -116;
            } else if (this.tiles[i] == 0) {
                this.tiles[i] = 0;
            } else if (this.tiles[i] == 12) {
                this.tiles[i] = 10;
            } else if (this.tiles[i] == 15) {
                this.tiles[i] = 1;
            } else if (this.tiles[i] == 7) {
                this.tiles[i] = 7;
            } else if (this.tiles[i] == 14) {
                this.tiles[i] = 17;
            } else if (this.tiles[i] == 13) {
                this.tiles[i] = 13;
            }
        }
    }

    public final void reset(final boolean releaseObjects) {
        // The static tile size and lastTileFlags are left as they are.
        this.tileRows = (this.tileCols = 0);
        this.decorLayer = (this.baseLayer = (this.tiles = null));
        this.baseObjectRefs = (this.baseTileRefs = null);
        this.baseGroupIds = null;
        this.baseGroupCount = 0;
        this.decorObjectRefs = (this.decorTileRefs = null);
        this.decorGroupIds = null;
        this.decorGroupCount = 0;
        if (releaseObjects) {
            for (int i = 0; i < TileMap.objects.length; ++i) {
                if (TileMap.objects[i] != null) {
                    TileMap.objects[i].dispose();
                    TileMap.objects[i] = null;
                }
            }
            // Cleared with the objects, so the next load allocates the bit set again and reads
            // every object the new map uses.
            TileMap.loadedObjects = null;
        }
        System.gc();
    }

    /**
     * Outside the grid this returns 15 when a map is loaded and 0 when none is. Inside, it returns
     * the low seven bits and saves the high nibble in lastTileFlags: byte -122 gives flags 0x80
     * and tile 6.
     */
    public final int getTile(final int col, final int row) {
        if (col < 0) {
            if (this.tiles == null) {
                return 0;
            }
            return 15;
        } else if (col >= this.tileCols) {
            if (this.tiles == null) {
                return 0;
            }
            return 15;
        } else if (row < 0) {
            if (this.tiles == null) {
                return 0;
            }
            return 15;
        } else if (row >= this.tileRows) {
            if (this.tiles == null) {
                return 0;
            }
            return 15;
        } else {
            byte tile;
            TileMap.lastTileFlags = ((tile = this.tiles[this.tileCols * row + col]) & 0xF0);
            return tile & Byte.MAX_VALUE;
        }
    }

    /**
     * Layer 2 is the tile grid, 0 the base grid and 1 the decor grid. Returns false when the cell
     * already holds value.
     */
    public final boolean setCell(final int layer, final int col, final int row, final int value) {
        final int index = row * this.tileCols + col;
        byte current = 0;
        if (layer == 2) {
            current = this.tiles[index];
        } else if (layer == 0) {
            current = this.baseLayer[index];
        } else if (layer == 1) {
            current = this.decorLayer[index];
        }
        // A byte is compared with an int, so values above 127 never match: 200 against a stored
        // -56 counts as a change and is written again.
        if (current == value) {
            return false;
        }
        if (layer == 2) {
            this.tiles[index] = (byte) value;
        } else if (layer == 0) {
            this.baseLayer[index] = (byte) value;
        } else if (layer == 1) {
            this.decorLayer[index] = (byte) value;
        }
        if (!Debug.enabled) {
            return true;
        }
        return true;
    }
}
