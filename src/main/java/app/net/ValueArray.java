/*
 * Mutable public holder for an array of untyped items.
 */
package app.net;

public final class ValueArray {

    public Object[] items;
}
