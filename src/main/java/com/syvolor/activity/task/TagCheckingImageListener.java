/*
 * Image listener that shows a loaded bitmap only if the view's tag still equals the loaded URI.
 * This stops recycled list rows from showing icons meant for another item.
 */
package com.syvolor.activity.task;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class TagCheckingImageListener implements ImageLoadingListener {
    @Override
    public void onLoadingStarted(String tag, View view) {
    }

    @Override
    public void onLoadingFailed(String tag, View view, FailReason reason) {
    }

    @Override
    public void onLoadingComplete(String tag, View view, Bitmap loadedImage) {
        // On a match the view is also made visible, undoing the hide applied when the row was
        // bound.
        if ((view != null) && view.getTag().equals(tag)) {
            ((ImageView) view).setImageBitmap(loadedImage);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingCancelled(String tag, View view) {
    }
}
