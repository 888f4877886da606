/*
 * Builds the pay SDK's server URLs by joining private host getters with fixed path suffixes,
 * choosing the host family through isUseErawowUrl. The flag is set from
 * MergeVersionManager.isErawow() when the class initializes and remains public and writable. Each
 * getter reads it per call, so reassigning it redirects every URL built afterwards. The Context
 * arguments do not change any result the shown host getters produce, so url_LimitRedateCheck can
 * pass null. A few addresses, such as getGiftcardHost and url_tcp_check, are fixed whatever the
 * flag says.
 */
package com.stone.paysdk.network;

import android.content.Context;

import com.stone.paysdk.version.MergeVersionManager;
import com.lanvevex.common.util.StringUtil;

public final class NetworkConstants {

    /**
     * Evaluated once, during class initialization. A later change in what isErawow() reports is
     * seen only if this field is reassigned.
     */
    public static boolean isUseErawowUrl = MergeVersionManager.isErawow();

    public static String getCookieDomain(Context context){
        // Returns the same value as main_host_version; the context argument plays no part.
        return isUseErawowUrl ? ".altbrand.example" : ".acmehost.example";
    }

    private static String getPayHost(Context context){
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (isUseErawowUrl ? "https://mpay.altbrand.example/" : "https://mpay.acmehost.example/");
        }
        return host;
    }


    private static String getUserCenterHost(Context context){
        // Base for login, registration, binding, reset-password and account URLs. All of its
        // callers append paths without a leading slash.
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (isUseErawowUrl ? "https://account.altbrand.example/" : "https://account.acmehost.example/");
        }
        return host;
    }


    private static String host_daily_activity(){
        // Serves the daily-activity, sign-in, invite, redeem-code and friend-list URLs. The
        // alternate branch is null, so these exist only for the default host family.
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (isUseErawowUrl ? null : "http://sociality.acmehost.example/");
        }
        return host;
    }

    private static String getStatHost(Context context){
        // Base for the launch, logon, client-log and post-init statistics URLs, all over plain
        // http.
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (isUseErawowUrl ? "http://gstat.altbrand.example/" : "http://gstat.acmehost.example/");
        }
        return host;
    }

    public static String getWebPayHost(Context context){
        // Public and returned without a path, so callers build their own web-pay paths on it.
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (isUseErawowUrl ? null : "http://pay.acmehost.example/");
        }
        return host;
    }

    private static String host_analyze(){
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (isUseErawowUrl ? "https://apigateway.altbrand.example/prod/" : "https://apigateway.acmehost.example/prod/");
        }
        return host;
    }

    private static String getSmartChatHost(){
        // Smart-chat host shared by url_livechat and, through url_livechat_host, by
        // url_livechat_pull.
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (isUseErawowUrl ? null : "https://smartchat.acmehost.example/");
        }
        return host;
    }

    public static final String url_livechat_host(){
        // Public way to reach the private smart-chat host.
        return getSmartChatHost();
    }


    private static String getApkUpdateHost(){
        // Used only by url_addtion_config in this class; the alternate branch is null.
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (isUseErawowUrl ? null : "http://configservice.acmehost.example/");
        }
        return host;
    }

    private static String getGiftcardHost(Context context){
        // Returns a fixed gift-card host regardless of the flag and the context. It differs from
        // the gift-center host that url_giftcardList returns.
        return "http://giftcard.acmehost.example/";
    }

    public static final String url_get_login_type(Context context) {
        // The extra parentheses do not change the result: user-center host plus
        // usercenter/h5CheckBeforeLogin.
        return (getUserCenterHost(context) + "usercenter/h5CheckBeforeLogin");
    }

    public static final String url_login(Context context){
        return getUserCenterHost(context) + "usercenter/login";
    }

    public static final String url_register(Context context){
        return getUserCenterHost(context) + "usercenter/quickreg";
    }

    public static final String url_openlogin(Context context){
        return getUserCenterHost(context) + "usercenter/openlogin";
    }

    public static final String url_v2_bindFaceBook(Context context){
        return getUserCenterHost(context) + "usercenter/v2/bindfacebook";
    }

    public static final String url_mainpage(Context context){
        return getUserCenterHost(context) + "usercenter/v2/mainpage";
    }

    public static final String url_bindAccount(Context context){
        return getUserCenterHost(context) + "web/bindAccount";
    }

    public static final String url_paycenter_(Context context){
        // Produces the same URL as url_getMLogin.
        return getUserCenterHost(context) + "web/mloginAction";
    }

    public static final String url_resetpsw(Context context){
        return getUserCenterHost(context) + "web/resetPassword";
    }

    public static final String url_payview(Context context){
        return getPayHost(context) + "payapi/corp/pay.do";
    }

    public static final String url_gwallet(Context context) { return getPayHost(context) + "payapi/gwallet"; }

    public static final String url_checkGooglePayResult(Context context){
        return getPayHost(context) + "payapi/corp/check_goolgepay_result.do";
    }

    public static final String url_checkPayResult(Context context){
        return getPayHost(context) + "payapi/corp/check_pay_result.do";
    }

    public static final String url_createOrder(Context context){
        // Produces the same URL as url_huaweiCreateOrderRequest and
        // url_catappultCreateOrderRequest.
        return getPayHost(context) + "payapi/getSdkPaymentParams";
    }

    public static final String url_checkSamsungPayResult(Context context){
        return getPayHost(context) + "payapi/corp/checkGalaxyStorePayResult";
    }

    public static final String url_onGameLaunch(Context context){
        return getStatHost(context) + "gamestat/ongamelaunch";
    }

    public static final String url_LogToServer(){
        // Uses the clientlog host, while url_msgToServer below uses the monitor host; both end in
        // updatecheck.do.
        return (isUseErawowUrl ? null : "http://clientlog.acmehost.example/updatecheck.do");
    }

    public static final String url_msgToServer(){
        return (isUseErawowUrl ? null : "http://monitor.acmehost.example/updatecheck.do");
    }

    public static final String url_onUserLogon(Context context){
        return getStatHost(context) + "gamestat/logonstat";
    }

    public static final String url_onClientLog(Context context){
        return getStatHost(context) + "gamestat/clientlog";
    }

    public static final String url_onPostInit(Context context){
        // Shares the statistics host with the launch and logon URLs.
        return getStatHost(context) + "gamestat/postinit";
    }

    public static final String url_getMLogin(Context context){
        return getUserCenterHost(context) + "web/mloginAction";
    }

    public static final String url_getJPointTaskList(Context context){
        return getUserCenterHost(context) + "usercenter/tasklist";
    }

    public static final String url_giftcardList(Context context){
        // Returns the gift-center host itself and ignores the context.
        return (isUseErawowUrl ? null : "https://giftcenter.acmehost.example/");
    }

    public static final String url_bindHelp(Context context){
        return getUserCenterHost(context) + "web/bindHelp";
    }

    public static final String url_livechat(){
        return getSmartChatHost() + "question";
    }

    public static final String url_livechat_pull(){
        return url_livechat_host() + "wss/cache";
    }

    public static final String url_addtion_config(){
        // Appends the sdkupdate path to the config-service host from getApkUpdateHost.
        return getApkUpdateHost() + "sdkupdate/android.do";
    }

    public static final String url_Facebook_Activity(){
        // The task-server host comes from getFacebookACtivityHost, declared further down the
        // class.
        return getFacebookACtivityHost() + "ext/usertask/index";
    }

    public static final String url_Facebook_Request_Histroy_Upload(){
        return getFacebookACtivityHost() + "ext/usertask/submitInviteData";
    }

    /**
     * 检查FB绑定信息
     */
    public static final String url_Check_FB_Binded_Info(Context context) {
        // Account binding queries all go to the user-center host; the flag decides which family.
        return getUserCenterHost(context) + "usercenter/get_binded_info";
    }

    /**
     * 绑定FB账号
     */
    public static final String url_Bind_FB(Context context) {
        return getUserCenterHost(context) + "usercenter/bindfacebook";
    }

    public static final String url_Delete_Account(Context context) {
        // The account-deletion path sits under the same usercenter prefix as login.
        return getUserCenterHost(context) + "usercenter/sremAccount";
    }

    /**
     * 帐号切换，获取FB绑定信息
     */
    public static final String url_Bind_GET_BIND_INFO(Context context) {
        return getUserCenterHost(context) + "usercenter/bindinfo";
    }

    public static final String url_get_fb_friend_list(Context context){
        // The context argument does not affect the result, because host_daily_activity takes no
        // context.
        return host_daily_activity() + "fbinvite/getFriendList";
    }

    public static final String url_get_fb_app_friend_list(Context context){
        return host_daily_activity() + "fbsns/getGameFriendList";
    }

    public static final String url_send_invite_result(Context context){
        return host_daily_activity() + "fbinvite/finishInvites";
    }

    private static String getFacebookACtivityHost(){
        // Assigns the chosen host to the local and then returns it, which gives the same result as
        // the return-in-branch style of the other host getters.
        String host = "";
        if (StringUtil.isBlank(host)) {
            host = (isUseErawowUrl ? null : "https://tasksvr.acmehost.example/");
        }
        return host;
    }

    public static String url_LimitRedateCheck() {
        return getPayHost(null) + "rebate/check";
    }

    public static String url_LimitRedateCheckPush() {
        // Same pay host as url_LimitRedateCheck, with rebate/notify in place of rebate/check.
        return getPayHost(null) + "rebate/notify";
    }

    // firebase get config
    public static String url_get_firebase_param(){
        // Produces the same URL as url_upload_fcm_token.
        return getFirebaseHost() + "app";
    }

    // firebase upload fcm token
    public static String url_upload_fcm_token(){
        // Produces the same URL as url_get_firebase_param.
        return getFirebaseHost() + "app";
    }

    public static String url_upload_pinpoint_id(){
        // Uses the gateway's push_prod segment, not the /prod/ base from host_analyze, so the full
        // URL is written out.
        return isUseErawowUrl ? "https://apigateway.altbrand.example/push_prod/push/token" : "https://apigateway.acmehost.example/push_prod/push/token";
    }

    public static String getFirebaseHost(){
        // Public, and it follows the same assign-then-return pattern as getFacebookACtivityHost.
        String host = "";
        if (StringUtil.isBlank(host)) {
            host = (isUseErawowUrl ? null : "http://pushbackend2.acmehost.example/");
        }
        return host;
    }

    public static String url_select_android(Context context){
        // Pay host plus payapi/create_gwallet, next to url_gwallet's payapi/gwallet.
        return getPayHost(context) + "payapi/create_gwallet";
    }

    //ANALYZE 每日活动界面菜单请求
    public static String url_daily_activity_menu(){
        return host_daily_activity() + "fbinvite/getPanelInfo";
    }

    //ANALYZE 签到面板API 请求
    public static String url_sign_info(){
        return host_daily_activity() + "fbinvite/getSigninInfo";
    }

    //ANALYZE 签到面板领取奖励
    public static String url_sign_reward(){
        return host_daily_activity() + "fbinvite/signin";
    }

    //ANALYZE Deeplink
    public static String url_sign_send_deeplink(){
        return host_daily_activity() + "fbinvite/sendDL";
    }

    //ANALYZE 获取兑换码
    public static String url_convert_info(){
        return host_daily_activity() + "fbinvite/codeawards";
    }

    //ANALYZE 领取兑换码
    public static String url_convert_receive(){
        return host_daily_activity() + "fbinvite/exchange";
    }

    //ANALYZE 邀请面板请求
    public static String url_invite_panel_info(){
        return host_daily_activity() + "fbinvite/awardtask";
    }

    /**
     * 邀请面板成就请求
     */
    public static String url_fbinvite_achievement(){
        // Resolves to the same URL as url_achievement_panel.
        return host_daily_activity() + "fbinvite/achievement";
    }


    //ANALYZE 领取奖励
    public static String url_invite_reward(){
        return host_daily_activity() + "fbinvite/receiveRaward";
    }

    //ANALYZE 用户成就面板请求
    public static String url_achievement_panel(){
        // Resolves to the same URL as url_fbinvite_achievement.
        return host_daily_activity() + "fbinvite/achievement";
    }

    //ANALYZE deeplink 激活标记
    public static String url_deeplink_active(){
        return host_daily_activity() + "fbinvite/activateDL";
    }

    public static String url_send_event()
    {
        return host_analyze() + "log";
    }

    public static String url_analyze_server_time()
    {
        // Shares the gateway base with url_send_event and swaps the final segment for time.
        return host_analyze() + "time";
    }

    public static String url_appsflyer_init(){
        // Written in full, but it equals the pay host plus gamestat/asfinit for both values of the
        // flag.
        return isUseErawowUrl ? "https://mpay.altbrand.example/gamestat/asfinit" : "https://mpay.acmehost.example/gamestat/asfinit";
    }

    public static String url_apk_version_check(){
        // Picks the whole check URL in one step; there is no separate host getter for sdkupdate.
        String host = "";
        if (StringUtil.isBlank(host)) {
            host = (isUseErawowUrl ? null : "http://sdkupdate.acmehost.example/apkversion/check.do");
        }
        return host;
    }

    public static String url_fb_policy(){
        return (isUseErawowUrl ? null : "http://policy.acmehost.example/fb_policy.html");
    }

    // 显示 cmc 账户列表
    public static String url_check_cmc() {
        // Served by the pay host under uc rather than payapi.
        return isUseErawowUrl ? "https://mpay.altbrand.example/uc/loadaccountlist" : "https://mpay.acmehost.example/uc/loadaccountlist";
    }

    // 显示非中文协议
    public static String url_agreement_show(){
        return (isUseErawowUrl ? null : "http://policy.acmehost.example/term_en.html");
    }

    // 显示中文的协议
    public static String url_agreement_zh_show(){
        return (isUseErawowUrl ? null : "http://policy.acmehost.example/term_cn.html");
    }

    public static String url_webpay_redirect() {
        return isUseErawowUrl ? null : "http://acmeweb.example";
    }

    public static String url_crash_default_report(){
        return (isUseErawowUrl ? null : "http://monitor.acmehost.example/updatecheck.do?t=crash");
    }

    public static String url_download(){
        // Ends with a question mark, so callers append query parameters directly.
        return (isUseErawowUrl ? null : "http://res.acmehost.example/resource/down?");
    }

    public static String main_host_version(){
        // Returns the same value as getCookieDomain, without needing a context.
        return isUseErawowUrl ? ".altbrand.example" : ".acmehost.example";
    }

    public static String url_bbs_redirect() {
        return isUseErawowUrl ? null : "http://bbs.acmehost.example/";
    }

    public static String url_gl_activity_base() {
        // Five %s placeholders in the order pkg, filepath, downurl, from, pid. A String.format
        // call must supply them in that order.
        return isUseErawowUrl ? null : "http://api.acmehost.example/sharesdk/webview/pushguide.do?pkg=%s&filepath=%s&downurl=%s&from=%s&pid=%s";
    }

    public static String host_gl_config() {
        // Has no trailing slash, unlike host_EffectHost and host_Usage, so callers must add one
        // before a path.
        return isUseErawowUrl ? null : "http://api.acmehost.example/sharesdk";
    }

    public static String host_EFAPI() {
        return isUseErawowUrl ? null : "http://api.acmehost.example/";
    }

    public static String host_EffectHost() {
        return isUseErawowUrl ? null : "http://api.acmehost.example/sharesdk/";
    }

    public static String host_Usage() {
        // Returns the same value as host_EffectHost.
        return isUseErawowUrl ? null : "http://api.acmehost.example/sharesdk/";
    }

    // pushguide.do?pkg=%s&filepath=%s&downurl=%s&from=%s&pid=%s
    public static String url_sus_base() {
        // Returns the same template as url_gl_activity_base.
        return isUseErawowUrl ? null : "http://api.acmehost.example/sharesdk/webview/pushguide.do?pkg=%s&filepath=%s&downurl=%s&from=%s&pid=%s";
    }

    public static String host_login() {
        // A bare host name with no scheme, unlike getUserCenterHost, which returns a full URL
        // base.
        return isUseErawowUrl ? "account.altbrand.example" : "account.acmehost.example";
    }

    public static String demain_webview() {
       // Bare domain without the leading dot that getCookieDomain adds.
       return isUseErawowUrl ? "altbrand.example" : "acmehost.example";
    }

    public static String emailSupport() {
        // Returns an email address rather than a URL.
        return isUseErawowUrl ? null : "support@helpdesk.example";
    }

    public static String url_tcp_check() {
        // Ignores isUseErawowUrl, so both host families share this check host.
        return "lb-check.acmehost.example";
    }


    /*获取价格列表*/
    static public final String  url_getPriceList(Context context){
        // Builds the same price-list URL that the other pay getters would, using the pay host.
        String url = getPayHost(context) + "payapi/getPriceList";
        return url;
    }

    /*生成订单*/
    static public final String url_huaweiCreateOrderRequest(Context context){
        return getPayHost(context) + "payapi/getSdkPaymentParams";
    }

    /*订单校验*/
    static public final String url_huaweiCheckAndDeliveryRequest(Context context){
        // Uses the corp check prefix shared by the other pay-result verification URLs.
        return getPayHost(context) + "payapi/corp/checkHuaweiPayResult";
    }

    /*生成订单*/
    static public final String url_catappultCreateOrderRequest(Context context){
        // Produces the same URL as url_huaweiCreateOrderRequest and url_createOrder.
        return getPayHost(context) + "payapi/getSdkPaymentParams";
    }

    /*订单校验*/
    static public final String url_catappultCheckAndDeliveryRequest(Context context){
        // Same corp check prefix as url_huaweiCheckAndDeliveryRequest, with a different endpoint
        // name.
        return getPayHost(context) + "payapi/corp/checkCatappultPayResult";
    }

}
