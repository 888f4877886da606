/*
 * Keeps the game accounts remembered on the device, plus the current role, server and game uid
 * values held in preferences under one tag. A single instance, made on the first getInstance call,
 * opens an account file and several password and Facebook record stores. Unless permission was
 * declined, it also links each store to a newer counterpart opened with SdkConstants.secretKey.
 * init must run before the list lookups: it rebuilds the account list from the account file, the
 * online user names, the password store and the Facebook store, in that order. Saving writes a
 * record to the matching store, and refresh reopens the stores and repeats init.
 */
package com.syvolor.paysdk.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.SyvolorLoginDialog;
import com.syvolor.paysdk.callback.FileCacheTask;
import com.syvolor.paysdk.callback.FileStore;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.channel.IdentityHelper;
import com.syvolor.paysdk.channel.PermissionChecker;
import com.syvolor.paysdk.channel.PuidHolder;
import com.syvolor.paysdk.channel.SdkConstants;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.permission.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 一个游戏帐号管理类，理论上，只关注游戏自动生成的游戏的管理
 *
 */
public class SyvolorAccountManager implements IPublic {
    /**
     * Public static flag that starts false; nothing in this class reads or writes it, so its
     * meaning lies with its callers.
     */
    public static boolean clickAutoLognButton = false;

    /**
     * Every preference getter and setter below reads and writes under this one tag.
     */
    private static final String CONFIG_TAG = "SyvolorAccountManager";
    private static final String KEY_ROLE_NAME = "role_name";
    private static final String KEY_ROLE_LEVEL = "role_level";
    private static final String KEY_ROLE_ID = "role_id";
    private static final String KEY_SERVER_ID = "server_id";
    private static final String KEY_SERVER_NAME = "server_name";
    private static final String KEY_GAME_UID = "gameUid";
    /**
     * Prefixes ending in an underscore, and the bind keys below, get the game uid appended, so
     * each game account keeps its own value; gameUid 1001 gives key_prx_account_type_1001.
     */
    private static final String KEY_PRX_ACCOUNT_TYPE = "key_prx_account_type_";
    private static final String KEY_GAME_VISTER_UID = "key_game_vister_uid";
    private static final String KEY_GAME_VISTER_NICKNAME = "key_game_vister_nickname";
    private static final String KEY_GAME_BIND_INFO = "gubif";
    private static final String KEY_RELOGIN_NAME = "key_relogin_name";
    private static final String KEY_PRX_GAMEUID_BINDED_INFO_ = "key_prx_gameuid_binded_info_";
    private static final String KEY_PRX_BIND_FB_UID = "key_prx_bind_fb_uid";
    private static final String KEY_PRX_BIND_FB_NICKNAME = "key_prx_bind_fb_nickname";
    private static final String KEY_PRX_GAMEUID_BINDED_PHONE_AREA = "key_prx_gameuid_binded_phone_area";

    private static final String KEY_GAME_VISTER_SHOW_AUTOLOGIN_HINT = "key_game_vister_show_autologin_hint";
    /**
     * Null until init runs, and rebuilt from scratch by each init. getAccountList sorts it in
     * place on every call, so index 0 is always the most recently logged-in account.
     */
    private List<AccountInfo> mAccountList;
    /**
     * Password records for the accounts. In game-id mode this is the inner copy, seeded from
     * commonPswInfo; otherwise it is read straight from pswFileName.
     */
    private FileStore<AccountPasswordStorage> mPwdInfo;
    /**
     * Password records in the file under the game id directory. update merges that file back in
     * before each write.
     */
    private FileStore<AccountPasswordStorage> commonPswInfo;
    /**
     * Account records that initAccountList loads first, each keyed by a string that becomes the
     * AccountInfo key.
     */
    private FileStore<AccountInfo> mOldAccount;
    /**
     * Facebook records kept apart from passwords. saveAccount and initFbAccountInfo use them only
     * when FbAccountDivider.isFbUnique is true.
     */
    private FileStore<AccountPasswordStorage> mFBInfo;
    private FileStore<AccountPasswordStorage> mCommonFBInfo;
    /**
     * Filled lazily by getCurrentAccount, or set directly by setCurrentAccount.
     */
    private AccountInfo mCurrentAccount;
    /**
     * Only getInstance creates this singleton, on its first call.
     */
    private static SyvolorAccountManager mInstance;
    private Context mContext;

    /**
     * These names stay null until the first initInfo. The two name pickers only fill them while
     * blank, so the first choice sticks for the life of the process.
     */
    private static String accountFileName = null;
    private static String accountFileNameNew = null;
    private static String pswFileName = null;
    private static String pswFileNameNew = null;
    private static String innerPswFileName = null;
    private static String innerPswFileNameNew = null;
    private static String commonPswFileName = null;
    private static String commonPswFileNameNew = null;
    /**
     * The Facebook file name is the same in both naming modes; the .new variant is used only for
     * the linked copy made in the constructor.
     */
    private static String fbFileName = ".fa.kw";
    private static String fbFileNameNew = fbFileName + ".new";


