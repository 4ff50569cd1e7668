/*
 * Loads a page over HTTP, with a form slot that callers fill through the DataSource interface.
 * While a form is set, fetch sends its entries as a urlencoded POST; otherwise it sends a GET. A
 * 200 response is parsed into a new Page, which is handed to the callback. Redirects are followed
 * by calling fetch again, and any other status or exception ends without calling the callback.
 */
package app.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpLoader extends BaseBinding
        implements Bindable, DataSource {

    private static final byte KIND_DIRECT = 0;
    private static final byte KIND_LAZY = 1;
    // Maps property names to their kind (0 = form data, 1 = wrapped value)
    private static final Hashtable propertyKinds;
    /**
     * Pending POST data, where null means the next fetch sends a GET. put("d", ...) sets it, and
     * it is cleared only after an HTTP 200.
     */
    private DataSource form;

    private static void registerSecure(final Page page) {
        final SecureHandler secure = new SecureHandler(new BaseHandler());
        page.context.settings.put("Secure", secure);
    }

    void fetch(final Callback callback,
            final String url, final Object extra) {
        HttpConnection conn = null;
        try {
            conn = (HttpConnection) Connector.open(url);
            if (this.form != null) {
                conn.setRequestMethod("POST");
                String body = "";
                Object key = null;
                // nextKey is walked from null until it returns null, and entries with null values
                // are skipped. Each pair gets a leading "&", so a single pair a=1 gives "&a=1".
                while ((key = this.form.nextKey(key)) != null) {
                    Object value;
                    if ((value = this.form.get(key)) != null) {
                        body = new StringBuffer(String.valueOf(
                                body)).append("&").append(key.toString())
                                .append("=").append(
                                        UrlEncoder.encode(value.toString()))
                                .toString();
                    }
                }
                // A form with no non-null values still uses POST but writes no body.
                if (!"".equals(body)) {
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length",
                            String.valueOf(body.length()));
                    final OutputStream out = conn.openOutputStream();
                    out.write(body.getBytes());
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                // The form is cleared only here, so a redirect keeps it and the follow-up request
                // posts again.
                this.form = null;
                final Page page = new Page();
                registerSecure(page);
                final InputStream is = conn.openDataInputStream();
                page.load(StreamReader.read(is, page.context.settings),
                        extra == null ? null : new Object[]{extra});
                is.close();
                callback.accept(page);
            } else if ((conn.getResponseCode() == HttpConnection.HTTP_MOVED_PERM)
                    || (conn.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP)) {
                // Follow the redirect with the same arguments
                final String redirect = conn.getHeaderField("location");
                // Each redirect opens its own connection, and the current one is closed only after
                // this call returns.
                fetch(callback, redirect, extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If Connector.open failed, conn is null and the resulting exception is swallowed
                // here.
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the form for "d", a new ValueWrapper carrying the kind for "get", and null for
     * unknown keys.
     */
    public final Object get(final Object key) {
        Object value;
        if ((value = propertyKinds.get(key)) == null) {
            return null;
        }
        if ((value instanceof Byte)) {
            byte kind;
            if ((kind = ((Byte) value).byteValue()) == KIND_DIRECT) {
                return this.form;
            }
            return new ValueWrapper(this, kind);
        }
        return value;
    }

    /**
     * Only the "d" key is writable, and its value must be a DataSource or null, or the cast
     * throws.
     */
    public final void put(final Object key, final Object value) {
        Object marker;
        if (((marker = propertyKinds.get(key)) instanceof Byte)
                && (((Byte) marker).byteValue() == KIND_DIRECT)) {
            this.form = ((DataSource) value);
        }
    }

    public final int getFlags(final int extra) {
        return 0;
    }

    static {
        propertyKinds = new Hashtable(4);
        propertyKinds.put("d", new Byte(KIND_DIRECT));
        propertyKinds.put("get", new Byte(KIND_LAZY));
    }
}
