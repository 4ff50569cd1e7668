package unnamed;

// key state by bit: 1 up, 2 down, 4 left, 8 right, 16 hero swap, 32 jump left, 64 jump right, 128 mini-map,
// 256 weapon swap, 512 energy skill, 1024 potion, 2048 awakening, 4096 left soft key, 8192 back, 16384 fire
public final class Input {

    public static int held;
    // presses and releases since the frame began, which the next frame takes
    public static int pressed;
    public static int released;
    public static boolean pending;
    // the ones this frame's logic sees
    private static int framePressed;
    private static int frameReleased;

    // maps a key code (negative device codes are taken by their size) to its bits
    public static final int bitsOf(int keyCode) {
        switch (keyCode < 0 ? -keyCode : keyCode) {
            case 1: case 50: return 1;
            case 2: case 56: return 2;
            case 3: case 52: return 4;
            case 4: case 54: return 8;
            case 5: case 53: return 16384;
            case 49: return 32;
            case 51: return 64;
            case 48: return 128;
            case 55: return 256;
            case 57: return 512;
            case 42: return 1024;
            case 35: return 2048;
            case 6: return 4096 | 16;
            case 7: return 8192;
            default: return 0;
        }
    }

    public static final synchronized void keyDown(int keyCode) {
        int bits = bitsOf(keyCode);
        held |= bits;
        pressed |= bits;
        pending = true;
    }

    // the window's keyboard lets go of Shift+8 and Shift+3 as 8 and 3, which let go of * and # too
    public static final synchronized void keyUp(int keyCode) {
        int bits = bitsOf(keyCode) | (keyCode == 56 ? 1024 : keyCode == 51 ? 2048 : 0);
        held &= ~bits;
        released |= bits;
    }

    // called once a frame before the frame's logic, which takes what came in since the last frame began
    public static final synchronized void beginFrame() {
        framePressed = pressed;
        frameReleased = released;
        pressed = 0;
        released = 0;
    }

    // called once a frame after the frame's logic; a key that came in while it ran is left to the next frame
    public static final synchronized void endFrame() {
        framePressed = 0;
        frameReleased = 0;
    }

    public static final boolean justPressed(int bits) {
        return (framePressed & bits) != 0;
    }

    public static final boolean isHeld(int bits) {
        return (held & bits) != 0;
    }

    public static final boolean justReleased(int bits) {
        return (frameReleased & bits) != 0;
    }

    public static final synchronized void clear() {
        pressed = 0;
        framePressed = 0;
        held = 0;
        pending = false;
    }
}
