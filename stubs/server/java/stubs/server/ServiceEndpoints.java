// Stands in for the game's servers: the resource files a test serves for download (zip of the game
// resources, apk), the crash report server (monitor.../updatecheck.do), the push token binding
// (apigateway.../push_prod/push/token) and the client log upload (gstat.../gamestat/clientlog).
package stubs.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ServiceEndpoints {

    /** Files served for download, by path ("/res/game.zip"). */
    private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    private ServiceEndpoints() {
    }

    /** Serves these bytes at path (any host) until the next reset. */
    public static void serveFile(String path, byte[] data) {
        files.put(path, data);
        StubServer.route(path, new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                byte[] data = files.get(request.path);
                return data == null ? Response.status(404) : Response.bytes(data, "application/octet-stream");
            }
        });
    }

    /** The bytes served at path, or null. */
    static byte[] served(String path) {
        return path == null ? null : files.get(path);
    }

    static void install() {
        StubServer.onReset(new Runnable() {
            @Override
            public void run() {
                files.clear();
            }
        });
        // POST form stackTrace (CrashManager)
        StubServer.route("/updatecheck.do", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String report = request.param("stackTrace");
                return report == null || report.trim().isEmpty() ? Response.status(400) : Response.json("{}");
            }
        });
        // POST token, ppid, senderid, gameuid, roleid, serverid, cpid, gameid, pkg (PreferenceUtil.onRoleLoaded)
        StubServer.route("/push_prod/push/token", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                boolean complete = !isBlank(request.param("token")) && !isBlank(request.param("gameuid"));
                return Response.json(new JSONObject().put("code", complete ? 0 : 1).toString());
            }
        });
        // POST pkg, cpid, gameid, tag, extra, log (RecULService)
        StubServer.route("/gamestat/clientlog", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                boolean known = !isBlank(request.param("pkg"));
                return Response.json(new JSONObject().put("code", known ? 0 : 1).toString());
            }
        });
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
