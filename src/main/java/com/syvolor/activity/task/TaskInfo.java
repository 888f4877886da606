/*
 * Parses one task entry from JSON. Core fields are required, and the constructor throws when any
 * of them is missing or of the wrong type; share and page texts fall back to default strings.
 */
package com.syvolor.activity.task;

import com.syvolor.activity.invitation.InviteManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TaskInfo {
    int index;
    String awardMsg;
    String ruleMsg;
    String taskId;
    int reqNum;
    int playNum;
    int status;
    String fbShareTitle;
    String fbShareContent;
    String dpPageTips;
    String dpPageContent;
    String dpValue;

    List<AwardItem> awardItems;

    public TaskInfo(JSONObject json) throws Exception {
        this.index = json.getInt("index");
        this.awardMsg = json.getString("awardmsg");
        this.ruleMsg = json.getString("rulemsg");
        this.taskId = json.getString("taskid");
        this.reqNum = json.getInt("reqnum");
        this.playNum = json.getInt("playnum");
        this.status = json.getInt("status");
        this.fbShareTitle = json.optString("fbshare_title", "testTitle");
        this.fbShareContent = json.optString("fbshare_content", "testContent");
        this.dpPageTips = json.optString("dppage_tips", "dppage_tips");
        this.dpPageContent = json.optString("dppage_content", "dppage_content");
        // dpvalue is also required. It is appended to InviteManager.getRoleId(), so the result
        // depends on what InviteManager holds when this constructor runs.
        this.dpValue = InviteManager.getRoleId() + json.getString("dpvalue");

        List<AwardItem> items = new ArrayList<>();
        // awardItems ends as the parsed list, which is empty for an empty array. It is null only
        // when the array is missing or an element is not a JSONObject, because errors inside a
        // single item fall back inside AwardItem.
        try {
            JSONArray itemsJson = json.getJSONArray("awardItems");
            if (itemsJson.length() == 0) {
                this.awardItems = null;
            } else {
                for (int i = 0; i < itemsJson.length(); i++) {
                    JSONObject obj = (JSONObject) itemsJson.get(i);
                    items.add(new AwardItem(obj));
                }
            }
            this.awardItems = items;
        } catch (Exception e) {
            this.awardItems = null;
        }
    }
}