    /**
     * Each role and server value is one preference slot that the setter overwrites; a getter
     * returns an empty string when the value was never set.
     */
    public String getCurrentRoleName(Context cxt) {
        return PrefsUtil.getString(cxt, CONFIG_TAG, KEY_ROLE_NAME, "");
    }

    public void setCurrentRoleName(Context cxt, String roleName) {
        PrefsUtil.putString(cxt, CONFIG_TAG, KEY_ROLE_NAME, roleName);
    }

    public String getCurrentRoleLevel(Context cxt) {
        return PrefsUtil.getString(cxt, CONFIG_TAG, KEY_ROLE_LEVEL, "");
    }

    public void setCurrentRoleLevel(Context cxt, String level) {
        PrefsUtil.putString(cxt, CONFIG_TAG, KEY_ROLE_LEVEL, level);
    }

    public void setCurrentRoleID(Context cxt, String role_id) {
        PrefsUtil.putString(cxt, CONFIG_TAG, KEY_ROLE_ID, role_id);
    }

    public String getCurrentRoleID(Context cxt) {
        return PrefsUtil.getString(cxt, CONFIG_TAG, KEY_ROLE_ID, "");
    }

    /**
     * 获取角色ID，若为空，则拿GameUid来替代
     */
    public String getCurrentRoleIDUseGameUidInplace(Context cxt) {
        // When the role id is blank, the current account's game uid stands in. With no current
        // account, the blank value is returned as it was read.
        String roleId = getCurrentRoleID(cxt);
        if (StringUtil.isBlank(roleId)) {
            AccountInfo account = getCurrentAccount();
            if (account != null) {
                roleId = account.getGameUid();
            }
        }
        return roleId;
    }

    public String getCurrentServerID(Context cxt) {
        return PrefsUtil.getString(cxt, CONFIG_TAG, KEY_SERVER_ID, "");
    }

    public void setCurrentServerID(Context cxt, String server_id) {
        PrefsUtil.putString(cxt, CONFIG_TAG, KEY_SERVER_ID, server_id);
    }

    public String getCurrentServerName(Context cxt) {
        return PrefsUtil.getString(cxt, CONFIG_TAG, KEY_SERVER_NAME, "");
    }

    public void setCurrentServerName(Context cxt, String server_name) {
        PrefsUtil.putString(cxt, CONFIG_TAG, KEY_SERVER_NAME, server_name);
    }

    /**
     * getAcccountBindInfoFromServer and getLastTimeLoginAccount read this value to pick the
     * account they act on.
     */
    public String getCurrentGameUid(Context cxt) {
        return PrefsUtil.getString(cxt, CONFIG_TAG, KEY_GAME_UID, "");
    }

    public void setCurrentGameUid(Context cxt, String gameuid) {
        PrefsUtil.putString(cxt, CONFIG_TAG, KEY_GAME_UID, gameuid);
    }

    public void setGameUidType(Context cxt, String gameUid, int type) {
        // Each game uid gets its own slot, so setting one account's type leaves the others
        // untouched.
        PrefsUtil.putInt(cxt, CONFIG_TAG, KEY_PRX_ACCOUNT_TYPE + gameUid, type);
    }

    public int getGameUidType(Context cxt, String gameUid) {
        // Returns -1 when no type was ever stored for this game uid.
        return PrefsUtil.getInt(cxt, CONFIG_TAG, KEY_PRX_ACCOUNT_TYPE + gameUid, -1);
    }

    public static void setVisterGameUid(Context cxt, String uid) {
        PrefsUtil.putString(cxt, CONFIG_TAG, KEY_GAME_VISTER_UID, uid);
    }

    public static void setVisterNickName(Context cxt, String kw) {
        PrefsUtil.putString(cxt, CONFIG_TAG, KEY_GAME_VISTER_NICKNAME, kw);
    }

    /**
     * Defaults to false, so the hint counts as not yet shown until this is set to true.
     */
    public static void setVisterNickNameAlreadyShow(Context cxt, boolean value) {
        PrefsUtil.putBoolean(cxt, CONFIG_TAG, KEY_GAME_VISTER_SHOW_AUTOLOGIN_HINT, value);
    }

    public static boolean getVisterNickNameAlreadyShow(Context cxt) {
        return PrefsUtil.getBoolean(cxt, CONFIG_TAG, KEY_GAME_VISTER_SHOW_AUTOLOGIN_HINT, false);
    }

    public static String getVisterNickName(Context cxt) {
        return PrefsUtil.getString(cxt, CONFIG_TAG, KEY_GAME_VISTER_NICKNAME, "");
    }

    /**
     * 保存key“key_relogin_name”的preference数值，其值代表登录账号名。
     */
    public static void setReloginAccountName(Context cxt, String loginName) {
        PrefsUtil.putString(cxt, CONFIG_TAG, KEY_RELOGIN_NAME, loginName);
    }

