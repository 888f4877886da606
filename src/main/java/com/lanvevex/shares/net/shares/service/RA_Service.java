package com.lanvevex.shares.net.shares.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.component.ActivityClassResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the launch of a package as an analytics event, off the caller's thread.
 */
public class RA_Service extends IntentService {

    public RA_Service() {
        super("RA_Service");
    }

    public static void startReportService(Context context, String packageName) {
        Intent intent = new Intent(context, ActivityClassResolver.resolveService(context, RA_Service.class));
        intent.putExtra("pkg", packageName);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("pkg", intent.getStringExtra("pkg"));
            AnalyticsReporter.getInstance().reportEvent(this, "SDK_app_launch", params);
        }
    }
}
