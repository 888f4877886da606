/*
 * Pages through a Graph API list endpoint and answers the bridge request with every item
 * collected. fetchPage sends an asynchronous GET with the current access token and reads the
 * "after" cursor from paging.cursors. While a cursor remains, it calls itself with that cursor;
 * once none is left, it calls succeed with {"list": items}. The accumulating JSONArray is handed
 * from each page's callback to the next: the first call passes null, and the first page's data
 * array then becomes the accumulator. Any Graph error or JSON parse error ends the chain with
 * fail, and pages already collected are not reported.
 */
package com.syvolor.facebookActivity.web;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequestHelper {
    /**
     * 递规分页获取facebook请求的数据
     *
     * @param request  请求
     * @param array    存储集合
     * @param graphPath 请求路径
     * @param after    分页参数
     */
    public static void fetchPage(final BridgeRequest request, final JSONArray array, final String graphPath, String after) {
        // These parameters hold only this page's cursor; on the first call after is null, so no
        // cursor is sent and the first page comes back.
        Bundle parameters = new Bundle();
        if (!StringUtil.isBlank(after)) {
            parameters.putString("after", after);
        }
        if (!StringUtil.isBlank(null)) {
            parameters.putString("fields", null);
        }
        // The request runs asynchronously: the method returns at once and the callback drives the
        // rest of the paging.
        new GraphRequest(AccessToken.getCurrentAccessToken(),
                graphPath, parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(final GraphResponse response) {
                        // A Graph error stops paging; the request gets fail with the error's text
                        // and nothing gathered so far is sent.
                        if (response.getError() != null) {
                            request.fail(response.getError().toString());
                        } else {
                            LogUtil.d("user_friends: " + response);
                            LogUtil.d("GraphRequest:" + response.getJSONObject().toString());
                            try {
                                // An empty string means there is no further page; it stays empty
                                // unless paging.cursors.after exists.
                                String nextPage = "";
                                if (response.getJSONObject().has("paging") && response.getJSONObject().getJSONObject("paging").has("cursors")) {
                                    if (response.getJSONObject().getJSONObject("paging").getJSONObject("cursors").has("after")) {
                                        nextPage = response.getJSONObject().getJSONObject("paging").getJSONObject("cursors").getString("after");
                                    }
                                }
                                // getJSONArray throws JSONException when "data" is missing, and
                                // the catch below turns that into fail.
                                JSONArray data = response.getJSONObject().getJSONArray("data");
                                // array is null only on the first page; the page's own data array
                                // then becomes the accumulator passed on.
                                if (array != null) {
                                    for (int i = 0, length = data.length(); i < length; i++) {
                                        // Appends this page to the shared accumulator, e.g. 25
                                        // items already held plus 10 here gives 35.
                                        array.put(data.get(i));
                                    }
                                    if (StringUtil.isBlank(nextPage)) {
                                        JSONObject re = new JSONObject();
                                        re.put("list", array);
                                        request.succeed(re);
                                    } else {
                                        // The next page is requested from inside this callback,
                                        // and this call returns right after queuing it, so long
                                        // chains do not deepen the call stack.
                                        fetchPage(request, array, graphPath, nextPage);
                                    }
                                } else {
                                    // Single-page case: when the first page has no cursor, its own
                                    // data array is sent as the list.
                                    if (StringUtil.isBlank(nextPage)) {
                                        JSONObject re = new JSONObject();
                                        re.put("list", data);
                                        request.succeed(re);
                                    } else {
                                        fetchPage(request, data, graphPath, nextPage);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                request.fail(e.getMessage());
                            }
                        }
                    }
                }
        ).executeAsync();
    }
}
