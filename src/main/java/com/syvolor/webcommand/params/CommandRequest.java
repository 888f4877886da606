package com.syvolor.webcommand.params;

import android.content.Context;

import com.lanvevex.paysdk.command.ICommandHandler;

/**
 * command data for web command
 * 
 */
public final class CommandRequest extends ArgsBuilder < CommandRequest > {
    private Context context;

    private ICommandHandler listener;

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
    public CommandRequest setListener(ICommandHandler mListener) {
        this.listener = mListener;
        return this;
    }

    /**
     * getListener
     * 
     * @return ICommandHandler
     */
    public ICommandHandler getListener() {
        return listener;
    }
}
