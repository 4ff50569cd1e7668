/*
 * Untyped store read by key or index, walked by nextKey, with secure and read-only settings.
 */
package app.net;

public interface DataSource {

    void put(Object key, Object value);

    Object get(Object key);

    Object nextKey(Object key);

    void configure(boolean secure, boolean readOnly);

    int size();

    Object at(int i);

    void setAt(int i, Object value);
}
