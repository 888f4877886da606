/*
 * Process-wide singleton holding the account to offer for binding and a once-per-login flag for
 * the bind-account prompt. Callers set the account, check shouldShowDialog and isShown, and call
 * markShown after displaying; onLogin clears the flag so the next login may show the prompt again.
 * Display is always posted to the main thread.
 */
package com.syvolor.paysdk.callback;

import android.content.Context;

import com.lanvevex.common.system.ThreadUtil2;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.view.DialogAskToBindAccount;

public final class AskBindManager {
    String bindAccount = "";

    boolean shown = false;

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, so exactly
     * one exists per class loader.
     */
    private static final class InstanceHolder {

        static AskBindManager instance = new AskBindManager();
    }

    public static AskBindManager getInstance() {

        return InstanceHolder.instance;
    }

    public final boolean shouldShowDialog(Context context) {
        return DialogAskToBindAccount.shouldShow(context, bindAccount);
    }

    /**
     * Inverts the config flag, so this is true when the prompt is not set to follow the notice.
     */
    public static boolean shouldSkipAskBind(Context context) {
        return !SyvolorConfig.isShowAskBindAfterNotice(context);
    }

    public final void setBindAccount(String bindAccount) {
        this.bindAccount = bindAccount;
    }

    public final boolean isShown() {
        return shown;
    }

    public final void markShown() {
        shown = true;
    }

    /**
     * A new login: the prompt may be shown once more for it.
     */
    public static void onLogin() {
        getInstance().shown = false;
    }

    public final void showAskBindDialog(final Context context) {
        ThreadUtil2.runOnMainThread(new Runnable() {

            @Override
            public final void run() {
                // Dialog exceptions are printed and swallowed so they cannot escape the
                // main-thread runnable.
                try {
                    DialogAskToBindAccount.showDialogWhenLoginIfSuitable(context, bindAccount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