    /**
     * 返回key“key_relogin_name”的preference数值，其值代表登录账号名。
     */
    public static String getReloginAccountName(Context cxt) {
        return PrefsUtil.getString(cxt, CONFIG_TAG, KEY_RELOGIN_NAME, "");
    }

    public static String getVisterGameUid(Context cxt) {
        return PrefsUtil.getString(cxt, CONFIG_TAG, KEY_GAME_VISTER_UID, "");
    }

    public static void setGameUidBindedInfo(Context cxt, String gameUid, int type) {
        // Stored per game uid; getGameBindedInfo returns 0 when nothing was stored.
        PrefsUtil.putInt(cxt, CONFIG_TAG, KEY_PRX_GAMEUID_BINDED_INFO_ + gameUid, type);
    }

    public static int getGameBindedInfo(Context cxt, String gameUid) {
        return PrefsUtil.getInt(cxt, CONFIG_TAG, KEY_PRX_GAMEUID_BINDED_INFO_ + gameUid, 0);
    }

    public static String getGameUidBindFbUid(Context cxt, String gameUid) {
        // Holds the Facebook id from the last successful server call, or an empty string when the
        // server reported no Facebook binding.
        return PrefsUtil.getString(cxt, CONFIG_TAG, KEY_PRX_BIND_FB_UID + gameUid, "");
    }

    public static void setGameUidBindFbUid(Context cxt, String gameUid, String gfb) {
        PrefsUtil.putString(cxt, CONFIG_TAG, KEY_PRX_BIND_FB_UID + gameUid, gfb);
    }

    public static String getGameUidBindFbNickName(Context cxt, String gameUid) {
        return PrefsUtil.getString(cxt, CONFIG_TAG, KEY_PRX_BIND_FB_NICKNAME + gameUid, "");
    }

    public static void setGameUidBindFbNickName(Context cxt, String gameUid, String bindFbNickName) {
        PrefsUtil.putString(cxt, CONFIG_TAG, KEY_PRX_BIND_FB_NICKNAME + gameUid, bindFbNickName);
    }

    public static void setGameUidBindedPhoneAreaCode(Context cxt, String gameUid, String areaCode) {
        PrefsUtil.putString(cxt, CONFIG_TAG, KEY_PRX_GAMEUID_BINDED_PHONE_AREA + gameUid, areaCode);
    }

    /**
     * 从服务器获取当前游戏帐号的绑定信息，目前用于“FB绑定”
     */
    @SuppressLint("UseValueOf")
    public static void getAcccountBindInfoFromServer(final Context cxt) {
        // Returns at once: the request runs on a new thread, and its only results are the two
        // Facebook preference values per game uid.
        LogUtil.d("gabifs-s");
        if (cxt == null) {
            LogUtil.e("gabifs-c-null");
            return;
        }
        // getInstance builds the manager if needed. An empty game uid sends no request and only
        // logs.
        final String gameUid = SyvolorAccountManager.getInstance(cxt).getCurrentGameUid(cxt);
        if (!TextUtils.isEmpty(gameUid)) {
            ThreadUtil2.runInNewThread(new Runnable() {
                @SuppressLint("UseValueOf")
                @Override
                public void run() {
                    try {
                        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                        nvps.add(new BasicNameValuePair("gameuid", gameUid));
                        // Milliseconds since the epoch, as a decimal string.
                        String timestamp = (new Long(System.currentTimeMillis())).toString();
                        nvps.add(new BasicNameValuePair("timestamp", timestamp));
                        // The sign is characters 8 to 23 of the digest of the game uid joined to
                        // the timestamp, 16 characters in all. Game uid 1001 at time 1700 digests
                        // the string 10011700.
                        String digest = FileDigest.digest(gameUid + timestamp).substring(8, 24);
                        nvps.add(new BasicNameValuePair("sign", digest));
                        String url = UrlConfig.bindGetBindInfoUrl();

                        HeaderManager hm = HeaderManager.instance;
                        hm.getHeaders();
                        // The request has no retry and no cache. Its headers include the gameuid
                        // and sessiontoken values that setCurrentAccount put into HeaderManager.
                        String content = HttpRequestBuilder
                                .newRequest(cxt, url, nvps, hm.getHeaders()).setRetry(
                                        false).setCache(false).send();

                        if (!TextUtils.isEmpty(content)) {
                            JSONObject obj = new JSONObject(content);
                            JSONObject stObject = obj.getJSONObject("state");
                            int code = stObject.getInt("code");
                            // A non-zero state code is only logged, and the stored Facebook values
                            // stay as they were.
                            if (code != 0) {
                                LogUtil.e("gabifs-c!=0:" + code);
                                String msg = stObject.getString("msg");
                                LogUtil.e("gabifs-c!=0-m:" + msg);
                            } else {
                                JSONObject dataObject = obj.getJSONObject("data");

                                // getInt and getString throw when a field is missing. That jumps
                                // to the catch, so no preference is written.
                                int bf = dataObject.getInt("bf");
                                int bm = dataObject.getInt("bm");
                                int bp = dataObject.getInt("bp");
                                String fbNickName = dataObject.getString("fb");
                                String fbId = dataObject.getString("fbId");
                                // Only bf equal to 1 keeps the server's id and nickname; any other
                                // value clears both to empty strings for this game uid.
                                if (bf == 1) {
                                    setGameUidBindFbUid(cxt, gameUid, fbId);
                                    setGameUidBindFbNickName(cxt, gameUid, fbNickName);
                                } else {
                                    setGameUidBindFbUid(cxt, gameUid, "");
                                    setGameUidBindFbNickName(cxt, gameUid, "");
                                }
                            }
                        } else {
                            LogUtil.e("gabifs-r-null");
                        }
                    } catch (Exception e) {
                        LogUtil.e("gabifs-e1:" + e.toString());
                    }
                }
            });
        } else {
            LogUtil.d("gabifs-g-null");
        }

    }

