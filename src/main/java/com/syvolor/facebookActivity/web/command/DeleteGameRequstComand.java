/*
 * Deletes the current user's app requests. doInternal fetches /me/apprequests once, then
 * deleteRequst sends one asynchronous DELETE per request id. Each successful delete raises the
 * deleteNum counter, and when the counter reaches the number of ids the request succeeds with
 * {"size": n}. An empty list succeeds at once with no data. PermissionCommand's token and login
 * checks run before doInternal.
 */
package com.syvolor.facebookActivity.web.command;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.facebookActivity.web.PermissionCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGameRequstComand extends PermissionCommand {
    /**
     * Counts successful deletes across the sendDelete callbacks; it starts at 0.
     */
    Integer deleteNum = 0;

    @Override
    public void doInternal(final BridgeRequest request) {
        new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me/apprequests",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(final GraphResponse response) {
                        LogUtil.d("response: " + response);
                        try {
                            JSONObject json = response.getJSONObject();
                            // getJSONObject returns null for a failed response, so the error is
                            // reported instead.
                            if (json == null) {
                                request.fail(String.valueOf(response.getError()));
                                return;
                            }
                            JSONArray data = json.getJSONArray("data");
                            deleteRequst(request, data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            request.fail(e.getMessage());
                        }
                    }
                }
        ).executeAsync();
    }

    private void deleteRequst(BridgeRequest request, JSONArray data) {
        int length = data.length();
        // With an empty list there is nothing to delete, so succeed is sent without data.
        if (length != 0) {
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject obj = data.getJSONObject(i);
                    String id = obj.getString("id");
                    // Every id gets its own request before any reply arrives; all carry the same
                    // total length for the completion check.
                    sendDelete(request, length, id);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed entry stops further deletes from being sent, though those
                    // already sent still complete.
                    request.fail(e.getMessage());
                    return;
                }
            }
        } else {
            request.succeed();
        }
    }

    private void sendDelete(final BridgeRequest request, final int size, String id) {
        new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/" + id,
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    public void onCompleted(final GraphResponse response) {
                        if (response.getError() != null) {
                            request.fail(response.getError().toString());
                        } else {
                            int c = 0;
                            synchronized (deleteNum) {
                                // c holds the count just after this callback's increment, e.g.
                                // with 3 ids the third successful reply reads 3 and sends succeed.
                                c = deleteNum += 1;
                            }
                            // Only the callback that brings the count to size replies with
                            // success; a failed delete replies fail itself, and the count then
                            // stays below size.
                            if (c == size) {
                                try {
                                    request.succeed(new JSONObject().put("size", size));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    request.fail(e.getMessage());
                                }
                            }

                        }
                    }
                }
        ).executeAsync();
    }
}
