/*
 * Builds a two-colour label and writes it into a TextView when run. The first string is drawn
 * white and the second in a fixed hex colour, joined with no separator.
 */
package com.syvolor.activity.task;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lanvevex.common.util.StringUtil;

final class ColoredTextUpdater implements Runnable {
    final String firstText;
    final String secondText;
    final TextView textView;

    ColoredTextUpdater(String t1, String t2, TextView txv) {
        firstText = t1;
        secondText = t2;
        textView = txv;
    }

    @Override
    public void run() {
        // Both strings must be non-blank, or nothing is written and the view keeps its current
        // text. Example: "S12" and "G7" give white over indices 0 to 3 (end exclusive) and the
        // second colour over 3 to 5.
        if (!StringUtil.isBlank(firstText) && !StringUtil.isBlank(secondText)) {
            String closer = firstText + secondText;
            SpannableStringBuilder builder = new SpannableStringBuilder(firstText + secondText);
            ForegroundColorSpan first = new ForegroundColorSpan(Color.WHITE);
            ForegroundColorSpan second = new ForegroundColorSpan(Color.parseColor("#CEDD50"));
            builder.setSpan(first, 0, firstText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(second, firstText.length(), closer.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            if (textView != null) {
                textView.setText(builder);
            }
        }
    }
}
