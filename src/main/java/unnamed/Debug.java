/*
 * Global debug switches and a soft assertion that only prints its message, never throwing.
 */
package unnamed;

public final class Debug {

    public static boolean enabled = false;
    public static boolean tileMarkers = false;

    public static final void assertTrue(boolean condition, String message) {
        if (!condition) {
            System.out.println("ASSERT: " + message);
        }
    }
}
