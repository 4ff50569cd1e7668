package app.net;

public final class ValueWrapper {

    private final HttpLoader owner;
    private final int kind;

    public ValueWrapper(final HttpLoader owner, final int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    // Runs the owner's value of this kind (1 = fetch the url)
    public final void call(final Callback callback, final String url,
            final Object extra) {
        if (this.kind == 1) {
            this.owner.fetch(callback, url, extra);
        }
    }
}
