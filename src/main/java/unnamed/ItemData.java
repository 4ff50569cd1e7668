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

    public static final String[][] gemTexts = {
        {"Ti\u1ec3u Huy\u1ebft B\u00ecnh", "H\u1ed3i 50 sinh m\u1ea1ng"}, {"Trung Huy\u1ebft B\u00ecnh", "H\u1ed3i 150 sinh m\u1ea1ng"},
        {"\u0110\u1ea1i Huy\u1ebft B\u00ecnh", "H\u1ed3i 400 sinh m\u1ea1ng"}, {"Ti\u1ec3u Ma B\u00ecnh", "H\u1ed3i 30 ma ph\u00e1p"},
        {"Trung Ma B\u00ecnh", "H\u1ed3i 90 ma ph\u00e1p"}, {"\u0110\u1ea1i Ma B\u00ecnh", "H\u1ed3i 250 ma ph\u00e1p"},
        {"\u00c1c Ma V\u0169", "\u0110\u01b0a v\u1ec1 th\u00e0nh"}, {"Ch\u00eca Kh\u00f3a \u00c1c Ma", "M\u1edf \u00c1c Ma C\u1eeda"},
        {"Tay th\u1ea7n", ""}, {"Ng\u1ecdc Th\u1ea1ch", "\u0110\u00e1 qu\u00fd b\u00e1n \u0111\u01b0\u1ee3c"}, {"", ""},
        {"H\u1ed3ng B\u1ea3o Th\u1ea1ch", "C\u00f4ng k\u00edch +5"}, {"Lam B\u1ea3o Th\u1ea1ch", "Sinh m\u1ea1ng +30"},
        {"L\u1ee5c B\u1ea3o Th\u1ea1ch", "Ph\u00f2ng ng\u1ef1 +3"}};
    // {icon, price, -, use type, -, -, -, stat type}
    public static final short[][] gemProps = {
        {0, 20, 0, 0, 0, 0, 0, 0}, {1, 60, 0, 0, 0, 0, 0, 0}, {2, 150, 0, 0, 0, 0, 0, 0}, {3, 20, 0, 0, 0, 0, 0, 0},
        {4, 60, 0, 0, 0, 0, 0, 0}, {5, 150, 0, 0, 0, 0, 0, 0}, {6, 100, 0, 0, 0, 0, 0, 0}, {7, 500, 0, 2, 0, 0, 0, 0},
        {8, 0, 0, 2, 0, 0, 0, 0}, {9, 300, 0, 1, 0, 0, 0, 0}, {10, 0, 0, 2, 0, 0, 0, 0},
        {11, 200, 0, 1, 0, 0, 0, 0}, {12, 200, 0, 1, 0, 0, 0, 1}, {13, 200, 0, 1, 0, 0, 0, 2}};
    public static final short[][] gemStats = {
        {50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {150, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {400, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 90, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 250, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0}, {0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0}};
}
