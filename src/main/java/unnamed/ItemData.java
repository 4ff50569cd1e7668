/*
 * Holds the fixed item tables. The ten weapon and armour entries are written out directly, each
 * with texts, props and twelve stats. The 52 bag entries are built by the static block. Ids 0..10
 * come from literal texts, ids 11..50 are gems generated in a repeating cycle of three kinds with
 * rising grade, and id 51 is one fixed entry. The same id indexes gemTexts, gemProps and gemStats.
 */
package unnamed;

// the items of BattleData and EquipItem: weapons and armour (type 0) and bag items (type 1: potions, keys, gems)
public final class ItemData {

    // weapons 0..3 are slashing, 4..7 striking, 8 and 9 armour
    public static final String[][] weaponTexts = {
        {"Ki\u1ebfm G\u1ed7", "Thanh ki\u1ebfm t\u1eadp luy\u1ec7n. "}, {"Thi\u1ebft Ki\u1ebfm", "Ki\u1ebfm s\u1eaft. "},
        {"Cung Ng\u1eafn", "B\u1eafn t\u1eeb xa. "}, {"N\u1ecf Th\u1ea7n", "B\u1eafn t\u1eeb xa. "},
        {"G\u1eady G\u1ed7", "G\u1eady t\u1eadp luy\u1ec7n. "}, {"Ch\u00f9y S\u1eaft", "Ch\u00f9y n\u1eb7ng. "},
        {"Song Quản Thương", "Th\u01b0\u01a1ng \u0111\u00f4i. "}, {"Thư kích thương", "Th\u01b0\u01a1ng d\u00e0i. "},
        {"Gi\u00e1p Da", "Gi\u00e1p nh\u1eb9."}, {"Gi\u00e1p S\u1eaft", "Gi\u00e1p n\u1eb7ng."}};
    // {icon, price, open sockets, category, -, -, -, -, grade}
    public static final short[][] weaponProps = {
        {0, 100, 1, 0, 0, 0, 0, 0, 0}, {1, 400, 2, 0, 0, 0, 0, 0, 1}, {2, 300, 1, 0, 0, 0, 0, 0, 0}, {3, 900, 2, 0, 0, 0, 0, 0, 1},
        {4, 100, 1, 1, 0, 0, 0, 0, 0}, {5, 400, 2, 1, 0, 0, 0, 0, 1}, {6, 800, 2, 1, 0, 0, 0, 0, 1}, {7, 1200, 3, 1, 0, 0, 0, 0, 2},
        {8, 200, 0, 4, 0, 0, 0, 0, 0}, {9, 600, 0, 4, 0, 0, 0, 0, 0}};
    // {hp, max hp, mp, max mp, attack, defence, critical, critical bonus, reflect, charge bonus, -, exp bonus}
    public static final short[][] weaponStats = {
        {0, 0, 0, 0, 10, 0, 5, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 25, 0, 8, 10, 0, 0, 0, 0}, {0, 0, 0, 0, 8, 0, 5, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 20, 0, 10, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 12, 0, 3, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 28, 0, 5, 20, 0, 0, 0, 0},
        {0, 0, 0, 0, 35, 0, 6, 0, 0, 10, 0, 0}, {0, 0, 0, 0, 45, 0, 8, 20, 0, 10, 0, 5}, {0, 30, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0},
        {0, 60, 0, 0, 0, 10, 0, 0, 2, 0, 0, 0}};

    // 0..10 potions, keys and other bag items, 11..50 gems (stat type 0 attack, 1 life, 2 defence), 51 the town scroll
    public static final String[][] gemTexts = new String[52][];
    // {icon, price, -, use type, -, -, -, stat type}
    public static final short[][] gemProps = new short[52][];
    /**
     * Every entry gets twelve stats in the weaponStats layout; they are zero except those the
     * static block sets.
     */
    public static final short[][] gemStats = new short[52][];

