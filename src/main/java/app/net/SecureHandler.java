package app.net;

public final class SecureHandler extends BaseHandler {

    // The handler this one wraps
    final BaseHandler base;

    public SecureHandler(final BaseHandler base) {
        this.base = base;
    }
}
