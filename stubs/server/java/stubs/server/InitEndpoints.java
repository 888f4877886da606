// Stands in for the game's servers: the endpoints of init and role loading the other stubs do not
// answer, gstat.../gamestat/logonstat (role entered, RoleLoadedService) and
// mpay.../uc/loadaccountlist (command_check_cm).
package stubs.server;

import org.json.JSONObject;

public final class InitEndpoints {

    private InitEndpoints() {
    }

    static void install() {
        // gameuid, serverid, servername, rolename, rolelevel, cpid, gameid, channel
        StubServer.route("/gamestat/logonstat", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                boolean complete = !isBlank(request.param("gameuid")) && !isBlank(request.param("serverid"))
                        && !isBlank(request.param("rolename"));
                return state(complete ? 0 : 1, complete ? "" : "gameuid, serverid and rolename are required");
            }
        });
        // cpid, gameid, channel
        StubServer.route("/uc/loadaccountlist", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                boolean known = !isBlank(request.param("cpid")) && !isBlank(request.param("gameid"));
                return state(known ? 0 : 1, known ? "" : "cpid and gameid are required");
            }
        });
    }

    private static Response state(int code, String msg) throws Exception {
        return Response.json(new JSONObject().put("state", new JSONObject().put("code", code).put("msg", msg)).toString());
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
