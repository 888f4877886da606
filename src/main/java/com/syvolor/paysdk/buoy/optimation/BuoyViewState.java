/*
 * Shared holder of the control and detail controllers, which BuoyViewManager.init fills.
 */
package com.syvolor.paysdk.buoy.optimation;

public final class BuoyViewState {
    BuoyCtrlController buoyView = null;
    BuoyDetailController items = null;
}
