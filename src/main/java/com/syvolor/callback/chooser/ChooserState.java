package com.syvolor.callback.chooser;

/**
 * Whether the image chooser of a web command was opened and not yet answered.
 */
public final class ChooserState {

    private static volatile boolean pending = false;

    private ChooserState() {
    }

    public static void prepare() {
        pending = true;
    }
}
