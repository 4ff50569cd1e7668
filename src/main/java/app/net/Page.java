/*
 * Holds a page's content and arguments, replaced together by load, and a context whose settings
 * table lives as long as the page.
 */
package app.net;

import java.util.Hashtable;

public final class Page {

    public final Context context = new Context();
    public Object content;
    public Object[] args;

    public final void load(final Object content, final Object[] args) {
        this.content = content;
        this.args = args;
    }

    public static final class Context {

        public final Hashtable settings = new Hashtable();
    }
}
