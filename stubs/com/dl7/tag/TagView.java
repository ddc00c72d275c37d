// Stand-in for the TagLayout library (com.dl7.tag), written for com.quarevo.shiyan: only the members the app calls.
package com.dl7.tag;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

/** One tag: light grey with dark text, accent colour with white text when selected. */
public class TagView extends TextView {
    private static final int ACCENT = Color.rgb(255, 106, 92);

    public TagView(Context context) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_selected}, round(ACCENT, 16 * dp));
        bg.addState(new int[0], round(Color.rgb(238, 238, 238), 16 * dp));
        setBackground(bg);
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.WHITE, Color.rgb(51, 51, 51)}));
        setTextSize(14);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setPadding((int) (14 * dp), (int) (6 * dp), (int) (14 * dp), (int) (6 * dp));
        setClickable(true);
    }

    private static GradientDrawable round(int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    public interface OnTagClickListener {
        void onTagClick(int position, String text, int tagMode);
    }
}
