/*
 * Holds an action item parsed from server JSON: id, icon URL, title, text, a field filled from
 * "url", and a type.
 */
package com.syvolor.shares.net.shares.model;

import com.lanvevex.common.util.JsonUtil;

import org.json.JSONObject;

public final class ReportAction {
    private int id;
    private String iconUrl;
    private String mActionTitle;
    private String mActionText;
    private String mActionHtml;
    private int type;

    public int getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getActionTitle() {
        return mActionTitle;
    }

    public String getActionText() {
        return mActionText;
    }

    public String getActionHtml() {
        return mActionHtml;
    }

    /**
     * Accepts any non-null object: missing keys fall back to id -1, null strings and type 1. It
     * returns false only for null input or an exception thrown while reading, so an id of -1 still
     * counts as success.
     */
    public boolean parse(JSONObject jObj) {
        if ((jObj != null)) {
            try {
                id = JsonUtil.getInt(jObj, "id", -1);
                iconUrl = JsonUtil.getString(jObj, "iu", null);
                mActionTitle = JsonUtil.getString(jObj, "title", null);
                mActionText = JsonUtil.getString(jObj, "ct", null);
                // The "url" key feeds the HTML field and "ct" feeds the text field.
                mActionHtml = JsonUtil.getString(jObj, "url", null);
                type = JsonUtil.getInt(jObj, "type", 1);
                return true;

            } catch (Exception e) {

            }

        }
        return false;
    }

    @Override
    public String toString() {
        return " id = " + id
                + "\n iconurl = " + iconUrl
                + "\n mtitle = " + mActionTitle
                + "\n mContent = " + mActionText
                + "\n mHtml = " + mActionHtml
                + "\n";

    }

    public int getType() {
        return type;
    }

}
