/*
 * Wires an app to Amazon Pinpoint push and analytics through one process-wide instance. init saves
 * the Cognito identity pool id, Pinpoint app id and sender id to shared preferences, builds a
 * PinpointManager and requests a push token, either through FirebaseManager or by parking the
 * callback in CallbackHub. Activity lifecycle callbacks start a Pinpoint session on resume and end
 * it one second after a pause, unless another resume comes first. Incoming pushes go through
 * dealMessage, which reports them, decrypts the payload into Pinpoint's Bundle keys when it can,
 * hands them to the NotificationClient and then reschedules local pushes on a new thread. Session
 * and message entry points rebuild the manager from saved preferences when it is missing.
 */
package com.syvolor.bridge;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.pinpoint.model.ChannelType;
import com.lanvevex.common.system.AesCipher;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.google.firebase.messaging.RemoteMessage;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.fcm.FirebaseManager;
import com.syvolor.paysdk.config.AssetConfig;

import org.json.JSONObject;

public final class PinpointHelper {

    PinpointManager pinpointManager = null; // 推送统计管理对象
    String identityPoolId = null;
    String appId = null;
    String authorizedEntity = null;
    Context context = null;
    /**
     * Set once a PinpointManager has been built; the pause handler schedules a session end only
     * when this is true.
     */
    boolean hadInit = false;
    /**
     * True from a resume until the next pause; the delayed pause check reads it to tell whether
     * another activity resumed within the delay.
     */
    boolean sessionStarted = false;
    /**
     * Tracks whether the session client holds a started session, so a resume does not start it
     * again and the delayed check does not stop it twice.
     */
    boolean sessionActive = false;


    /**
     * Holder idiom: the single instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        static PinpointHelper instance = new PinpointHelper();
    }

    public static PinpointHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Saves the ids to the pinpoint_pref preferences before building the manager (a null sender id
     * is saved as an empty string). Later lazy calls to initPinpoint from a service or lifecycle
     * callback in a fresh process can then recover them.
     */
    public void init(Context context, String identityPoolId, String appId, String authorizedEntity) {

        this.identityPoolId = identityPoolId;
        this.appId = appId;
        this.authorizedEntity = authorizedEntity;
        if (authorizedEntity == null) {
            this.authorizedEntity = "";
        }
        LogUtil.d("Pinpoint init 0.0 identityPoolId:" + identityPoolId + " appId:" + appId + " authorizedEntity:" + authorizedEntity);
        saveToPrefs(context, "pinpoint_key_pool_id", identityPoolId);
        saveToPrefs(context, "pinpoint_key_appid", appId);
        saveToPrefs(context, "pinpoint_key_sender_id", this.authorizedEntity);

        initPinpoint(context);
    }

