// Stands in for the game's servers: the stat and config servers the SDK asks at start,
// gstat.../gamestat/ongamelaunch (online config, and as "lns" the login names the account server
// holds for the device), mpay.../gamestat/asfinit (AppsFlyer switch) and
// api.../sharesdk/appinfo/getconfig.do (online params).
package stubs.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StatStub {

    /** SyvolorConfig fields (by name) a test sets in the launch answer. */
    private static final Map<String, Object> dynamicConfig = new ConcurrentHashMap<String, Object>();
    /** OnlineConfig params a test sets. */
    private static final Map<String, Object> onlineParams = new ConcurrentHashMap<String, Object>();
    private static volatile boolean appsflyerOpen = true;

    private StatStub() {
    }

    public static void putDynamicConfig(String field, Object value) {
        dynamicConfig.put(field, value);
    }

    public static void putOnlineParam(String key, Object value) {
        onlineParams.put(key, value);
    }

    public static void setAppsflyerOpen(boolean open) {
        appsflyerOpen = open;
    }

    static void install() {
        StubServer.onReset(new Runnable() {
            @Override
            public void run() {
                dynamicConfig.clear();
                onlineParams.clear();
                appsflyerOpen = true;
            }
        });
        // push_uid, gamePkg, gameVc, cpid, gameid, channel, use_pre_account
        StubServer.route("/gamestat/ongamelaunch", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                if (request.param("gamePkg") == null) {
                    return Response.status(400);
                }
                JSONObject answer = new JSONObject(dynamicConfig);
                answer.put("lns", new JSONArray(AccountEndpoints.loginNamesOf(request.param("push_uid"))));
                return Response.json(answer.toString());
            }
        });
        StubServer.route("/gamestat/asfinit", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return Response.json(new JSONObject().put("open", appsflyerOpen).toString());
            }
        });
        // GET pkg, code, name, psw (signature, not checked)
        StubServer.route("/sharesdk/appinfo/getconfig.do", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String pkg = request.param("pkg");
                JSONObject answer = new JSONObject();
                answer.put("status", new JSONObject().put("code", pkg == null || pkg.isEmpty() ? 1 : 0));
                answer.put("result", new JSONObject(onlineParams));
                return Response.json(answer.toString());
            }
        });
    }
}
