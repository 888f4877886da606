/*
 * Declares an empty interface, so implementers take on no methods.
 */
package com.syvolor.common;

public interface IPublic {

}
