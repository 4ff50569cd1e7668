/*
 * Single-method interface mapping an extra int argument to an int of flags.
 */
package app.net;

public interface Bindable {

    int getFlags(int extra);
}
