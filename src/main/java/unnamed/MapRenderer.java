/*
 * Renders a tile map through a 256 by 352 off-screen buffer used as a ring: updateViewport finds
 * the 16-pixel tiles the camera covers and redraws only newly exposed columns or rows at wrapped
 * buffer positions, and drawMap copies the 240 by 320 view out in up to four clipped pieces. With
 * GameManager flag 2 or 4 set the map is scaled: the camera maps into a narrower per-level width,
 * a mid-layer image is tiled with animated frames, and decor is drawn over it directly. initBuffer
 * must run before any tile drawing, and nothing is copied or layered until ready is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {

	public static TileMap tileMap;
	public static int bufferWidth;
	public static int bufferHeight;
	public static Image buffer;
	public static Graphics bufferGraphics;
	/**
	 * Tile bounds currently in the buffer; updateViewport compares them with the new view to find
	 * what to redraw.
	 */
	public static int minTileX;
	public static int maxTileX;
	public static int minTileY;
	public static int maxTileY;
	/**
	 * Gates both the buffer copy and the layer drawing.
	 */
	public static boolean ready;
	/**
	 * Set by loadLevel when flag 2 or 4 is on; switches camera mapping and moves decor drawing out
	 * of the buffer.
	 */
	public static boolean scaled;
	public static int mapWidth;
	public static int mapHeight;
	/**
	 * Width and height pairs per level, so level n uses entries 2n and 2n+1.
	 */
	public static short[] levelSizes;
	public static short[] levelBaseYs;
	public static String[] layerNames;
	public static Image layerImage;
	public static Image overlayImage;
	public static Image sparkleImage;
	public static Image fireImage;
	public static short layerY;
	public static short layerX;
	/**
	 * Added to layerX to give the x from which the layer image is tiled.
	 */
	public static int layerOffset;

	private static int overlayTick;
	private static int frameIndex;
	private static int overlayIndex;
	/**
	 * Layer numbers that drawTileRect compares against its layer loop index.
	 */
	public static byte LAYER_BASE;
	public static byte LAYER_DECOR;
	public static byte LAYER_EVENT;
	/**
	 * When false, drawMap skips the buffer and draws tiles straight to the screen.
	 */
	public static boolean useTileLayers;

	/**
	 * Stores the map in a static field, so the last constructed renderer's map serves every
	 * instance.
	 */
	public MapRenderer(TileMap mapLoader) {
		tileMap = mapLoader;
	}

	/**
	 * Without flag 2 or 4 scaling is off and no layer image is kept; otherwise level picks its
	 * size pair, layer name and base y, so level 3 reads levelSizes[6] and [7], which are 720 and
	 * 320.
	 */
	public static final void loadLevel(int level) {
		if (!GameManager.hasFlag((byte)2) && !GameManager.hasFlag((byte)4)) {
			scaled = false;
			layerImage = null;
			return;
		}
		scaled = true;
		mapWidth = levelSizes[2 * level];
		mapHeight = levelSizes[2 * level + 1];
		loadLayerImage(level);
		layerY = levelBaseYs[level];
	}

	private static void loadLayerImage(int level) {
		// A name ending in null means no layer; the three animation images are reloaded with every
		// named layer.
		if (!layerNames[level].endsWith("null")) {
			layerImage = ArrayIo.loadImage(layerNames[level]);
			fireImage = ArrayIo.loadImage("fire");
			sparkleImage = ArrayIo.loadImage("sparkle");
			overlayImage = ArrayIo.loadImage("overlay");
		} else {
			layerImage = null;
		}
	}

	public static final void drawLayers(Graphics g) {
		if (GameManager.hasFlag((byte)2) || GameManager.hasFlag((byte)4)) {
			if (!ready) {
				return;
			}
			g.setClip(0, 0, 240, 320);
			// With flag 4 set the layer stays fixed vertically, ignoring the camera.
			int cameraY = !GameManager.hasFlag((byte)4) ? CameraController.cameraY : 0;

			if(GameManager.currentMapId == 00 || GameManager.currentMapId == 00 + 7)
			{
			ScreenEffects.drawFire(g);//draw fire
			}

			if (layerImage != null) {
				int x = layerX + layerOffset;
				// First pass tiles rightwards with the image anchored bottom-left until x passes
				// the 240-pixel screen width.
				while (x <= 240) {
					g.drawImage(layerImage, x, layerY - cameraY, 32 | 4);
					if(GameManager.currentMapId == 01)
					{
						// Counters step once per tile copy, so animation speed depends on how many
						// copies fit; tipTick 0 to 15 over 4 gives sparkle frames 0 to 3, each 109
						// pixels wide.
						frameIndex = GameManager.tipTick / 4;
						overlayIndex = overlayTick / 4;
						g.drawRegion(sparkleImage, frameIndex * 109, 0, 109, 30, 0, x+7, layerY - cameraY - 60, 32 | 4);
						GameManager.tipTick++;
						if(GameManager.tipTick > 15){
							GameManager.tipTick = 0;
						}

						// overlayTick 0 to 7 over 4 gives two 186-pixel overlay frames.
						g.drawRegion(overlayImage, overlayIndex * 186, 0, 186, 104, 0, x-33, layerY - cameraY - 20, 32 | 4);
						overlayTick++;
						if(overlayTick > 7){
							overlayTick = 0;
						}
					}
					else if(GameManager.currentMapId == 00 || GameManager.currentMapId == 00 + 7)
					{
						// tipTick cycles from -4 to 14; values 0 and above show fire frames 0 to
						// 2, 240 pixels each, and the negative steps leave the fire undrawn as a
						// pause.
						frameIndex = GameManager.tipTick / 5;

						if(GameManager.tipTick >= 0)
						{
							if(fireImage == null)
							{
							       System.out.println("N\u01a1i n\u00e0y xu\u1ea5t l\u1ed7i 1");
							}

							g.drawRegion(fireImage, frameIndex * 240, 0, 240, 80, 0, x, layerY - cameraY - 104, 32 | 4);
						}

							GameManager.tipTick++;
							if(GameManager.tipTick > 14){
								GameManager.tipTick = -4;
							}

					}
					else
					{
						// On other maps the animation images and the ScreenEffects fire state are
						// released, in the first pass only.
						fireImage = null;
						sparkleImage = null;
						overlayImage = null;
						ScreenEffects.fireImage = null;
						ScreenEffects.fireLoaded = false;
					}

					x += layerImage.getWidth();
				}
				// Second pass tiles leftwards from the same start with the image anchored
				// bottom-right, so together the passes cover both sides of the start.
				x = layerX + layerOffset;
				while (x >= 0) {

					g.drawImage(layerImage, x, layerY - cameraY, 32 | 8);

					if(GameManager.currentMapId == 01)
					{
						frameIndex = GameManager.tipTick / 4;
						overlayIndex = overlayTick / 4;
						g.drawRegion(sparkleImage, frameIndex * 109, 0, 109, 30, 0, x - 123, layerY - cameraY - 60, 32 | 8);
						GameManager.tipTick++;
							if(GameManager.tipTick > 15){
							GameManager.tipTick = 0;
						}

						g.drawRegion(overlayImage, overlayIndex * 186, 0, 186, 104, 0, x -91, layerY - cameraY - 20, 32 | 8);
						overlayTick++;
						if(overlayTick > 7){
							overlayTick = 0;
						}
					}
					else if(GameManager.currentMapId == 00 || GameManager.currentMapId == 00 + 7)
					{
						frameIndex = GameManager.tipTick / 5;

						if(GameManager.tipTick >= 0)
						{
							if(fireImage == null)
							{
							       System.out.println("N\u01a1i n\u00e0y xu\u1ea5t l\u1ed7i 1");
							}

							g.drawRegion(fireImage, frameIndex * 240, 0, 240, 80, 0, x, layerY - cameraY - 104, 32 | 8);
						}

							GameManager.tipTick++;
							if(GameManager.tipTick > 14){
								GameManager.tipTick = -4;
							}

					}

					x -= layerImage.getWidth();
				}
			}
		}
	}

	public static final void initBuffer() {
		// The buffer holds 16 columns and 22 rows of 16-pixel tiles, matching the range
		// updateViewport keeps.
		bufferWidth = 256;
		bufferHeight = 352;
		buffer = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = buffer.getGraphics();
	}

	public final void updateViewport(int x, int y, boolean force) {
		int left;
		if (Debug.enabled) {
			return;
		}
		if (scaled) {
			// The camera maps linearly into the layer width; with mapWidth 720 and a 1200-pixel
			// map, x 480 becomes 480*480/960 = 240.
			x = x * (mapWidth - 240) / (tileMap.pixelWidth - 240);
			y = y * (mapHeight - 320) / (tileMap.pixelHeight - 320);
		}
		// x 100 gives columns 6 to 21, and y 0 gives rows 0 to 21.
		int right = (left = x / 16) + 15;
		int top;
		int bottom = (top = y / 16) + 20 + 1;
		// A forced call redraws the whole view and resets the tracked bounds, so the checks below
		// then find nothing to do.
		if (force) {
			drawTileRect(left, top, right, bottom);
			minTileX = left;
			minTileY = top;
			maxTileX = right;
			maxTileY = bottom;
		}
		// only the newly exposed columns and rows are redrawn into the buffer
		if (minTileX != left || maxTileX != right) {
			int toX;
			int fromX;
			// Scrolling right draws from one past the old right edge to the new one; scrolling
			// left draws from the new left edge to one before the old one.
			if (minTileX < left) {
				fromX = maxTileX + 1;
				toX = right;
			} else {
				fromX = left;
				toX = minTileX - 1;
			}

			drawTileRect(fromX, top, toX, bottom);
			minTileX = left;
			maxTileX = right;
		}
		if (minTileY != top || maxTileY != bottom) {
			int toY;
			int fromY;
			if (minTileY < top) {
				fromY = maxTileY + 1;
				toY = bottom;
			} else {
				fromY = top;
				toY = minTileY - 1;
			}

			// Rows are drawn across the already updated column range.
			drawTileRect(left, fromY, right, toY);
			minTileY = top;
			maxTileY = bottom;
		}
	}

	public final void drawTileRect(int startX, int startY, int endX, int endY) {
		int tile = 0;
		int posY;
		int posX;
		// Bounds are clamped to the map, so parts off the map draw nothing.
		if (startX < 0) {
			startX = 0;
		}
		if (startY < 0) {
			startY = 0;
		}
		if (endX >= tileMap.tileCols) {
			endX = tileMap.tileCols - 1;
		}
		if (endY >= tileMap.tileRows) {
			endY = tileMap.tileRows - 1;
		}
		// Tile coordinates wrap into the buffer; row 25 lands at 400 mod 352 = 48.
		posY = startY * 16 % bufferHeight;
		int tileY = startY;
		while (tileY <= endY) {
			byte transform;
			byte tileRef;
			posX = startX * 16 % bufferWidth;
			int tileX = startX;
			while (tileX <= endX) {
				for (int i = 0; i < tileMap.layers; ++i) {
					int cell = tileMap.tileCols * tileY + tileX;
					if (i == LAYER_BASE) {
						tile = tileMap.baseLayer[cell];
						// Negative stored bytes are masked back to 0 to 255, so -2 becomes 254; -1
						// stays as the empty marker.
						if (tile < -1) {
							tile = (tile &= 0xFF);
						}
					} else if (i == LAYER_DECOR) {
						tile = tileMap.decorLayer[cell];
						if (tile < -1) {
							tile = (tile &= 0xFF);
						}
					} else if (i == LAYER_EVENT) {
						tile = tileMap.getTile(tileX, tileY);
					}
					if (tile >= 0) {
						if (i == LAYER_BASE) {
							// Two lookups: tileRefs gives a reference and transform pair, then
							// objectRefs at twice that reference gives the sprite sheet and frame.
							tileRef = tileMap.baseTileRefs[tile << 1];
							transform = tileMap.baseTileRefs[(tile << 1) + 1];
							tile = (tileRef & 0xFF) << 1;
							byte objIndex = tileMap.baseObjectRefs[tile++];
							int frame = tileMap.baseObjectRefs[tile] & 0xFF;
							TileMap.objects[objIndex].draw(bufferGraphics, frame, posX, posY, 20, transform);
						} else if (i == LAYER_DECOR) {
							// Scaled mode leaves decor out of the buffer; drawMap draws it after
							// the layer image instead.
							if (!scaled) {
								tileRef = tileMap.decorTileRefs[tile << 1];
								transform = tileMap.decorTileRefs[(tile << 1) + 1];
								tile = (tileRef & 0xFF) << 1;
								byte objIndex = tileMap.decorObjectRefs[tile++];
								int frame = tileMap.decorObjectRefs[tile] & 0xFF;
								TileMap.objects[objIndex].draw(bufferGraphics, frame, posX, posY, 20, transform);
							}
						} else if (i == LAYER_EVENT) {
							if (Debug.tileMarkers) {
								drawTileMarker(tile, posX, posY, tileY);
							}
						}
					} else if (i == LAYER_BASE) {
						// Filling black overwrites whatever the wrapped buffer position held
						// before.
						bufferGraphics.setColor(0);
						bufferGraphics.setClip(posX, posY, 16, 16);
						bufferGraphics.fillRect(posX, posY, 16, 16);
					}
				}
				posX += 16;
				// Positions wrap at the buffer edge, matching the modulo used for the start.
				if (posX >= bufferWidth) {
					posX -= bufferWidth;
				}
				++tileX;
			}
			posY += 16;
			if (posY >= bufferHeight) {
				posY -= bufferHeight;
			}
			++tileY;
		}
	}

	/**
	 * Paints a 15-pixel square in a color chosen by tile code, adding the row number for codes 3
	 * and 10; other codes draw nothing.
	 */
	public final void drawTileMarker(int tile, int px, int py, int row) {
		bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
		switch (tile) {
			case 1: {
				bufferGraphics.setColor(1193046);
				bufferGraphics.fillRect(px, py, 15, 15);
				break;
			}
			case 3: {
				bufferGraphics.setColor(255);
				bufferGraphics.fillRect(px, py, 15, 15);
				bufferGraphics.setColor(0);
				bufferGraphics.drawString(String.valueOf(row), px, py, 20);
				break;
			}
			case 4:
			case 5:
			case 6: {
				bufferGraphics.setColor(291);
				bufferGraphics.fillRect(px, py, 15, 15);
				break;
			}
			case 8:
			case 9: {
				bufferGraphics.setColor(16715270);
				bufferGraphics.fillRect(px, py, 15, 15);
				break;
			}
			case 10: {
				bufferGraphics.setColor(65280);
				bufferGraphics.fillRect(px, py, 15, 15);
				bufferGraphics.setColor(0);
				bufferGraphics.drawString(String.valueOf(row), px, py, 20);
				break;
			}
			case 12: {
				bufferGraphics.setColor(16776966);
				bufferGraphics.fillRect(px, py, 15, 15);
				break;
			}
			case 17: {
				bufferGraphics.setColor(255);
				bufferGraphics.fillRect(px, py, 15, 15);
				break;
			}
			default:
				break;
		}
	}

	public final void drawMap(Graphics g, int x, int y) {
		if (Debug.enabled) {
			g.setClip(0, 0, 240, 320);
			g.setColor(10461087);
			g.fillRect(0, 0, 240, 320);
			drawDebugTiles(x, y, g);
			return;
		}
		int wrapY = 0;
		int originY = y;
		int originX = x;
		int srcX;
		int wrapX;
		if (scaled) {
			// srcX and srcY are where the view starts in the ring buffer, wrapX and wrapY where it
			// ends after wrapping; x 100 gives srcX 100 and wrapX 340 mod 256 = 84.
			int scaledX = x * (mapWidth - 240) / (tileMap.pixelWidth - 240);
			y = y * (mapHeight - 320) / (tileMap.pixelHeight - 320);
			srcX = scaledX % bufferWidth;
			wrapX = (scaledX + 240) % bufferWidth;
		} else {
			srcX = x % bufferWidth;
			wrapX = (x + 240) % bufferWidth;
		}
		int srcY;
		if (scaled) {
			// Scaled y is clamped to the last full screen of the layer height with wrapY left at
			// 0, so the vertical copy takes all 320 rows from srcY.
			if (y >= mapHeight - 320) {
				srcY = mapHeight - 320;
			} else {
				srcY = y;
				wrapY = (y + 320) % bufferHeight;
			}
		} else {
			srcY = y % bufferHeight;
			wrapY = (y + 320) % bufferHeight;
		}
		if (ready) {
			// Without the buffer, tiles are drawn directly at the camera's sub-tile offset.
			if (!useTileLayers) {
				short row = (short)(originY / 16);
				short col = (short)(originX / 16);
				byte offsetY = (byte)(originY % 16);
				drawLayerTiles(g, col, row, (byte)(originX % 16), offsetY);
			} else if (wrapX > srcX) {
				// the buffer wraps around, so the view is copied in up to four pieces
				if (wrapY > srcY) {
					drawImageRegion(g, srcX, srcY, 240, 320, 0, 0);
				} else {
					drawImageRegion(g, srcX, srcY, 240, 320 - wrapY, 0, 0);
					drawImageRegion(g, srcX, 0, 240, wrapY, 0, 320 - wrapY);
				}
			} else if (wrapY > srcY) {
				// x 100 gives a 156-pixel piece from buffer x 100, then an 84-pixel piece from
				// buffer x 0 placed at screen x 156.
				drawImageRegion(g, srcX, srcY, 240 - wrapX, 320, 0, 0);
				drawImageRegion(g, 0, srcY, wrapX, 320, 240 - wrapX, 0);
			} else {
				drawImageRegion(g, srcX, srcY, 240 - wrapX, 320 - wrapY, 0, 0);
				drawImageRegion(g, srcX, 0, 240 - wrapX, wrapY, 0, 320 - wrapY);
				drawImageRegion(g, 0, srcY, wrapX, 320 - wrapY, 240 - wrapX, 0);
				drawImageRegion(g, 0, 0, wrapX, wrapY, 240 - wrapX, 320 - wrapY);
			}
		}
		// The layer, then decor tiles, go over the copied buffer, so decor stays in front of the
		// layer image.
		drawLayers(g);
		if (scaled && ready) {
			short row = (short)(originY / 16);
			short col = (short)(originX / 16);
			byte offsetY = (byte)(originY % 16);
			drawLayerTiles(g, col, row, (byte)(originX % 16), offsetY);
		}
	}

	/**
	 * Draws a 16 by 21 tile window straight to the screen, shifted by the sub-tile offsets; in
	 * scaled mode only the decor layer is drawn.
	 */
	private void drawLayerTiles(Graphics graphics, int col, int row, int offsetX, int offsetY) {
		int firstRow = row;
		int lastRow = firstRow + 20;
		int firstCol = col;
		int lastCol = firstCol + 15;
		int i = firstRow;
		while (i <= lastRow) {
			if (i >= 0) {
				if (i >= tileMap.tileRows) break;
				for (int j = firstCol; j <= lastCol; ++j) {
					if (j < 0) {
						continue;
					}

					if (j >= tileMap.tileCols) break;

					int px = (j - col) * TileMap.tileWidth - offsetX;
					int py = (i - row) * TileMap.tileHeight - offsetY;

					int baseTile;
					if ((baseTile = tileMap.baseLayer[i * tileMap.tileCols + j]) != -1) {
						// Any value other than -1 is masked to 0 to 255, so a stored -2 becomes
						// 254.
						baseTile = (baseTile &= 0xFF);
					}
					if (!scaled && baseTile > -1) {
						byte tileRef = tileMap.baseTileRefs[baseTile << 1];
						byte transform = tileMap.baseTileRefs[(baseTile << 1) + 1];
						int spriteRef = tileRef << 1;
						byte sheet = tileMap.baseObjectRefs[spriteRef++];
						byte frame = (byte)(tileMap.baseObjectRefs[spriteRef] & 0xFF);
						TileMap.objects[sheet].draw(graphics, frame, px, py, 20, transform);
					}
					int decorTile;
					if ((decorTile = tileMap.decorLayer[i * tileMap.tileCols + j]) != -1) {
						decorTile &= 255;
					}
					if (decorTile <= -1) continue;
					byte tileRef = tileMap.decorTileRefs[decorTile << 1];
					byte transform = tileMap.decorTileRefs[(decorTile << 1) + 1];
					int spriteRef = (tileRef & 0xFF) << 1;
					byte sheet = tileMap.decorObjectRefs[spriteRef++];
					int frame = tileMap.decorObjectRefs[spriteRef] & 0xFF;
					TileMap.objects[sheet].draw(graphics, frame, px, py, 20, transform);
				}
			}
			++i;
		}
	}

	/**
	 * Fills each on-screen cell by its tile code relative to the camera, labelling codes 4 to 9
	 * with the code and code 10 with its column.
	 */
	public final void drawDebugTiles(int x, int y, Graphics graphics) {
		int startCol = x / 16;
		int endCol = (x + 240) / 16;
		int startRow = y / 16;
		int endRow = (y + 320) / 16;
		int i = startRow;
		while (i <= endRow) {
			int j = startCol;
			while (j <= endCol) {
				int px = j * 16;
				int py = i * 16;
				graphics.setClip(0, 0, bufferWidth, bufferHeight);
				switch (tileMap.getTile(j, i)) {
					case 10: {
						if ((tileMap.getTile(j, i) & 64) == 64) {
							graphics.setColor(11141290);
							graphics.fillRect(px - x, py - y, 15, 15);
						} else {
							graphics.setColor(11141120);
							graphics.fillRect(px - x, py - y, 15, 15);
						}
						graphics.setColor(0);
						graphics.drawString(String.valueOf(j), px - x, py - y, 20);
						break;
					}
					case 4: {
						graphics.setColor(16777184);
						graphics.fillRect(px - x, py - y, 15, 15);
						graphics.setColor(0);
						graphics.drawString(String.valueOf(4), px - x, py - y, 20);
						break;
					}
					case 17: {
						graphics.setColor(65262);
						graphics.fillRect(px - x, py - y, 15, 15);
						break;
					}
					case 5: {
						graphics.setColor(16773120);
						graphics.fillRect(px - x, py - y, 15, 15);
						graphics.setColor(0);
						graphics.drawString(String.valueOf(5), px - x, py - y, 20);
						break;
					}
					case 6: {
						graphics.setColor(1044704);
						graphics.fillRect(px - x, py - y, 15, 15);
						graphics.setColor(0);
						graphics.drawString(String.valueOf(6), px - x, py - y, 20);
						break;
					}
					case 7: {
						graphics.setColor(61632);
						graphics.fillRect(px - x, py - y, 15, 15);
						graphics.setColor(0);
						graphics.drawString(String.valueOf(7), px - x, py - y, 20);
						break;
					}
					case 8: {
						graphics.setColor(65504);
						graphics.fillRect(px - x, py - y, 15, 15);
						graphics.setColor(0);
						graphics.drawString(String.valueOf(8), px - x, py - y, 20);
						break;
					}
					case 9: {
						graphics.setColor(65472);
						graphics.fillRect(px - x, py - y, 15, 15);
						graphics.setColor(0);
						graphics.drawString(String.valueOf(9), px - x, py - y, 20);
						break;
					}
				}
				++j;
			}
			++i;
		}
	}

	/**
	 * Clips to the destination and draws the whole buffer shifted so buffer point srcX,srcY lands
	 * at destX,destY; anchor 20 is top-left.
	 */
	public static final void drawImageRegion(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
		g.setClip(destX, destY, width, height);
		g.drawImage(buffer, destX - srcX, destY - srcY, 20);
	}

	static {
		// Sixteen levels, each with a base y, a layer name and a width and height pair.
		levelBaseYs = new short[]{290, 266, 320, 320, 304, 320, 304, 266, 320, 304, 320, 320, 320, 304, 352, 320};
		layerNames = new String[]{"midlayer0", "midlayer1", "midlayer2", "midlayer2", "midlayer3", "midlayer4", "midlayer4", "midlayer0", "midlayer2", "midlayer3", "midlayer4", "midlayer2", "midlayer2", "midlayer3", "midlayer4", "midlayer4"};
		levelSizes = new short[]{720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320, 720, 320};
		LAYER_BASE = 0;
		LAYER_DECOR = 1;
		LAYER_EVENT = 2;
		useTileLayers = true;
	}
}