    private void useOldFileName(Context context) {
        LogUtil.d("useOldFileName");
        // Names are assigned only while either one is blank, so a second call changes nothing.
        if (StringUtil.isBlank(pswFileName) || StringUtil.isBlank(accountFileName)) {
            // The pre-account setting picks between two families of names. The common password
            // file always sits in a subdirectory named by the game id.
            if (PaySdkConfig.isUsePreAccount(context)) {
                accountFileName = ".p.dt";
                pswFileName = ".pwd.dt";
                innerPswFileName = ".in.pwd.dt";
                commonPswFileName = PaySdkConfig.getInstance(context).getGameId() + File.separator + ".pwd.dt";
            } else {
                accountFileName = ".gm.kw";
                pswFileName = ".gm.dwp.kw";
                innerPswFileName = ".in.gm.dwp.kw";
                commonPswFileName = PaySdkConfig.getInstance(context).getGameId() + File.separator + ".gm.dwp.kw";
            }
        }
    }

    private void useNewFileName(Context context) {
        LogUtil.d("useNewFileName");
        // Same rule as useOldFileName, but every name gets the .new suffix.
        if (StringUtil.isBlank(pswFileName) || StringUtil.isBlank(accountFileName)) {
            if (PaySdkConfig.isUsePreAccount(context)) {
                accountFileName = ".p.dt.new";
                pswFileName = ".pwd.dt.new";
                innerPswFileName = ".in.pwd.dt.new";
                commonPswFileName = PaySdkConfig.getInstance(context).getGameId() + File.separator + ".pwd.dt.new";
            } else {
                accountFileName = ".gm.kw.new";
                pswFileName = ".gm.dwp.kw.new";
                innerPswFileName = ".in.gm.dwp.kw.new";
                commonPswFileName = PaySdkConfig.getInstance(context).getGameId() + File.separator + ".gm.dwp.kw.new";
            }
        }
    }

    private void initInfo(Context context) {
        // After a declined permission, the stores open the .new names directly and the constructor
        // makes no linked copies.
        if (PermissionChecker.isDeclined()) {
            useNewFileName(context);
        } else {
            useOldFileName(context);
        }

        // Reopening on every call replaces all five store fields, so refresh works on freshly read
        // files.
        mOldAccount = new FileStore<>(context, accountFileName, false);
        commonPswInfo = new FileStore<AccountPasswordStorage>(context,
                commonPswFileName, true);
        mCommonFBInfo = new FileStore<AccountPasswordStorage>(context,
                PaySdkConfig.getInstance(context).getGameId() + File.separator + fbFileName, true);
        // 使用gameid下的帐号文件
        if (PaySdkConfig.isUseGameIdAccount(context)) {
            // Seeding runs only while the common file is empty. Once it holds records, the old
            // password file is no longer copied in.
            if (commonPswInfo.size() == 0) {
                FileStore<AccountPasswordStorage> oldStore = new FileStore<AccountPasswordStorage>(
                        context, pswFileName, true);
                oldStore.copyTo(commonPswInfo);
                // Invalid entries are removed before the Facebook records are merged in, so the
                // merged records are not touched by removeInvalid.
                if (FbAccountDivider.isFbUnique()) {
                    // 清除无效的FB帐号
                    commonPswInfo.removeInvalid();
                }
                // 去合并FB帐号
                commonPswInfo.merge(mCommonFBInfo);
            }
            // The inner store is copied from the common one only when empty, so existing inner
            // records are never overwritten here.
            mPwdInfo = new FileStore<>(context, innerPswFileName);
            if (mPwdInfo.size() == 0) {
                // 内部密码文件为空时，从公共密码文件复制
                commonPswInfo.copyTo(mPwdInfo);
            }
        } else {
            // Outside game-id mode there is no inner copy, and passwords come straight from
            // pswFileName.
            mPwdInfo = new FileStore<>(context, pswFileName, true);
        }

        mFBInfo = new FileStore<>(context, fbFileName);
        // The common Facebook store is seeded from the local one only when it is empty and the
        // local one has items. The putItem(null) call follows that merge, as in the constructor.
        if (mCommonFBInfo.size() == 0) {
            if (mFBInfo.size() > 0) {
                mCommonFBInfo.merge(mFBInfo);
                mCommonFBInfo.putItem(null);
            }
        }
    }

