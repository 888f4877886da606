/*
 * Builds the SDK's server URLs by joining a host from a private host getter with a fixed path
 * suffix. The public static useAlternateHost flag chooses between two host families. Every getter
 * reads the flag on each call, so changing it affects all URLs built afterwards, with no reset or
 * ordering step. Nothing is cached, and the flag is the only shared state. Where a host getter's
 * alternate branch is null, the alternate family has no real host for that service.
 */
package com.stone.endpoints;

import com.lanvevex.common.util.StringUtil;

public final class UrlConfig {

    /**
     * Read on every call rather than copied, so assigning it changes the host family for later
     * getter calls but not for URLs a caller already holds.
     */
    public static boolean useAlternateHost = false;

    public static String getCookieDomain(){
        // Returns a bare domain with a leading dot, the cookie-domain form, rather than a URL, so
        // it has no scheme and no trailing slash.
        return useAlternateHost ? ".altbrand.example" : ".acmehost.example";
    }

    private static String getPayHost(){
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (useAlternateHost ? "https://mpay.altbrand.example/" : "https://mpay.acmehost.example/");
        }
        return host;
    }


    private static String getUserCenterHost(){
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (useAlternateHost ? "https://account.altbrand.example/" : "https://account.acmehost.example/");
        }
        return host;
    }


    private static String hostDailyActivity(){
        // Serves the daily-activity, sign-in, invite and redeem-code URLs further down. Only the
        // default branch names a host; the alternate branch is null.
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (useAlternateHost ? null : "http://sociality.acmehost.example/");
        }
        return host;
    }

    private static String getStatHost(){
        // Statistics host; both branches use plain http, unlike the https pay and account hosts.
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (useAlternateHost ? "http://gstat.altbrand.example/" : "http://gstat.acmehost.example/");
        }
        return host;
    }

    public static String getWebPayHost(){
        // Public, unlike the other host getters, and returned without a path so callers add their
        // own.
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (useAlternateHost ? null : "http://pay.acmehost.example/");
        }
        return host;
    }

    private static String hostAnalyze(){
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (useAlternateHost ? "https://apigateway.altbrand.example/prod/" : "https://apigateway.acmehost.example/prod/");
        }
        return host;
    }

    private static String getSmartChatHost(){
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (useAlternateHost ? null : "https://smartchat.acmehost.example/");
        }
        return host;
    }

    public static final String urlLivechatHost(){
        // Returns exactly what getSmartChatHost returns; it exposes that private host to callers
        // outside the class.
        return getSmartChatHost();
    }

    public static final String getLoginTypeUrl(){
        return getUserCenterHost() + "usercenter/h5CheckBeforeLogin";
    }

    public static final String loginUrl(){
        return getUserCenterHost() + "usercenter/login";
    }

    public static final String registerUrl(){
        return getUserCenterHost() + "usercenter/quickreg";
    }

    public static final String openLoginUrl(){
        return getUserCenterHost() + "usercenter/openlogin";
    }

    public static final String bindFacebookV2Url(){
        return getUserCenterHost() + "usercenter/v2/bindfacebook";
    }

    public static final String mainPageUrl(){
        return getUserCenterHost() + "usercenter/v2/mainpage";
    }

    public static final String bindAccountUrl(){
        return getUserCenterHost() + "web/bindAccount";
    }

    public static final String resetPasswordUrl(){
        return getUserCenterHost() + "web/resetPassword";
    }

    public static final String payViewUrl(){
        return getPayHost() + "payapi/corp/pay.do";
    }

    /**
     * Same pay host as payViewUrl, but without the corp segment and the .do suffix.
     */
    public static final String gwalletUrl(){
        return getPayHost() + "payapi/gwallet";
    }

    public static final String checkGooglePayResultUrl(){
        return getPayHost() + "payapi/corp/check_goolgepay_result.do";
    }

    public static final String checkPayResultUrl(){
        return getPayHost() + "payapi/corp/check_pay_result.do";
    }

    public static final String createOrderUrl(){
        // Produces the same URL as getSdkPaymentParamsUrl and sdkPaymentParamsUrl.
        return getPayHost() + "payapi/getSdkPaymentParams";
    }

    public static final String checkSamsungPayResultUrl(){
        return getPayHost() + "payapi/corp/checkGalaxyStorePayResult";
    }

    public static final String onGameLaunchUrl(){
        return getStatHost() + "gamestat/ongamelaunch";
    }

    public static final String msgToServerUrl(){
        // Returns a complete URL literal instead of going through a host getter, so changing
        // getStatHost or getPayHost leaves it unchanged.
        return (useAlternateHost ? null : "http://monitor.acmehost.example/updatecheck.do");
    }

    public static final String onUserLogonUrl(){
        return getStatHost() + "gamestat/logonstat";
    }

    public static final String onClientLogUrl(){
        return getStatHost() + "gamestat/clientlog";
    }

    public static final String getMLoginUrl(){
        return getUserCenterHost() + "web/mloginAction";
    }

    public static final String getTaskListUrl(){
        return getUserCenterHost() + "usercenter/tasklist";
    }

    public static final String giftcardListUrl(){
        // Returns the gift-center host itself, with no path appended.
        return (useAlternateHost ? null : "https://giftcenter.acmehost.example/");
    }

    public static final String bindHelpUrl(){
        return getUserCenterHost() + "web/bindHelp";
    }

    public static final String livechatUrl(){
        // livechatUrl calls getSmartChatHost directly and livechatPullUrl calls urlLivechatHost,
        // but both resolve to the same smart-chat host.
        return getSmartChatHost() + "question";
    }

    public static final String livechatPullUrl(){
        return urlLivechatHost() + "wss/cache";
    }

    public static final String addtionConfigUrl(){
        String host = "";
        if (StringUtil.isBlank(host)) {
            // The ternary is in parentheses, so the sdkupdate suffix is appended to whichever host
            // the flag picks rather than taking part in the choice.
            return (useAlternateHost ? null : "http://configservice.acmehost.example/") + "sdkupdate/android.do";
        }
        return host + "sdkupdate/android.do";
    }

    public static final String facebookActivityUrl(){
        // The task-server host comes from getFacebookActivityHost, which is declared further down
        // the class.
        return getFacebookActivityHost() + "ext/usertask/index";
    }

    public static final String facebookRequestHistoryUploadUrl(){
        return getFacebookActivityHost() + "ext/usertask/submitInviteData";
    }

    /**
     * 检查FB绑定信息
     */
    public static final String checkFbBindedInfoUrl() {
        return getUserCenterHost() + "usercenter/get_binded_info";
    }

    /**
     * 绑定FB账号
     */
    public static final String bindFbUrl() {
        return getUserCenterHost() + "usercenter/bindfacebook";
    }

    public static final String deleteAccountUrl() {
        return getUserCenterHost() + "usercenter/sremAccount";
    }

    /**
     * 帐号切换，获取FB绑定信息
     */
    public static final String bindGetBindInfoUrl() {
        return getUserCenterHost() + "usercenter/bindinfo";
    }

    public static final String fbFriendListUrl(){
        // Like the other invite and activity URLs, this one depends on hostDailyActivity and so
        // has a real host only when the flag is false.
        return hostDailyActivity() + "fbinvite/getFriendList";
    }

    public static final String fbAppFriendListUrl(){
        return hostDailyActivity() + "fbsns/getGameFriendList";
    }

    public static final String sendInviteResultUrl(){
        return hostDailyActivity() + "fbinvite/finishInvites";
    }

    private static String getFacebookActivityHost(){
        String host = "";
        if (StringUtil.isBlank(host)) {
            return (useAlternateHost ? null : "https://tasksvr.acmehost.example/");
        }
        return host;
    }


    public static String limitRebateCheckUrl() {
        return getPayHost() + "rebate/check";
    }

    public static String pinpointIdUploadUrl() {
        // Uses the gateway's push_prod segment, not the /prod/ base from hostAnalyze, so it is
        // written out in full for each host family.
        return useAlternateHost ? "https://apigateway.altbrand.example/push_prod/push/token" : "https://apigateway.acmehost.example/push_prod/push/token";
    }

    public static String selectAndroidUrl(){
        // Same pay host as gwalletUrl, with the create_gwallet path.
        return getPayHost() + "payapi/create_gwallet";
    }

    /*
     * ANALYZE BEGIN
     */

    // 每日活动界面请求
    public static String dailyActivityMenuUrl() {
        return hostDailyActivity() + "fbinvite/getPanelInfo";
    }

    // 签到面板API 请求
    public static String signInfoUrl() {
        return hostDailyActivity() + "fbinvite/getSigninInfo";
    }

    // 签到面板领取奖励
    public static String signRewardUrl() {
        return hostDailyActivity() + "fbinvite/signin";
    }

    // Deeplink
    public static String sendDeeplinkUrl() {
        return hostDailyActivity() + "fbinvite/sendDL";
    }

    // 获取兑换码
    public static String convertInfoUrl() {
        return hostDailyActivity() + "fbinvite/codeawards";
    }

    // 领取兑换码
    public static String convertReceiveUrl() {
        return hostDailyActivity() + "fbinvite/exchange";
    }

    //ANALYZE 邀请面板请求
    public static String invitePanelInfoUrl() {
        return hostDailyActivity() + "fbinvite/awardtask";
    }

    /**
     * 邀请面板成就请求
     */
    public static String fbinviteAchievementUrl() {
        // Resolves to the same URL as achievementPanelUrl.
        return hostDailyActivity() + "fbinvite/achievement";
    }


    // ANALYZE 领取奖励
    public static String inviteRewardUrl() {
        return hostDailyActivity() + "fbinvite/receiveRaward";
    }


    // ANALYZE 用户成就面板请求
    public static String achievementPanelUrl() {
        // Resolves to the same URL as fbinviteAchievementUrl.
        return hostDailyActivity() + "fbinvite/achievement";
    }
    // ANALYZE deeplink 激活标记
    public static String deeplinkActiveUrl() {
        return hostDailyActivity() + "fbinvite/activateDL";
    }

    /*
     * ANALYZE END
     */

    public static String sendEventUrl() {
        // hostAnalyze already ends with /prod/, so only the final segment is added here.
        return hostAnalyze() + "log";
    }

    public static String analyzeServerTimeUrl() {
        return hostAnalyze() + "time";
    }

    public static String appsflyerInitUrl(){
        // Written as a full literal, but it equals getPayHost() plus gamestat/asfinit for both
        // values of the flag.
        return useAlternateHost ? "https://mpay.altbrand.example/gamestat/asfinit" : "https://mpay.acmehost.example/gamestat/asfinit";
    }

    public static String apkVersionCheckUrl(){
        return (useAlternateHost ? null : "http://sdkupdate.acmehost.example/apkversion/check.do");
    }

    public static String fbPolicyUrl(){
        return (useAlternateHost ? null : "http://policy.acmehost.example/fb_policy.html");
    }

    public static String checkCmcUrl() {
        // Lives on the pay host but under the uc path, not the payapi path.
        return useAlternateHost ? "https://mpay.altbrand.example/uc/loadaccountlist" : "https://mpay.acmehost.example/uc/loadaccountlist";
    }

    public static String agreementShowUrl(){
        return (useAlternateHost ? null : "http://policy.acmehost.example/term_en.html");
    }

    public static String agreementZhShowUrl(){
        // The Chinese-language counterpart of agreementShowUrl, on the same policy host.
        return (useAlternateHost ? null : "http://policy.acmehost.example/term_cn.html");
    }

    public static String webpayRedirectUrl() {
        return useAlternateHost ? null : "http://acmeweb.example";
    }

    public static String crashDefaultReportUrl(){
        return (useAlternateHost ? null : "http://monitor.acmehost.example/updatecheck.do?t=crash");
    }

    public static String downloadUrl(){
        // Ends with a question mark, so callers append query parameters directly without adding a
        // separator.
        return useAlternateHost ? null : "http://res.acmehost.example/resource/down?";
    }

    public static String bbsRedirectUrl() {
        return useAlternateHost ? null : "http://bbs.acmehost.example/";
    }

    public static String glActivityBaseUrl() {
        // Holds five %s placeholders in the order pkg, filepath, downurl, from, pid. Any
        // String.format call on it must supply five arguments in that order.
        return useAlternateHost ? null : "http://api.acmehost.example/sharesdk/webview/pushguide.do?pkg=%s&filepath=%s&downurl=%s&from=%s&pid=%s";
    }

    public static String glConfigHost() {
        // Has no trailing slash, unlike effectHost and usageHost, so callers must add one before
        // any path.
        return useAlternateHost ? null : "http://api.acmehost.example/sharesdk";
    }

    public static String efapiHost() {
        return useAlternateHost ? null : "http://api.acmehost.example/";
    }

    public static String effectHost() {
        return useAlternateHost ? null : "http://api.acmehost.example/sharesdk/";
    }

    public static String usageHost() {
        // Returns the same value as effectHost.
        return useAlternateHost ? null : "http://api.acmehost.example/sharesdk/";
    }

    // pushguide.do?pkg=%s&filepath=%s&downurl=%s&from=%s&pid=%s
    public static String susBaseUrl() {
        // Returns the same template as glActivityBaseUrl, with the same five placeholders.
        return useAlternateHost ? null : "http://api.acmehost.example/sharesdk/webview/pushguide.do?pkg=%s&filepath=%s&downurl=%s&from=%s&pid=%s";
    }

    public static String loginHost() {
        // A bare host name with no scheme or slash, unlike getUserCenterHost, which returns a full
        // URL base.
        return useAlternateHost ? "account.altbrand.example" : "account.acmehost.example";
    }

    public static String webviewDomain() {
        // Bare domain without the leading dot that getCookieDomain adds.
        return useAlternateHost ? "altbrand.example" : "acmehost.example";
    }

    public static String emailSupport() {
        // Returns an email address rather than a URL.
        return useAlternateHost ? null : "support@helpdesk.example";
    }

    public static String tcpCheckHost() {
        // Ignores useAlternateHost, so both host families get the same check host.
        return "lb-check.acmehost.example";
    }

    /*获取价格列表*/
    static public final String  priceListUrl(){
        // Price list, order parameters and store-specific result checks all share the pay host.
        return getPayHost() + "payapi/getPriceList";
    }

    static public final String getSdkPaymentParamsUrl(){
        return getPayHost() + "payapi/getSdkPaymentParams";
    }

    static public final String huaweiCheckUrl(){
        // Same payapi/corp prefix as the other pay-result checks, with a store-specific endpoint
        // name.
        return getPayHost() + "payapi/corp/checkHuaweiPayResult";
    }

    static public final String sdkPaymentParamsUrl(){
        // Returns the same URL as getSdkPaymentParamsUrl and createOrderUrl.
        return getPayHost() + "payapi/getSdkPaymentParams";
    }

    static public final String catappultCheckUrl(){
        // Same corp check prefix as huaweiCheckUrl, with a different endpoint name.
        return getPayHost() + "payapi/corp/checkCatappultPayResult";
    }

}
