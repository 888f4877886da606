/*
 * Maps each detail-window resource name to an item class and builds one item per entry by
 * reflection, passing the name to the class's one-String constructor. The single factory is
 * created through the nested holder, so the table is filled once, when the factory is first
 * reached. Each call to createDetailItems builds a new map keyed by those same names.
 */
package com.syvolor.paysdk.buoy.optimation;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.buoy.optimation.items.ItemBbs;
import com.syvolor.paysdk.buoy.optimation.items.ItemBindHelp;
import com.syvolor.paysdk.buoy.optimation.items.ItemDebugInfo;
import com.syvolor.paysdk.buoy.optimation.items.ItemFacebookActivity;
import com.syvolor.paysdk.buoy.optimation.items.ItemFbFans;
import com.syvolor.paysdk.buoy.optimation.items.ItemGiftCardCenter;
import com.syvolor.paysdk.buoy.optimation.items.ItemHelpCenter;
import com.syvolor.paysdk.buoy.optimation.items.ItemJPoint;
import com.syvolor.paysdk.buoy.optimation.items.ItemLiveChat;
import com.syvolor.paysdk.buoy.optimation.items.ItemRebate;
import com.syvolor.paysdk.buoy.optimation.items.ItemSysNotice;
import com.syvolor.paysdk.buoy.optimation.items.ItemUserCenter;
import com.syvolor.paysdk.buoy.optimation.items.ItemWebPay;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public final class BuoyItemFactory {
    /**
     * Key is the resource name, which is both passed to the constructor and used as the result
     * key. Value is a class that must extend BaseBuoyItem and declare a constructor taking one
     * String. As a HashMap, it does not keep insertion order, so items are not created in the
     * order they are registered.
     */
    private Map<String, Class<?>> itemClasses = new HashMap<>();

    /**
     * Holder idiom: the JVM runs the static initializer once, when InstanceHolder is first
     * touched, so the factory is built lazily and only once.
     */
    static final class InstanceHolder {
        public static BuoyItemFactory instance = new BuoyItemFactory();
    }

    /**
     * Private, so only the holder builds it. Each put registers one item, 13 in all; putting an
     * existing key again would replace its class.
     */
    private BuoyItemFactory() {
        itemClasses.put("witchsplay_buoy_detail_window_giftcardcenter", ItemGiftCardCenter.class);
        itemClasses.put("witchsplay_buoy_detail_window_bbs", ItemBbs.class);
        itemClasses.put("witchsplay_buoy_detail_window_webpay", ItemWebPay.class);
        itemClasses.put("witchsplay_buoy_detail_window_fb_fans", ItemFbFans.class);
        itemClasses.put("witchsplay_buoy_detail_window_jpoint", ItemJPoint.class);
        itemClasses.put("witchsplay_buoy_detail_window_sys_notice", ItemSysNotice.class);
        itemClasses.put("witchsplay_buoy_detail_window_helpcenter", ItemHelpCenter.class);
        itemClasses.put("witchsplay_buoy_detail_window_livechat", ItemLiveChat.class);
        itemClasses.put("witchsplay_buoy_detail_window_facebook_activity", ItemFacebookActivity.class);
        itemClasses.put("witchsplay_buoy_detail_window_rebate", ItemRebate.class);
        itemClasses.put("witchsplay_buoy_detail_window_usercenter", ItemUserCenter.class);
        itemClasses.put("witchsplay_buoy_detail_window_bind_helpcenter", ItemBindHelp.class);
        itemClasses.put("witchsplay_buoy_detail_window_debug_info", ItemDebugInfo.class);
    }

    /**
     * For each entry, the method finds the String constructor, opens it to reflection and calls it
     * with the key. The item classes live in another package, and ItemBbs's constructor is
     * package-private, so without setAccessible that call would fail.
     */
    final Map<String, BaseBuoyItem> createDetailItems() {
        LogUtil.d("BuoyItemFactroy getDetailItemsMap");
        Map<String, BaseBuoyItem> itemsMap = new HashMap<>();
        // The try wraps the whole loop, so the first reflective failure ends it. Items built
        // before the failure stay in the map, later ones are absent, and the partial map is still
        // returned.
        try {
            for (Map.Entry<String, Class<?>> itemEntry : itemClasses.entrySet()) {
                String itemResId = itemEntry.getKey();
                Constructor constructor = itemEntry.getValue().getDeclaredConstructor(String.class);
                constructor.setAccessible(true);
                // The cast needs every registered class to extend BaseBuoyItem; a
                // ClassCastException is not among the caught types and leaves the method.
                itemsMap.put(itemResId, (BaseBuoyItem) constructor.newInstance(itemResId));
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return itemsMap;
    }
}
