// Stands in for the game's servers: what an endpoint of the stand-in server answers.
package stubs.server;

public final class Response {
    public final int status;
    public final String body;
    public final String contentType;
    /** Sent as is instead of body when set (a file download). */
    public final byte[] raw;

    public Response(int status, String body, String contentType) {
        this.status = status;
        this.body = body == null ? "" : body;
        this.contentType = contentType;
        this.raw = null;
    }

    private Response(byte[] raw, String contentType) {
        this.status = 200;
        this.body = "";
        this.contentType = contentType;
        this.raw = raw;
    }

    /** 200 with these bytes as the body, e.g. a zip a test serves. */
    public static Response bytes(byte[] raw, String contentType) {
        return new Response(raw, contentType);
    }

    /** 200 with a JSON body, e.g. {@code Response.json(obj.toString())}. */
    public static Response json(String body) {
        return new Response(200, body, "application/json; charset=utf-8");
    }

    public static Response status(int status) {
        return new Response(status, "", "text/plain; charset=utf-8");
    }
}
