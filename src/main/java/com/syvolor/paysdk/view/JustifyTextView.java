/*
 * Draws its own text line by line, stretching every line except the last and any ending in a
 * newline to the full view width by spacing the characters evenly. Line breaks come from the
 * TextView layout; only the drawing is replaced.
 */
package com.syvolor.paysdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {

    private int lineY = 0;
    private int viewWidth ;


    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth();
        String text = (String) getText();
        lineY = 0;
        // The first baseline sits 1.5 text sizes down, and each later line adds getLineHeight.
        lineY += getTextSize()*1.5;
        Layout layout = getLayout();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = text.substring(lineStart, lineEnd);
            float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            // Those lines are drawn plainly from the left edge.
            if ((line.length() == 0 || line.charAt(line.length() - 1) == '\n') || i == layout.getLineCount() - 1) {
                canvas.drawText(line, 0, lineY, paint);
            } else {
                // 行首的两个空格作为缩进单独绘制，其余字符平均分配剩余宽度
                float x = 0;
                // The indent is only split off lines longer than three characters.
                if (line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ') {
                    canvas.drawText("  ", x, lineY, getPaint());
                    x += StaticLayout.getDesiredWidth("  ", getPaint());
                    line = line.substring(2);
                }
                float d = (viewWidth -width) / (line.length()-1);
                for (int j = 0; j < line.length(); j++) {
                    String c = String.valueOf(line.charAt(j));
                    float cw = StaticLayout.getDesiredWidth(c, getPaint());
                    canvas.drawText(c, x, lineY, getPaint());
                    x += cw + d;
                }
            }
            lineY += getLineHeight();
        }
    }

}
