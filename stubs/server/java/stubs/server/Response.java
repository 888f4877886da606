// Stands in for the game's servers: what an endpoint of the stand-in server answers.
package stubs.server;

public final class Response {
    public final int status;
    public final String body;
    public final String contentType;

    public Response(int status, String body, String contentType) {
        this.status = status;
        this.body = body == null ? "" : body;
        this.contentType = contentType;
    }

    /** 200 with a JSON body, e.g. {@code Response.json(obj.toString())}. */
    public static Response json(String body) {
        return new Response(200, body, "application/json; charset=utf-8");
    }

    public static Response status(int status) {
        return new Response(status, "", "text/plain; charset=utf-8");
    }
}
