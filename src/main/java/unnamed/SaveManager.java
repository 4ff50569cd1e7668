/*
 * Saves and restores the game's global state through MIDP record stores, turning static fields of
 * many classes into a byte record and back. saveSlot runs encodeState into an in-memory
 * DataOutputStream and passes the bytes to writeRecordStore, while loadSlot fetches a record with
 * readRecordStore and feeds it to decodeState. Two store names have real formats: "LY2_GAME" holds
 * map, hero, equipment and world flags, and "LY2_MESSAGE" holds board, task, inventory and skill
 * data. Each reader must consume fields in exactly the order its writer emits them. Loading writes
 * into the shared static fields as it reads, so a record that fails midway leaves state partly
 * replaced.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

public final class SaveManager {
    /**
     * One 16-byte slot per record id. After an LY2_GAME or LY2_MESSAGE encode, the record's first
     * 16 bytes are copied into slot recordId - 1, so only record ids 1 and 2 index into it.
     */
    public static byte[][] recordBuffers = new byte[2][16];
    /**
     * Receives the hero position, stats and gold decoded from either store. The encoder reads
     * these values from GameManager.hero instead, so a load does not change the live hero object.
     */
    public static BattleScreen loadedHero = new BattleScreen();
    public static short saveVersion = 0;
    public static ItemInfo[] otherHeroSuitSlots = new ItemInfo[2];
    public static short otherHeroWeapon = 0;

    /**
     * Writes the fields for storeName to out and returns the bytes collected in buffer, which must
     * be the stream behind out. For EE_CONFIG and EE_JOIN nothing is written, so the result is a
     * zero-length array; for any other name the result is null.
     */
    private static byte[] encodeState(String storeName, int recordId, ByteArrayOutputStream buffer, DataOutputStream out) throws Exception {
        byte[] data = null;
        int i;
        int j;
        if (storeName.equals("LY2_GAME")) {
            System.out.println("-------write DB_NAME_GAME--------");
            out.writeInt(GameManager.currentMapId);
            Enumeration keys = GameManager.savedActorStates.keys();
            // The entry count is a signed short, and the reader loops that many times, reading a
            // key and a short array each time. Enumeration order does not matter because entries
            // go back into the table by key.
            out.writeShort(GameManager.savedActorStates.size());

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                short[] state = (short[]) GameManager.savedActorStates.get(key);
                out.writeUTF(key);
                ArrayIo.writeShortArray(state, out);
            }

            ArrayIo.writeShortArray(GameData.flags, out);
            ArrayIo.writeShortArray(GameData.counters, out);
            // The full table length is written, but a value follows only for non-null entries. The
            // reader skips the same null indices, so both sides must see identical nulls in
            // ItemDefinition.byId.
            out.writeInt(ItemDefinition.byId.length);

            for (j = 0; j < ItemDefinition.byId.length; ++j) {
                if (ItemDefinition.byId[j] != null) {
                    out.writeShort(ItemDefinition.byId[j].flags);
                }
            }

            out.writeInt(GameManager.hero.posX);
            out.writeInt(GameManager.hero.posY);
            out.writeInt(ShopMenu.equippedSealA);
            out.writeInt(ShopMenu.equippedSealB);

            // Each equipped slot starts with an item id, or -1 when empty. For slots 0 and 1 the
            // id is followed by experience, level, unlocked and four pairs of socket flag and
            // socket item id (-1 for an empty socket). A filled slot 0 therefore takes
            // 4+4+4+1+4*(1+4) = 33 bytes.
            for (i = 0; i < BattleData.equipped.length; ++i) {
                EquipItem equip;
                if ((equip = BattleData.equipped[i]) == null) {
                    out.writeInt(-1);
                } else {
                    out.writeInt(equip.itemId);
                    // only the first two slots carry upgrade and socket data
                    if (i <= 1) {
                        out.writeInt(equip.experience);
                        out.writeInt(equip.level);
                        out.writeBoolean(equip.unlocked);

                        for (int k = 0; k < 4; ++k) {
                            out.writeBoolean(equip.slotUnlocked[k]);
                            if (equip.subItems[k] == null) {
                                out.writeInt(-1);
                            } else {
                                out.writeInt(equip.subItems[k].itemId);
                            }
                        }
                    }
                }
            }

            for (i = 0; i < GameManager.hero.stats.length; ++i) {
                out.writeShort(GameManager.hero.stats[i]);
            }

            for (i = 0; i < GameManager.hero.currentStats.length; ++i) {
                out.writeInt(GameManager.hero.currentStats[i]);
            }

            for (i = 0; i < BattleData.equipStats.length; ++i) {
                out.writeInt(BattleData.equipStats[i]);
            }

            out.writeInt(BattleScreen.weaponType);
            out.writeInt(GameManager.hero.gold);
            out.writeBoolean(GameManager.showHint);

            for (i = 0; i < Monster.chestOpened.length; ++i) {
                out.writeBoolean(Monster.chestOpened[i]);
            }

            out.writeInt(Monster.menuCount);

            for (i = 0; i < 4; ++i) {
                out.writeInt(Monster.stepCounts[i]);
            }

            out.writeBoolean(FighterAi.enabled);
            out.writeBoolean(GameManager.needRedraw);
            out.writeInt(Monster.cameraLockIndex);
            out.writeInt(GameManager.tick);
            out.writeInt(GameManager.starLevel);
            out.writeInt(GameManager.warnLevel);
            out.writeBoolean(BattleScreen.autoSwap);
            System.out.println("-------write rms end--------");
            data = buffer.toByteArray();
            System.arraycopy(data, 0, recordBuffers[recordId - 1], 0, recordBuffers[recordId - 1].length);
        } else if (storeName.equals("EE_CONFIG")) {
            data = buffer.toByteArray();
        } else if (storeName.equals("LY2_MESSAGE")) {
            // The board is written as its row count, then for each row either -1 for a null row or
            // the row length followed by its values. A row {7, 8} becomes 2, 7, 8.
            out.writeInt(Board.cells.length);

            for (i = 0; i < Board.cells.length; ++i) {
                if (Board.cells[i] == null) {
                    out.writeInt(-1);
                } else {
                    out.writeInt(Board.cells[i].length);

                    for (j = 0; j < Board.cells[i].length; ++j) {
                        out.writeInt(Board.cells[i][j]);
                    }
                }
            }

            for (i = 0; i < TaskProgress.rewardClaimed.length; ++i) {
                out.writeBoolean(TaskProgress.rewardClaimed[i]);
            }

            out.writeInt(TaskProgress.mapCount);
            out.writeInt(TaskProgress.lockCount);

            for (i = 0; i < 32; ++i) {
                out.writeBoolean(TaskProgress.crystalCollected[i]);
            }

            out.writeInt(TaskProgress.crystalCount);

            for (i = 0; i < 8; ++i) {
                out.writeBoolean(TaskProgress.weaponCollected[i]);
            }

            out.writeInt(TaskProgress.weaponCount);
            out.writeBoolean(LevelManager.dirty);
            out.writeInt(BattleData.equipList.size());

            EquipItem item;
            int k;
            // Each equip list entry writes its id. Categories 0 and 1 then write the four socket
            // pairs followed by experience and level, the reverse of the order used for the
            // LY2_GAME equipped slots.
            for (i = 0; i < BattleData.equipList.size(); ++i) {
                item = (EquipItem) BattleData.equipList.elementAt(i);
                out.writeInt(item.itemId);
                if (BattleData.getItemCategory(item.itemId) <= 1) {
                    for (k = 0; k < 4; ++k) {
                        out.writeBoolean(item.slotUnlocked[k]);
                        if (item.subItems[k] == null) {
                            out.writeInt(-1);
                        } else {
                            out.writeInt(item.subItems[k].itemId);
                        }
                    }

                    out.writeInt(item.experience);
                    out.writeInt(item.level);
                }
            }

            out.writeInt(ShopMenu.equippedSealA);
            out.writeInt(ShopMenu.equippedSealB);
            // Bag items are stored as id and count pairs, and the reader restores them through
            // addItem with that count.
            out.writeInt(BattleData.bagItems.size());

            for (i = 0; i < BattleData.bagItems.size(); ++i) {
                item = (EquipItem) BattleData.bagItems.elementAt(i);
                out.writeInt(item.itemId);
                out.writeInt(item.count);
            }

            for (i = 0; i < SkillManager.skillLevels.length; ++i) {
                out.writeInt(SkillManager.skillLevels[i]);
            }

            out.writeInt(GameManager.hero.gold);
            data = buffer.toByteArray();
            System.arraycopy(data, 0, recordBuffers[recordId - 1], 0, recordBuffers[recordId - 1].length);
        } else if (storeName.equals("EE_JOIN")) {
            data = buffer.toByteArray();
        }

        return data;
    }

    /**
     * Reads the fields for storeName from in, in the order encodeState wrote them, and stores each
     * one straight into its static field. It returns true whenever it reaches the end; truncated
     * or mismatched data shows up as an exception from the stream instead.
     */
    private static boolean decodeState(String storeName, int recordId, DataInputStream in) throws Exception {
        int count;
        if (storeName.equals("LY2_GAME")) {
            System.out.println("-------read DB_NAME_GAME--------");
            GameManager.currentMapId = in.readInt();
            // Clearing first means actors missing from the record do not keep stale states from an
            // earlier session.
            GameManager.savedActorStates.clear();
            count = in.readShort();

            int i;
            for (i = 0; i < count; ++i) {
                GameManager.savedActorStates.put(in.readUTF(), ArrayIo.readShortArray(in));
            }

            // These calls replace the flag and counter arrays with newly read ones rather than
            // filling the existing arrays, so the lengths stored in the record take effect.
            GameData.flags = ArrayIo.readShortArray(in);
            GameData.counters = ArrayIo.readShortArray(in);
            count = in.readInt();

            for (i = 0; i < count; ++i) {
                if (ItemDefinition.byId[i] != null) {
                    ItemDefinition.byId[i].flags = in.readShort();
                }
            }

            loadedHero.posX = loadedHero.posX = in.readInt();
            loadedHero.posY = loadedHero.posY = in.readInt();
            ShopMenu.equippedSealA = in.readInt();
            ShopMenu.equippedSealB = in.readInt();

            for (i = 0; i < BattleData.equipped.length; ++i) {
                int itemId;
                // A -1 id leaves whatever BattleData.equipped[i] already held; only non-empty
                // slots are assigned here.
                if ((itemId = in.readInt()) != -1) {
                    EquipItem equip = EquipItem.create(0, itemId);
                    if (i <= 1) {
                        equip.experience = in.readInt();
                        equip.level = in.readInt();
                        equip.unlocked = in.readBoolean();
                        // stats[4] grows by five per stored level on top of what create set, so a
                        // level 3 item gains 15.
                        equip.stats[4] += equip.level * 5;

                        for (int k = 0; k < 4; ++k) {
                            equip.slotUnlocked[k] = in.readBoolean();
                            int subId;
                            if ((subId = in.readInt()) != -1) {
                                equip.equipSubItem(k, EquipItem.create(1, subId));
                            }
                        }
                    }

                    BattleData.equipped[i] = equip;
                }
            }

            for (i = 0; i < loadedHero.stats.length; ++i) {
                loadedHero.stats[i] = in.readShort();
            }

            for (i = 0; i < loadedHero.stats.length; ++i) {
                loadedHero.currentStats[i] = in.readInt();
            }

            for (i = 0; i < BattleData.equipStats.length; ++i) {
                BattleData.equipStats[i] = in.readInt();
            }

            BattleScreen.weaponType = in.readInt();
            loadedHero.gold = in.readInt();
            GameManager.showHint = in.readBoolean();

            for (i = 0; i < Monster.chestOpened.length; ++i) {
                Monster.chestOpened[i] = in.readBoolean();
            }

            Monster.menuCount = in.readInt();

            for (i = 0; i < 4; ++i) {
                Monster.stepCounts[i] = in.readInt();
            }

            FighterAi.enabled = in.readBoolean();
            GameManager.needRedraw = in.readBoolean();
            Monster.cameraLockIndex = in.readInt();
            GameManager.tick = in.readInt();
            GameManager.starLevel = in.readInt();
            GameManager.warnLevel = in.readInt();
            BattleScreen.autoSwap = in.readBoolean();
            System.out.println("-------read DB_NAME_GAME_rms end--------");
        } else if (storeName.equals("EE_CONFIG")) {
            // the config record carries no state to restore
        } else if (storeName.equals("LY2_MESSAGE")) {
            count = in.readInt();

            int i;
            int value;
            // Rows are written into the existing Board.cells array, which must therefore have at
            // least count entries. A row read as -1 stays null.
            for (i = 0; i < count; ++i) {
                Board.cells[i] = null;
                if ((value = in.readInt()) != -1) {
                    Board.cells[i] = new int[value];

                    for (int j = 0; j < value; ++j) {
                        Board.cells[i][j] = in.readInt();
                    }
                }
            }

            for (i = 0; i < TaskProgress.rewardClaimed.length; ++i) {
                TaskProgress.rewardClaimed[i] = in.readBoolean();
            }

            TaskProgress.mapCount = in.readInt();
            TaskProgress.lockCount = in.readInt();

            for (i = 0; i < 32; ++i) {
                TaskProgress.crystalCollected[i] = in.readBoolean();
            }

            TaskProgress.crystalCount = in.readInt();

            for (i = 0; i < 8; ++i) {
                TaskProgress.weaponCollected[i] = in.readBoolean();
            }

            TaskProgress.weaponCount = in.readInt();
            LevelManager.dirty = in.readBoolean();
            count = in.readInt();

            int k;
            for (i = 0; i < count; ++i) {
                value = in.readInt();
                // Element i of equipList is then taken as the item just added. That holds only if
                // the list starts empty and each call appends exactly one entry.
                BattleData.addItem(0, value, 1);
                if (BattleData.getItemCategory(value) <= 1) {
                    EquipItem item = (EquipItem) BattleData.equipList.elementAt(i);

                    for (k = 0; k < 4; ++k) {
                        item.slotUnlocked[k] = in.readBoolean();
                        if ((value = in.readInt()) != -1) {
                            item.equipSubItem(k, EquipItem.create(1, value));
                        }
                    }

                    item.experience = in.readInt();
                    item.level = in.readInt();
                    item.stats[4] += (item.level - 1) * 5;   // addItem gave the first level's 5
                    BattleData.equipList.setElementAt(item, i);
                }
            }

            ShopMenu.equippedSealA = in.readInt();
            ShopMenu.equippedSealB = in.readInt();
            count = in.readInt();

            int amount;
            for (i = 0; i < count; ++i) {
                value = in.readInt();
                amount = in.readInt();
                BattleData.addItem(1, value, amount);
            }

            for (i = 0; i < SkillManager.skillLevels.length; ++i) {
                SkillManager.skillLevels[i] = in.readInt();
            }

            loadedHero.gold = in.readInt();
            System.out.println("-------read DB_NAME_GAME_CLEAR_rms end--------");
        } else {
            storeName.equals("EE_JOIN");
        }

        return true;
    }

    /**
     * Opening without create throws when LY2_GAME does not exist, and the catch turns that into
     * false. Otherwise the result is true only if the store holds at least one record.
     */
    public static final boolean hasSaveData() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("LY2_GAME", false)) != null && store.getNumRecords() > 0) {
                store.closeRecordStore();
                return true;
            } else {
                store.closeRecordStore();
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Encoding and storing run in one try block, so any exception from either step prints its
     * trace and returns false.
     */
    public static final boolean saveSlot(String storeName, int recordId) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            writeRecordStore(storeName, recordId, encodeState(storeName, recordId, buffer, new DataOutputStream(buffer)));
            buffer.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Record ids start at 1 and setRecord needs an existing id, so missing ids are first filled
     * with one-byte records. Saving id 2 into an empty store adds two records and then overwrites
     * record 2.
     */
    private static boolean writeRecordStore(String storeName, int recordId, byte[] data) {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(storeName, true)) == null) {
                return false;
            } else {
                // pad the store with placeholder records until the target id exists
                while (store.getNumRecords() < recordId) {
                    store.addRecord(new byte[]{0}, 0, 1);
                }

                store.setRecord(recordId, data, 0, data.length);
                store.closeRecordStore();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false when no record exists for recordId or when decoding throws, for example on a
     * record shorter than its format expects.
     */
    public static final boolean loadSlot(String storeName, int recordId) {
        try {
            byte[] data;
            if ((data = readRecordStore(storeName, recordId)) == null) {
                return false;
            } else {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                decodeState(storeName, recordId, in);
                in.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opening with create set makes an empty store if none exists. A store with fewer than
     * recordId records yields null, which loadSlot treats as no save.
     */
    private static byte[] readRecordStore(String storeName, int recordId) {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(storeName, true)) == null || store.getNumRecords() < recordId) {
                store.closeRecordStore();
                return null;
            } else {
                byte[] record = store.getRecord(recordId);
                store.closeRecordStore();
                return record;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes the two game stores; the config and join stores are left in place.
     */
    public static final void clearAllSaves() {
        try {
            deleteRecordStore("LY2_GAME");
            deleteRecordStore("LY2_MESSAGE");
        } catch (Exception e) {
        }

    }

    /**
     * A store that does not exist or cannot be deleted only produces a console message, so callers
     * never see an exception.
     */
    public static final void deleteRecordStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
            System.out.println(">>deleteRMS()-> Xóa bỏ ghi chép tập xuất lỗi hoặc không tìm được ghi chép dbName=" + storeName);
        }

    }
}
