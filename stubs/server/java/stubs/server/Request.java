// Stands in for the game's servers: one request as the stand-in server received it.
package stubs.server;

import java.util.Collections;
import java.util.Map;

/**
 * params holds the query string and the body's fields: an urlencoded body (whatever its
 * Content-Type says) or the top-level members of a JSON object body. A gzip body is unpacked into
 * body; bytes keeps what arrived.
 */
public final class Request {
    public final String method;
    public final String scheme;
    public final String host;
    public final String path;
    public final String query;
    /** Header names in lower case, first value of each. */
    public final Map<String, String> headers;
    public final Map<String, String> params;
    public final String body;
    public final byte[] bytes;

    Request(String method, String scheme, String host, String path, String query,
            Map<String, String> headers, Map<String, String> params, String body, byte[] bytes) {
        this.method = method;
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.query = query;
        this.headers = Collections.unmodifiableMap(headers);
        this.params = Collections.unmodifiableMap(params);
        this.body = body;
        this.bytes = bytes;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    @Override
    public String toString() {
        return method + " " + scheme + "://" + host + path + " " + params;
    }
}
