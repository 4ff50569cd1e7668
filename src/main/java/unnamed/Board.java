/*
 * Keeps a bit-flagged exploration map for each level, marks cells explored, and draws the map over
 * a dimmed world scene with a hero marker, a scrolling mission line and a colour legend. loadLevel
 * must run before revealCell, revealAll or draw, because they index cells[currentLevel] using the
 * rows and cols it sets. A level's cell array is created on its first load and kept afterwards, so
 * cells revealed in one level stay revealed after switching away and back. onAction watches for
 * the key that closes the map screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Board {
    /**
     * One mutable cell array per level index, created lazily by loadLevel and laid out row-major
     * at index row*cols+col; only indices that also exist in levelData can be loaded.
     */
    public static int[][] cells = new int[20][];
    public static int rows;
    public static int cols;
    
    /**
     * Selects which array in cells revealCell, revealAll and draw work on.
     */
    public static int currentLevel = 0;
    // Cấu trúc: mỗi phần tử là [rows, cols, giá trị ô ...]
    // Giá trị ô: 
    // 1: ô đã thăm dò
    // 2: mật thất
    // 4: điểm lưu trữ
    // 8: ô chưa thăm dò
    // 0x10: điểm chuyển dịch
    // 0x20: trùm
    // Các flag cho biên (bật thì không vẽ cạnh đó):
    // 0x40: cạnh trên, 0x80: cạnh dưới, 0x100: cạnh trái, 0x200: cạnh phải
    // Các flag cho lối đi (cạnh được vẽ có khe hở ở giữa):
    // 0x400: lối lên trên
    // 0x800: lối xuống dưới
    // 0x1000: lối sang trái
    // 0x2000: lối sang phải
    public static int[][] levelData = {
        {2, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 520, 8456, 4616, 776, 776, 264, 0, 0, 0},
        {1, 8, 520, 8472, 4620, 776, 8456, 4616, 776, 264},
        {3, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8328, 12300, 4744, 392, 680, 424, 0, 0, 8328, 4616, 776, 8456, 4120, 0,
        0, 0, 0, 200, 0, 584, 8520, 4712, 8552, 4616, 280, 8264, 4616, 8456, 4616, 8456, 4616, 8456, 4616, 8456,
        4168, 0, 0, 0, 0, 0, 0, 0},
        {3, 17, 8328, 4616, 8456, 4616, 776, 8456, 4232, 648, 904, 904, 8584, 4616, 776, 776, 8456, 4744, 392, 8264,
        4744, 392, 648, 904, 8584, 4168, 584, 840, 840, 8520, 4232, 8202, 4744, 8584, 4680, 328, 8216, 4680, 328,
        584, 840, 8520, 12300, 4616, 776, 776, 8456, 4168, 0, 584, 8520, 4616, 280},
        {3, 17, 648, 904, 8584, 4744, 904, 392, 0, 648, 904, 8584, 4744, 904, 392, 648, 904, 4488, 4120, 712, 968,
        456, 712, 968, 456, 0, 712, 968, 456, 712, 968, 456, 712, 968, 456, 0, 600, 840, 328, 584, 840, 8520, 12300,
        4680, 840, 328, 584, 840, 8520, 4680, 840, 328, 0},
        {3, 17, 8216, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4232,
        8202, 4616, 8456, 4744, 8584, 4744, 904, 392, 648, 904, 8584, 12300, 4744, 392, 648, 8584, 4168, 8216, 4616,
        8456, 4680, 328, 584, 840, 8520, 4680, 840, 8520, 4106, 584, 8520, 4680, 8520, 4106},
        {1, 10, 8216, 4616, 776, 8456, 4616, 776, 8456, 4648, 8488, 4120},
        {1, 10, 8216, 4616, 776, 8456, 4616, 776, 8456, 4616, 8456, 4120},
        {3, 17, 8328, 4616, 776, 776, 776, 8456, 4232, 648, 8584, 4616, 8456, 4616, 776, 776, 8456, 4744, 392, 8264,
        4744, 392, 648, 904, 8584, 4168, 584, 8520, 4616, 8456, 12424, 4106, 648, 8584, 4680, 328, 8216, 4680, 328,
        584, 840, 8520, 12300, 4616, 776, 776, 8456, 4168, 0, 584, 8520, 4120, 0},
        {8, 9, 0, 0, 0, 664, 904, 392, 0, 0, 0, 0, 0, 0, 712, 968, 456, 0, 0, 0, 0, 0, 0, 584, 840, 8520, 4744, 904,
        392, 0, 0, 0, 0, 0, 0, 712, 968, 456, 0, 0, 0, 0, 648, 8584, 4680, 840, 328, 648, 904, 8584, 4120, 584,
        8520, 4744, 904, 392, 712, 968, 456, 712, 968, 456, 716, 968, 456, 584, 840, 8520, 4680, 840, 8520, 4680,
        840, 328},
        {4, 17, 8202, 12424, 4616, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4232,
        8216, 4168, 8202, 4744, 8584, 4744, 904, 392, 648, 904, 8584, 12300, 4616, 776, 776, 8456, 4296, 8328, 4616,
        8456, 4680, 328, 584, 840, 8520, 4680, 840, 328, 0, 0, 0, 0, 8202, 4168, 8264, 4616, 776, 8456, 4616, 776,
        8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4120},
        {2, 10, 0, 0, 0, 0, 0, 0, 0, 680, 424, 0, 8216, 4616, 776, 8456, 4616, 776, 8456, 4712, 8552, 4120},
        {4, 17, 8328, 4744, 392, 0, 0, 0, 648, 904, 8584, 4744, 392, 648, 8584, 4616, 776, 8456, 4120, 200, 584,
        8520, 4616, 776, 8456, 4680, 840, 328, 584, 8520, 4680, 8520, 4106, 0, 0, 0, 8264, 4744, 392, 648, 904,
        8584, 4232, 648, 8584, 4744, 392, 648, 8584, 4744, 904, 8584, 4106, 8204, 4680, 8520, 4680, 840, 328, 8264,
        4680, 328, 584, 8520, 4680, 328, 584, 840, 8520, 4120},
        {3, 17, 664, 904, 392, 648, 904, 8584, 12300, 4744, 904, 392, 648, 904, 8584, 4744, 904, 392, 0, 712, 968,
        456, 712, 968, 456, 0, 712, 968, 456, 712, 968, 456, 712, 968, 456, 0, 584, 840, 8520, 4680, 840, 328, 0,
        584, 840, 8520, 4680, 840, 328, 584, 840, 8520, 4120},
        {6, 15, 8328, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 776, 8456, 4120, 200, 648, 8584,
        4744, 8584, 4744, 904, 392, 648, 904, 8584, 4616, 776, 8456, 4232, 8264, 4680, 328, 584, 328, 584, 840,
        8520, 4680, 840, 8520, 4106, 648, 8584, 4168, 8328, 4616, 776, 776, 8456, 12300, 4744, 904, 8584, 4616, 776,
        8456, 4680, 8520, 4106, 200, 648, 8584, 4744, 904, 392, 584, 840, 328, 648, 8584, 4744, 904, 8584, 4106,
        8264, 4680, 328, 584, 840, 8520, 4616, 776, 8456, 4680, 328, 584, 840, 8520, 4120},
        {2, 10, 0, 0, 0, 0, 0, 0, 0, 680, 424, 0, 8216, 4616, 776, 8456, 4616, 776, 8456, 4712, 8552, 4120}
    };
    /**
     * offsetX is recomputed by every draw call to centre the grid, and offsetY stays fixed as the
     * grid's top; drawPulse reads both to place the hero marker.
     */
    public static int offsetX = 50;  // Vị trí vẽ bắt đầu của bản đồ
    public static int offsetY = 70;
    /**
     * Length of each of the two segments drawn for an edge that has a passage, so the gap is what
     * remains between them.
     */
    public static int borderWidth = 5;
    /**
     * Current radius of the hero marker circle; it persists between frames and cycles from 2 to
     * 11.
     */
    private static int pulse=2;
    /**
     * Pixels the mission text has scrolled so far; it persists between frames and resets to 0
     * after a full pass.
     */
    public static int scrollX =0;
    /**
     * On the first visit to a level, copies the values after the two-value header into a new
     * rows*cols array. On later visits it only restores rows, cols and currentLevel, so earlier
     * reveals are kept. If a levelData entry has fewer than rows*cols cell values, the rest stay 0
     * and are never drawn; if it has more, the copy throws ArrayIndexOutOfBoundsException.
     */
    public static final void loadLevel(int levelMap){
    	if(cells[levelMap]!=null){
    		rows = levelData[levelMap][0];
    		cols = levelData[levelMap][1];
    		currentLevel = levelMap;
    		return;
    	}
    	currentLevel = levelMap;
    	rows = levelData[levelMap][0];
		cols = levelData[levelMap][1];
    	cells[levelMap] = new int[rows * cols];
        // Starting at 2 skips the rows and cols header, so the target index is shifted back by 2.
        for (int i = 2; i < levelData[levelMap].length; i++) {
            cells[levelMap][i - 2] = levelData[levelMap][i];
        }
        
    }
    // Hàm khám phá ô
    public static final void revealCell(int col, int row) {
        // Acts only while the unexplored bit 8 is set, so calling it again on the same cell
        // changes nothing and never counts it twice. Bit 8 is swapped for the explored bit 1, and
        // every other flag is left as it was; for example 8|0x200 becomes 1|0x200.
        if ((cells[currentLevel][row * cols + col] & 8) != 0) {
            cells[currentLevel][row * cols + col] &= ~8;
            cells[currentLevel][row * cols + col] |= 1;
            // Progress counters change only when GameManager.currentMapId is 1 or in the range 3
            // to 15; on other maps the cell is still marked explored, but nothing is counted.
            if(GameManager.currentMapId ==1|| (GameManager.currentMapId >=3 && GameManager.currentMapId <=15)){
	            // Tăng tỷ số bản đồ khi khám phá ô
	            TaskProgress.onMapExplored();
	            
	            // Nếu ô là mật thất, cập nhật tỷ số mật thất
	            if ((cells[currentLevel][row * cols + col] & 2) != 0) {
	                // The secret-room bit 2 is unaffected by the swap above, so reading the
	                // updated cell still finds it.
	                TaskProgress.onLockExplored();
	            }
	            
	            // In tỷ số ra console
	            System.out.println("Tỷ số thăm dò bản đồ:" + TaskProgress.mapCount);
	            System.out.println("Tỷ số thăm dò mật thất:" + TaskProgress.lockCount);
            }
        }
    }
    /**
     * When key code 8192 is just pressed, a map opened from ShopMenu returns to screen 20 with
     * ShopMenu reopened at 0. The flag is cleared so that a later close of a map opened elsewhere
     * goes to screen 4 instead.
     */
    public static final void onAction(){
    	if(Input.justPressed(8192)){
    		if(ShopMenu.mapFromMenu){
    			GameManager.switchScreen(20);
        		ShopMenu.openScreen(0);
        		ShopMenu.mapFromMenu = false;
    			return;
    		}
    		GameManager.switchScreen(4);
    	}
    }
    private static void drawPulse(Graphics g) {
		// Hero coordinates are shifted right by 8 and then divided by 240 and 320, the same width
		// and height draw uses for the screen, giving the grid column and row. For example, 500
		// after the shift gives mapX 2, so x = offsetX + 22 + 4, which is near the middle of that
		// column's 11-pixel step.
		int mapX = (GameManager.hero.posX >> 8)/240;
		int mapY = (GameManager.hero.posY >> 8)/320;
		int x = offsetX+ 11*mapX - 1 + 5;
		int y = offsetY+ 11*mapY - 1 + 5;
        g.setColor(0xFFFFFF);
        g.drawArc(x - pulse,  y - pulse, pulse * 2, pulse * 2, 0, 360);
        // The radius grows by one per call and wraps from 12 back to 2, so the ring repeatedly
        // expands from diameter 4 to 22.
        pulse++;
        if (pulse >= 12) pulse = 2;
    }
    /**
     * Goes through every cell of the current level via revealCell, so the progress counters rise
     * only for cells that were still unexplored.
     */
    public static final void revealAll(){
    	  for (int row = 0; row < rows; row++) {
              for (int col = 0; col < cols; col++) {
            	  revealCell(col, row);
              }
          }
    }
    /**
     * Layers are painted in order, each over the last: world scene, translucent dimming, window
     * frame, grid cells with their edges, hero marker, mission text, legend and the return label.
     */
    public static final void draw(Graphics g){
    	GameManager.paintWorldScene(g);
    	 int screenW = 240;
         int screenH = 320;
        // Resets the clip to the full 240x320 screen, so the overlay covers everything whatever
        // clip the world painting left set.
        g.setClip(0,0,screenW,screenH);
        ArrayIo.fillTranslucent(g, 0, 0, 240, 320, 0x80000000);
        // Vẽ bản đồ
        ScreenEffects.drawWindowFrame(g, 15, offsetY-20, 210, 320 - (offsetY-20) - 30-30, 0x80000000, 0);
        // Centres using 10 pixels per column plus one, while cells step 11 pixels; for example, 17
        // columns give (240-180)/2 = 30, and 9 columns give 70.
        offsetX = (240 - ((cols+1)*10))/2;
        for (int row = 0; row < Board.rows; row++) {
            for (int col = 0; col < cols; col++) {
                int x = offsetX + col * 11;
                int y = offsetY + row * 11;
                // Colour is chosen by priority. An unexplored cell is grey whatever other flags it
                // has, then come save point, secret room, transfer point, boss and explored. A
                // cell with none of these bits is skipped, edges included.
                int cell = cells[currentLevel][row * cols + col];
                // Nền theo "trạng thái" (ưu tiên)
                if ((cell & 8) != 0) // chưa thăm dò
                    g.setColor(0x808080); // xám
                else if ((cell & 4) != 0) // điểm lưu trữ
                    g.setColor(0xff0000); // đỏ
                else if ((cell & 2) != 0) // mật thất
                    g.setColor(0x00ffff); // xanh lam
                else if ((cell & 0x10) != 0) // điểm chuyển dịch
                    g.setColor(0xffff00); // vàng
                else if ((cell & 0x20) != 0) // trùm
                    g.setColor(0xff00ff); // hồng
                else if ((cell & 1) != 0) // đã thăm dò
                    g.setColor(0x8000ff); // tím
                else
                    continue; // ô trống, không vẽ
                // The fill covers x-1 to x+10; edges start at x-2 with length 13, so they reach
                // x+10 and frame the fill.
                g.fillRect(x-1, y-1, 12, 12);
                g.setColor(0xFFFFFF);
                // Vẽ biên ô nếu không bị xóa
                int offsX = x- 2;
                int offsY =  y - 2;
                int realSize =13;
                // Up
                if ((cell & 0x040) == 0) {
                    if ((cell & 0x400) != 0) { // Đường lên
                    	// With borderWidth 5, the top edge is drawn from x-2 to x+2 and from x+6
                    	// to x+10, leaving a 3-pixel opening from x+3 to x+5.
                    	g.fillRect(offsX, offsY, borderWidth, 2);
						g.fillRect(x+10-borderWidth+1, offsY, borderWidth, 2);
                        
                    } else {
                        g.fillRect(offsX, offsY, realSize, 2);
                    }
                }
                // Down
                if ((cell & 0x80) == 0) {
                    // The bottom edge is 2 pixels thick at rows y+9 and y+10, split in the same
                    // way as the top when a passage is present.
                    if ((cell & 0x800) != 0) { // Đường xuống
                    	g.fillRect(offsX, y+10 - 1, borderWidth, 2);
                        g.fillRect(x+10-borderWidth+1, y+10 - 1, borderWidth, 2);
                    } else {
                        g.fillRect(offsX, y+10 - 1, realSize, 2);
                    }
                }
                // Left
                if ((cell & 0x100) == 0) {
                    if ((cell & 0x1000) != 0) { // Đường sang trái
                    	g.fillRect(offsX, offsY, 2, borderWidth);
                        g.fillRect(offsX, y+10 - borderWidth+1, 2, borderWidth);
                    } else {
                        g.fillRect(offsX, offsY, 2, realSize);
                    }
                }
                // Right
                if ((cell & 0x200) == 0) {
                    if ((cell & 0x2000) != 0) { // Đường sang phải
                    	// The right edge sits at columns x+9 and x+10, with the vertical gap
                    	// placed the same way as the left edge's.
                    	g.fillRect(x+10-1, offsY, 2, borderWidth);
                        g.fillRect(x+10-1, y+10-borderWidth+1, 2, borderWidth);
                    } else {
                        g.fillRect(x+10-1, offsY, 2, realSize);
                    }
                }
                
            }
        }
        // Drawn after the grid so the ring stays visible over the hero's cell.
        drawPulse(g);
        // Vẽ dòng chữ chạy nếu có
        if (GameManager.missionText != null && GameManager.missionText != "") {
        	 ArrayIo.fillTranslucent(g, 0, 263, 240, GameFont.lineHeight,0xA0000000);
        	 // The text's x position is 240 + length*charWidth - scrollX, moving 2 pixels left
        	 // each frame. For example, 10 characters of width 8 give a limit of 320, so x goes
        	 // from 318 down to 0. On the frame that reaches the limit, scrollX resets to 0 and
        	 // nothing is drawn.
        	 if (scrollX < 240+GameManager.missionText.length()*GameFont.charWidth) {
        		 scrollX += 2;
        		 ArrayIo.drawText(g, GameManager.missionText, 240+GameManager.missionText.length()*GameFont.charWidth-scrollX, 280, 40, 0x3ACFF, -1);
             } else {
                 scrollX = 0; // Chạy lại từ đầu
             }
           
        }
       
        // --- Lưu và reset Hud.cameraX, Hud.cameraY ---
        int oldCameraX = Hud.cameraX;
        int oldCameraY = Hud.cameraY;
        Hud.cameraX = 0;
        Hud.cameraY = 0;

        // Vẽ chú thích
        g.setColor(0x00FFFF); g.fillRect(20, 240, 16, 16);
        Hud.drawScrollingText(g, "Mật thất", new short[]{39, 240, 75, 20}, 0, 0xFFFFFF, 0);

        g.setColor(0xFF00FF); g.fillRect(120, 240, 16, 16);
        Hud.drawScrollingText(g, "Trùm", new short[]{140, 240, 75, 20}, 0, 0xFFFFFF, 0);

        g.setColor(0xFF0000); g.fillRect(20, 210, 16, 16);
        Hud.drawScrollingText(g, "Điểm lưu trữ", new short[]{39, 210, 75, 20}, 0, 0xFFFFFF, 0);

        g.setColor(0xFFFF00); g.fillRect(120, 210, 16, 16);
        Hud.drawScrollingText(g, "Điểm chuyển dịch", new short[]{140, 210, 75, 20}, 0, 0xFFFFFF, 0);

        g.setColor(0x808080); g.fillRect(20, 180, 16, 16);
        Hud.drawScrollingText(g, "Chưa thăm dò", new short[]{39, 180, 75, 20}, 0, 0xFFFFFF, 0);

        g.setColor(0x8000FF); g.fillRect(120, 180, 16, 16);
        Hud.drawScrollingText(g, "Đã thăm dò", new short[]{140, 180, 75, 20}, 0, 0xFFFFFF, 0);

        // --- Khôi phục lại Hud.cameraX, Hud.cameraY ---
        Hud.cameraX = oldCameraX;
        Hud.cameraY = oldCameraY;
        // Vẽ lệnh
        g.setColor(0x00FF00);
        // Anchor 40 is Graphics.BOTTOM|Graphics.RIGHT, so the label's bottom-right corner sits at
        // the screen corner 240,320.
        g.drawString("Trở về", 240, 320, 20 + 20);
        
    	
    }
}