    private SyvolorAccountManager(Context context) {
        mContext = context;
        initInfo(context);
        // Declined permission means no .new counterparts; the stores from initInfo are used alone.
        if (PermissionChecker.isDeclined()) {
            LogUtil.e("notNeedBackUp");
        } else {
            if (PaySdkConfig.isUsePreAccount(context)) {
                accountFileNameNew = ".p.dt.new";
                pswFileNameNew = ".pwd.dt.new";
                innerPswFileNameNew = ".in.pwd.dt.new";
                commonPswFileNameNew = PaySdkConfig.getInstance(context).getGameId() + File.separator + ".pwd.dt.new";
            } else {
                accountFileNameNew = ".gm.kw.new";
                pswFileNameNew = ".gm.dwp.kw.new";
                innerPswFileNameNew = ".in.gm.dwp.kw.new";
                commonPswFileNameNew = PaySdkConfig.getInstance(context).getGameId() + File.separator + ".gm.dwp.kw.new";
            }
            // Each counterpart uses the .new form of its name and SdkConstants.secretKey, with a
            // label for the cache task.
            FileStore<AccountInfo> accountFileNew = new FileStore<>(context, accountFileNameNew, true, true, SdkConstants.secretKey);
            FileCacheTask<AccountPasswordStorage> commonPswNew = new FileCacheTask<AccountPasswordStorage>(
                    context, commonPswFileNameNew, SdkConstants.secretKey, "commonPsw");
            FileCacheTask<AccountPasswordStorage> commonFBNew = new FileCacheTask<AccountPasswordStorage>(
                    context, PaySdkConfig.getInstance(context).getGameId() + File.separator + fbFileNameNew, SdkConstants.secretKey, "mCommonFB");
            FileCacheTask<AccountPasswordStorage> pwdNew = new FileCacheTask<AccountPasswordStorage>(context, innerPswFileNameNew, true, SdkConstants.secretKey, "mPwd");
            FileCacheTask<AccountPasswordStorage> fbNew = new FileCacheTask<AccountPasswordStorage>(context, fbFileNameNew, true, SdkConstants.secretKey, "mFB");

            // For each pair, the old store's records are merged into the new one first, and then
            // the new one becomes the old store's parent, so the new copy starts with everything
            // the old one holds.
            accountFileNew.merge(mOldAccount);
            mOldAccount.setParent(accountFileNew);
            commonPswNew.merge(commonPswInfo);
            commonPswInfo.setParent(commonPswNew);
            commonFBNew.merge(mCommonFBInfo);
            mCommonFBInfo.setParent(commonFBNew);
            pwdNew.merge(mPwdInfo);
            mPwdInfo.setParent(pwdNew);
            fbNew.merge(mFBInfo);
            mFBInfo.setParent(fbNew);
            // putItem(null) is called on every new store, after all five merges are done.
            accountFileNew.putItem(null);
            pwdNew.putItem(null);
            fbNew.putItem(null);
            commonPswNew.putItem(null);
            commonFBNew.putItem(null);
        }
    }

    public static SyvolorAccountManager getInstance(Context context) {
        // The first caller's context is kept; contexts passed on later calls are ignored.
        if (mInstance == null) {
            mInstance = new SyvolorAccountManager(context);
        }
        return mInstance;
    }

    public AccountInfo getAccountByLoginName(String loginName) {
        // A null name returns null. Before init the list is null and the loop is skipped, so null
        // comes back too.
        if (loginName == null) {
            return null;
        }
        try {
            List<AccountInfo> list = getAccountList();
            if (list != null) {
                for (AccountInfo account : list) {
                    if (loginName.equals(account.getLoginName())) {
                        return account;
                    }
                }
            }
            return null;
        } catch (Throwable t) {
        }
        return null;
    }

    public AccountInfo getAccountByOauthId(String oauthId) {
        // Blank ids return null at once, so accounts with blank oauth ids are never matched.
        if (StringUtil.isBlank(oauthId)) {
            return null;
        }
        try {
            List<AccountInfo> list = getAccountList();
            if (list != null) {
                for (AccountInfo account : list) {
                    if (oauthId.equals(account.getOauthId())) {
                        return account;
                    }
                }
            }
            return null;
        } catch (Throwable t) {
        }
        return null;
    }


    private List<AccountInfo> getAccountList() {
        // Sorting happens in place, so every caller sees the list ordered newest first.
        if (mAccountList != null) {
            sort(mAccountList);
        }
        return mAccountList;
    }

    public List<AccountInfo> getNormalAccountList() {
        List<AccountInfo> list = getAccountList();
        List<AccountInfo> newList = new ArrayList<AccountInfo>();
        if (list != null) {
            for (AccountInfo account : list) {
                // Type 0 is what this class treats as a normal account; the sorted order is kept
                // in the copy.
                if (account.getLoginType() == 0) {
                    newList.add(account);
                }
            }
        }
        return newList;
    }

