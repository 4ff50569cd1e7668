/*
 * Converts a requested view centre (viewX, viewY) into the top-left corner of a 240 by 320 pixel
 * viewport and clamps that corner to the map. It then either snaps the camera there or moves it
 * part of the way. setView only stores the centre, so nothing moves until updateCamera runs. The
 * result is published in viewBounds. When flag 2 or 4 is set, the camera's horizontal motion also
 * scrolls MapRenderer's layer.
 */
package unnamed;

public final class CameraController {
   /**
    * Centre of the view; 120 and 160 are half the viewport size, so the default corner is 0,0.
    */
   public static int viewX = 120;
   public static int viewY = 160;
   public static int cameraX = 0;
   public static int cameraY = 0;
   public static short[] viewBounds = new short[4];
   public static short[] mapBounds = new short[4];
   public static boolean clampToMap = false;
   public static Actor cameraTarget = null;

   public static final void updateCamera(boolean smooth) {
      int targetX = viewX - 120;
      int targetY = viewY - 160;
      int previousX = cameraX;
      if (clampToMap) {
         // mapBounds holds left, top, right and bottom. The corner is clamped to those first, then
         // to the whole tile map.
         if (targetX < mapBounds[0]) {
            targetX = mapBounds[0];
         }

         if (targetX > mapBounds[2] - 240) {
            targetX = mapBounds[2] - 240 - 1;
         }

         if (targetY < mapBounds[1]) {
            targetY = mapBounds[1];
         }

         if (targetY > mapBounds[3] - 320) {
            targetY = mapBounds[3] - 320 - 1;
         }

         if (targetX < 0) {
            targetX = 0;
         }

         if (targetX > MapRenderer.tileMap.pixelWidth - 240) {
            targetX = MapRenderer.tileMap.pixelWidth - 240 - 1;
         }

         if (targetY < 0) {
            targetY = 0;
         }

         if (targetY > MapRenderer.tileMap.pixelHeight - 320) {
            targetY = MapRenderer.tileMap.pixelHeight - 320 - 1;
         }
      } else {
         if (targetX < 0) {
            targetX = 0;
         }

         // Example: pixelWidth 640 and viewX 600 give targetX 480, which is at least 400, so it
         // becomes 399.
         if (targetX >= MapRenderer.tileMap.pixelWidth - 240) {
            targetX = MapRenderer.tileMap.pixelWidth - 240 - 1;
         }

         if (targetY < 0) {
            targetY = 0;
         }

         if (targetY >= MapRenderer.tileMap.pixelHeight - 320) {
            targetY = MapRenderer.tileMap.pixelHeight - 320 - 1;
         }
      }

      int deltaY;
      if (smooth) {
         int deltaX = targetX - cameraX;
         deltaY = targetY - cameraY;
         int absX = deltaX >= 0 ? deltaX : -deltaX;
         int absY = deltaY >= 0 ? deltaY : -deltaY;
         int slope;
         // limit the step along the dominant axis, keeping the direction (8-bit fixed-point slope)
         if (absX > absY) {
            if (absX > 20) {
               slope = (deltaY << 8) / deltaX;
               deltaY = (deltaX = deltaX > 0 ? 20 : -20) * slope >> 8;
            }
         } else if (absX < absY && absY > 80) {
            slope = (deltaX << 8) / deltaY;
            deltaX = (deltaY = deltaY > 0 ? 80 : -80) * slope >> 8;
         }

         // X steps above 5 are halved again, so X eases in, while Y takes the full capped step.
         // Smooth mode leaves viewX and viewY alone, so later calls keep approaching the same
         // target.
         if (Math.abs(deltaX) > 5) {
            cameraX += deltaX / 2;
         } else {
            cameraX += deltaX;
         }

         cameraY += deltaY;
      } else {
         cameraX = targetX;
         cameraY = targetY;
         viewX = targetX + 120;
         viewY = targetY + 160;
      }

      viewBounds[0] = (short)cameraX;
      viewBounds[1] = (short)cameraY;
      viewBounds[2] = (short)(cameraX + 240);
      viewBounds[3] = (short)(cameraY + 320);
      // The layer scrolls by the camera's X movement, halved when that movement is 2 pixels or
      // more, and wraps at the layer image width.
      if (GameManager.hasFlag((byte)2) || GameManager.hasFlag((byte)4)) {
         deltaY = Math.abs(previousX - cameraX) < 2 ? previousX - cameraX : (previousX - cameraX) / 2;
         MapRenderer.layerOffset += deltaY;
         MapRenderer.layerOffset %= MapRenderer.layerImage.getWidth();
      }

   }

   public static final void setView(int x, int y) {
      viewX = x;
      viewY = y;
   }
}
