package com.syvolor.paysdk.func;

import android.app.Activity;
import android.content.Context;

import com.syvolor.paysdk.data.PayOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the game's activity, the application context the init service attaches, and the pay
 * orders of the older Google flow (PayResultListener), which keys them by status.
 */
public final class ActivityHolder {

    public static final ActivityHolder instance = new ActivityHolder();
    public static final ActivityHolder INSTANCE = instance;

    private static Activity activity;
    private Context context;
    private final List<PayOrder> orders = new ArrayList<PayOrder>();

    private ActivityHolder() {
    }

    public static void setActivity(Activity activity) {
        ActivityHolder.activity = activity;
    }

    public void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized PayOrder getOrder(int status) {
        for (PayOrder order : orders) {
            if (order.getStatus() == status) {
                return order;
            }
        }
        return null;
    }

    public synchronized void addOrder(PayOrder order) {
        orders.add(order);
    }

    /** Replaces the stored order that has the same status. */
    public synchronized void updateOrder(PayOrder order) {
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getStatus() == order.getStatus()) {
                orders.set(i, order);
                return;
            }
        }
    }

    public synchronized void removeOrder(int status) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).getStatus() == status) {
                orders.remove(i);
            }
        }
    }

    public synchronized List<PayOrder> getOrders() {
        return new ArrayList<PayOrder>(orders);
    }
}
