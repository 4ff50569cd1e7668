package app.net;

/**
 * Creates a new HttpLoader, hands it to the callback and returns 1.
 */
final class LoaderFactory {

    public final int create(final Callback callback) {
        callback.accept(new HttpLoader());
        return 1;
    }
}
