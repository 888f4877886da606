/*
 * Holds one analytics event as a JSONObject, plus send bookkeeping: how many sends were recorded,
 * when the last one was, and a sent flag. The Context constructor fills in the event name, the
 * current server and role fields, a fresh uuid, the time in seconds, the process-wide session id
 * and, once EventSender has synced, a server-adjusted time. An event is parcelled as its count
 * plus its JSON text, so lastTime and sent do not survive parcelling.
 */
package com.syvolor.analyze.comman;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.account.SyvolorAccountManager;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable {
    /**
     * Generated once when the class loads, so every event created in the same process shares it.
     */
    final static String sessionId = UUID.randomUUID().toString();

    int count = 0;
    long lastTime = 0;
    JSONObject data = new JSONObject();


    boolean sent = false;


    /**
     * Reads fields in the same order writeToParcel writes them: count, then the JSON string. If
     * parsing fails, data stays an empty JSONObject.
     */
    protected Event(Parcel in) {
        count = in.readInt();
        try {
            data = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * count and lastTime stay 0 here, and EventCache's stale check treats a lastTime of 0 as due
     * at once.
     */
    public Event(String json) {
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Event(String event, Context context) {
        String currentGameUid = SyvolorAccountManager.getInstance(context).getCurrentGameUid(context);
        try {

            // putOpt skips null values, so fields the account manager returns as null are left out
            // instead of stored.
            data.putOpt("ev", event);
            data.putOpt("server_id", SyvolorAccountManager.getInstance(context).getCurrentServerID(context));
            data.putOpt("server_name", SyvolorAccountManager.getInstance(context).getCurrentServerName(context));
            data.putOpt("role_id", SyvolorAccountManager.getInstance(context).getCurrentRoleID(context));
            data.putOpt("role_name", SyvolorAccountManager.getInstance(context).getCurrentRoleName(context));
            data.putOpt("uuid", UUID.randomUUID().toString());
            long time = System.currentTimeMillis() / 1000;
            data.putOpt("time", String.valueOf(time));
            data.putOpt("analyze_session_id", sessionId);
            // Offset example: a sync that got serverTime 1000 at local time 990, then an event
            // made at local time 1050, gives server_time 1060.
            if (EventSender.getInstance().serverTime != 0) {
                data.putOpt("server_time", String.valueOf(time + (EventSender.getInstance().serverTime - EventSender.getInstance().localTimeAtSync)));
            }
            if (!StringUtil.isBlank(currentGameUid)) {
                data.putOpt("uid", currentGameUid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final boolean isSent() {
        return sent;
    }

    public final void markSent() {
        sent = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(data.toString());
    }

    /**
     * Existing keys are never overwritten. Returns true even when the key was already there, and
     * false only for a blank key or a JSONException.
     */
    public final boolean putIfAbsent(String key, Object value) {
        if (StringUtil.isBlank(key)) {
            return false;
        } else {
            try {
                if (!data.has(key)) {
                    data.putOpt(key, value);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

    }

    /**
     * Keys already in data keep their values. A JSONException stops the loop, but entries added
     * before it remain.
     */
    public final boolean putAllIfAbsent(Map<String, Object> map) {
        if (map == null) {
            return false;
        }
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (!data.has(entry.getKey())) {
                    data.putOpt(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns an empty string when data has no string under "uuid".
     */
    public final String getUuid() {
        String uuid = "";
        try {
            uuid = data.getString("uuid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uuid;
    }

    public final JSONObject getData() {
        return data;
    }

    /**
     * Called per send attempt; lastTime feeds EventCache's 20 s stale check.
     */
    public final void recordSend(long now) {
        count++;
        lastTime = now;
    }

    public final int getCount() {
        return count;
    }

    // 是否超过无效发送次数
    public final boolean isOverLimit() {
        // True from the tenth recorded send onward, e.g. count 10 or more.
        return count >= 10;
    }

    public final long getLastTime() {
        return lastTime;
    }

}
