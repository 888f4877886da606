package com.lanvevex.common;

/**
 * Marker of the public API; the same marker as com.syvolor.common.IPublic.
 */
public interface IPublic extends com.syvolor.common.IPublic {

}
