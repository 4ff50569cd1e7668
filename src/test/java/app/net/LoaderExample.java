/*
 * Runs a loopback HttpServer that echoes each request and redirects /old to /new, and drives the
 * loader as a caller would. fetch takes the loader from the factory's callback, hands it an
 * optional form under "d", then calls its "get" wrapper with the URL and an extra value.
 */
package app.net;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

// The caller's part against a local server that answers with what it received.
public class LoaderExample {

    @Test
    public void run() throws Exception {
        HttpServer s = serve();
        String u = "http://127.0.0.1:" + s.getAddress().getPort();
        try {
            show(fetch(u + "/page", null, "extra"));
            show(fetch(u + "/form", new Form("name", "Jürgen M", "tag", "a&b"), null));
            show(fetch(u + "/old", null, "extra"));
        } finally {
            s.stop(0);
        }
    }

    static void show(Page p) {
        System.out.println(p.content + "  args=" + (p.args == null ? null : p.args[0]));
    }

    /**
     * got[0] first holds the loader and then the page, and it is read right after the call, so a
     * Page comes back only if the loader hands it to the callback before call returns.
     */
    static Page fetch(String url, DataSource form, Object extra) {
        Object[] got = new Object[1];
        new LoaderFactory().create(v -> got[0] = v);
        HttpLoader loader = (HttpLoader) got[0];
        if (form != null) loader.put("d", form);
        ((ValueWrapper) loader.get("get")).call(v -> got[0] = v, url, extra);
        return (Page) got[0];
    }

    // "/old" redirects to "/new"; any other path answers "METHOD path body"
    static HttpServer serve() throws Exception {
        // Port 0 picks a free port, which the redirect's Location reads back from the exchange.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            String got = x.getRequestMethod() + " " + path + " "
                    + StreamReader.read(x.getRequestBody(), new Hashtable());
            if (path.equals("/old")) {
                x.getResponseHeaders().set("Location",
                        "http://127.0.0.1:" + x.getLocalAddress().getPort() + "/new");
                // A length of -1 sends the 302 with no body.
                x.sendResponseHeaders(302, -1);
            } else {
                // The length is the UTF-8 byte count, which is larger than the character count for
                // text such as ü.
                byte[] b = got.getBytes("UTF-8");
                x.sendResponseHeaders(200, b.length);
                x.getResponseBody().write(b);
            }
            x.close();
        });
        s.start();
        return s;
    }

    static final class Form implements DataSource {
        final Vector keys = new Vector();
        final Hashtable values = new Hashtable();

        Form(String... kv) {
            for (int i = 0; i < kv.length; i += 2) put(kv[i], kv[i + 1]);
        }

        public void put(Object k, Object v) { keys.addElement(k); values.put(k, v); }
        public Object get(Object k) { return values.get(k); }
        /**
         * Keys come back in insertion order: null gives the first key, each key the one after it,
         * and the last key gives null.
         */
        public Object nextKey(Object k) {
            int i = k == null ? 0 : keys.indexOf(k) + 1;
            return i < keys.size() ? keys.elementAt(i) : null;
        }
        public void configure(boolean secure, boolean readOnly) { }
        public int size() { return keys.size(); }
        public Object at(int i) { return keys.elementAt(i); }
        public void setAt(int i, Object v) { keys.setElementAt(v, i); }
    }
}