    static {
        // Eleven entries, so ids 0..10 take their texts from here.
        String[][] texts = {
            {"Ti\u1ec3u Huy\u1ebft B\u00ecnh", "H\u1ed3i 50 sinh m\u1ea1ng"}, {"Trung Huy\u1ebft B\u00ecnh", "H\u1ed3i 150 sinh m\u1ea1ng"},
            {"\u0110\u1ea1i Huy\u1ebft B\u00ecnh", "H\u1ed3i 400 sinh m\u1ea1ng"}, {"Ti\u1ec3u Ma B\u00ecnh", "H\u1ed3i 30 ma ph\u00e1p"},
            {"Trung Ma B\u00ecnh", "H\u1ed3i 90 ma ph\u00e1p"}, {"\u0110\u1ea1i Ma B\u00ecnh", "H\u1ed3i 250 ma ph\u00e1p"},
            {"Th\u1ea7n Ph\u00f9", "Ph\u00f9 ch\u00fa"}, {"Ch\u00eca Kh\u00f3a \u00c1c Ma", "M\u1edf \u00c1c Ma C\u1eeda"},
            {"Tay th\u1ea7n", ""}, {"Ng\u1ecdc Th\u1ea1ch", "\u0110\u00e1 qu\u00fd b\u00e1n \u0111\u01b0\u1ee3c"}, {"Da Th\u00fa", "B\u00e1n \u0111\u01b0\u1ee3c"}};
        // Read only for ids 0..5: heal goes to stat 0 and mana to stat 2, so id 4 gets 0 and 90.
        short[] heal = {50, 150, 400, 0, 0, 0};
        short[] mana = {0, 0, 0, 30, 90, 250};
        String[] gemKinds = {"H\u1ed3ng", "Lam", "L\u1ee5c"};
        String[] gemBonus = {"C\u00f4ng k\u00edch +", "Sinh m\u1ea1ng +", "Ph\u00f2ng ng\u1ef1 +"};
        for (int id = 0; id < 52; id++) {
            gemStats[id] = new short[12];
            if (id < texts.length) {
                gemTexts[id] = texts[id];
                // Price is 20 + 40 * (id % 3) for ids below 6: ids 0 and 3 cost 20, 1 and 4 cost
                // 60, 2 and 5 cost 100. All other ids cost 100. Use type is 0 below id 7 and 1
                // from id 7 on.
                gemProps[id] = new short[]{(short) id, (short) (id < 6 ? 20 + 40 * (id % 3) : 100), 0, (short) (id < 7 ? 0 : 1), 0, 0, 0, 0};
                if (id < 6) {
                    gemStats[id][0] = heal[id];
                    gemStats[id][2] = mana[id];
                }
            } else if (id <= 50) {
                // Kind cycles 0, 1, 2 and grade rises every three ids: id 11 is kind 0 grade 1, id
                // 25 is kind 2 grade 5, id 50 is kind 0 grade 14.
                int kind = (id - 11) % 3;
                int grade = (id - 11) / 3 + 1;
                gemTexts[id] = new String[]{gemKinds[kind] + " B\u1ea3o Th\u1ea1ch " + grade, gemBonus[kind] + (grade * 5)};
                // The icon is 11 + kind and the price is 200 * grade, so grade 5 costs 1000; the
                // last field records the kind as the stat type.
                gemProps[id] = new short[]{(short) (11 + kind), (short) (200 * grade), 0, 1, 0, 0, 0, (short) kind};
                // Kind 0 sets stat 4, kind 1 stat 1 and kind 2 stat 5, each to grade * 5; grade 5
                // adds 25, the same number the text shows.
                gemStats[id][kind == 0 ? 4 : kind == 1 ? 1 : 5] = (short) (grade * 5);
            } else {
                gemTexts[id] = new String[]{"\u00c1c Ma V\u0169", "\u0110\u01b0a v\u1ec1 th\u00e0nh"};
                // Id 51 reuses icon 6, costs 100, has use type 0, and its stats stay all zero.
                gemProps[id] = new short[]{6, 100, 0, 0, 0, 0, 0, 0};
            }
        }
    }
}
