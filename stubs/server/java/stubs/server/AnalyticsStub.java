// Stands in for the game's servers: the analytics gateways, apigateway.../prod/log and /prod/time
// (EventSender) and analytics.example /clientlog/attribution_client_log and /time (AppInitCmd).
package stubs.server;

import org.json.JSONObject;

/**
 * The events themselves stay in the received requests: StubServer.received("/prod/log").get(i).body
 * (unpacked when it came gzipped).
 */
public final class AnalyticsStub {

    private AnalyticsStub() {
    }

    static void install() {
        Handler log = new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                if (request.bytes.length == 0) {
                    return Response.status(400);
                }
                return Response.json(new JSONObject().put("code", 0).toString());
            }
        };
        // Server time in seconds, as EventSender.syncServerTime reads it.
        Handler time = new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return Response.json(new JSONObject().put("timestamp", System.currentTimeMillis() / 1000).toString());
            }
        };
        StubServer.route("/prod/log", log);
        StubServer.route("/prod/time", time);
        StubServer.route("/clientlog/attribution_client_log", log);
        StubServer.route("/time", time);
    }
}
