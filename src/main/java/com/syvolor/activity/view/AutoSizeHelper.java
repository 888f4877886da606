/*
 * Keeps a TextView's text size fitted to the view's own bounds. create builds the helper and
 * enables it, which attaches a text watcher and a layout-change listener. Each text edit or layout
 * pass then calls resizeText, which measures the current text (or hint) with StaticLayout using a
 * copy of the view's paint. When the text breaks the line limit or the bounds of the chosen sizing
 * mode, it binary-searches a smaller size and applies it in pixels. Disabling detaches both
 * listeners and restores the size read at construction, while precision, minimum size and mode are
 * shared fields read by every resize.
 */
package com.syvolor.activity.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public final class AutoSizeHelper {

    /**
     * Create a AutoSize TextView helper, which can do auto-resize of the TextView provided.
     * This will listen on the TextView text change and layout change.
     *
     * @param tv TextView to provide the auto-resize functionality.
     * @return AutoSize instance, which can be enabled or disabled.
     */
    public static AutoSizeHelper create(TextView tv) {
        // A new instance starts with enabled false, so this call really attaches both listeners
        // and runs the first resize.
        AutoSizeHelper autoSize = new AutoSizeHelper(tv);
        autoSize.setEnabled(true);
        return autoSize;
    }

    /**
     * AutoSize error precision
     */
    private float precision;

    /**
     * AutoSize TextView
     */
    private TextView textView;

    /**
     * Original text size, restored when AutoSize is disabled
     */
    private float defaultTextSize;

    /**
     * AutoSize minimal text size
     */
    private float minTextSize;

    /**
     * AutoSize maximal text size
     */
    private float currentTextSize;

    /**
     * TextView associated with TextPaint
     */
    private TextPaint paint;

    /**
     * AutoSize working flag
     */
    private boolean inAutoSize;

    /**
     * AutoSize enabling flag
     */
    private boolean enabled;

    /**
     * AutoSize mode: 0 fits the height, 1 fits the width, any other value fits both
     */
    private int sizingMode = 0;

    /**
     * AutoSize text Watcher
     */
    private TextWatcher textWatcher = new TextChangeWatcher();

    /**
     * AutoSizeTextView listeners
     */
    private ArrayList<Object> listeners;

    /**
     * Fires resizeText after layout passes, which is how sizing happens once the view first gets a
     * positive width.
     */
    private View.OnLayoutChangeListener layoutListener = new LayoutChangeWatcher();

    /**
     * AutoSize TextView max lines.
     */
    private int maxLines;

    /**
     * Captures the view's starting size and line limit once; later changes to the TextView's own
     * max lines or text size are not picked up here.
     */
    private AutoSizeHelper(TextView view) {
        // Used only for the 8sp default minimum, e.g. a scaledDensity of 2 gives a 16 px floor.
        float scaledDensity = view.getContext().getResources().getDisplayMetrics().scaledDensity;

        textView = view;
        paint = new TextPaint();
        float ts = textView.getTextSize();
        // defaultTextSize is still 0 here, so this assigns whenever the view's size is non-zero.
        if (defaultTextSize != ts) {
            defaultTextSize = ts;
        }
        // A single-line transformation forces one line; otherwise the view's limit is read on API
        // 16+, and -1 on older devices makes resizeText skip all sizing because it requires
        // maxLines > 0.
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null && method instanceof SingleLineTransformationMethod) {
            maxLines = 1;
        } else if (Build.VERSION.SDK_INT >= 16) {
            maxLines = textView.getMaxLines();
        } else {
            maxLines = -1;
        }

        // Set default
        minTextSize = 8 * scaledDensity;
        // currentTextSize is the upper bound of every search, so auto-sizing can only shrink text
        // below the starting size, never grow past it.
        currentTextSize = defaultTextSize;
        precision = .5f;
    }

    /**
     * Re-runs the fit only when the value changes; resizeText itself does nothing while disabled.
     */
    public AutoSizeHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            resizeText();
        }
        return this;
    }

    /**
     * The size is taken in pixels: COMPLEX_UNIT_PX makes applyDimension return it unchanged, so
     * the metrics do not scale it.
     */
    public AutoSizeHelper setMinTextSize(float size) {
        int unit = TypedValue.COMPLEX_UNIT_PX;
        Context context = textView.getContext();
        Resources resources = Resources.getSystem();
        if (context != null) {
            resources = context.getResources();
        }
        float newSize = TypedValue.applyDimension(unit, size,
                resources.getDisplayMetrics());
        if (newSize != minTextSize) {
            minTextSize = newSize;
            resizeText();
        }
        return this;
    }

    /**
     * Repeated calls with the same value are ignored, so listeners are never attached twice.
     */
    public AutoSizeHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);
                resizeText();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);
                // Puts back the size captured at construction, undoing any shrink applied while
                // enabled.
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            }
        }
        return this;
    }

    /**
     * Resize the TextView text according to its current width and height,
     * searching for the largest text size that fits the bounds.
     */
    private void resizeText() {
        // Setters may call this while disabled; returning early keeps them from changing the size.
        if (!enabled) {
            return;
        }
        // Kept so listeners are notified only when this pass actually changed the size.
        float oldSize = textView.getTextSize();
        inAutoSize = true;
        float textSizeMax = currentTextSize;
        // A limit of 0, -1 or Integer.MAX_VALUE (no limit) leaves the size untouched, since line
        // counts would give no bound.
        if (maxLines > 0 && maxLines != Integer.MAX_VALUE) {
            // Get view size
            int width = textView.getWidth() - textView.getPaddingLeft() - textView
                    .getPaddingRight();
            int height = textView.getHeight() - textView
                    .getPaddingTop() - textView.getPaddingBottom();
            // Before the first layout the width is 0, so nothing is measured until the layout
            // listener calls again.
            if (width > 0) {
                // Measure against a third of the available area
                width = width / 3;
                height = height / 3;

                CharSequence text = textView.getText();
                // An empty field is sized for its hint; a null hint falls back to an empty string
                // so StaticLayout gets non-null text.
                if (text.length() == 0) {
                    text = textView.getHint();
                }
                if (text == null) {
                    text = "";
                }
                // Measures the text as displayed, e.g. with a single-line transformation applied.
                TransformationMethod transformationMethod = textView.getTransformationMethod();
                if (transformationMethod != null) {
                    text = transformationMethod.getTransformation(text, textView);
                }

                int textHeight;
                int textWidth;

                Context context = textView.getContext();
                Resources resources = Resources.getSystem();
                if (context != null) {
                    resources = context.getResources();
                }
                DisplayMetrics metrics = resources.getDisplayMetrics();

                // Copies typeface and other settings from the view's paint so measurements match,
                // without altering the view's own paint.
                paint.set(textView.getPaint());
                paint.setTextSize(textSizeMax);
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                        textSizeMax, metrics
                ));

                StaticLayout content = new StaticLayout(text, paint, width,
                        Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                textWidth = content.getWidth();
                textHeight = content.getHeight();

                // Mode 0 reacts to excess height or lines, mode 1 to single-line width overflow or
                // lines, any other value to all three.
                switch (sizingMode) {
                    case 0:
                        if (textHeight > height || countLines(text, paint, textSizeMax, width, metrics) > maxLines) {
                            // Searches between 0 and the current upper bound for the largest size
                            // that fits.
                            textSizeMax = searchTextSize(text, paint, width, height, maxLines,
                                    0, textSizeMax, precision, metrics,
                                    sizingMode);
                        }
                        break;
                    case 1:
                        // && binds tighter than ||, so this reads (maxLines == 1 && textWidth >
                        // width) || too many lines.
                        if (maxLines == 1 && textWidth > width || countLines(text, paint, textSizeMax, width, metrics) > maxLines) {
                            textSizeMax = searchTextSize(text, paint, width, height, maxLines,
                                    0, textSizeMax, precision, metrics,
                                    sizingMode);
                        }
                        break;
                    default:
                        if ((maxLines == 1 && textWidth > width)
                                || (textHeight > height)
                                || (countLines(text, paint, textSizeMax, width, metrics) >
                                maxLines)) {
                            textSizeMax = searchTextSize(text, paint, width, height, maxLines,
                                    0, textSizeMax, precision, metrics,
                                    sizingMode);
                        }
                        break;
                }
                // The search may return a size below the floor; clamping here means the text can
                // overflow rather than get smaller than minTextSize.
                if (textSizeMax < minTextSize) {
                    // Never go below the minimal text size
                    textSizeMax = minTextSize;
                }
                // Applied in pixels because every size in this class is held in pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMax);
            }
        }
        inAutoSize = false;
        if (textView.getTextSize() != oldSize) {
            notifyListeners();
        }
    }

    private void notifyListeners() {
        if (listeners != null) {
            for (Object listener : listeners) {
            }
        }
    }

    /**
     * Binary search for the largest text size between the given bounds that
     * fits the given line count and, depending on the mode, the width and/or height.
     */
    private static float searchTextSize(CharSequence text, TextPaint paint, float width, float height, int maxLine,
                                        float minTextSize, float maxTextSize, float precision,
                                        DisplayMetrics metrics, int mode) {
        // Each pass halves [minTextSize, maxTextSize]; e.g. bounds 0 and 40 with precision 0.5
        // shrink to a gap of 0.3125 after seven halvings and return on the next check.
        while (true) {
            float textSize = (minTextSize + maxTextSize) / 2;
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));
            // Unlike the checks in resizeText, this layout includes font padding in its height.
            StaticLayout fitLayout = new StaticLayout(text, paint, (int) width,
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            int lineCount = fitLayout.getLineCount();
            // More lines than allowed means the midpoint is too large, so it becomes the new upper
            // bound.
            if (lineCount > maxLine) {
                // Too big
                if (maxTextSize - minTextSize < precision) {
                    return minTextSize;
                }
                maxTextSize = textSize;
                continue;
            }
            // Fewer lines than the limit, with height ignored in mode 1 or still fitting
            // otherwise, means there is room to grow.
            if (lineCount < maxLine && (mode == 1 || fitLayout.getHeight() <= height)) {
                if (maxTextSize - minTextSize < precision) {
                    return minTextSize;
                }
                minTextSize = textSize;
                continue;
            }
            fitLayout.getHeight();
            float textWidth = fitLayout.getWidth();
            float textHeight = fitLayout.getHeight();
            // Checked only after the line tests, so the line count at this size equals maxLine
            // when the bounds have converged.
            if (maxTextSize - minTextSize < precision) {
                return minTextSize;
            }
            switch (mode) {
                // Height mode: an exact match returns the midpoint; otherwise the interval narrows
                // toward the height.
                case 0:
                    if (textHeight > height) {
                        maxTextSize = textSize;
                        continue;
                    }
                    if (textHeight < height) {
                        minTextSize = textSize;
                        continue;
                    }
                    return textSize;
                // Width mode compares the layout's width with the target width in the same way.
                case 1:
                    if (textWidth > width) {
                        maxTextSize = textSize;
                        continue;
                    }
                    if (textWidth < width) {
                        minTextSize = textSize;
                        continue;
                    }
                    return textSize;
                // Any other mode shrinks if either side overflows and grows only if both are
                // smaller.
                default:
                    if (textWidth > width || textHeight > height) {
                        maxTextSize = textSize;
                        continue;
                    }
                    if (textWidth < width && textHeight < height) {
                        minTextSize = textSize;
                        continue;
                    }
                    return textSize;
            }
        }
    }

    /**
     * Return the number of lines of text, accounting for wrapping
     *
     * @param text         the text to operate on
     * @param paint        the Paint to apply the text to.
     * @param textSize     the text size to be apply.
     * @param targetWidth  the width to break the text at
     * @param metrics      the display metrics used to convert the text size.
     * @return number of lines in the text
     */
    private static int countLines(CharSequence text, TextPaint paint,
                                  float textSize, float targetWidth, DisplayMetrics metrics) {
        // Changes the shared paint's size as a side effect; searchTextSize sets it again before
        // each layout, so the later search is unaffected.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                textSize, metrics
        ));
        StaticLayout layout = new StaticLayout(text, paint, (int) targetWidth,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        return layout.getLineCount();
    }


    /**
     * Refits during onTextChanged, so every edit and each setText call triggers a resize; the
     * other two callbacks do nothing.
     */
    private final class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after){
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
            resizeText();
        }

        @Override
        public void afterTextChanged(Editable s){

        }
    }


    /**
     * Refits on every layout change, covering size changes from rotation or parent layout.
     */
    private final class LayoutChangeWatcher implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            resizeText();
        }
    }
}
