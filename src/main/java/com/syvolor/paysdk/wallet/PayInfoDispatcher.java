/*
 * Sorts a pay-info object into a Google or Samsung kind and reports it through one callback
 * method. dispatchPayInfo starts with an error action, replaces it when the object is a
 * GooglePayInfo or a CommonPayInfo on the "samsung" channel, and runs the chosen action once at
 * the end.
 */
package com.syvolor.paysdk.wallet;

import android.content.Context;

import com.syvolor.paysdk.wallet.payinfo.CommonPayInfo;
import com.syvolor.paysdk.wallet.payinfo.SamsungPayInfo;

import java.util.List;

public abstract class PayInfoDispatcher<RealPayInfo extends BasePayInfo, PurchaseInfo> {

    public interface PayInfoCallback {

        void onGooglePayInfo( com.lanvevex.paysdk.wallet.GooglePayInfo payInfo );

        void onSamsungPayInfo( SamsungPayInfo payInfo );

        void onError( String errorMsg );

    }

    private interface Action {
        void perform();
    }

    /**
     * Null input reports "payInfoNull" and returns. A CommonPayInfo on any other channel, or an
     * object of any other type, gets the not-match error. An exception while reading the channel
     * or converting the object sends its message to onError instead, so each call makes one
     * callback call.
     */
    public static void dispatchPayInfo( BasePayInfo payInfo, final PayInfoCallback callback ) {
        if ( payInfo == null ) {
            callback.onError( "payInfoNull");
            return ;
        }

        // This is the default action; it is replaced only when a branch below matches, so the
        // final perform always has something to run.
        Action action = new Action() {
            @Override
            public void perform() {
                callback.onError( "classifyPayInfo fail not match");
            }
        };

        if ( payInfo instanceof com.lanvevex.paysdk.wallet.GooglePayInfo ) {
            final com.lanvevex.paysdk.wallet.GooglePayInfo googlePayInfo = (com.lanvevex.paysdk.wallet.GooglePayInfo) payInfo;

            action = new Action() {
                @Override
                public void perform() {
                    callback.onGooglePayInfo( googlePayInfo );
                }
            };
        }
        else if ( payInfo instanceof CommonPayInfo ) {
            try {
                if ( "samsung".equals( ((CommonPayInfo) payInfo).getChannel() ) ) {
                    // A plain CommonPayInfo is wrapped in a new SamsungPayInfo, while one that
                    // already is a SamsungPayInfo is passed on unchanged.
                    if ( !( payInfo instanceof SamsungPayInfo ) ) {
                        payInfo = new SamsungPayInfo( (CommonPayInfo) payInfo );
                    }
                    final SamsungPayInfo samsungPayInfo = (SamsungPayInfo) payInfo;
                    action = new Action() {
                        @Override
                        public void perform() {
                            callback.onSamsungPayInfo( samsungPayInfo );
                        }
                    };
                }
            } catch ( final Throwable e ) {
                action = new Action() {
                    @Override
                    public void perform() {
                        callback.onError( e.getMessage() );
                    }
                };
            }
        }
        action.perform();
    }

    /**
     * A non-static inner class, so each instance needs an enclosing dispatcher. Subclasses receive
     * the owned purchases as a list of PurchaseInfo.
     */
    public abstract class PurchaseHandler {

        protected PurchaseHandler( ) {}

        public abstract void handle( Context context, List< PurchaseInfo > ownedPurchaseInfoList );

    }


}
