/*
 * Keeps the queue of pending analytics events both in memory and in an EventDatabase, behind one
 * process-wide instance. init must run first to open the database and load saved events; before
 * that, adds and removes touch only the in-memory list. Each mutation calls the database first and
 * ignores any exception, then updates the list either way. Batches of events older than a cutoff
 * are picked out through getStaleEvents.
 */
package com.base.analytics.event;

import android.content.Context;

import com.base.analytics.model.Event2;
import com.base.analytics.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
    public static final int BATCH_SIZE = 20;

    /**
     * Scans in insertion order and collects events whose creation time plus time is before now.
     * With time 20000, an event created 25 s ago is taken and one created 10 s ago is not. The
     * loop keeps going while the collected count is at most max.
     */
    public synchronized List<Event2> getStaleEvents(int max, long time) {
        List<Event2> staleEvents = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0, size = events.size(); i < size && staleEvents.size() <= max; i++) {
            if (events.get(i).getCreateTime() + time < now) {
                staleEvents.add(events.get(i));
            }
        }
        return staleEvents;
    }

    List<Event2> events = new ArrayList<Event2>();

    EventDatabase database;

    public static EventManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        database = new EventDatabase(context);
        // Replaces whatever the list held, so events added to memory before init are no longer in
        // it afterwards.
        events = database.loadEvents();
        Logger.debug("All Event " + events.size() + ":");

        for (Event2 e : events) {
            Logger.debug("times:" + e.getTimes() + " content:" + e.getContent().toString());
        }
    }

    public synchronized void addEvent(Event2 event) {
        if (database != null) {
            try {
                database.insertEvent(event);
            } catch (Exception ignore) {
            }
        }
        events.add(event);
        Logger.debug("event size:" + events.size());
    }

    public synchronized void removeEvents(List<Event2> newEvents) {
        if (database != null) {
            try {
                database.deleteEvents(newEvents);
            } catch (Exception ignore) {
            }
        }
        // removeAll matches entries by Event2 equality.
        events.removeAll(newEvents);
        Logger.debug("event size:" + events.size());
    }

    public synchronized int getEventCount() {
        return events.size();
    }

    public synchronized void removeEvent(Event2 event) {
        if (database != null) {
            try {
                database.deleteEvent(event);
            } catch (Exception ignore) {
            }
        }
        events.remove(event);
        Logger.debug("event size:" + events.size());
    }

    /**
     * Events at least 20 seconds old, with the batch sized by BATCH_SIZE through getStaleEvents.
     */
    public synchronized List<Event2> getPendingEvents() {
        return getStaleEvents(BATCH_SIZE, 20000);
    }

    static class SingletonHolder {
        static EventManager INSTANCE = new EventManager();
    }
}
