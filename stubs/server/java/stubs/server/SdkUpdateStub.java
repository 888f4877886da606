// Stands in for the game's servers: the sdk update servers, core package version check
// (sdkupdate.../apkversion/check.do) and the additional config (configservice.../sdkupdate/android.do).
package stubs.server;

import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import org.json.JSONObject;

public final class SdkUpdateStub {

    /** Newest core package a test offers; 0: none, every client is up to date. */
    private static volatile int coreVersion;
    private static volatile String coreAddress = "";
    private static volatile int coreUpdateFlag;
    /** AddtionConfig keys (apkupdate_apkurl, obb_url, tgpn...) a test sets; none by default. */
    private static final Map<String, Object> addtionConfig = new ConcurrentHashMap<String, Object>();

    private SdkUpdateStub() {
    }

    /** updateFlag: 1 forced, 2 optional. The core is what ServiceEndpoints.serveFile serves at resAddress. */
    public static void offerCore(int versionCode, String resAddress, int updateFlag) {
        coreVersion = versionCode;
        coreAddress = resAddress;
        coreUpdateFlag = updateFlag;
    }

    public static void putAddtionConfig(String key, Object value) {
        addtionConfig.put(key, value);
    }

    static void install() {
        StubServer.onReset(new Runnable() {
            @Override
            public void run() {
                offerCore(0, "", 0);
                addtionConfig.clear();
            }
        });
        // POST push_uid, gamePkg, gameVc (version code of the core package held, 0 for none), cpid, gameid, channel
        StubServer.route("/apkversion/check.do", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                if (request.param("gamePkg") == null) {
                    return Response.status(400);
                }
                int held = parseInt(request.param("gameVc"));
                JSONObject answer = new JSONObject();
                // a core is offered only while its bytes are served at its address
                byte[] core = ServiceEndpoints.served(URI.create(coreAddress).getPath());
                answer.put("isUpToDate", held >= coreVersion || core == null);
                if (held < coreVersion && core != null) {
                    answer.put("haveDiffPkg", false);
                    answer.put("resAddress", coreAddress);
                    answer.put("resMd5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(core))));
                    // the SDK compares Long.toHexString of the CRC32 of the file, without leading zeros
                    CRC32 crc = new CRC32();
                    crc.update(core);
                    answer.put("resCrc", Long.toHexString(crc.getValue()));
                    answer.put("needToCheck", true);
                    answer.put("updateFlag", coreUpdateFlag);
                }
                return Response.json(answer.toString());
            }
        });
        // GET push_uid, gamePkg, cpid, gameid, channel, gameVc, res_exit, enable_install, integated_package, local_languange
        StubServer.route("/sdkupdate/android.do", new Handler() {
            @Override
            public Response handle(Request request) throws Exception {
                if (request.param("gamePkg") == null) {
                    return Response.status(400);
                }
                return Response.json(new JSONObject(addtionConfig).toString());
            }
        });
    }

    static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
