/*
 * Decides when to prompt the player to rate the app, and runs the prompt as an activity with two
 * pages. showDialogWhenLoginIfSuitable asks shouldShow, which compares the launch-day count from
 * LauncherUtil with a stored show count and an anchor day kept in prefs. When the check passes,
 * showRateAndSetNextTime raises the show count, reports an analytics event and opens this
 * activity. Static fields carry state from the static check to the activity instance: the store
 * package chosen in shouldShow, the trigger day count and the login flags used when the dialog
 * closes. Each button except cancel writes the count to 999, which stops later prompts, and
 * closing after login fires the login-success callback.
 */
package com.syvolor.paysdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvevex.common.system.AppMarket;
import com.lanvevex.common.util.LauncherUtil;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.ResourceUtils;

/**
 * Rating prompt shown as a dialog activity. Its rate page opens the store; its feedback page has a
 * star bar and a text box. Prompt timing lives in prefs under SyvolorConfig.SYVOLOR_TAG.
 */
public class DialogAskToRate extends BaseActivity {
    
    private static final String TAG                        = DialogAskToRate.class.getSimpleName();
    /**
     * Prefs key for how many times the prompt has been shown; the values 0 to 2 select a timing
     * branch in shouldShow, and 999 marks the prompt as finished.
     */
    private static       String KEY_RATE_SHOWED_TIMES      = "KEY_RATE_SHOWED_TIMES";
    /**
     * Prefs key for the anchor day count that the second and third prompts measure their gaps
     * from.
     */
    private static       String KEY_RATE_LAST_SHOW_LOGIN_DAYS = "KEY_RATE_LAST_SHOW_LOGIN_DAYS";
    /**
     * Base gap in launch days. It starts at 3 and shouldShow overwrites it when the config value
     * is above 1, so it keeps its last value across calls.
     */
    private static       int SHOW_TRIGGER_DAYS = 3;
    /**
     * Own package, written by shouldShow when no container package is found. openPlayStore falls
     * back to it, and while it is still empty the store is not opened.
     */
    private static       String mNormalPac = "";
    /**
     * Both flags are copied from the last showDialogWhenLoginIfSuitable call and read in
     * saveAndExit; calling showRateAndSetNextTime alone leaves them as they were.
     */
    private static       boolean isAutoLogin = false;// 是否是自动登录
    private static       boolean afterLogin  = false;// 是否是登录后
    /**
     * Container package from getVaPn. It is only assigned when non-empty, so a value from an
     * earlier check stays, and openPlayStore prefers it over mNormalPac.
     */
    private static       String vaPN                       = null;

    private Button btnFeedbackSubmit, btnFeedbackBack,btnRate,btnFeedback;
    private TextView tvTitle; // 标题
    private TextView tvRateMsg; // 引导评级文本
    private RatingBar ratingBar;
    private EditText etFeedback;
    /**
     * Set on every rating-bar change callback whatever fromUser says, and sent with the feedback
     * as inRatingNow 1 or 0.
     */
    private boolean ratingByUser = false;
    private LinearLayout rateButtons; // 评分按钮组
    private ImageView imgStar;//评分图片

    /**
     * Stores the login flags for saveAndExit, then shows the prompt only for an Activity context
     * that passes shouldShow. Returns true only when the prompt was opened; a null or non-Activity
     * context, or any exception, is logged and gives false.
     */
    public static boolean showDialogWhenLoginIfSuitable(Context context,boolean isAfterLogin,
                                                        boolean isAutoLoginTemp) {
        boolean goShow = false;
        isAutoLogin = isAutoLoginTemp;
        afterLogin = isAfterLogin;
        try {
            if (context == null) {
                LogUtil.e("DialogAskToRate-context-nul");
            } else if (context instanceof Activity) {
                if (shouldShow(context)) {
                    showRateAndSetNextTime(context);
                    goShow = true;
                }
            } else {
                LogUtil.e("DialogAskToRate-context-not-act");
            }
        } catch (Exception e) {
            LogUtil.d("DialogAskToRate-showIfSuit-e:" + e.toString());
        }
        return goShow;
    }

