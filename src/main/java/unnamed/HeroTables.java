package unnamed;

// stat curves and the two-hero equipment of BattleScreen (ItemInfo types 0, 1 and 2)
public final class HeroTables {

    // [role][stat][a0..a3]: stat = a0 * level^3 / 100 + a1 * level^2 / 100 + a2 * level / 100 + a3 / 100
    public static final short[][][] statCurves = {
        {{2, 10, 800, 10000}, {0, 0, 0, 0}, {1, 5, 300, 5000}, {0, 0, 0, 0}, {1, 4, 200, 2000}, {0, 2, 100, 1000},
         {0, 0, 0, 500}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}},
        {{2, 8, 700, 9000}, {0, 0, 0, 0}, {1, 6, 400, 6000}, {0, 0, 0, 0}, {1, 5, 250, 2500}, {0, 2, 80, 800},
         {0, 0, 0, 800}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}},
        {{0, 20, 1500, 5000}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 3, 150, 1500}, {0, 1, 80, 500},
         {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}
    };

    // [hero][suit part] indices into the type 2 tables
    public static final short[][] itemIds = {{0, 1, 2, 3, 4, 5}, {0, 1, 2, 3, 4, 5}};

    // {name, kind, description}; the description of a weapon packs its suit parts as high * 1000 + low
    public static final String[][] type0Strings = {{"Song Quản Thương", "v\u0169 kh\u00ed", "1002"}, {"Ma Ki\u1ebfm", "v\u0169 kh\u00ed", "3004"}};
    public static final String[][] type1Strings = {{"H\u1ed9 Ph\u00f9 Th\u1ea1ch", "ph\u1ee5 ki\u1ec7n", ""}};
    public static final String[][] type2Strings = {{"\u00c1o", "", ""}, {"M\u0169", "", ""}, {"Gi\u00e0y", "", ""},
        {"Gi\u00e1p Da", "", ""}, {"G\u0103ng", "", ""}, {"\u00c1o Cho\u00e0ng", "", ""}};
    // {price, -, level, equip slot}; type 2: {price, equip slot, level}
    public static final short[][] type0Values = {{100, 0, 1, 0}, {300, 0, 3, 0}};
    public static final short[][] type1Values = {{80, 0, 1, 1}};
    public static final short[][] type2Values = {{50, 2, 1}, {50, 3, 1}, {50, 4, 1}, {60, 2, 1}, {60, 3, 1}, {60, 4, 1}};
    public static final short[][] type0Stats = {{0, 0, 0, 0, 12, 0, 5, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 20, 0, 8, 10, 0, 0, 0, 0}};
    public static final short[][] type1Stats = {{0, 20, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0}};
    public static final short[][] type2Stats = {{0, 10, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0}, {0, 5, 0, 5, 0, 1, 0, 0, 0, 0, 0, 0},
        {0, 5, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, {0, 20, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 3, 1, 0, 0, 0, 0, 0, 0},
        {0, 15, 0, 10, 0, 2, 0, 0, 0, 0, 0, 0}};
}
