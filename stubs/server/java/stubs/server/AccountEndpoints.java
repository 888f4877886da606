// Stands in for the game's account server (account.../usercenter/...): register, log in by
// account and password, quick register, log in by an open id and token (guest, Facebook), and the
// login-type question. Accounts live in memory, from what was registered and logged in; every
// login issues a new session token and records the account on the requesting device (the SDK's
// paysdk-uid header), which the login-type question and the launch report's "lns" answer from.
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class AccountEndpoints {

    /** The error codes the SDK gets in state.code; their text goes in state.msg. */
    public static final int CODE_MISSING_FIELD = 1001;
    public static final int CODE_ACCOUNT_EXISTS = 1002;
    public static final int CODE_NO_ACCOUNT = 1003;
    public static final int CODE_WRONG_PASSWORD = 1004;
    /** An open login whose token is not the account's (guest) or has expired (Facebook). */
    public static final int CODE_TOKEN_REFUSED = 1005;

    private static final class Account {
        String loginName;
        String password;
        String openToken;
        String gameUid;
        String gameAccountId;
        String sessionToken;
    }

    /** By login name, and by "type:openid" for the open logins. */
    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final Map<String, Account> byGameUid = new HashMap<String, Account>();
    /** Device id -> the accounts logged in on it, latest login last. */
    private static final Map<String, List<Account>> byDevice = new HashMap<String, List<Account>>();
    private static int nextUid = 10000001;

    private AccountEndpoints() {
    }

    static void install() {
        StubServer.onReset(new Runnable() {
            @Override
            public void run() {
                synchronized (AccountEndpoints.class) {
                    accounts.clear();
                    byGameUid.clear();
                    byDevice.clear();
                }
            }
        });
        // ac (login | register), ln, psw (hashed by the SDK), cpid, gameid, channelid, sign
        StubServer.route("/usercenter/login", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String ln = request.param("ln");
                String psw = request.param("psw");
                if (isBlank(ln) || isBlank(psw)) {
                    return error(CODE_MISSING_FIELD, "account and password are required", null);
                }
                synchronized (AccountEndpoints.class) {
                    Account account = accounts.get(ln);
                    if ("register".equals(request.param("ac"))) {
                        if (account != null) {
                            return error(CODE_ACCOUNT_EXISTS, "account already exists", null);
                        }
                        account = create(ln, psw);
                    } else if (account == null) {
                        return error(CODE_NO_ACCOUNT, "account does not exist", null);
                    } else if (!psw.equals(account.password)) {
                        return error(CODE_WRONG_PASSWORD, "wrong password", null);
                    }
                    return success(login(request, account));
                }
            }
        });
        // psw, cpid, gameid, channelid, sign: the server picks the login name
        StubServer.route("/usercenter/quickreg", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String psw = request.param("psw");
                if (isBlank(psw)) {
                    return error(CODE_MISSING_FIELD, "password is required", null);
                }
                synchronized (AccountEndpoints.class) {
                    Account account = create("u" + nextUid, psw);
                    return success(login(request, account).put("loginname", account.loginName));
                }
            }
        });
        // type (1 guest, 2 Facebook), openid, opentoken, expire (seconds), cpid, gameid, channelid, sign
        StubServer.route("/usercenter/openlogin", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String type = request.param("type");
                String openId = request.param("openid");
                String openToken = request.param("opentoken");
                if (isBlank(type) || isBlank(openId) || isBlank(openToken)) {
                    return error(CODE_MISSING_FIELD, "open id and token are required", null);
                }
                long expire = isBlank(request.param("expire")) ? 0 : Long.parseLong(request.param("expire"));
                if ("2".equals(type) && expire > 0 && expire < System.currentTimeMillis() / 1000) {
                    return error(CODE_TOKEN_REFUSED, "token expired",
                            new JSONObject().put("ec", "190").put("sc", "463"));
                }
                synchronized (AccountEndpoints.class) {
                    String key = type + ":" + openId;
                    Account account = accounts.get(key);
                    if (account == null) {
                        account = create(key, null);
                    } else if ("1".equals(type) && !openToken.equals(account.openToken)) {
                        // a guest account answers only to the token it first logged in with
                        return error(CODE_TOKEN_REFUSED, "token refused", null);
                    }
                    account.openToken = openToken;
                    return success(login(request, account));
                }
            }
        });
        // the device's latest guest ("guest") or Facebook ("fb") account with its open id as the name;
        // "" for a device without one
        StubServer.route("/usercenter/h5CheckBeforeLogin", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                String type = "";
                String name = "";
                for (Account account : accountsOf(request.header("paysdk-uid"))) {
                    if (account.loginName.startsWith("1:") || account.loginName.startsWith("2:")) {
                        type = account.loginName.startsWith("1:") ? "guest" : "fb";
                        name = account.loginName.substring(2);
                    }
                }
                return success(new JSONObject().put("loginType", type).put("nickName", name));
            }
        });
    }

    /** The account id the server gave the login name (what the game gets as the user's id), or null. */
    public static synchronized String accountIdOf(String loginName) {
        Account account = accounts.get(loginName);
        return account == null ? null : account.gameAccountId;
    }

    /** True when the token is the one the server issued at the game uid's latest login. */
    public static synchronized boolean isSessionValid(String gameUid, String sessionToken) {
        Account account = byGameUid.get(gameUid);
        return account != null && account.sessionToken != null && account.sessionToken.equals(sessionToken);
    }

    /** Login names of the name and password accounts logged in on the device, latest login last. */
    static synchronized List<String> loginNamesOf(String device) {
        List<String> names = new ArrayList<String>();
        for (Account account : accountsOf(device)) {
            if (account.password != null) {
                names.add(account.loginName);
            }
        }
        return names;
    }

    private static synchronized List<Account> accountsOf(String device) {
        List<Account> held = byDevice.get(device);
        return held == null ? new ArrayList<Account>() : new ArrayList<Account>(held);
    }

    private static Account create(String key, String password) {
        Account account = new Account();
        account.loginName = key;
        account.password = password;
        account.gameUid = String.valueOf(nextUid++);
        account.gameAccountId = "A" + account.gameUid;
        accounts.put(key, account);
        byGameUid.put(account.gameUid, account);
        return account;
    }

    private static JSONObject login(Request request, Account account) throws Exception {
        String device = request.header("paysdk-uid");
        if (device != null) {
            List<Account> held = byDevice.computeIfAbsent(device, k -> new ArrayList<Account>());
            held.remove(account);
            held.add(account);
        }
        account.sessionToken = UUID.randomUUID().toString().replace("-", "");
        return new JSONObject()
                .put("gameuid", account.gameUid)
                .put("gameAccountId", account.gameAccountId)
                .put("sessiontoken", account.sessionToken)
                .put("nickname", account.password == null ? "" : account.loginName);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Response success(JSONObject data) throws Exception {
        return Response.json(new JSONObject()
                .put("state", new JSONObject().put("code", 0).put("msg", ""))
                .put("data", data).toString());
    }

    /** data is always present: the SDK reads a missing data object as a broken answer. */
    private static Response error(int code, String msg, JSONObject data) throws Exception {
        return Response.json(new JSONObject()
                .put("state", new JSONObject().put("code", code).put("msg", msg))
                .put("data", data == null ? new JSONObject() : data).toString());
    }
}
