/*
 * A host Activity for customer-service and Facebook actions, chosen by the int extra "type".
 * openService starts it after checking that help center (1) or live chat (2) is open, and
 * shareToFacebook starts it with type 4. In onCreate, types 1 and 2 return without setting
 * content, type 3 shows a LikeView for a page id, and type 4 opens a ShareDialog. Like errors and
 * share results go to SdkCallbackManager's share listener and finish the activity.
 * onActivityResult forwards results to FacebookLoginManager's CallbackManager so those callbacks
 * can fire.
 */
package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.component.ActivityClassResolver;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorConfig;

public class CustomerServiceActivity extends Activity {

    /**
     * 是否由恢复生命周期结束
     */
    public Boolean finishOnResume = false;
    /**
     * Set only for type 3; its being non-null lets onActivityResult forward results.
     */
    private LikeView likeView;
    /**
     * Set only for type 4; also checked in onActivityResult.
     */
    private ShareDialog shareDialog;
    private static boolean shareInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to 1, so an Intent without "type" takes the same early return as help.
        int type = intent.getIntExtra("type", 1);
        // Types 1 and 2 return before any setContentView and are not finished here.
        if (type == 1 || type == 2) {
            return;
        } else if (type == 3) {
            String fblikeobj = intent.getStringExtra("problem_desc");
            // A non-empty debug value for injectfblikeobj replaces the page id from problem_desc
            // and selects the second layout, which also shows the app icon. That branch sets no
            // LikeView error listener.
            if (!TextUtils.isEmpty(GamiDebugConfig.getDebugConfig(this, "injectfblikeobj", null))) {
                // 如果设置了测试的fb-like-page，就使用它
                fblikeobj = GamiDebugConfig.getDebugConfig(this, "injectfblikeobj", null);
                // The cast requires the inflated layout's root to be a RelativeLayout; any other
                // root throws ClassCastException.
                RelativeLayout view = (RelativeLayout) ResourceUtils.inflateLayout(
                        this,
                        ResourceUtil2.getResourceId(this, "layout", "witchsplay_activity_fblike2"),
                        null);
                // 创建LikeView，并设置属性
                RelativeLayout linearLayout = (RelativeLayout) view.findViewById(ResourceUtil2.getResourceId(this, "id", "LikeViewLayout"));
                likeView = new LikeView(this);
                likeView.setLikeViewStyle(LikeView.Style.BUTTON);
                likeView.setObjectIdAndType(fblikeobj, LikeView.ObjectType.PAGE);
                linearLayout.addView(likeView);

                LinearLayout imageLayout = (LinearLayout) view.findViewById(ResourceUtil2.getResourceId(this, "id", "ImageVeiwLayout3"));
                ImageView imageView = new ImageView(this);
                PackageManager packageManager = this.getPackageManager();
                // Shows the host app's own icon, read from its ApplicationInfo.
                imageView.setImageDrawable(packageManager.getApplicationIcon(this.getApplicationInfo()));
                imageLayout.addView(imageView);
                // 显示activity
                this.setContentView(view);
            } else {
                LinearLayout peopleView = (LinearLayout) ResourceUtils.inflateLayout(
                        this,
                        ResourceUtil2.getResourceId(this, "layout", "witchsplay_activity_fblike"),
                        null);
                // Only this branch installs an error listener; it reports -1 and closes the
                // activity.
                setContentView(peopleView);
                // 创建LikeView，并设置属性
                likeView = new LikeView(this);
                likeView.setObjectIdAndType(fblikeobj, LikeView.ObjectType.PAGE);
                peopleView.addView(likeView);
                likeView.setOnErrorListener(new LikeView.OnErrorListener() {
                    @Override
                    public void onError(FacebookException e) {
                        SdkCallbackManager.getShareListener().onFaceBookShareCallBack(-1);
                        finish();
                    }
                });
            }
        } else if (type == 4) {
            shareInProgress = false;
            String link = getIntent().getStringExtra("fbshare_link");
            String picture = getIntent().getStringExtra("fbshare_picture");
            String des = getIntent().getStringExtra("fbshare_des");
            String name = getIntent().getStringExtra("fbshare_name");

            shareDialog = new ShareDialog(this);
            // These callbacks fire only when onActivityResult feeds the same CallbackManager that
            // FacebookLoginManager returns here.
            shareDialog.registerCallback(FacebookLoginManager.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // Stores the time of the last successful share, in epoch milliseconds, under
                    // LastTimeFBShare in the default prefs.
                    PrefsUtil.putDefaultLong(getApplicationContext(), "LastTimeFBShare", System.currentTimeMillis());
                    SdkCallbackManager.getShareListener().onFaceBookShareCallBack(0);
                    finish();
                }

                @Override
                public void onCancel() {
                    // A cancelled share finishes without notifying the share listener.
                    finish();
                }

                @Override
                public void onError(FacebookException error) {
                    SdkCallbackManager.getShareListener().onFaceBookShareCallBack(-1);
                    finish();
                }
            });
            // If the dialog cannot show link content, nothing is shown and the activity stays open
            // with no content.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(name)
                        .setContentDescription(des)
                        .setContentUrl(Uri.parse(link))
                        .setImageUrl(Uri.parse(picture))
                        .build();
                shareDialog.show(linkContent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackingHelper.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingHelper.onActivityResumed(this);

        // finishOnResume is public, so other code can set it. The next onResume clears it and then
        // finishes, so it acts only once.
        if (finishOnResume) {
            finishOnResume = false;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded whenever a LikeView or a ShareDialog was created in onCreate.
        if (likeView != null) {
            FacebookLoginManager.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
        if (shareDialog != null) {
            FacebookLoginManager.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 打开客服系统界面
     *
     * @param context      -
     * @param type         服务类型：1,help; 2, livechat; 3,fbpage
     * @param problem_type 问题类型编号
     * @param desc         问题概述
     */
    public static void openService(Context context, int type, String problem_type, String desc) {
        // Types 1 and 2 stop here with a toast when their service is closed. The toast text is the
        // string resource (falling back to "") with the CS contact appended. Every other type,
        // including 3, starts the activity unconditionally.
        switch (type) {
            case 1:
                if (!SyvolorConfig.isHelpCenterOpen(context)) {
                    // 帮助中心已经关闭，不允许跳转，并通过toast进行提示
                    String tip = ResourceUtil2.getString(
                            context,
                            "witchsplay_service_helpcenter_closed_tips",
                            "");
                    tip += SyvolorConfig.getCsContact(context);
                    ToastUtil.showShortAtBottom(tip, context);
                    return;
                }
                break;
            case 2:
                if (!SyvolorConfig.isLiveChatOpen(context)) {
                    // 在线客服已经关闭，不允许跳转，并通过toast进行提示
                    String tip = ResourceUtil2.getString(
                            context,
                            "witchsplay_service_livechat_closed_tips",
                            "");
                    tip += SyvolorConfig.getCsContact(context);
                    ToastUtil.showShortAtBottom(tip, context);
                    return;
                }
                break;
            default:
                break;
        }
        Intent intent = new Intent(context, ActivityClassResolver.getInstance().resolve(context, CustomerServiceActivity.class));
        // NEW_TASK is required by Android when context is not an Activity, such as an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("problem_type", problem_type);
        // For type 3, onCreate reads this value as the Facebook page id.
        intent.putExtra("problem_desc", desc);
        context.startActivity(intent);
    }

    /**
     * Parameters come as name then des, and onCreate reads them back by key, so the order of the
     * puts does not matter. name becomes the share title and des the description.
     */
    public static void shareToFacebook(Context context, String link, String picture, String name, String des) {
        Intent intent = new Intent(context, ActivityClassResolver.getInstance().resolve(context, CustomerServiceActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int type = 4;
        intent.putExtra("type", type);
        intent.putExtra("fbshare_link", link);
        intent.putExtra("fbshare_picture", picture);
        intent.putExtra("fbshare_des", des);
        intent.putExtra("fbshare_name", name);
        context.startActivity(intent);
    }
}
