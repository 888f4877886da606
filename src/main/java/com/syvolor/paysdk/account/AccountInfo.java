/*
 * Holds one SDK login account: either a local name and password or a third-party OAuth identity.
 * It turns the account into JSON in two ways. The compact form uses one-letter keys; getValue
 * writes it and setValue reads it back for the StoreEntry store. toLoginJson builds a second form
 * with descriptive keys. getKey names the stored entry by a digest of the login name when
 * loginType is 0, and of the OAuth id otherwise. Each of isLocalAccount, isFacebookSessionValid,
 * hasOauthCredentials and hasAltOauthCredentials matches one loginType value (0, 2, 1 and 4) and
 * also requires that type's credentials to be non-blank.
 */
package com.syvolor.paysdk.account;

import com.facebook.AccessToken;
import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.callback.StoreEntry;

import org.json.JSONObject;

public final class AccountInfo implements StoreEntry {
    // / 登录的名字
    private String loginName;
    // / 登录密码
    private String loginPassword;
    // / 游戏uid
    private String gameUid;
    // / 会话Token
    private String sessionToken;

    // / 昵称
    private String nickName;
    // 登录方式
    private int loginType = 0;

    // / 第三方登录过期时间
    private int oauthExpire;
    // / 第三方唯一ID
    private String oauthId;
    // / 第三方令牌
    private String oauthToken;
    // / 第三方昵称
    private String oauthNickName;
    // 上次登录时间
    private long lastLoginTime;
    // / Key that is used in store.
    private String cacheKey;

    // / uid preferred over gameUid when present
    private String serverUid;

    public AccountInfo() {

    }

    public AccountInfo(String loginName, String loginPassword) {
        this.loginName = loginName;
        this.loginPassword = loginPassword;
    }

