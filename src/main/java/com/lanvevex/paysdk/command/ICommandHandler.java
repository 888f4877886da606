package com.lanvevex.paysdk.command;

/**
 * marker only
 * 
 */
public interface ICommandHandler { }
