/*
 * Runs the HTTP loader against a loopback echo server that is started once for all tests and
 * stopped after them, with its base URL kept in a shared field. Most tests fetch through
 * LoaderExample, one answers a fetch by hand over a raw socket, and the last checks Slot.
 */
package app.net;

import static app.net.LoaderExample.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpLoaderTest {

    static HttpServer server;
    static String url;

    @BeforeClass
    public static void start() throws Exception {
        server = LoaderExample.serve();
        // The port is read back because serve binds port 0, so the system picks a free one.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void factoryHandsALoader() {
        Object[] got = new Object[1];
        assertEquals(1, new LoaderFactory().create(v -> got[0] = v));
        assertTrue(got[0] instanceof HttpLoader);
    }

    @Test
    public void getLoadsThePageWithTheExtra() {
        Page p = fetch(url + "/page", null, "x");
        assertEquals("GET /page ", p.content);
        assertEquals("x", p.args[0]);
    }

    @Test
    public void postSendsTheFormUrlEncoded() {
        Page p = fetch(url + "/form", new LoaderExample.Form("a", "1", "b", "x y&ü*~"), null);
        // Space becomes +, & becomes %26, ü becomes its UTF-8 bytes %C3%BC, ~ becomes %7E, and *
        // stays; each pair starts with &.
        assertEquals("POST /form &a=1&b=x+y%26%C3%BC*%7E", p.content);
    }

    @Test
    public void redirectIsFollowedWithTheSameArguments() {
        Page p = fetch(url + "/old", new LoaderExample.Form("a", "1"), "x");
        // The server answers /old with a 302 to /new, so POST and the body show that the redirect
        // kept the method and form, and args[0] shows it kept the extra.
        assertEquals("POST /new &a=1", p.content);
        assertEquals("x", p.args[0]);
    }

    @Test
    public void aReplyThatIsNotLoadedStillLetsGoOfItsConnection() throws Exception {
        try (java.net.ServerSocket listener = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Thread client = new Thread(() -> fetch("http://127.0.0.1:" + listener.getLocalPort() + "/gone", null, null));
            client.start();
            try (java.net.Socket s = listener.accept()) {
                java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                // Consumes the request line and headers up to the blank line, so the reply is
                // written after the whole request.
                while (!in.readLine().isEmpty()) { }
                s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 4\r\n\r\ngone".getBytes());
                // With this timeout, a connection left open makes the read below throw after 5
                // seconds instead of hanging.
                s.setSoTimeout(5000);
                assertEquals(-1, in.read());                 // the loader closed it, no page for a 404
            }
            client.join(5000);
        }
    }

    @Test
    public void slotReadsAndWritesALoneValueOrAnElement() {
        Slot lone = new Slot();
        lone.set("v");
        assertEquals("v", lone.get());
        ValueArray a = new ValueArray();
        a.items = new Object[] {"p", "q"};
        Slot s = new Slot();
        s.owner = a;
        s.index = 1;
        s.set("r");
        assertEquals("r", a.items[1]);
        assertEquals("r", s.get());
        assertEquals("p", a.items[0]);
    }
}
