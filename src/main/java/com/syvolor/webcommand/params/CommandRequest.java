package com.syvolor.webcommand.params;

import android.content.Context;

/**
 * command data for web command
 * 
 */
public final class CommandRequest extends ArgsBuilder < CommandRequest > {
    private Context context;

    private CommandMarker listener;

    /**
     * set context
     * 
     * @param context
     *            context
     * @return CommandRequest self
     */
    public CommandRequest setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * getContext
     * 
     * @return Context
     */
    public Context getContext() {
        return context;
    }

    /**
     * set listener
     * 
     * @param mListener
     *            mListener
     * @return CommandRequest self
     */
    public CommandRequest setListener(CommandMarker mListener) {
        this.listener = mListener;
        return this;
    }

    /**
     * getListener
     * 
     * @return CommandMarker
     */
    public CommandMarker getListener() {
        return listener;
    }
}