    public AccountInfo getFacebookAccount() {
        List<AccountInfo> list = getAccountList();
        if (list != null) {
            for (AccountInfo account : list) {
                // Because the list is sorted, the type-2 account found first is the most recently
                // used one.
                if (account.getLoginType() == 2) {
                    return account;
                }
            }
        }
        return null;
    }

    public AccountInfo getFirstNormalAccount() {
        AccountInfo currentAccount = getCurrentAccount();
        // The current account is kept only when it is type 0. Otherwise the newest normal account
        // is taken, or null when there is none.
        if (currentAccount == null || currentAccount.getLoginType() != 0) {
            currentAccount = null;
            List<AccountInfo> list = getNormalAccountList();
            if (list.size() > 0) {
                currentAccount = list.get(0);
            }
        }
        return currentAccount;
    }

    public void sort(List<AccountInfo> list) {
        // Orders accounts by last login time, newest first. Times 100, 300 and 200 become 300,
        // 200, 100, and equal times compare as 0, so their order is kept.
        Collections.sort(list, new Comparator<AccountInfo>() {
            @Override
            public int compare(AccountInfo lhs, AccountInfo rhs) {
                try {
                    if (lhs.getLastLoginTime() > rhs.getLastLoginTime()) {
                        return -1;
                    } else if (lhs.getLastLoginTime() == rhs.getLastLoginTime()) {
                        return 0;
                    } else {
                        return 1;
                    }
                } catch (Throwable t) {
                    return 0;
                }
            }
        });
    }

    public boolean saveAccount(Context context, AccountInfo account) {
        boolean result = false;
        if (account != null) {
            try {
                // The password is cleared on the caller's own object, so both the list entry and
                // the stored record lose it.
                if (!SyvolorConfig.getEnabledRememberPsw(context)) {
                    account.setLoginPassword(""); //不记住密码时清空密码
                }
                // Accounts are matched by login name, so a second save with the same name does not
                // add a duplicate list entry. Before init the list is null, so this throws, the
                // catch logs it, and false is returned.
                AccountInfo old = findAccount(account.getLoginName());
                if (old == null) {
                    mAccountList.add(account);
                }
                AccountPasswordStorage pwd = new AccountPasswordStorage(account);
                // Type-2 accounts go to the Facebook stores only while FbAccountDivider.isFbUnique
                // is true; otherwise they fall through to the password stores.
                if (account.getLoginType() == 2 && FbAccountDivider.isFbUnique()) {
                    // The common Facebook file is merged back into memory before the write, so
                    // records already in that file are kept alongside the new one.
                    updateFB(context);
                    mCommonFBInfo.putItem(pwd);
                    // The result comes from the local Facebook store; the common store's outcome
                    // is not checked.
                    result = mFBInfo.putItem(pwd);
                } else {
                    // The result comes from the password store. The common copy below is written
                    // after it, and its outcome is not checked.
                    result = mPwdInfo.putItem(pwd);
                    // 使用gameid下的帐号文件
                    if (PaySdkConfig.isUseGameIdAccount(context)) {
                        update(context);
                        commonPswInfo.putItem(pwd);
                    }
                }
                // After a successful save of a type-0 account, the first list entry with the same
                // name is swapped for the caller's object. With saved entries A and B, saving B
                // again leaves A followed by the new B.
                if (result && account.getLoginType() == 0) {
                    AccountInfo a = null;
                    for (AccountInfo account2 : mAccountList) {
                        String exist_login_name = account2.getLoginName();
                        if (!TextUtils.isEmpty(exist_login_name)
                                && exist_login_name.equals(account.getLoginName())) {
                            a = account2;
                            break;
                        }
                    }
                    if (a != null) {
                        mAccountList.remove(a);
                        mAccountList.add(account);
                    }
                }
            } catch (Throwable t) {
                LogUtil.e(t);
            }
        }
        // Runs on every call, whatever the result, and also when account is null.
        AccountStore.getInstance();
        AccountStore.removeAccount(account, context);
        return result;
    }

    public AccountInfo getLastTimeLoginAccount(Context context) {
        List<AccountInfo> list = getAccountList();
        String currentGameUid = getCurrentGameUid(context);
        AccountInfo last = null;
        // Without a current game uid there is nothing to match, so null is returned.
        if (TextUtils.isEmpty(currentGameUid)) {
            return null;
        }
        if (list == null || list.size() <= 0) {
            return null;
        }
        List<AccountInfo> pr = new ArrayList<AccountInfo>();
        for (AccountInfo accountInfo : list) {
            // Only accounts whose game uid equals the current one are kept; of these, the newest
            // after sorting is returned.
            if (accountInfo.getGameUid().equals(currentGameUid)) {
                pr.add(accountInfo);
            }
        }
        if (pr.size() > 0) {
            sort(pr);
            last = pr.get(0);
        }
        return last;
    }

