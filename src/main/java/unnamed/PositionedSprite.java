/*
 * Adds a position to SpriteBase and draws the current action and frame in one of two ways:
 * camera-relative with a clip, or at the raw position with no clip. A direction of -1 draws the
 * frame flipped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PositionedSprite extends SpriteBase {
   
   public  int posX;
   public  int posY;

   public PositionedSprite(final AnimLoader animLoader) {
      super(animLoader);
   }

   public PositionedSprite(final AnimLoader animLoader, final int x, final int y) {
      super(animLoader);
      posX = x;
      posY = y;
   }

   public PositionedSprite(final AnimLoader animLoader, final int x, final int y, final int animIndex) {
      super(animLoader);
      posX = x;
      posY = y;
      setAnimation(animIndex);
   }

   public final void setPosition(final int x, final int y) {
      posX = x;
      posY = y;
   }

   public final void drawClipped(final Graphics g, final short[] clip) {
      final boolean flipped = direction == -1;
      // Subtracting the CameraController camera turns the world position into a screen position
      // before clipping.
      drawFrame(g, actionIndex, frameIndex, posX - CameraController.cameraX, posY - CameraController.cameraY, flipped, clip);
   }

   public final void drawSprite(final Graphics g) {
      final boolean flipped = direction == -1;
      // Uses posX and posY directly as screen coordinates, with no camera offset and no clip.
      drawFrame(g, actionIndex, frameIndex, posX, posY, flipped, null);
   }
}
