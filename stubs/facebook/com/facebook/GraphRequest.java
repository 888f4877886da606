// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
// No network: the graph is answered from the account signed in on the device, the profiles set
// through Profile.setCurrentProfile, the friends a test sets, and the game requests sent through
// GameRequestDialog. A missing, foreign or expired token gets an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, JSONArray> friendsByUser = new HashMap<>();
    private static final List<JSONObject> appRequests = new ArrayList<>();
    private static final Pattern PICTURE_SIZE = Pattern.compile("picture\\.width\\((\\d+)\\)\\.height\\((\\d+)\\)");

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Stand-in: the friends of userId, each {"id", "name"} plus "installed": true for friends who
     * play the game (they answer /me/friends; the others answer /me/invitable_friends).
     */
    public static synchronized void setFriends(String userId, JSONArray friends) {
        friendsByUser.put(userId, friends);
    }

    /** Stand-in: a game request sent through GameRequestDialog, answered by /me/apprequests of toId. */
    public static synchronized void addAppRequest(String id, String fromId, String toId, String message, String data) {
        try {
            JSONObject request = new JSONObject().put("id", id).put("to", toId).put("message", message)
                    .put("from", new JSONObject().put("id", fromId));
            if (data != null)
                request.put("data", data);
            appRequests.add(request);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public final void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        AccessToken account = AccessToken.getSignedInAccount();
        String token = accessToken != null ? accessToken.getToken() : parameters.getString("access_token");
        if (token == null && AccessToken.getCurrentAccessToken() != null)
            token = AccessToken.getCurrentAccessToken().getToken();
        if (account == null || token == null || !token.equals(account.getToken()))
            return error("An active access token must be used to query information about the current user.");
        if (accessToken != null ? accessToken.isExpired() : account.isExpired())
            return error("Error validating access token: the session has expired.");
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            synchronized (GraphRequest.class) {
                if (httpMethod == HttpMethod.DELETE)
                    return deleteAppRequest(account.getUserId(), path);
                if (path.equals("me"))
                    return new GraphResponse(me(account.getUserId()), null);
                if (path.equals("me/friends") || path.equals("me/invitable_friends")) {
                    if (!account.getPermissions().contains("user_friends"))
                        return error("Requires user_friends permission.");
                    return new GraphResponse(friends(account.getUserId(), path.equals("me/friends")), null);
                }
                if (path.equals("me/apprequests")) {
                    JSONArray data = new JSONArray();
                    for (JSONObject request : appRequests)
                        if (account.getUserId().equals(request.getString("to")))
                            data.put(request);
                    return new GraphResponse(new JSONObject().put("data", data), null);
                }
            }
        } catch (JSONException e) {
            return error(e.getMessage());
        }
        return error("Unknown path components: /" + path);
    }

    private JSONObject me(String userId) throws JSONException {
        JSONObject me = new JSONObject().put("id", userId);
        Profile profile = Profile.forUserId(userId);
        if (profile != null) {
            me.putOpt("name", profile.name).putOpt("first_name", profile.firstName)
                    .putOpt("middle_name", profile.middleName).putOpt("last_name", profile.lastName)
                    .putOpt("link", profile.linkUri != null ? profile.linkUri.toString() : null);
        }
        String fields = parameters.getString("fields", "");
        if (fields.contains("picture")) {
            int width = 100;
            int height = 100;
            Matcher size = PICTURE_SIZE.matcher(fields);
            if (size.find()) {
                width = Integer.parseInt(size.group(1));
                height = Integer.parseInt(size.group(2));
            }
            me.put("picture", picture(userId, width, height));
        }
        return me;
    }

    private static JSONObject friends(String userId, boolean installed) throws JSONException {
        JSONArray data = new JSONArray();
        JSONArray all = friendsByUser.get(userId);
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject friend = all.getJSONObject(i);
            if (friend.optBoolean("installed") == installed) {
                data.put(new JSONObject().put("id", friend.getString("id")).put("name", friend.optString("name"))
                        .put("picture", picture(friend.getString("id"), 50, 50)));
            }
        }
        return new JSONObject().put("data", data);
    }

    private static JSONObject picture(String userId, int width, int height) throws JSONException {
        String url = "https://graph.facebook.com/" + userId + "/picture?width=" + width + "&height=" + height;
        return new JSONObject().put("data", new JSONObject().put("url", url).put("width", width).put("height", height));
    }

    private static GraphResponse deleteAppRequest(String userId, String id) throws JSONException {
        for (Iterator<JSONObject> it = appRequests.iterator(); it.hasNext(); ) {
            JSONObject request = it.next();
            if (id.equals(request.getString("id")) && userId.equals(request.getString("to"))) {
                it.remove();
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
        }
        return error("Unsupported delete request: object " + id + " does not exist.");
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookRequestError(message));
    }
}
