/*
 * A process-wide holder for the current A/B-test tag JSON, built once through the holder-class
 * idiom. setAbTestTag replaces the stored object and reports the new tag as an analytics event.
 */
package com.syvolor.paysdk.support;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.syvolor.analyze.AnalyticsReporter;

public final class AbTestManager {
    JSONObject abTestJson = new JSONObject();

    private AbTestManager() {}

    public static AbTestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final JSONObject getAbTestJson() {
        return this.abTestJson;
    }

    /**
     * A null json stores a fresh empty object and reports the literal text "null". Otherwise the
     * caller's object itself is kept, so later edits to it show through getAbTestJson(). Any
     * failure while reporting is swallowed.
     */
    public final void setAbTestTag(Context context, JSONObject json) {
        Map<String, Object> atMap = new HashMap<String, Object>();
        if (json == null) {
            this.abTestJson = new JSONObject();
            atMap.put("abTestTag", "null");
        } else {
            this.abTestJson = json;
            atMap.put("abTestTag", json.toString());
        }
        try {
            AnalyticsReporter.getInstance().reportEvent(context, "SDK_setAbTestTag", atMap);
        } catch (Exception e) {
        }
    }

    /**
     * This class is initialized on the first getInstance() call, and JVM class initialization
     * builds INSTANCE once.
     */
    static final class InstanceHolder {
        static AbTestManager INSTANCE = new AbTestManager();

        private InstanceHolder() {
        }
    }
}
