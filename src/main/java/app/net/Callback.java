/*
 * Single-method interface receiving one untyped value, handed to fetch by ValueWrapper.
 */
package app.net;

public interface Callback {

    void accept(Object value);
}
