// Stand-in for Huawei AppGallery Connect's LazyInputStream (agconnect-core, not on Maven Central):
// the caller supplies the stream; it is opened only when asked for.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

public abstract class LazyInputStream {
    private final Context context;

    public LazyInputStream(Context context) {
        this.context = context;
    }

    public abstract InputStream get(Context context);

    public InputStream loadInputStream() {
        return get(context);
    }
}
