/*
 * Parses one award entry from JSON. If index or iconurl is missing, it falls back to index 1 and
 * no icon.
 */
package com.syvolor.activity.task;

import org.json.JSONObject;

public final class AwardItem {
    int index;

    String iconUrl;

    public AwardItem(JSONObject json) {
        try {
            index = json.getInt("index");
            iconUrl = json.getString("iconurl");
        } catch (Exception e) {
            index = 1;
            iconUrl = null;
        }
    }
}
