/*
 * An older purchase screen that relays order details to GooglePayManager. start packs twelve order
 * fields into intent extras and launches the activity in a new task. onCreate shows a spinner,
 * passes the same fields to GooglePayManager.setup in the same order, and forwards activity
 * results to GooglePayManager.handleActivityResult. The spinner lives in a static field so
 * showProgress and hideProgress can be called without an activity reference, and each instance
 * also remembers its own dialog for cleanup.
 */
package com.lanvevex.paysdk.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanvevex.common.system.ResourceUtil2;
import com.syvolor.paysdk.component.ActivityClassResolver;
import com.syvolor.paysdk.wallet.GooglePayManager;

public class GooglePayActivityOld extends Activity
{
    /**
     * Holds the dialog of the most recently created activity. The static show and hide helpers act
     * on whatever it holds and do nothing when it is null.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * This instance's own dialog, kept so onDestroy can dismiss it even after a newer instance has
     * replaced the static slot.
     */
    private ProgressDialog ownProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog
                    .setMessage(ResourceUtil2.getString(GooglePayActivityOld.this,"witchsplay_checking_order", ""));
            progressDialog.setCancelable(false);
            // Assigned only after every setup step has succeeded.
            ownProgressDialog = progressDialog;
        }
        catch (Exception e2)
        {

        }
        GooglePayActivityOld.showProgress();

        Intent intent = getIntent();

        // Missing int extras default to 0 and priceFixed to false, while missing strings arrive as
        // null.
        GooglePayManager.setup(this, intent.getStringExtra("cporderid"),
                intent.getStringExtra("uid"), intent.getStringExtra("serverid"),
                intent.getStringExtra("servername"), intent.getStringExtra("rolename"),
                intent.getIntExtra("rolelevel", 0), intent.getIntExtra("price", 0),
                intent.getBooleanExtra("priceFixed", false), intent.getStringExtra("ext"),
                intent.getStringExtra("productName"), intent.getStringExtra("itemid"),
                intent.getStringExtra("token"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        GooglePayManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            if (ownProgressDialog != null && ownProgressDialog.isShowing())
            {
                ownProgressDialog.dismiss();
            }
        }
        catch (Exception e2)
        {

        }
        // Clears the static slot only when it still holds this instance's dialog, so a newer
        // instance's spinner survives.
        if (progressDialog == ownProgressDialog)
        {
            progressDialog = null;
        }
        ownProgressDialog = null;
        super.onDestroy();
    }

    public static void start(Context context, String cpOrderId, String cpUid, String serverId,
            String serverName, String roleName, int roleLevel, int price, boolean priceFixed,
            String ext, String productName, String itemId, String token)
    {
        Intent intent = new Intent(context, ActivityClassResolver.getInstance()
                .resolveActivityClass(context, GooglePayActivityOld.class));
        // The keys must match the names read in onCreate, and the parameter order matches the
        // argument order passed to setup.
        Bundle bundle = new Bundle();

        bundle.putString("cporderid", cpOrderId);
        bundle.putString("uid", cpUid);
        bundle.putString("serverid", serverId);
        bundle.putString("servername", serverName);
        bundle.putString("rolename", roleName);
        bundle.putInt("rolelevel", roleLevel);

        bundle.putInt("price", price);
        bundle.putBoolean("priceFixed", priceFixed);

        bundle.putString("ext", ext);
        bundle.putString("productName", productName);
        bundle.putString("itemid", itemId);

        bundle.putString("token", token);

        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    public static void showProgress()
    {
        // Any exception thrown by show is swallowed.
        try
        {
            if (progressDialog != null && !progressDialog.isShowing())
            {
                progressDialog.show();
            }
        }
        catch (Exception e2)
        {

        }
    }

    public static void hideProgress()
    {
        try
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception e2)
        {

        }
    }
}
