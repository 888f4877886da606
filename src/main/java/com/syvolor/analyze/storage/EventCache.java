/*
 * Keeps pending analytics events in an in-memory list mirrored to a database through EventDao.
 * init loads the stored events into the list. add, remove and removeAll update the database first,
 * ignoring its errors, and then the list, so the list changes even when the write fails.
 * getStaleEvents picks events whose last send was more than 20 s ago. Until init runs, dbHelper is
 * null and changes stay in memory only.
 */
package com.syvolor.analyze.storage;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.analyze.comman.Event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EventCache {
    EventDao dbHelper;

    static final class InstanceHolder {
        static EventCache instance = new EventCache();
    }

    public static EventCache getInstance() {
        return InstanceHolder.instance;
    }

    List<Event> events = new ArrayList();

    public final void init(Context context) {
        this.dbHelper = new EventDao(context);
        // Replaces the list wholesale, dropping any events added before init.
        this.events = this.dbHelper.loadAll();
        LogUtil.d("All Event " + this.events.size() + ":");
        Iterator iterator = this.events.iterator();

        while (iterator.hasNext()) {
            Event event = (Event) iterator.next();
            LogUtil.d("times:" + event.getCount() + " content:" + event.getData().toString());
        }

    }

    public final synchronized int size() {
        return this.events.size();
    }

    public final synchronized void add(Event event) {
        if (this.dbHelper != null) {
            try {
                this.dbHelper.insert(event);
            } catch (Exception e) {
            }
        }

        this.events.add(event);
        LogUtil.d("event size:" + this.events.size());
    }

    public final synchronized void remove(Event event) {
        if (this.dbHelper != null) {
            try {
                this.dbHelper.delete(event);
            } catch (Exception e) {
            }
        }

        // Event defines no equals, so only the same instance is removed.
        this.events.remove(event);
        LogUtil.d("event size:" + this.events.size());
    }

    public final synchronized void removeAll(List<Event> list) {
        if (this.dbHelper != null) {
            try {
                this.dbHelper.deleteAll(list);
            } catch (Exception e) {
            }
        }

        this.events.removeAll(list);
        LogUtil.d("event size:" + this.events.size());
    }

    private synchronized List<Event> collectStale() {
        ArrayList result = new ArrayList();
        long now = System.currentTimeMillis();
        int size = this.events.size();

        // Size is checked before adding, so up to 21 events can be returned: with 30 stale events,
        // the loop stops after the 21st.
        for (int i = 0; i < size && result.size() <= 20; ++i) {
            // Events never sent have lastTime 0, so they qualify at once.
            if (this.events.get(i).getLastTime() + 20000L < now) {
                result.add(this.events.get(i));
            }
        }

        return result;
    }

    public final synchronized List<Event> getStaleEvents() {
        return this.collectStale();
    }
}
