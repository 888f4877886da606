package com.syvolor.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Check box of the invite screens: a click toggles it, and every change of state, by a click or by
 * setChecked, is reported to the one CheckedChangeListener set.
 */
public final class MyCheckBox extends CheckBox {

    public interface CheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    public MyCheckBox(Context context) {
        super(context);
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedListener(final CheckedChangeListener listener) {
        setOnCheckedChangeListener(listener == null ? null : new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(isChecked);
            }
        });
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        setOnCheckedListener(listener);
    }
}
