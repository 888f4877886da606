/*
 * Activity that, in initView, prepares the main view and sets a content layout looked up by
 * resource name, ignoring any exception raised.
 */
package com.syvolor.paysdk.wallet;

import com.lanvevex.common.system.ResourceUtil2;
import com.syvolor.paysdk.acitivity.BaseActivity;

public class CheckSyvolorWalletDialog extends BaseActivity {

    @Override
    public void initView() {
        try{
            getMainView();
            setContentLayout(ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_main2"));
        }catch( Exception e ){

        }
    }
}
