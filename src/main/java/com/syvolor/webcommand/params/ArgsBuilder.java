package com.syvolor.webcommand.params;

/**
 * class that store data from user
 * 
 */
public class ArgsBuilder < T extends ArgsBuilder > {
    Object[] args;

    /**
     * set objects
     * 
     * @param args
     *            args
     * @return the object
     */
    @SuppressWarnings("unchecked")
    public final T setArgs(Object... args) {
        this.args = args;
        return (T) this;
    }
}
