/*
 * A do-nothing DataSource in which reads return null or 0 and writes are ignored. Only put and get
 * are not final, so subclasses can replace just those two.
 */
package app.net;

public class BaseBinding
        implements DataSource {

    public void put(final Object key, final Object value) {
    }

    public Object get(final Object key) {
        return null;
    }

    public final Object nextKey(final Object key) {
        return null;
    }

    public final void configure(final boolean secure, final boolean readOnly) {
    }

    public final int size() {
        return 0;
    }

    public final Object at(final int i) {
        return null;
    }

    public final void setAt(final int i, final Object value) {
    }
}
