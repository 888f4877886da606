/*
 * Holds a bridge message's argument array; the self-typed T makes setArgs return the subclass, so
 * calls can be chained.
 */
package com.syvolor.facebookActivity.web.bridge;

/**
 * 桥接的参数
 */
public class BridgeArgs<T extends BridgeArgs> {
  Object args[];

  public final T setArgs(Object... args) {
    this.args = args;
    return (T) this;
  }

  public final Object[] getArgs() {
    return this.args;
  }

  public final Object getFirstArg() {
    return this.args[0];
  }
}
