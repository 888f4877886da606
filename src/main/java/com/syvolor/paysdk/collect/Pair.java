/*
 * An immutable holder for two values of independent types, fixed at construction and read back
 * through the two getters.
 */
package com.syvolor.paysdk.collect;

/**
 * 一对值。
 */
public final class Pair<A, B> {
    private final A first;
    private final B second;

    /**
     * 声明一对值。
     */
    public Pair(A a, B b) {
        first = a;
        second = b;
    }

    /**
     * 获取第一个值。
     */
    public A getFirst() {
        return first;
    }

    /**
     * 获取第二个值。
     */
    public B getSecond() {
        return second;
    }
}
