/*
 * Holds one server-sent item: id, icon URL, title, content, flag, link fields and a display time.
 * parse builds it from a JSON object and toJson writes it back. parse rejects input without an id,
 * fills defaults for the other fields, and routes the "url" field into uri or url depending on
 * type and fromOnline. toJson writes the absolute time as "st" and fromOnline as false, so parsing
 * that output restores showTime as stored and keeps url as url.
 */
package com.syvolor.shares.net.shares.model;

import com.lanvevex.common.util.JsonUtil;

import java.io.Serializable;
import java.sql.Date;

import org.json.JSONObject;

public final class PayInfo implements Serializable {
    private int id;
    private String iconUrl;
    private String title;
    private String content;
    private int flag;
    private String uri;
    private String url;
    private String packageName;
    private int type;
    private long showTime;

    public int getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    public int getFlag() {
        return flag;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getShowTime() {
        return showTime;
    }

    /**
     * 从json解析服务器下发的信息
     */
    public boolean parse(JSONObject jObj) {
        if ((jObj != null)) {
            try {
                // type defaults to 1 and is read before the id check, so it changes even when
                // parse returns false.
                type = JsonUtil.getInt(jObj, "type", 1);
                int id = JsonUtil.getInt(jObj, "id", -1);
                // An id of -1, whether missing or sent explicitly, makes parse return false,
                // leaving every field except type untouched.
                if (id != -1) {
                    this.id = id;
                    iconUrl = JsonUtil.getString(jObj, "iu", null);
                    title = JsonUtil.getString(jObj, "title", null);
                    content = JsonUtil.getString(jObj, "ct", null);
                    // When "flag" is absent it defaults to 0x04 | 0x08, which is 12.
                    flag = JsonUtil.getInt(jObj, "flag", 0x04 | 0x08);
                    long duringTime = 0;
                    if (jObj.has("dt")) {
                        duringTime = JsonUtil.getLong(jObj, "dt", 0);
                    }
                    // A missing or zero "dt" means 10000 ms. For example, if parsed at time T with
                    // neither "dt" nor "st", showTime is T + 10000.
                    if (duringTime == 0) {
                        duringTime = 10000L;
                    }

                    //显示时间，st表示绝对显示时间，dt为相对显示时间
                    showTime = System.currentTimeMillis() + duringTime;
                    if (jObj.has("st")) {
                        showTime = JsonUtil.getLong(jObj, "st", showTime);
                    }

                    uri = JsonUtil.getString(jObj, "uri", null);
                    packageName = JsonUtil.getString(jObj, "pn", null);
                    String postUrl = JsonUtil.getString(jObj, "url", null);

                    boolean isOnlinePostUrl = JsonUtil.getBoolean(jObj, "fromOnline", true);
                    // With fromOnline absent or true, type 1 puts the "url" value into uri,
                    // overwriting the "uri" field read above, while every other type puts it into
                    // url. With fromOnline false it goes to url.
                    if (isOnlinePostUrl) {
                        switch (type) {
                            case 0:
                                url = postUrl;
                                break;
                            case 1:
                                uri = postUrl;
                                break;
                            case 2:
                                url = postUrl;
                                break;
                            default:
                                url = postUrl;
                                break;
                        }
                    } else {
                        url = postUrl;
                    }

                    return true;
                }
            } catch (Exception e) {

            }

        }
        // Reached for null input, a missing id, or any exception while parsing; fields assigned
        // before an exception keep their new values.
        return false;
    }

    /**
     * 转换成json对象
     */
    public JSONObject toJson() {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put("id", id);
            jObj.put("iu", iconUrl);
            jObj.put("title", title);
            jObj.put("ct", content);
            jObj.put("uri", uri);
            jObj.put("pn", packageName);
            jObj.put("url", url);
            jObj.put("st", showTime);
            jObj.put("type", type);
            jObj.put("fromOnline", false);
            jObj.put("flag", flag);
        } catch (Throwable e) {
            e.printStackTrace();
            // If any put fails, the result is null rather than a partly filled object.
            jObj = null;
        }
        return jObj;
    }

    @Override
    public String toString() {
        return "showtime at " + new Date(showTime).toLocaleString()
                + "\n id = " + id
                + "\n type = " + type
                + "\n iconurl = " + iconUrl
                + "\n title = " + title
                + "\n content = " + content
                + "\n uri = " + uri
                + "\n url = " + url
                + "\n flag = " + flag
                + "\n pn = " + packageName
                + "\n";

    }

    public int getType() {
        return type;
    }
}
