/*
 * Holds the widgets of one task card and switches them between three visual states. The widgets
 * and drawables are package-private fields assigned outside the empty constructor, so setState
 * does nothing until root is set. Each state change is posted to the main thread.
 */
package com.syvolor.activity.task;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;

import java.util.ArrayList;

public final class TaskView {
    View root;

    TextView titleText;
    TextView descText;

    View bgView;
    LinearLayout container;

    ImageView hintIcon1;
    ImageView hintIcon2;
    ImageView hintIcon3;
    ImageView stateIcon;

    ProgressBar progressBar;
    ProgressBar secondProgressBar;
    TextView progressText;
    ArrayList<ImageView> stars;

    ImageView leftArrow;
    ImageView rightArrow;

    Drawable activeBackground;
    Drawable readyBackground;
    Drawable highlightBackground;

    int currentState = -1;

    private TaskView() {
    }

    /**
     * The only way to get an instance. The empty private constructor leaves every widget null.
     */
    public static TaskView create() {
        return new TaskView();
    }

    public final void setState(final int state) {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                // Runs on the main thread. Without root the call is dropped, and values other than
                // 0, 1 and 2 change nothing.
                if (root == null)
                    return;

                switch (state) {
                    // State 2: active background, highlight behind the card, arrows fully opaque
                    // and clickable, state icon shown.
                    case 2:
                        // setBackground and setImageAlpha were added in API 16. Older devices use
                        // setBackgroundDrawable and setAlpha(int), which take the same 0–255 alpha
                        // range.
                        if (Build.VERSION.SDK_INT >= 16) {
                            container.setBackground(activeBackground);
                            bgView.setBackground(highlightBackground);

                            leftArrow.setImageAlpha(255);
                            rightArrow.setImageAlpha(255);
                        } else {
                            container.setBackgroundDrawable(activeBackground);
                            bgView.setBackgroundDrawable(highlightBackground);

                            leftArrow.setAlpha(255);
                            rightArrow.setAlpha(255);
                        }

                        leftArrow.setClickable(true);
                        rightArrow.setClickable(true);

                        stateIcon.setVisibility(View.VISIBLE);
                        break;
                    // State 0: active background, no highlight, arrows dimmed to 125 of 255 (about
                    // half opacity) and not clickable, state icon hidden. Any exception is logged.
                    case 0:
                        LogUtil.d("djtest----0");
                        try {
                            if (Build.VERSION.SDK_INT >= 16) {
                                container.setBackground(activeBackground);
                                bgView.setBackground(null);

                                leftArrow.setImageAlpha(125);
                                rightArrow.setImageAlpha(125);
                            } else {
                                container.setBackgroundDrawable(activeBackground);
                                bgView.setBackgroundDrawable(null);

                                leftArrow.setAlpha(125);
                                rightArrow.setAlpha(125);
                            }

                            leftArrow.setClickable(false);
                            rightArrow.setClickable(false);

                            stateIcon.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            LogUtil.d("djtest----0:" + e.toString());
                        }
                        break;
                    // State 1: ready background, no highlight, arrows opaque and clickable, state
                    // icon hidden. Any exception is ignored.
                    case 1:
                        try {
                            if (Build.VERSION.SDK_INT >= 16) {
                                container.setBackground(readyBackground);
                                bgView.setBackground(null);

                                leftArrow.setImageAlpha(255);
                                rightArrow.setImageAlpha(255);
                            } else {
                                container.setBackgroundDrawable(readyBackground);
                                bgView.setBackgroundDrawable(null);

                                leftArrow.setAlpha(255);
                                rightArrow.setAlpha(255);
                            }

                            leftArrow.setClickable(true);
                            rightArrow.setClickable(true);

                            stateIcon.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            // ignored
                        }
                        break;
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the hint's space, so the card layout does not shift. Each hint method does
     * nothing when its icon is null.
     */
    public final void hideFirstHint() {
        if (hintIcon1 != null)
            hintIcon1.setVisibility(View.INVISIBLE);
    }

    public final void hideSecondHint() {
        if (hintIcon2 != null)
            hintIcon2.setVisibility(View.INVISIBLE);
    }

    public final void hideThirdHint() {
        if (hintIcon3 != null)
            hintIcon3.setVisibility(View.INVISIBLE);
    }
}
