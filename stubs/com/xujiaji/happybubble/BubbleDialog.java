// Stand-in for HappyBubble (com.xujiaji.happybubble), written for com.quarevo.shiyan: only the members the app calls.
package com.xujiaji.happybubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/** A Dialog whose content sits in a rounded bubble next to the clicked view. */
public class BubbleDialog extends android.app.Dialog {
    public enum Position {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private Position[] positions = {Position.TOP};
    private View bubbleContent;
    private View clickedView;
    private boolean transparentBackground;
    private FrameLayout bubble;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setPosition(Position... position) {
        if (position != null && position.length > 0) positions = position.clone();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setTransParentBackground() {
        transparentBackground = true;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setBubbleContentView(View view) {
        bubbleContent = view;
        if (bubble != null) {
            bubble.removeAllViews();
            addContent();
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setClickedView(View view) {
        clickedView = view;
        return (T) this;
    }

    @Override
    public void show() {
        float dp = getContext().getResources().getDisplayMetrics().density;
        // The bubble is a plain rounded white frame with a grey border and no pointer, whereas
        // HappyBubble's bubble draws an arrow aimed at the clicked view.
        if (bubble == null) {
            bubble = new FrameLayout(getContext());
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(8 * dp);
            bg.setStroke(Math.max(1, (int) dp), Color.rgb(221, 221, 221));
            bubble.setBackground(bg);
            int pad = (int) (6 * dp);
            bubble.setPadding(pad, pad, pad, pad);
            addContent();
            setContentView(bubble);
        }
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (transparentBackground) window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        place(window, (int) (4 * dp));
        super.show();
    }

    private void addContent() {
        if (bubbleContent == null) return;
        if (bubbleContent.getParent() instanceof ViewGroup parent) parent.removeView(bubbleContent);
        bubble.addView(bubbleContent);
    }

    private void place(Window window, int gap) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (clickedView == null || !clickedView.isAttachedToWindow()) {
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            return;
        }
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        bubble.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        int bw = bubble.getMeasuredWidth(), bh = bubble.getMeasuredHeight();
        int[] loc = new int[2];
        clickedView.getLocationOnScreen(loc);
        int aw = clickedView.getWidth(), ah = clickedView.getHeight();
        Rect frame = new Rect();
        clickedView.getWindowVisibleDisplayFrame(frame);
        if (frame.isEmpty()) frame.set(0, 0, dm.widthPixels, dm.heightPixels);
        Position chosen = positions[0];
        for (Position p : positions) {
            if (fits(p, loc, aw, ah, bw, bh, gap, frame)) {
                chosen = p;
                break;
            }
        }
        int x, y;
        switch (chosen) {
            case LEFT:
                x = loc[0] - bw - gap;
                y = loc[1] + ah / 2 - bh / 2;
                break;
            case RIGHT:
                x = loc[0] + aw + gap;
                y = loc[1] + ah / 2 - bh / 2;
                break;
            case BOTTOM:
                x = loc[0] + aw / 2 - bw / 2;
                y = loc[1] + ah + gap;
                break;
            default:
                x = loc[0] + aw / 2 - bw / 2;
                y = loc[1] - bh - gap;
        }
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = Math.max(frame.left, Math.min(x, frame.right - bw)) - frame.left;
        lp.y = Math.max(frame.top, Math.min(y, frame.bottom - bh)) - frame.top;
        window.setAttributes(lp);
    }

    private static boolean fits(Position p, int[] loc, int aw, int ah, int bw, int bh, int gap, Rect frame) {
        switch (p) {
            case LEFT:
                return loc[0] - bw - gap >= frame.left;
            case RIGHT:
                return loc[0] + aw + gap + bw <= frame.right;
            case BOTTOM:
                return loc[1] + ah + gap + bh <= frame.bottom;
            default:
                return loc[1] - bh - gap >= frame.top;
        }
    }
}