    /**
     * Presets the store key, so getKey returns it as given and never digests a name; all other
     * fields keep their defaults until setValue fills them.
     */
    public AccountInfo(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * Creates a third-party account. A non-zero loginType makes getKey digest oauthId instead of
     * loginName and selects which credential check can pass.
     */
    public AccountInfo(String oauthId, String oauthToken, int loginType) {
        this.oauthId = oauthId;
        this.oauthToken = oauthToken;
        this.loginType = loginType;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String name) {
        this.loginName = name;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String pwd) {
        this.loginPassword = pwd;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String uid) {
        this.gameUid = uid;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String accessToken) {
        this.sessionToken = accessToken;
    }

    /**
     * Falls back to loginName when no nickname is set. toJsonObject stores this result under "e",
     * so after a save and a setValue the login name comes back as an explicit nickname.
     */
    public String getNickName() {
        if (nickName==null || nickName.length()==0)
            return loginName;
        return nickName;
    }

    public void setNickName(String loginName) {
        this.nickName = loginName;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setOauthExpire(int oauthExpire) {
        this.oauthExpire = oauthExpire;
    }

    /**
     * After this only isLocalAccount can pass among the type checks. A key already cached by
     * getKey keeps its oauthId-based value.
     */
    public void resetLoginType(){
        loginType=0;
    }

    public void setOauthId(String oauthId) {
        this.oauthId = oauthId;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public void setOauthNickName(String oauthNickName) {
        this.oauthNickName = oauthNickName;
    }

    public int getOauthExpire() {
        return oauthExpire;
    }

    public String getOauthId() {
        return oauthId;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * Example: oauthNickName "", nickName null and loginName "bob" return "bob".
     */
    public String getDisplayName() {
        // 优先依次显示：第三方账号昵称--》客户账号昵称--》客户loginName
        if(oauthNickName!=null && oauthNickName.length() != 0){
            return oauthNickName;
        }
        if(nickName!=null && nickName.length() != 0){
            return nickName;
        }
        return loginName;
    }

    /**
     * Computed on the first call and then cached, so later changes to loginName, oauthId or
     * loginType do not change the key. With loginType 0 the digested text is "jd_acount_" followed
     * by the login name.
     */
    @Override
    public String getKey() {
        if (cacheKey == null) {
            if (loginType == 0) {
                cacheKey = FileDigest.digest(String.format("%s_%s", "jd_acount", loginName));
            } else {
                cacheKey = FileDigest.digest(String.format("%s_%s", "jd_acount", oauthId));
            }
        }
        return cacheKey;
    }

    /**
     * Returns null when toJsonObject fails: calling toString on its null result throws, and the
     * exception is swallowed here.
     */
    @Override
    public String getValue() {
        String res = null;
        try {
            res = toJsonObject().toString();
        } catch (Exception ignored) {

        }
        return res;
    }

    /**
     * Overwrites every persisted field from the compact JSON. A key missing from val gives the
     * default shown, so an entry without "f" yields loginType -1, which matches no type check.
     * Returns false only if parsing or a field read throws; fields assigned before the throw keep
     * their new values, and cacheKey is never touched.
     */
    @Override
    public boolean setValue(String val) {
        boolean res = false;
        try {
            JSONObject jsonMain = new JSONObject(val);
            loginName = JsonUtil.getString(jsonMain, "a", "");
            loginPassword = JsonUtil.getString(jsonMain, "b", "");
            gameUid = JsonUtil.getString(jsonMain, "c", "");
            sessionToken = JsonUtil.getString(jsonMain, "d", "");
            nickName  = JsonUtil.getString(jsonMain, "e", "");
            loginType = JsonUtil.getInt(jsonMain, "f", -1);
            oauthExpire = JsonUtil.getInt(jsonMain, "g", 0);
            oauthId = JsonUtil.getString(jsonMain, "h", null);
            oauthToken  = JsonUtil.getString(jsonMain, "i", null);
            lastLoginTime  = JsonUtil.getLong(jsonMain, "k", 0L);
            oauthNickName = JsonUtil.getString(jsonMain, "l", "");
            serverUid  = JsonUtil.getString(jsonMain, "m", "");
            res = true;
        } catch (Exception ignored) {

        }
        return res;
    }

    public boolean isLocalAccount() {
        return loginType == 0 &&
                !StringUtil.isBlank(loginName) && !StringUtil.isBlank(loginPassword);
    }

    /**
     * True only for loginType 2 with a nonzero oauthExpire and non-blank oauthId and oauthToken.
     * In addition, either no current Facebook access token exists, or that token's user id equals
     * oauthId. Example: stored oauthId "42" while the current token belongs to user "77" fails,
     * since neither newCheck nor sameCheck holds.
     */
    public boolean isFacebookSessionValid() {
        boolean newCheck = loginType == 2 && AccessToken.getCurrentAccessToken() == null;
        boolean sameCheck = loginType == 2 && AccessToken.getCurrentAccessToken() != null && !StringUtil.isBlank(oauthId) &&
                AccessToken.getCurrentAccessToken().getUserId().equals(oauthId);
        return loginType == 2 && oauthExpire != 0 &&
                !StringUtil.isBlank(oauthId) && !StringUtil.isBlank(oauthToken) && (newCheck || sameCheck);
    }

    public boolean hasOauthCredentials() {
        return loginType == 1 && !StringUtil.isBlank(oauthId) && !StringUtil.isBlank(oauthToken);
    }

    public boolean hasAltOauthCredentials() {
        return loginType == 4 && !StringUtil.isBlank(oauthId) && !StringUtil.isBlank(oauthToken);
    }

    /**
     * Holds the same data as toJsonObject under descriptive keys, but leaves out serverUid.
     * NickName and OauthNickName carry the fallback results of getNickName and getDisplayName.
     * Returns an empty string if building fails.
     */
    public String toLoginJson() {
        String res = "";
        try {
            JSONObject jsonMain = new JSONObject();
            jsonMain.put("LoginName", loginName);
            jsonMain.put("LoginPassword", loginPassword);
            jsonMain.put("GameUid", gameUid);
            jsonMain.put("SessionToken", sessionToken);
            jsonMain.put("NickName", getNickName());

            jsonMain.put("OauthType", loginType);
            jsonMain.put("OauthExpire", oauthExpire);
            jsonMain.put("OauthID", oauthId);
            jsonMain.put("OauthToken", oauthToken);
            jsonMain.put("LastLoginTime_ms", lastLoginTime);

            jsonMain.put("OauthNickName", getDisplayName());
            res = jsonMain.toString();
        } catch (Exception ignored) {

        }
        return res;
    }

    /**
     * These key letters must stay in step with setValue, and AccountPasswordStorage relies on "a"
     * being the login name. org.json's put with a null value removes the key instead of storing
     * it, so setValue then applies its default for that field.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonMain = null;
        try {
            jsonMain = new JSONObject();
            jsonMain.put("a", loginName);
            jsonMain.put("b", loginPassword);
            jsonMain.put("c", gameUid);
            jsonMain.put("d", sessionToken);
            jsonMain.put("e", getNickName());

            jsonMain.put("f", loginType);
            jsonMain.put("g", oauthExpire);
            jsonMain.put("h", oauthId);
            jsonMain.put("i", oauthToken);
            jsonMain.put("k", lastLoginTime);

            jsonMain.put("l", getDisplayName());
            jsonMain.put("m", serverUid);
        } catch (Exception ignored) {
            jsonMain = null;
        }
        return jsonMain;
    }

    public void setServerUid(String val) {
        serverUid = val;
    }

    /**
     * Uses serverUid when it is non-empty; otherwise returns gameUid, which may itself be null or
     * empty.
     */
    public String getPreferredUid() {
        if (StringUtil.isEmpty(serverUid)) {
            return gameUid;
        }
        return serverUid;
    }
}
