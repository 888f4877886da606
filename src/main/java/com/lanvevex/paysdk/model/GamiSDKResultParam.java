package com.lanvevex.paysdk.model;

import com.lanvevex.common.IPublic;

/**
 * A typed key of GamiSDKResult with the value read when the key is absent.
 */
public class GamiSDKResultParam<T> implements IPublic {
    private final String key;
    private final T defaultValue;

    public GamiSDKResultParam(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public T getDefaultValue() {
        return defaultValue;
    }
}
