/*
 * Stateless empty base class; SecureHandler extends it and wraps another instance.
 */
package app.net;

public class BaseHandler {
}