    /**
     * Does nothing for a null context. Saved preferences are read only when an in-memory id is
     * null, as happens on a lazy call before init. A manager is built only if none exists yet and
     * both the pool id and the app id are non-blank; otherwise the call only logs.
     */
    private void initPinpoint(Context context) {
        if (context != null) {
            LogUtil.d("Pinpoint init 0");
            this.context = context.getApplicationContext();
            if (this.identityPoolId == null || this.appId == null || this.authorizedEntity == null) {
                this.identityPoolId = readFromPrefs(context, "pinpoint_key_pool_id", this.identityPoolId);
                this.appId = readFromPrefs(context, "pinpoint_key_appid", this.appId);
                this.authorizedEntity = readFromPrefs(context, "pinpoint_key_sender_id", this.authorizedEntity);
            }
            LogUtil.d("Pinpoint init 1.0 identityPoolId:" + this.identityPoolId + " appId:" + this.appId + " authorizedEntity:" + this.authorizedEntity);
            if (pinpointManager == null && !StringUtil.isBlank(identityPoolId) && !StringUtil.isBlank(appId)) {
                LogUtil.d("identityPoolId:" + identityPoolId + " appId:" + appId + " authorizedEntity:" + authorizedEntity);
                // The credentials provider and the Pinpoint configuration both use region
                // US_EAST_1, and the configuration uses channel type GCM.
                final CognitoCachingCredentialsProvider awsCredentialsProvider = new CognitoCachingCredentialsProvider(
                        context.getApplicationContext(),
                        identityPoolId,
                        Regions.US_EAST_1
                );

                final PinpointConfiguration config = new PinpointConfiguration(
                        context.getApplicationContext(),
                        appId,
                        Regions.US_EAST_1,
                        ChannelType.GCM,
                        awsCredentialsProvider
                );
                pinpointManager = new PinpointManager(config);


                // On success the token is registered with Pinpoint through onTokenReceived; on
                // failure the error is only reported and printed.
                final ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onSuccess(String gcmToken) {
                        LogUtil.d("getGcmToken succeed:" + gcmToken);
                        onTokenReceived(context, gcmToken);
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.d("getGcmToken error");
                        AnalyticsReporter.getInstance().reportGcmTokenFail(context);
                        e.printStackTrace();
                    }
                };

                // The session starts before any token is requested, so it runs even if no token
                // arrives. startSession does not re-enter initPinpoint because pinpointManager is
                // already set. Setting hadInit here arms the pause handler.
                startSession(context);
                hadInit = true;
                AnalyticsReporter.getInstance().reportGcmTokenStart(context);
                // When isInVA() is false the token comes from FirebaseManager. Otherwise the
                // callback is handed to CallbackHub and the sender id is saved; with a blank
                // sender id no token request is made at all.
                if (!AppContextProvider.AppContextProviderHolder.instance.isInVA()) {
                    LogUtil.d("Pinpoint init 1");
                    LogUtil.d("isNotInVA");
                    FirebaseManager.getInstance().init(context, callback);
                } else if (!StringUtil.isBlank(authorizedEntity)) {
                    LogUtil.d("Pinpoint init 2");
                    CallbackHub.CallbackHubHolder.instance.setListener(callback);
                    PreferenceUtil.saveSenderId(context, authorizedEntity);

                    LogUtil.d("isInVA");
                }


            } else {
                LogUtil.d("Pinpoint init 3");
            }
        }
    }

    /**
     * Registers the token with the notification client and reads the endpoint id as the ppid. With
     * no manager the ppid stays empty and a failure is reported, but the token is still saved,
     * together with the empty ppid.
     */
    public void onTokenReceived(Context context, String gcmToken) {
        AnalyticsReporter.getInstance().reportGcmTokenSuccess(context);
        String ppid = "";
        AnalyticsReporter.getInstance().reportPpidStart(context);
        final PinpointManager pinpointManager = this.pinpointManager;
        if (pinpointManager != null) {
            pinpointManager.getNotificationClient().registerDeviceToken(gcmToken);
            ppid = pinpointManager.getTargetingClient().currentEndpoint().getEndpointId();
        }

        if (!TextUtils.isEmpty(ppid)) {
            AnalyticsReporter.getInstance().reportPpidSuccess(context);
        } else {
            AnalyticsReporter.getInstance().reportPpidFail(context);
        }

        if (context != null) {
            PreferenceUtil.saveToken(context.getApplicationContext(), gcmToken, ppid);
        }
    }

    /**
     * Each call registers one more listener; all listeners share this instance's session flags.
     */
    public void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.d("MyPinpointManager onActivityResumed hadInit:" + hadInit + " sessionHadStart");
                try {

                    // Any exception from the lazy init or the session start is caught and printed,
                    // so the resume carries on.
                    if (!sessionActive) {
                        startSession(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set after the attempt whatever its outcome, so a pending pause check sees the
                // app as still in the foreground.
                sessionStarted = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtil.d("MyPinpointManager onActivityPaused");
                sessionStarted = false;
                if (hadInit) {
                    // The one-second delay lets an activity switch keep one session. For example,
                    // a pause at t=0 and a resume at t=300ms leave sessionStarted true when the
                    // check runs at t=1000ms, so nothing is stopped.
                    ThreadUtil2.postOnCurrentLooperDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!sessionStarted && sessionActive) {
                                endSession(activity);
                            }
                        }
                    }, 1000L);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Builds the manager lazily if needed; if that still fails, for example because no ids were
     * saved, sessionActive stays false.
     */
    public void startSession(Context context) {
        if (pinpointManager == null) {
            initPinpoint(context);
        }
        final PinpointManager pinpointManager = this.pinpointManager;
        if (pinpointManager != null) {
            LogUtil.d("pinpoint StartSession");
            pinpointManager.getSessionClient().startSession();
            sessionActive = true;
        }
    }

    /**
     * Stops the session and then submits the queued analytics events; sessionActive is cleared
     * only when a manager exists.
     */
    public void endSession(Context context) {
        if (pinpointManager == null) {
            initPinpoint(context);
        }
        final PinpointManager pinpointManager = this.pinpointManager;
        if (pinpointManager != null) {
            LogUtil.d("pinpoint EndSession");
            pinpointManager.getSessionClient().stopSession();
            pinpointManager.getAnalyticsClient().submitEvents();
            sessionActive = false;
        }
    }

    /**
     * Writes synchronously with commit, so the value is stored before initPinpoint may read it;
     * errors are only printed.
     */
    private static void saveToPrefs(Context context, String key, String value) {
        try {
            context.getSharedPreferences("pinpoint_pref", Context.MODE_PRIVATE).edit().putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored value, or the given fallback when the key is absent or reading throws.
     */
    private static String readFromPrefs(Context context, String key, String value) {
        String result = value;
        try {
            result = context.getSharedPreferences("pinpoint_pref", Context.MODE_PRIVATE).getString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads msgid from the JSON string under pinpoint.jsonBody; a null Bundle, a missing body,
     * invalid JSON or a missing field all yield an empty string.
     */
    public static String getMsgId(Bundle data) {
        if (data == null) {
            return "";
        }

        String msgjson = data.getString("pinpoint.jsonBody", "");
        String msgid = "";
        try {
            final JSONObject msgson = new JSONObject(msgjson);
            msgid = msgson.getString("msgid");
        } catch (Exception e) {
        }
        return msgid;

    }

    /**
     * Same lookup as getMsgId, for the groupid field.
     */
    public static String getGroupId(Bundle data) {
        if (data == null) {
            return "";
        }
        String msgjson = data.getString("pinpoint.jsonBody", "");
        String groupid = "";
        try {
            final JSONObject msgson = new JSONObject(msgjson);
            groupid = msgson.getString("groupid");
        } catch (Exception e) {
        }
        return groupid;
    }


    /**
     * The payload JSON holds an encrypted field named by the first four characters of the
     * configured sender id, and the full sender id is the cipher key. On success the Bundle is
     * rewritten in place and returned. An empty sender id, empty plaintext or any caught exception
     * returns null, and callers then use the Bundle as it stands.
     */
    private static final Bundle decryptBundle(Context context, Bundle data) {
        if (data == null) {
            return null;
        }
        final String senderId = AssetConfig.getString(AssetConfig.ConfigKey.KEY_gcm_defaultSenderId, context);
        if (TextUtils.isEmpty(senderId) == false) {
            final String key = senderId.substring(0, 4);
            String msgjson = data.getString("pinpoint.jsonBody", "");
            try {

                final JSONObject msgson = new JSONObject(msgjson);
                String encryptedBridge = msgson.getString(key);
                final String result = new AesCipher(senderId).decrypt(encryptedBridge);
                if (TextUtils.isEmpty(result) == false) {
                    JSONObject decryptJson = new JSONObject(result);

                    copyNotificationField(decryptJson, data, "title");
                    copyNotificationField(decryptJson, data, "body");
                    copyNotificationField(decryptJson, data, "imageSmallIconUrl");
                    copyNotificationField(decryptJson, data, "imageIconUrl");
                    copyNotificationField(decryptJson, data, "imageUrl");

                    // Old open-app and url entries are removed first, so only the decrypted action
                    // decides what a tap does. OPEN_APP sets pinpoint.openApp, any other action
                    // sets pinpoint.url from the url field, and no action leaves neither entry.
                    if (data.containsKey("pinpoint.openApp")) {
                        data.remove("pinpoint.openApp");
                    }
                    if (data.containsKey("pinpoint.url")) {
                        data.remove("pinpoint.url");
                    }
                    if (decryptJson.has("action")) {
                        if (decryptJson.getString("action").equals("OPEN_APP")) {
                            data.putBoolean("pinpoint.openApp", true);
                        } else {
                            data.putString("pinpoint.url", decryptJson.getString("url"));
                        }
                    }


                    // The encrypted body is replaced by the decrypted inner jsonBody string, which
                    // is where getMsgId and getGroupId then find msgid and groupid.
                    if (data.containsKey("pinpoint.jsonBody")) {
                        data.remove("pinpoint.jsonBody");
                    }
                    data.putString("pinpoint.jsonBody", decryptJson.getString("jsonBody"));

                    return data;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Copies one field to pinpoint.notification.<key>, overwriting any existing entry; an absent
     * field leaves the Bundle unchanged, and errors are ignored.
     */
    private static final void copyNotificationField(JSONObject msgJson, Bundle data, String key) {
        try {
            if (msgJson.has(key)) {
                final String value = msgJson.getString(key);
                if (data.containsKey("pinpoint.notification." + key)) {
                    data.remove("pinpoint.notification." + key);
                }
                data.putString("pinpoint.notification." + key, value);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Entry point for a Bundle-only push; passing no RemoteMessage sends it down the GCM branch of
     * dealMessage.
     */
    public void onMessageReceived(Service service, String from, Bundle data) {
        dealMessage(service, from, data, null);
    }

    /**
     * An empty sender is reported as an error, and the opened-notification event is reported
     * without decryption. Any other sender is decrypted when possible and then reported.
     * Afterwards, if a manager exists, a given RemoteMessage goes to the FCM handler with its
     * original data; otherwise the possibly decrypted Bundle goes to the GCM handler.
     */
    public void dealMessage(final Service service, String from, final Bundle data, final RemoteMessage message) {
        LogUtil.d("gcm dealMessage from1:" + from + " data:" + data.toString());
        Bundle dataToHandle = data;
        try {
            if (TextUtils.isEmpty(from)) {
                AnalyticsReporter.getInstance().reportGcmMessageError(service, from, data);
            } else if ("_campaign.opened_notification".equals(from)) {
                String groupid = getGroupId(data);
                String msgid = getMsgId(data);
                AnalyticsReporter.getInstance().reportGcmMessage(service, from, data, groupid, msgid);
                AnalyticsReporter.getInstance().reportLocalGcmMessage(service, from, data, groupid, msgid);
            } else {
                dataToHandle = decryptBundle(service, data);
                if (dataToHandle == null) {
                    dataToHandle = data;
                }
                try {
                    LogUtil.d("gcm dealMessage from0:" + from + " data:" + data.toString());
                    String groupid = getGroupId(dataToHandle);
                    String msgid = getMsgId(dataToHandle);
                    AnalyticsReporter.getInstance().reportGcmMessage(service, from, dataToHandle, groupid, msgid);
                    AnalyticsReporter.getInstance().reportGoogleGcmMessage(service, from, dataToHandle, groupid, msgid);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }

        // A push can arrive with no activity ever created, so the manager is rebuilt here from the
        // saved ids.
        if (pinpointManager == null) {
            initPinpoint(service);
        }

        PinpointManager pinpointManager = this.pinpointManager;
        try {
            if (pinpointManager != null) {
                final NotificationClient notificationClient = pinpointManager.getNotificationClient();
                if (message != null) {
                    notificationClient.handleFCMCampaignPush(from, message.getData());
                } else {
                    notificationClient.handleGCMCampaignPush(from, dataToHandle, service.getClass());
                }
            }
        } catch (Exception e) {

        }
        // Receipt is reported with ids taken from the handled Bundle, so for decrypted pushes they
        // come from the inner jsonBody.
        try {
            String msgid = getMsgId(dataToHandle);
            String groupid = getGroupId(dataToHandle);
            AnalyticsReporter.getInstance().reportPushReceived(service, msgid, groupid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("gcm dealMessage onPinpointReceive after:");
        // Local push rescheduling runs on a new thread, off the thread that handled the message.
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalPushManager.getInstance(service.getApplicationContext()).rescheduleAll("MyPinpointManager");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
