// Stands in for the game's servers: the social endpoints, Facebook binding on the account server
// (usercenter/bindfacebook, usercenter/v2/bindfacebook, usercenter/bindinfo) and the invite
// server (sociality.../fbinvite/getFriendList, fbinvite/finishInvites, fbsns/getGameFriendList).
// A bind is kept per game uid; invites are recorded per sender's Facebook uid.
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialEndpoints {

    /** Game uid -> {fbId, fb}: the Facebook account bound to it. */
    private static final Map<String, JSONObject> binds = new ConcurrentHashMap<String, JSONObject>();
    /** Facebook uid -> its friends, {"id", "name", "imgUrl"} each, as the server knows them. */
    private static final Map<String, JSONArray> friends = new ConcurrentHashMap<String, JSONArray>();
    /** Facebook uid -> the uids it has invited, in order. */
    private static final Map<String, List<String>> invites = new ConcurrentHashMap<String, List<String>>();

    private SocialEndpoints() {
    }

    /** The friends of a Facebook user, each {"id", "name", "imgUrl"}. */
    public static void putFriends(String fbUid, JSONArray list) {
        friends.put(fbUid, list);
    }

    /** The Facebook uids that fbUid has invited so far, oldest first. */
    public static List<String> invitesOf(String fbUid) {
        List<String> list = invites.get(fbUid);
        return list == null ? Collections.<String>emptyList() : new ArrayList<String>(list);
    }

    /** The Facebook uid bound to a game uid, or null. */
    public static String boundFbUid(String gameUid) {
        JSONObject bind = binds.get(gameUid);
        return bind == null ? null : bind.optString("fbId");
    }

    static void install() {
        StubServer.onReset(new Runnable() {
            @Override
            public void run() {
                binds.clear();
                friends.clear();
                invites.clear();
            }
        });
        // gameuid, sessiontoken, fbaccessToken, fbuserID
        StubServer.route("/usercenter/bindfacebook", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                return bind(request.param("gameuid"), request.param("sessiontoken"), request.param("fbuserID"),
                        request.param("fbaccessToken"), new JSONObject());
            }
        });
        // fbaccessToken, fbuserID, gameuid, puid, timestamp, sign, and the session in the headers:
        // answers the game account, now bound, with the same session
        StubServer.route("/usercenter/v2/bindfacebook", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String gameUid = request.param("gameuid");
                String session = request.header("sessiontoken");
                return bind(gameUid, session, request.param("fbuserID"), request.param("fbaccessToken"),
                        new JSONObject().put("gameuid", gameUid).put("accessToken", session).put("nickname", ""));
            }
        });
        // gameuid, timestamp, sign
        StubServer.route("/usercenter/bindinfo", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String gameUid = request.param("gameuid");
                if (blank(gameUid)) {
                    return state(1002, "param error", null);
                }
                JSONObject bind = binds.get(gameUid);
                return state(0, "ok", new JSONObject().put("bf", bind == null ? 0 : 1).put("bm", 0).put("bp", 0)
                        .put("fb", bind == null ? "" : bind.getString("fb"))
                        .put("fbId", bind == null ? "" : bind.getString("fbId")));
            }
        });
        // fbuid, fbname, fbtoken, cpid, gameid, pn, serverid, servername, gameuid, rolename, roleid,
        // sessionToken, sign: the sender's friends it has not invited yet
        StubServer.route("/fbinvite/getFriendList", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String fbUid = request.param("fbuid");
                if (blank(request.param("fbtoken"))) {
                    return state(1001, "token error", null);
                }
                if (blank(fbUid) || blank(request.param("gameuid"))) {
                    return state(1002, "param error", null);
                }
                JSONArray list = new JSONArray();
                JSONArray all = friends.get(fbUid);
                List<String> invited = invitesOf(fbUid);
                for (int i = 0; all != null && i < all.length(); i++) {
                    if (!invited.contains(all.getJSONObject(i).getString("id"))) {
                        list.put(all.getJSONObject(i));
                    }
                }
                JSONObject noReward = new JSONObject().put("num", 0).put("itemName", "");
                return state(0, "ok", new JSONObject().put("friendList", list)
                        .put("sendReward", noReward).put("arrivalReward", noReward));
            }
        });
        // the getFriendList params plus requestid, invite_uids, invite_names, isSelectAll
        StubServer.route("/fbinvite/finishInvites", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String fbUid = request.param("fbuid");
                String uids = request.param("invite_uids");
                if (blank(fbUid) || blank(request.param("requestid")) || blank(uids)) {
                    return state(1002, "param error", null);
                }
                synchronized (invites) {
                    List<String> list = invites.get(fbUid);
                    if (list == null) {
                        invites.put(fbUid, list = new ArrayList<String>());
                    }
                    for (String uid : uids.split(",")) {
                        if (!list.contains(uid)) {
                            list.add(uid);
                        }
                    }
                }
                return state(0, "ok", null);
            }
        });
        // fbUid, fbname, fbToken, cpId, gameId, pn, serverid, servername, gameuid, rolename, roleid,
        // sessionToken, timestamp, sign: the sender's friends who have bound a game account
        StubServer.route("/fbsns/getGameFriendList", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String fbUid = request.param("fbUid");
                if (blank(request.param("fbToken"))) {
                    return state(1001, "token error", null);
                }
                if (blank(fbUid)) {
                    return state(1002, "param error", null);
                }
                JSONArray list = new JSONArray();
                JSONArray all = friends.get(fbUid);
                for (int i = 0; all != null && i < all.length(); i++) {
                    JSONObject friend = all.getJSONObject(i);
                    for (Map.Entry<String, JSONObject> bind : binds.entrySet()) {
                        if (friend.getString("id").equals(bind.getValue().getString("fbId"))) {
                            list.put(new JSONObject().put("fbUid", friend.getString("id"))
                                    .put("name", friend.optString("name")).put("imgUrl", friend.optString("imgUrl"))
                                    .put("gameUid", bind.getKey()));
                        }
                    }
                }
                return state(0, "ok", new JSONObject().put("friendList", list));
            }
        });
    }

    /**
     * Only the game uid's current session may bind. A Facebook account is bound to one game uid at
     * a time; binding the same pair again succeeds.
     */
    private static Response bind(String gameUid, String session, String fbUid, String fbToken, JSONObject data)
            throws Exception {
        if (blank(gameUid) || blank(fbUid) || blank(fbToken)) {
            return state(1002, "param error", data);
        }
        if (!AccountEndpoints.isSessionValid(gameUid, session)) {
            return state(1005, "session expired", data);
        }
        synchronized (binds) {
            for (Map.Entry<String, JSONObject> bind : binds.entrySet()) {
                if (!bind.getKey().equals(gameUid) && fbUid.equals(bind.getValue().getString("fbId"))) {
                    return state(1003, "this facebook account is bound to another game account", data);
                }
            }
            binds.put(gameUid, new JSONObject().put("fbId", fbUid).put("fb", ""));
        }
        return state(0, "ok", data);
    }

    private static Response state(int code, String msg, JSONObject data) throws Exception {
        JSONObject answer = new JSONObject().put("state", new JSONObject().put("code", code).put("msg", msg));
        if (data != null) {
            answer.put("data", data);
        }
        return Response.json(answer.toString());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
