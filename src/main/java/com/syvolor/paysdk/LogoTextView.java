/*
 * Text view that treats every text it receives as a format string and substitutes the configured
 * dynamic logo name into it.
 */
package com.syvolor.paysdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.config.SyvolorConfig;

public class LogoTextView extends TextView {
    Context context;

    public LogoTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public LogoTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
    }

    @Override
    public void setText(CharSequence charSequence, BufferType bufferType) {
        String text = String.valueOf(charSequence);
        // Blank text, or text set while getContext returns null, is passed on unformatted;
        // otherwise "%s Games" with logo name X becomes "X Games".
        super.setText(!StringUtil.isBlank(text) && getContext() != null ? String.format(text, new Object[]{SyvolorConfig.getDynamic_logo_name(getContext())}) : text, bufferType);
    }
}
