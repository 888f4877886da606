// Stands in for the game's servers: one endpoint of the stand-in server (see StubServer).
package stubs.server;

/**
 * Answers one request. A thrown exception is answered with status 500.
 */
public interface Handler {
    Response handle(Request request) throws Exception;
}
