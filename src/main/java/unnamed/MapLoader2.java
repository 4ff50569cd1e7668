package unnamed;

import java.io.DataInputStream;

public final class MapLoader2 {

    private static MapLoader2 instance;
    public int layers = 3;
    public int tileCols;
    public int tileRows;
    public int pixelWidth;
    public int pixelHeight;
    public byte[] flagsA;
    public byte[] flagsB;
    public byte[] tiles;
    public byte groupCount;
    public short[] groupIds;
    public short[][] groupTiles;
    public byte[] extraA;
    public byte[] extraB;
    public byte groupCount2;
    public short[] groupIds2;
    public short[][] groupTiles2;
    public byte[] extraC;
    public byte[] extraD;
    public static Layer[] objects;
    public static long[] dirtyBits;
    public static byte tileWidth;
    public static byte tileHeight;
    public static int lastTileFlags;

    private MapLoader2() {
    }

    public static final MapLoader2 getInstance() {
        if (MapLoader2.instance == null) {
            MapLoader2.instance = new MapLoader2();
        }
        return MapLoader2.instance;
    }

    public final void load(final int mapIndex, final String dataPath) {
        DataInputStream dis = null;
        try {
            if (MapLoader2.dirtyBits == null) {
                MapLoader2.dirtyBits = new long[GameTables.objectCount / 64 + 1];
            }
            final long[] usedObjects = new long[MapLoader2.dirtyBits.length];
            final long[] releasedObjects = new long[MapLoader2.dirtyBits.length];
            final long[] addedObjects = new long[MapLoader2.dirtyBits.length];
            dis = new DataInputStream("".getClass().getResourceAsStream(dataPath));
            final int[] indexOffsets = new int[dis.readByte() + 1];
            for (int i = 0; i < indexOffsets.length; ++i) {
                indexOffsets[i] = dis.readInt();
            }
            final int[] mapOffsets = new int[dis.readByte() + 1];
            for (int j = 0; j < mapOffsets.length; ++j) {
                mapOffsets[j] = dis.readInt();
            }
            dis.skip(mapOffsets[mapIndex]);
            this.tileCols = (dis.readShort() & 0xFF);
            this.tileRows = (dis.readShort() & 0xFF);
            MapLoader2.tileWidth = dis.readByte();
            MapLoader2.tileHeight = dis.readByte();
            this.pixelWidth = (short) (this.tileCols * MapLoader2.tileWidth);
            this.pixelHeight = (short) (this.tileRows * MapLoader2.tileHeight);
            final byte baseLayerIndex = dis.readByte();
            final byte decorLayerIndex = dis.readByte();
            this.flagsA = new byte[this.tileCols * this.tileRows];
            dis.readFully(this.flagsA);
            this.flagsB = new byte[this.tileCols * this.tileRows];
            dis.readFully(this.flagsB);
            this.tiles = new byte[this.tileCols * this.tileRows];
            dis.readFully(this.tiles);
            remapTiles();
            dis.skip(mapOffsets[mapOffsets.length - 1] - mapOffsets[mapIndex + 1]);
            final int[] baseLayerOffsets = new int[(dis.readByte() & 0xFF) + 1];
            for (int k = 0; k < baseLayerOffsets.length; ++k) {
                baseLayerOffsets[k] = dis.readInt();
            }
            dis.skip(baseLayerOffsets[baseLayerIndex]);
            this.groupIds = new short[this.groupCount = dis.readByte()];
            this.groupTiles = new short[this.groupCount][];
            for (int l = 0; l < this.groupCount; ++l) {
                this.groupIds[l] = dis.readShort();
                usedObjects[this.groupIds[l] / 64] |= 1L << this.groupIds[l] % 64;
            }
            for (int m = 0; m < this.groupCount; ++m) {
                final short length = dis.readShort();
                this.groupTiles[m] = new short[length];
                for (int idx = 0; idx < length; ++idx) {
                    this.groupTiles[m][idx] = dis.readShort();
                }
            }
            this.extraA = new byte[(dis.readByte() & 0xFF) << 1];
            dis.readFully(this.extraA);
            this.extraB = new byte[(dis.readByte() & 0xFF) << 1];
            dis.readFully(this.extraB);
            dis.skip(baseLayerOffsets[baseLayerOffsets.length - 1] - baseLayerOffsets[baseLayerIndex + 1]);
            final int[] decorLayerOffsets = new int[(dis.readByte() & 0xFF) + 1];
            for (int i = 0; i < decorLayerOffsets.length; ++i) {
                decorLayerOffsets[i] = dis.readInt();
            }
            dis.skip(decorLayerOffsets[decorLayerIndex]);
            this.groupIds2 = new short[this.groupCount2 = dis.readByte()];
            this.groupTiles2 = new short[this.groupCount2][];
            for (int l = 0; l < this.groupCount2; ++l) {
                this.groupIds2[l] = dis.readShort();
                usedObjects[this.groupIds2[l] / 64] |= 1L << this.groupIds2[l] % 64;
            }
            for (int m = 0; m < this.groupCount2; ++m) {
                final short length = dis.readShort();
                this.groupTiles2[m] = new short[length];
                for (int idx = 0; idx < length; ++idx) {
                    this.groupTiles2[m][idx] = dis.readShort();
                }
            }
            this.extraC = new byte[(dis.readByte() & 0xFF) << 1];
            dis.readFully(this.extraC);
            this.extraD = new byte[(dis.readByte() & 0xFF) << 1];
            dis.readFully(this.extraD);
            dis.skip(decorLayerOffsets[decorLayerOffsets.length - 1] - decorLayerOffsets[decorLayerIndex + 1]);
            final int[] objectOffsets = new int[GameTables.objectCount + 1];
            for (int i = 0; i < objectOffsets.length; ++i) {
                objectOffsets[i] = dis.readInt();
            }
            // Objects loaded before but not used by this map are released; newly used ones are read
            for (int i = 0; i < MapLoader2.dirtyBits.length; ++i) {
                releasedObjects[i] = ((MapLoader2.dirtyBits[i] ^ usedObjects[i]) & MapLoader2.dirtyBits[i]);
                addedObjects[i] = ((MapLoader2.dirtyBits[i] ^ usedObjects[i]) & usedObjects[i]);
                MapLoader2.dirtyBits[i] |= addedObjects[i];
                MapLoader2.dirtyBits[i] &= ~releasedObjects[i];
            }
            for (int i = 0; i < GameTables.objectCount; ++i) {
                if ((releasedObjects[i / 64] & 1L << i % 64) != 0x0L) {
                    objects[i].dispose();
                }
            }
            for (int i = 0; i < GameTables.objectCount; ++i) {
                if ((addedObjects[i / 64] & 1L << i % 64) != 0x0L) {
                    MapLoader2.objects[i] = Layer.read(dis);
                    if (GameManager.ready) {
                        MapLoader2.objects[i].prepare(true);
                    }
                } else {
                    dis.skip(objectOffsets[i + 1] - objectOffsets[i]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                dis.close();
            } catch (Exception ex) {
            }
        }
    }

    public final void remapTiles() {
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
        this.tileRows = (this.tileCols = 0);
        this.flagsB = (this.flagsA = (this.tiles = null));
        this.extraB = (this.extraA = null);
        this.groupIds = null;
        this.groupCount = 0;
        this.extraD = (this.extraC = null);
        this.groupIds2 = null;
        this.groupCount2 = 0;
        if (releaseObjects) {
            for (int i = 0; i < MapLoader2.objects.length; ++i) {
                if (MapLoader2.objects[i] != null) {
                    MapLoader2.objects[i].dispose();
                    MapLoader2.objects[i] = null;
                }
            }
            MapLoader2.dirtyBits = null;
        }
        System.gc();
    }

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
            MapLoader2.lastTileFlags = ((tile = this.tiles[this.tileCols * row + col]) & 0xF0);
            return tile & Byte.MAX_VALUE;
        }
    }

    public final boolean setCell(final int layer, final int col, final int row, final int value) {
        final int index = row * this.tileCols + col;
        byte current = 0;
        if (layer == 2) {
            current = this.tiles[index];
        } else if (layer == 0) {
            current = this.flagsA[index];
        } else if (layer == 1) {
            current = this.flagsB[index];
        }
        if (current == value) {
            return false;
        }
        if (layer == 2) {
            this.tiles[index] = (byte) value;
        } else if (layer == 0) {
            this.flagsA[index] = (byte) value;
        } else if (layer == 1) {
            this.flagsB[index] = (byte) value;
        }
        if (!Debug.enabled) {
            return true;
        }
        return true;
    }
}
