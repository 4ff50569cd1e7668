/*
 * Holds the game's fixed Vietnamese text as static strings and string arrays, together with one
 * mutable selection index.
 */
package unnamed;

public final class GameTexts {
    /**
     * Two labels for the music toggle: index 0 turns music on and index 1 turns it off.
     */
    public static final String[] toggleLabels = new String[]{"Bật nhạc", "Tắt nhạc"};
    /**
     * Message for when no stored game data exists.
     */
    public static String noDataMessage = "Không có dữ liệu lưu trữ.";
    /**
     * Warning that starting a new game erases the existing save.
     */
    public static String newGameWarning = "Chơi mới sẽ xóa bỏ lưu trữ!";
    public static String backToMenuPrompt = "Về menu chính?";
    /**
     * Reminder that buying points requires an account.
     */
    public static String accountHint = "Chú ý dùng account để mua điểm";
    public static int selectedIndex = 0;
    public static String placeholderText = "";
    /**
     * Ten short tip lines; some lines finish the line before them, and index 7 is an empty string.
     */
    public static String[] tipLines = new String[]{"Ấn phím 0", "Có thể Tra xét tiểu bản đồ", "Khảm bảo thạch vào vũ khí sẽ giúp vũ khí mạnh hơn nhiều", "Có thể tăng năng lực vũ khí", "Ấn phím 9", "Có thể đánh tuyệt chiêu", "Khi đang nhảy nhấn tiếp nút nhảy sẽ giúp nhảy cao hơn (nhảy kép)", "", "Chìa Khóa Ác Ma có thể mở ra Ác Ma Cửa", "Phía sau Ác Ma Cửa chờ đợi bạn thăm dò"};
    /**
     * Five story passages, each held as one long string.
     */
    public static String[] loreText = new String[]{"Luyện ngục liên tiếp sản sinh quái vật phá hoại Nhân giới, lực lượng loài người không thể tranh đấu với ác ma. Trong  một khoảng thời gian rất dài, nhân giới lâm nguy, loài người trở thành thức ăn ưa thích của ác ma. Trong hoàn cảnh đó, bỗng xuất hiện một tổ chức thần bí mang tên Dạ nguyện, tổ chức này có thể lập khế ước để sử dụng lực lượng của thế giới hắc ám chiến đấu với luyện ngục ác ma. Tổ chức có 49 tên Triệu Hoán Sư, phân phát đến toàn bộ 49 khu vực trên thế giới, phụ trách duy trì, giữ gìn hòa bình của thế giới loài người. Loại người không tín nhiệm Dạ nguyện vì nguồn gốc xuất phát từ thế giới hắc ám, nhưng dù sao cũng còn tốt hơn tàng thân nơi miệng ác ma. Nhờ Dạ nguyện, nhân giới nhìn bên ngoài có vẻ yên bình, nhưng...", "Hắn ở nơi nào? Hiện chưa có đáp án xác định. Nhưng bất kể là ai có thể xác định được cũng sợ hãi bởi sự hiện hữu của hắn—— Ma vương:“ khắc trong tra phu tư khắc y ”.", "Có thể có, không rõ nguyên nhân, Ma vương chết.", "Sau thời gian dài thống trị Ma giới, Ma vương vĩ đại chết đi, dị không gian âm thầm xâm nhập Ma giới, mở rộng đến toàn bộ các vùng đất. Cơ duyên này khiến cho rất nhiều tham vọng, dã tâm đã bị áp chế nay được mở ra dọc theo các Cửa Ác Ma, Ma giới cũng vì vậy nghênh đón quần hùng ly khai loạn thế.", "Chờ chút, để cho ta nói hết, đừng chọn ở góc dưới bên phải mà bỏ qua, cám ơn ngươi đã cho ta cơ hội nói xong câu cuối cùng: Chúng ta chính là con cháu của Ma vương Lạp Cáp Nhĩ luôn phấn đấu trở thành Ma vương mạnh nhất..."};
}
