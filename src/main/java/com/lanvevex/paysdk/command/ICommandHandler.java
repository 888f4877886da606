package com.syvolor.webcommand.params;

/**
 * marker only
 * 
 */
public interface CommandMarker { }
