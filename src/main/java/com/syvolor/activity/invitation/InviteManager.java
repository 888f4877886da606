/*
 * Reads invitation parameters from the stored install referrer and reports them, together with the
 * current account's server, role and session details, to a deep-link activation endpoint. The
 * static game, server and role fields are plain holders that callers set and read; the sending
 * path does not use them. parseInviteParams turns the referrer into a key/value map that both
 * getInviteCode and sendInviteInfo use. sendInviteInfo checks a preference flag, builds and signs
 * the parameter list on a new thread, and posts it. It sets the flag only after a successful
 * response, so a failed or skipped send is tried again on a later call.
 */
package com.syvolor.activity.invitation;

import android.content.Context;

import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.InstallReceiver;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.util.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class InviteManager {
    static String gameId = "";
    static String serverId = "";
    static String roleId = "";

    public static String getGameId() {
        return gameId;
    }

    public static void setGameId(String gameId) {
        InviteManager.gameId = gameId;
    }

    public static String getServerId() {
        return serverId;
    }

    public static void setServerId(String serverId) {
        InviteManager.serverId = serverId;
    }

    public static String getRoleId() {
        return roleId;
    }

    public static void setRoleId(String roleId) {
        InviteManager.roleId = roleId;
    }

    // Splits the decoded install referrer into key/value pairs.
    private static Map<String, String> parseInviteParams(Context c) {
        Map<String, String> inviteParams = new HashMap<>();
		String deepLinkParams = InstallReceiver.getReferrer(c);
        try {
            // The whole referrer is decoded before splitting, so encoded separators act as
            // separators: "invitecode%3DAB12%26from_panel%3Dx" decodes to
            // "invitecode=AB12&from_panel=x" and yields two entries.
            deepLinkParams = URLDecoder.decode(deepLinkParams, "UTF-8");
            for (String param : deepLinkParams.split("&")) {
                String[] values = param.split("=");
                // Pieces without exactly one "=" are dropped, such as "flag" or "a=b=c", and for a
                // repeated key the later value wins.
                if (values.length == 2) {
                    inviteParams.put(values[0], values[1]);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return inviteParams;
    }

    public static String getInviteCode(Context c) {

        // Null when the referrer has no invitecode entry.
        String cmpId = parseInviteParams(c).get("invitecode");
        return cmpId;
    }

    public static void sendInviteInfo(final Context c) {
        try {
            // The flag defaults to false, so the first call on a fresh install sends.
            if (!PrefsUtil.getBoolean(c, "game_invite_pref", "send_info_state", false)) {
                ThreadUtil2.runInNewThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Map<String, String> params = parseInviteParams(c);
                            // Without referrer parameters nothing is sent and the flag stays
                            // false, so a later call checks again.
                            if (params == null || params.size() == 0) {
                                return;
                            }
                            List<NameValuePair> paramList = new ArrayList<>();
                            String serverId = SyvolorAccountManager.getInstance(c).getCurrentServerID(c);
                            String gameuid = SyvolorAccountManager.getInstance(c).getCurrentGameUid(c);
                            String token = SyvolorAccountManager.getInstance(c).getCurrentAccount().getSessionToken();
                            SignUtils.md5Short(serverId, gameuid, token);
                            paramList.add(new BasicNameValuePair("gameuid", gameuid));
                            paramList.add(new BasicNameValuePair("sessionToken", token));
                            paramList.add(new BasicNameValuePair("serverid", serverId));
                            String serverName = SyvolorAccountManager.getInstance(c).getCurrentServerName(c);
                            paramList.add(new BasicNameValuePair("servername", serverName));
                            String roleName = SyvolorAccountManager.getInstance(c).getCurrentRoleName(c);
                            paramList.add(new BasicNameValuePair("rolename", roleName));

                            // Referrer fields are forwarded only when present and not blank;
                            // gameuid, sessionToken, serverid, servername and rolename are always
                            // included.
                            if (!StringUtil.isBlank(params.get("from_taskid"))) {
                                paramList.add(new BasicNameValuePair("from_taskid", params.get("from_taskid")));
                            }
                            if (!StringUtil.isBlank(params.get("from_gameuid"))) {
                                paramList.add(new BasicNameValuePair("from_gameuid", params.get("from_gameuid")));
                            }
                            if (!StringUtil.isBlank(params.get("from_panel"))) {
                                paramList.add(new BasicNameValuePair("from_panel", params.get("from_panel")));
                            }
                            if (!StringUtil.isBlank(params.get("invitecode"))) {
                                paramList.add(new BasicNameValuePair("invitecode", params.get("invitecode")));
                            }

                            BasicNameValuePair key = new BasicNameValuePair("key", "YOUR_SIGN_KEY");
                            // Signs the parameter list built above together with the key pair, so
                            // all parameters have to be added before this call.
                            SignUtils.signParams(paramList, key);
                            List<Header> headers = HeaderManager.instance.getHeaders();

                            // The request goes out with encryption and compression turned off, and
                            // the response is passed to the callback below.
                            SignUtils.parseResponse(HttpRequestBuilder.createRequest(c, UrlConfig.deeplinkActiveUrl(), paramList, headers)
                                    .setEncrypt(false)
                                    .setCompress(false)
                                    .build(), new SignUtils.ResultCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    // The only place where the sent flag is set, which ends
                                    // further sends on later calls.
                                    PrefsUtil.putBoolean(c, "game_invite_pref", "send_info_state", true);
                                }

                                // Errors leave the flag unset, so the next sendInviteInfo call
                                // sends again.
                                @Override
                                public void onError(String message, int status, String errorMsg) {

                                }
                            });
                        } catch (Exception e) {
                            // Any failure on the worker thread, such as a missing current account,
                            // is printed and not passed to the caller.
                            e.printStackTrace();
                        }
                    }
                });

            }
        } catch (Exception ex) {
            // Covers the preference read and the thread start on the caller's thread.
            ex.printStackTrace();
        }

    }
}