    public boolean deleteAccount(Context context, AccountInfo gu) {
        boolean ret = true;
        try {
            // The list removal relies on AccountInfo equality; the static online names are matched
            // by login name.
            if (mAccountList != null) {
                mAccountList.remove(gu);
            }
            // the stored copies too, or the next init or refresh lists the account again
            if (onlineUsers != null) {
                onlineUsers.remove(gu.getLoginName());
            }
            AccountPasswordStorage pwd = new AccountPasswordStorage(gu);
            // The password and Facebook stores are each purged, and null stores are skipped. An
            // exception returns false, but any removals already done stay in effect.
            for (FileStore<AccountPasswordStorage> store : Arrays.asList(mPwdInfo, commonPswInfo, mFBInfo, mCommonFBInfo)) {
                if (store != null) {
                    store.removeItem(pwd);
                }
            }
        } catch (Exception e1) {
            ret = false;
            LogUtil.e(e1.toString());
        }
        return ret;
    }

    public AccountInfo getCurrentAccount() {
        // The newest account is picked only once. Later list changes leave it in place until
        // setCurrentAccount replaces it.
        if (mCurrentAccount == null) {
            List<AccountInfo> list = getAccountList();
            if (list != null && list.size() > 0) {
                mCurrentAccount = list.get(0);
            }
        }
        return mCurrentAccount;
    }

    public void setCurrentAccount(AccountInfo account) {
        mCurrentAccount = account;
        if (account != null) {
            try {
                // Replacing these headers makes later requests that read HeaderManager headers,
                // such as the bind-info call, carry this account's game uid and session token. An
                // exception is only logged.
                HeaderManager.instance.replaceHeader(new BasicHeader("gameuid", account.getGameUid()));
                HeaderManager.instance.replaceHeader(new BasicHeader("sessiontoken", account.getSessionToken()));
            } catch (Exception e) {
                LogUtil.d("setCurrentAccount-null");
            }
        }
    }