    /**
     * Counts the display before opening the activity, so even a prompt closed with cancel moves
     * the schedule on to its next branch.
     */
    public static void showRateAndSetNextTime(Context context) {
        setRateDialogShowed(context);
        AnalyticsReporter.getInstance().reportEvent(context, "appRatingShow", null);
        DialogAskToRate.PopupWindow(context, DialogAskToRate.class);
    }

    // 检查是否需要展示
    public static boolean shouldShow(Context context) {
        // Returns true only when rating is enabled and the launch-day count reaches the step for
        // the current show count. It writes the anchor day but not the show count, which
        // showRateAndSetNextTime raises.
        boolean goShow = false;
        if (context == null) {
            LogUtil.e("DialogAskToRate-context-nul");
        } else {
            try {
                boolean enableRating = SyvolorConfig.getIsEnableRating(context);
                Log.d(TAG, "shouldShow-------enableRating="+enableRating);
                if (!enableRating) {
                    LogUtil.d("DialogAskToR-en_rat:f");
                } else {
                    int goRatingDays = SyvolorConfig.getGoRatingDay(context);
                    Log.d(TAG, "shouldShow-----------goRatingDays="+goRatingDays);
                    // Side effect: records which package the store button opens, so shouldShow
                    // must have run before openPlayStore can open anything.
                    String vaPn = getVaPn(context);
                    Log.d(TAG, "shouldShow----------vaPn="+vaPn);
                    if (StringUtil.isEmpty(vaPn)) {
                        mNormalPac = context.getPackageName();
                        Log.d(TAG, "shouldShow-----------normalPac="+mNormalPac);
                    } else {
                        vaPN = vaPn;
                    }
                    // Config values of 0 or 1 are ignored and the current trigger is kept.
                    if (goRatingDays > 1) {
                        SHOW_TRIGGER_DAYS = goRatingDays;
                    }
                    int loginDays = LauncherUtil.getLauncherDayCount(context);
                    Log.d(TAG, "shouldShow-------------loginDays="+loginDays);

                    int lastShowLoginDays = getLastShowLoginDays(context);

                    // With the default trigger of 3, nothing is considered before launch day 3; a
                    // trigger above 900 disables the prompt.
                    if (loginDays >= SHOW_TRIGGER_DAYS && SHOW_TRIGGER_DAYS <= 900) {
                        int showTimes = getShowTimes(context);
                        Log.d(TAG, "shouldShow------------showTimes="+showTimes);
                        // Show counts outside 0 to 2, including 999 from setDontShow, match no
                        // case and leave goShow false.
                        switch (showTimes) {
                            case 0:// 第一次显示，显示间隔
                                // Example: with trigger 3, day 5 stores anchor 5 - 3 = 2 and
                                // shows; on day 3 exactly the anchor stored is 0.
                                if (loginDays >= SHOW_TRIGGER_DAYS) {
                                    if(loginDays>SHOW_TRIGGER_DAYS) {
                                        setLastShowLoginDays(context, loginDays -
                                                SHOW_TRIGGER_DAYS);
                                    } else {
                                        setLastShowLoginDays(context, 0);
                                    }
                                    goShow = true;
                                }
                                break;
                            case 1:// 第二次显示，显示间隔
                                // Example continuing with anchor 2: the prompt shows from day 3 *
                                // 2 + 2 = 8. On day 8 the anchor becomes 0; on day 10 it becomes
                                // 10 - 6 = 4.
                                if (loginDays >= SHOW_TRIGGER_DAYS * 2 + lastShowLoginDays) {
                                    if(loginDays>lastShowLoginDays + SHOW_TRIGGER_DAYS * 2) {
                                        setLastShowLoginDays(context, loginDays -
                                                SHOW_TRIGGER_DAYS * 2);
                                    } else {
                                        setLastShowLoginDays(context, 0);
                                    }
                                    goShow = true;
                                }
                                break;
                            case 2:// 第三次显示，显示间隔
                                // The third prompt needs seven trigger spans past the anchor:
                                // anchor 4 and trigger 3 give day 25. The anchor is not updated
                                // here, and the count then reaches 3, which no case matches.
                                if (loginDays >= lastShowLoginDays + SHOW_TRIGGER_DAYS * 7) {
                                    goShow = true;
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading config or prefs makes the check return false.
                e.printStackTrace();
            }
        }
        return goShow;
    }

    /**
     * Returns the container's package, FingerInfo.getVaPn. Returns null when FingerInfo.inVa is
     * empty, one of the listed markers, or the call throws.
     */
    public static String getVaPn(Context context) {
        String vaPn = null;
        try {
            String vaV = FingerInfo.inVa(context);
            if (!TextUtils.isEmpty(vaV) && !vaV.equals("e") && !vaV.equals("notInV") &&
                    !vaV.equals("unknow") && !vaV.equals("InV")) {
                vaPn = FingerInfo.getVaPn(context);// 包名
            }
        } catch (Exception e) {
        }
        return vaPn;
    }

    public static void setShowTimes(Context context, int showtimes) {
        PrefsUtil.putInt(context, SyvolorConfig.SYVOLOR_TAG, KEY_RATE_SHOWED_TIMES, showtimes);
    }

    /**
     * Defaults to 0 when the key has never been written, which selects the first-prompt branch.
     */
    public static int getShowTimes(Context context) {
        return PrefsUtil.getInt(context, SyvolorConfig.SYVOLOR_TAG, KEY_RATE_SHOWED_TIMES, 0);
    }

    // 每次展示结束后，更新下最近一次的登录天数
    public static void setLastShowLoginDays(Context context, int days) {
        PrefsUtil.putInt(context, SyvolorConfig.SYVOLOR_TAG, KEY_RATE_LAST_SHOW_LOGIN_DAYS, days);
    }

    public static int getLastShowLoginDays(Context context) {
        // Defaults to 0 before any prompt has stored an anchor.
        return PrefsUtil.getInt(context, SyvolorConfig.SYVOLOR_TAG, KEY_RATE_LAST_SHOW_LOGIN_DAYS, 0);
    }

    // 设置展示过弹窗
    public static void setRateDialogShowed(Context context) {

        // Read-modify-write of the count: the first display turns 0 into 1.
        setShowTimes(context, getShowTimes(context) + 1);
    }

    public static void setDontShow(Context context) {
        // 999 lies outside the 0 to 2 cases in shouldShow, so no later prompt is offered.
        setShowTimes(context, 999);
    }

    /**
     * Switches to the feedback page by toggling visibility. The star bar, text box, submit and
     * back buttons are shown; the message, star image, rate and feedback buttons are hidden.
     * openRate is its exact reverse.
     */
    public void openFeedback() { // 打开反馈页面
        // setBackground exists from API level 16; older versions use setBackgroundDrawable with
        // the same drawable.
        if (Build.VERSION.SDK_INT >= 16) {
            tvTitle.setBackground(ResourceUtils.getDrawable(getContext(),
                    ResourceUtil2.getResourceId(getContext(),"drawable",
                            "ask_rate_feedback_title_background")));
        } else {
            tvTitle.setBackgroundDrawable(ResourceUtils.getDrawable(getContext(),
                    ResourceUtil2.getResourceId(getContext(), "drawable",
                            "ask_rate_feedback_title_background")));
        }
        tvRateMsg.setVisibility(View.GONE);
        ratingBar.setVisibility(View.VISIBLE);
        etFeedback.setVisibility(View.VISIBLE);
        btnFeedback.setVisibility(View.GONE);
        btnRate.setVisibility(View.GONE);
        btnFeedbackSubmit.setVisibility(View.VISIBLE);
        imgStar.setVisibility(View.GONE);
        btnFeedbackBack.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the back button to return from the feedback page; it also swaps the title
     * background back.
     */
    public void openRate() { // 打开评级按钮页面
        if (Build.VERSION.SDK_INT >= 16) {
            tvTitle.setBackground(ResourceUtils.getDrawable(getContext(),
                    ResourceUtil2.getResourceId(getContext(), "drawable",
                            "ask_rate_title_background")));
        } else {
            tvTitle.setBackgroundDrawable(ResourceUtils.getDrawable(getContext(),
                    ResourceUtil2.getResourceId(getContext(), "drawable",
                            "ask_rate_title_background")));
        }
        tvRateMsg.setVisibility(View.VISIBLE);
        ratingBar.setVisibility(View.GONE);
        etFeedback.setVisibility(View.GONE);
        btnFeedback.setVisibility(View.VISIBLE);
        btnRate.setVisibility(View.VISIBLE);
        btnFeedbackSubmit.setVisibility(View.GONE);
        imgStar.setVisibility(View.VISIBLE);
        btnFeedbackBack.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        View view = getMainView();
        setContentLayout(ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_dialog_ask_to_rate"));
        // Any exception here is logged and stops the remaining lookups and listener setup, so
        // later fields stay null.
        try {
            tvTitle = view.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "tv_asktobingaccount_title"));
            tvRateMsg = view.findViewById(ResourceUtil2.getResourceId(getContext(),"id", "tv_asktorate_content"));
            ratingBar = view.findViewById(ResourceUtil2.getResourceId(getContext(), "id",
                    "witchsplay_dialog_ask_rate_rating_bar"));
            etFeedback = view.findViewById(ResourceUtil2.getResourceId(getContext(), "id",
                    "witchsplay_dialog_ask_rate_et_feedback"));
            btnFeedback = view.findViewById(ResourceUtil2.getResourceId(getContext(),"id", "witchsplay_bt_ask_rate_feedback"));
            btnRate = view.findViewById(ResourceUtil2.getResourceId(getContext(), "id","bt_asktorate_torate"));
            btnFeedbackSubmit = view.findViewById(ResourceUtil2.getResourceId(getContext(),"id", "bt_asktorate_feedback_submit"));
            btnFeedbackBack = view.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "bt_asktorate_feedback_back"));
            rateButtons = view.findViewById(ResourceUtil2.getResourceId(getContext(), "id",
                    "witchsplay_dialog_ask_rate_btns_container"));
            imgStar = view.findViewById(ResourceUtil2.getResourceId(getContext(), "id",
                    "witchsplay_dialog_ask_rate_img_star"));

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    ratingByUser = true;
                }
            });

            // 点击反馈按钮
            btnFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Every button except cancel marks the prompt finished before acting, so
                        // just opening the feedback page already stops future prompts.
                        setDontShow(getContext());
                        AnalyticsReporter.getInstance().reportEvent(getContext(), "appRatingClickFeedback", null);
                        openFeedback();
                    } catch (Exception e) {
                        LogUtil.e("cls-e:" + e.toString());
                    }
                }
            });

            // 点击反馈中的返回按钮
            btnFeedbackBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setDontShow(getContext());
                        AnalyticsReporter.getInstance().reportEvent(getContext(), "appRatingClickBack", null);
                        openRate();
                    } catch (Exception e) {
                        LogUtil.e("cls-e:" + e.toString());
                    }
                }
            });

            // 点击评级按钮
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setDontShow(getContext());
                        AnalyticsReporter.getInstance().reportEvent(getContext(), "appRatingClickRate", null);
                        openPlayStore();
                    } catch (Exception e) {
                        LogUtil.e("cls-e:" + e.toString());
                    }
                }
            });

            // 点击提交反馈按钮
            btnFeedbackSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setDontShow(getContext());
                        AnalyticsReporter.getInstance().reportEvent(getContext(), "appRatingClickSubmit", null);
                        // Text and rating are read at click time; submitFeedback checks the text.
                        String details = etFeedback.getText().toString();
                        float appRating = ratingBar.getRating();
                        submitFeedback(details, appRating);
                    } catch (Exception e) {
                        LogUtil.e("cls-e:" + e.toString());
                    }
                }
            });

            // 取消按钮
            Button btnFeedbackCancel = view.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "bt_asktorate_feedback_cancel"));
            btnFeedbackCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Cancel leaves the show count as showRateAndSetNextTime left it, so the
                        // next step of the schedule can still prompt.
                        AnalyticsReporter.getInstance().reportEvent(getContext(), "appRatingClickCancel", null);
                        saveAndExit(getContext(),false);
                    } catch (Exception e) {
                        LogUtil.e("cls-e:" + e.toString());
                    }
                }
            });

        } catch (Exception e) {
            LogUtil.e("datba-e:" + e.toString());
        }
    }

    // 打开Google Play
    private void openPlayStore() {
        // The context is kept before saveAndExit finishes the activity. The store opens with the
        // Google Play package com.android.vending, using the container package first and the own
        // package second; nothing opens when both are blank.
        Context context = getContext();
        saveAndExit(getContext(),false);
        if (!StringUtil.isBlank(vaPN)) {
            AppMarket.openInMarket(context, vaPN, "com.android.vending", false);
        } else if (!StringUtil.isBlank(mNormalPac)) {
            AppMarket.openInMarket(context, mNormalPac, "com.android.vending", false);
        }
    }

    // 提交反馈
    private void submitFeedback(String details, float appRating) {
        details = details.trim();
        // Empty or whitespace-only text keeps the dialog open with a hint toast; the built-in
        // English text is used if the string resource is blank.
        if (StringUtil.isEmpty(details)) {
            String tip = ResourceUtil2.getString(getContext(),
                    "witchsplay_dialog_rate_tip_input_msg", "");
            if (StringUtil.isBlank(tip)) {
                tip = "Please input your feedback";
            }
            toast(tip);
        } else {
            try {
                // Any exception while reading the account or ids, or while reporting, shows the
                // failure toast and leaves the dialog open.
                AccountInfo accountInfo = SyvolorAccountManager.getInstance(getContext()).getCurrentAccount();
                String fId = FingerInfo.getFinger(getContext()).getUid(getContext());
                String uId = accountInfo.getGameUid();
                // 1 tells the report that the star bar was touched, and 0 that the rating is the
                // bar's untouched value.
                int inRatingNow = 0;
                if (ratingByUser) {
                    inRatingNow = 1;
                }
                AnalyticsReporter.getInstance().reportRatingFeedback(getContext(), fId, uId, details, appRating, inRatingNow);
                toast(ResourceUtil2.getString(getContext(),
                        "witchsplay_dialog_rate_tip_sent_suc", "Sent successfully"));
                // Passing true also writes 999, although the click handler has already done so.
                saveAndExit(getContext(),true);
            } catch (Exception e) {
                toast(ResourceUtil2.getString(getContext(),
                        "witchsplay_dialog_rate_tip_sent_failed", "Failed to send"));
                LogUtil.e("cls-e:" + e.toString());
            }
        }
    }

    /**
     * isChangeState true sets the show count to 999. After finishing, the login-success callback
     * is sent here when the last showDialogWhenLoginIfSuitable call passed isAfterLogin.
     */
    private void saveAndExit(Context context, Boolean isChangeState) { // 保存状态后退出
        if (isChangeState) {
            setDontShow(context);
        }
        Finish();
        if (afterLogin) {
            LoginSuccess();
        }
    }

    private void LoginSuccess() {
        // Reports the current account with the auto-login flag stored when the prompt was
        // requested.
        AccountInfo accountInfo = SyvolorAccountManager.getInstance(getContext()).getCurrentAccount();
        SdkCallbackManager.notifyLoginSuccess(getContext(), accountInfo, isAutoLogin);
    }

    @Override
    public void toast(String msg) {
        ToastUtil.showShortAtBottomAlt(msg, getContext());
    }
}
