/*
 * Stores an account's data without its login name. The entry key is a digest of "jd_pwd_" plus the
 * login name for loginType 0, or plus the OAuth id otherwise. That prefix keeps it apart from the
 * AccountInfo entry, whose key uses "jd_acount". Reading the entry back keeps whatever login name
 * the wrapped account already holds.
 */
package com.syvolor.paysdk.account;

import com.lanvevex.common.system.FileDigest;
import com.syvolor.paysdk.callback.StoreEntry;

import org.json.JSONObject;

public final class AccountPasswordStorage implements StoreEntry {
    private AccountInfo account;
    private String cachedKey;

    public AccountPasswordStorage() {
    }

    public AccountPasswordStorage(AccountInfo acc) {
        this.account = acc;
    }

    public AccountInfo getAccount() {
        return account;
    }

    /**
     * Needs an account, set by the constructor or created by setValue.
     */
    public void setLoginPassword(String pwd) {
        account.setLoginPassword(pwd);
    }

    public void setCachedKey(String val) {
        cachedKey = val;
    }

    /**
     * A key given through setCachedKey takes priority. Without an account this returns "" and
     * caches nothing, so an account added later still gets a digested key.
     */
    @Override
    public String getKey() {
        if (cachedKey != null)
            return cachedKey;
        if (account == null)
            return "";
        if (account.getLoginType() == 0) {
            cachedKey = FileDigest.digest(String.format("%s_%s", "jd_pwd", account.getLoginName()));
        } else {
            cachedKey = FileDigest.digest(String.format("%s_%s", "jd_pwd", account.getOauthId()));
        }
        return cachedKey;
    }

    @Override
    public String getValue() {
        JSONObject jsonMain = account.toJsonObject();
        // 不保存用户名
        jsonMain.remove("a");
        return jsonMain.toString();
    }

    /**
     * The stored JSON has no "a", so AccountInfo.setValue would reset the login name to "". The
     * name is saved first and restored afterwards.
     */
    @Override
    public boolean setValue(String val) {
        if (account == null) {
            account = new AccountInfo("", "");
        }
        String un = account.getLoginName();
        boolean rd = account.setValue(val);
        account.setLoginName(un);
        return rd;
    }
}
