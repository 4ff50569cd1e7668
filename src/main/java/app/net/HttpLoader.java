package app.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpLoader extends BaseBinding
        implements Bindable, DataSource {

    private static final byte KIND_DIRECT = 0;
    private static final byte KIND_LAZY = 1;
    // Maps property names to their kind (0 = form data, 1 = wrapped value)
    private static final Hashtable settings;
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
                while ((key = this.form.nextKey(key)) != null) {
                    Object value;
                    if ((value = this.form.get(key)) != null) {
                        final String pair = new StringBuffer(String.valueOf(
                                body)).append("&").append(key.toString())
                                .append("=").append(
                                        UrlEncoder.encode(value.toString()))
                                .toString();
                        body = pair;
                    }
                }
                if (!"".equals(body)) {
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length",
                            String.valueOf(body.length()));
                    final OutputStream out = ((OutputConnection) conn)
                            .openOutputStream();
                    out.write(body.getBytes());
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }
            if (conn.getResponseCode() == 200) {
                this.form = null;
                final Page page = new Page();
                registerSecure(page);
                final InputStream is = ((InputConnection) conn)
                        .openDataInputStream();
                page.load(StreamReader.read(is, page.context.settings),
                        extra == null ? null : new Object[]{extra});
                is.close();
                callback.accept(page);
            } else if ((conn.getResponseCode() == 301)
                    || (conn.getResponseCode() == 302)) {
                // Follow the redirect with the same arguments
                final String redirect = conn.getHeaderField("location");
                fetch(callback, redirect, extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    public final Object get(final Object key) {
        Object value;
        if ((value = settings.get(key)) == null) {
            return null;
        }
        if ((value instanceof Byte)) {
            byte kind;
            if ((kind = ((Byte) value).byteValue()) == 0) {
                return this.form;
            }
            return new ValueWrapper(this, kind);
        }
        return value;
    }

    public final void put(final Object key, final Object value) {
        Object marker;
        byte kind;
        if (((marker = settings.get(key)) instanceof Byte)
                && ((kind = ((Byte) marker).byteValue()) == 0)) {
            this.form = ((DataSource) value);
        }
    }

    public final int getFlags(final int extra) {
        return 0;
    }

    static {
        settings = new Hashtable(4);
        settings.put("d", new Byte((byte) 0));
        settings.put("get", new Byte((byte) 1));
    }
}