    public void init(Context context, List<String> onlineUsers) {
        try {
            // The names are kept statically so that refresh can repeat init with the same online
            // users.
            SyvolorAccountManager.onlineUsers = onlineUsers;
            // The order matters: each later stage matches against the entries added by the earlier
            // ones. A null onlineUsers throws inside initAccountList, which the catch below
            // absorbs, skipping the password and Facebook stages.
            initAccountList(onlineUsers);
            initAccountInfo(context); //初始化获得用户信息
            initFbAccountInfo(context);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // This part runs even when building the list failed. Each of the three values is reported
        // to AnalyticsReporter before IdentityHelper persists it under its key and file.
        if (PermissionChecker.isAccepted()) { //权限存在则备份
            String puid = PuidHolder.resolvePuid(context);
            AnalyticsReporter.getInstance().reportBackUpStart(context, SdkConstants.deviceIdFile);
            IdentityHelper.persistIdentity(context, SdkConstants.deviceIdKey, puid, SdkConstants.deviceIdFile);
            String openid = SyvolorLoginDialog.generateVisitorOpenid(context);
            String token = SyvolorLoginDialog.generateVisitorToken(context);
            AnalyticsReporter.getInstance().reportBackUpStart(context, SdkConstants.openIdFile);
            IdentityHelper.persistIdentity(context, SdkConstants.openIdKey, openid, SdkConstants.openIdFile);
            AnalyticsReporter.getInstance().reportBackUpStart(context, SdkConstants.tokenFile);
            IdentityHelper.persistIdentity(context, SdkConstants.tokenKey, token, SdkConstants.tokenFile);
        }
    }

    private void initAccountList(List<String> onlineUsers) {
        // A fresh list replaces the old one, so entries added since the last init are dropped.
        mAccountList = new ArrayList<AccountInfo>();
        if (mOldAccount != null) {
            String[] keys = mOldAccount.getKeys();
            if (keys != null) {
                for (String key : keys) {
                    AccountInfo account = new AccountInfo(key);
                    if (mOldAccount.loadItem(account)) {
                        // Passwords from the account file are cleared here; any remembered
                        // password comes later from the password store.
                        account.setLoginPassword("");
                        mAccountList.add(account);
                    }
                }
            }
        }

        for (String loginName : onlineUsers) {
            // Online names not already present are added with an empty second value, so each name
            // appears at most once.
            if (!hasAccount(loginName)) {
                AccountInfo a = new AccountInfo(loginName, "");
                mAccountList.add(a);
            }
        }
    }

    private boolean hasAccount(String loginName) {
        return findAccount(loginName) != null;
    }

    private AccountInfo findAccount(String loginName) {
        // Entries with empty login names never match, so a null or empty name always gives null;
        // otherwise the first match wins.
        for (AccountInfo account : mAccountList) {
            String exist_login_name = account.getLoginName();
            if (!TextUtils.isEmpty(exist_login_name)
                    && exist_login_name.equals(loginName)) {
                return account;
            }

        }
        return null;
    }

    private void initAccountInfo(Context context) {
        if (mPwdInfo != null) {
            String[] keys = mPwdInfo.getKeys();
            if (keys != null) {
                // Maps storage keys to the records built from the existing entries, so stored
                // records that belong to known accounts load into those records instead of adding
                // duplicates.
                Map<String, AccountPasswordStorage> map = new HashMap<String, AccountPasswordStorage>();
                for (AccountInfo account : mAccountList) {
                    AccountPasswordStorage accountStorage = new AccountPasswordStorage(account);
                    map.put(accountStorage.getKey(), accountStorage);
                }

                for (String key : keys) {
                    AccountPasswordStorage ps;
                    // Unknown keys load into a fresh record, and its account, when present, is
                    // appended. Failed loads are skipped.
                    if (!map.containsKey(key)) {
                        ps = new AccountPasswordStorage();
                        ps.setCachedKey(key);
                        if (mPwdInfo.loadItem(ps)) {
                            if (ps.getAccount() != null) {
                                mAccountList.add(ps.getAccount());
                            }
                        } else {
                            continue;
                        }
                    } else {
                        // Known keys reuse the mapped record; a failed load skips the password
                        // rule below for that key.
                        ps = map.get(key);
                        ps.setCachedKey(key);
                        if (mPwdInfo.loadItem(ps)) {
                        } else {
                            continue;
                        }
                    }
                    // When remembering passwords is disabled, the loaded password is cleared on
                    // the record.
                    boolean rememberPsw = SyvolorConfig.getEnabledRememberPsw(context);
                    if (!rememberPsw) {
                        ps.setLoginPassword(""); //不记住密码时清空密码
                    }
                }
            }
        }
    }

    private void initFbAccountInfo(Context context) {
        // Runs only when Facebook accounts are kept apart; otherwise the list is left as the
        // earlier stages built it.
        if (mFBInfo == null || !FbAccountDivider.isFbUnique()) {
            return;
        }
        String[] keys = mFBInfo.getKeys();
        if (keys != null) {
            Map<String, AccountPasswordStorage> map = new HashMap<String, AccountPasswordStorage>();
            // The iterator is used so that type-2 entries can be removed while looping over the
            // list.
            Iterator<AccountInfo> each = mAccountList.iterator();
            while (each.hasNext()) {
                AccountInfo account = each.next();
                AccountPasswordStorage accountStorage = new AccountPasswordStorage(account);
                // A type-2 account with no loadable Facebook record is dropped from the list.
                // Other types stay, and are mapped only when a record loads.
                if (account.getLoginType() == 2) {
                    if (mFBInfo.loadItem(accountStorage)) {
                        map.put(accountStorage.getKey(), accountStorage);
                    } else {
                        each.remove();
                    }
                } else {
                    if (mFBInfo.loadItem(accountStorage)) {
                        map.put(accountStorage.getKey(), accountStorage);
                    }
                }

            }

            // Stored Facebook keys that match no list entry load into a fresh record whose
            // account, when present, is appended; failed loads are skipped.
            for (String key : keys) {
                AccountPasswordStorage ps;
                if (!map.containsKey(key)) {
                    ps = new AccountPasswordStorage();
                    ps.setCachedKey(key);
                    if (mFBInfo.loadItem(ps)) {
                        if (ps.getAccount() != null) {
                            mAccountList.add(ps.getAccount());
                        }
                    } else {
                        continue;
                    }
                } else {
                    ps = map.get(key);
                }
                boolean rememberPsw = SyvolorConfig.getEnabledRememberPsw(context);
                if (!rememberPsw) {
                    ps.setLoginPassword(""); //不记住密码时清空密码
                }
            }
        }
    }

    private void update(Context context) {
        // Without the write permission nothing is merged, and the common store keeps what was read
        // when it was opened.
        if (PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FileStore<AccountPasswordStorage> oldStore = new FileStore<AccountPasswordStorage>(
                    context, commonPswFileName, true);
            commonPswInfo.merge(oldStore);
        }
    }

    private void updateFB(Context context) {
        // Same rule as update, for the common Facebook file under the game id directory.
        if (PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FileStore<AccountPasswordStorage> oldStore = new FileStore<AccountPasswordStorage>(
                    context, PaySdkConfig.getInstance(context).getGameId() + File.separator + fbFileName, true);
            mCommonFBInfo.merge(oldStore);
        }
    }

    public boolean hasAccount() {
        // Counts stored password records, not list entries, so this works before init and ignores
        // Facebook records.
        return mPwdInfo != null && mPwdInfo.size() > 0;
    }

    /**
     * Set by init and read by refresh and deleteAccount; shared by every instance because it is
     * static.
     */
    private static List<String> onlineUsers = null;

    public void refresh(Context context) {
        // Without the write permission refresh does nothing at all.
        if (PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initInfo(context);
            // Merging both ways leaves each store with the union of the two sets of records before
            // init rebuilds the list from them.
            commonPswInfo.merge(mPwdInfo);
            mPwdInfo.merge(commonPswInfo);
            // Reuses the online names from the last init; if init never ran, they are null.
            init(context, onlineUsers);
        }
    }
}
