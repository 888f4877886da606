package com.syvolor.callback;

import com.syvolor.webcommand.params.CommandRequest;

/**
 * abstract class to define the inherited class structure that can be handled
 * by WebCommandManager
 * 
 */
public abstract class WebCommand {

    /**
     * method that will be called by WebCommandManager when a matched web
     * command is encountered.
     * 
     * @param request
     *            command data and other objects
     */
    public abstract void execute(CommandRequest request);
}
