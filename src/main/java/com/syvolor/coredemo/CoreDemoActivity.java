/*
 * Sets up the SDK command layer when created: CommandManager is initialised with the application
 * context, the app-init command is run, and then an SDKInitCmd is invoked with this activity among
 * its parameters. The shared InvokeParam is built in onCreate, which Android runs before any of
 * the other lifecycle overrides that use it. The click, init and login callbacks do nothing.
 */
package com.syvolor.coredemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.syvolor.paysdk.command.ActivityOnBackPressedCmd;
import com.syvolor.paysdk.command.ActivityOnDestroyCmd;
import com.syvolor.paysdk.command.ActivityOnPauseCmd;
import com.syvolor.paysdk.command.ActivityOnResumeCmd;
import com.syvolor.paysdk.command.ActivityOnStartCmd;
import com.syvolor.paysdk.command.ActivityOnStopCmd;
import com.syvolor.paysdk.command.SDKInitCmd;

/**
 * Demo activity that forwards each lifecycle event to the matching SDK command. The lifecycle
 * commands share one InvokeParam.
 */
public class CoreDemoActivity extends Activity implements View.OnClickListener, InitCallbackListener, LoginCallbackListener {
    /**
     * Built in onCreate with this activity as both the context and the only parameter.
     */
    InvokeParam activityIP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SDK初始化
        CommandManager.getInstance().init(getApplicationContext());
        // App init is given the Application object, while the later commands get the activity.
        CommandManager.getInstance().invoke(CommandManager.COMMAND_APP_INIT, InvokeParam.Create().setContext(getApplication()));
        activityIP = InvokeParam.Create().setContext(this).setParams(this);

        // The activity itself is passed in the first and third parameter slots, with null between
        // them.
        new SDKInitCmd().invoke(InvokeParam.Create().setContext(this).setParams(this, null, this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Every lifecycle override calls super before invoking its command, so each command runs after
     * the framework has handled the event.
     */
    @Override
    protected void onStart() {
        super.onStart();
        new ActivityOnStartCmd().invoke(activityIP);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ActivityOnPauseCmd().invoke(activityIP);
    }

    @Override
    protected void onStop() {
        super.onStop();
        new ActivityOnStopCmd().invoke(activityIP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new ActivityOnDestroyCmd().invoke(activityIP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ActivityOnResumeCmd().invoke(activityIP);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed may already have started finishing the activity when the back
        // command runs.
        new ActivityOnBackPressedCmd().invoke(activityIP);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSdkInitFinished(int status, String message) {

    }

    @Override
    public void onLoginCallback(int status, String openId, String errorMsg) {


    }
}
