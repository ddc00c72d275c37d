/*
 * Draws five stars in a row, each an empty star with a filled copy clipped to that star's share of
 * the rating. Stars start at 20dp with 4dp gaps: onMeasure asks for that size, and onSizeChanged
 * scales both down when the view is given less. Touch changes the rating only while the view is
 * enabled and a listener is set. Both touch and setStars pass values through normalize, and the
 * listener hears the result.
 */
package com.quarevo.shiyan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars showing a rating from 0 to 5 in half steps: filled, half-filled or empty. With a
 * listener set, tapping or dragging across the stars changes the rating.
 */
public class CustomStarRatingView extends View {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_FILLED = Color.parseColor("#FF6F61");
    private static final int COLOR_EMPTY = Color.parseColor("#DDDDDD");
    private static final float STAR_SIZE_DP = 20;
    private static final float STAR_SPACING_DP = 4;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Star side and gap in pixels; set from dp in the constructor, rescaled in onSizeChanged and
     * read by onDraw and updateFromTouch.
     */
    private float starSize;
    private float starSpacing;
    /**
     * Only ever assigned through normalize, so it is a multiple of 0.5 within 0..5.
     */
    private float rating;
    private String viewName;
    private OnStarChangeListener onStarChangeListener;

    public interface OnStarChangeListener {
        void onStarChange(CustomStarRatingView view, float rating);
    }

    public CustomStarRatingView(Context context) {
        this(context, null);
    }

    public CustomStarRatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomStarRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        starSize = STAR_SIZE_DP * density;
        starSpacing = STAR_SPACING_DP * density;
        filledPaint.setColor(COLOR_FILLED);
        emptyPaint.setColor(COLOR_EMPTY);
    }

    /**
     * Shows the rating, rounded to a half star and kept within 0..5, and reports it to the
     * listener, so that a rating set in code counts the same as one chosen by touch.
     */
    public void setStars(float stars) {
        rating = normalize(stars);
        invalidate();
        // Unlike updateFromTouch, this notifies even when the rating did not change.
        if (onStarChangeListener != null) {
            onStarChangeListener.onStarChange(this, rating);
        }
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getViewName() {
        return viewName;
    }

    public void setOnStarChangeListener(OnStarChangeListener onStarChangeListener) {
        this.onStarChangeListener = onStarChangeListener;
    }

    private static float normalize(float stars) {
        // NaN is mapped to 0 first, because Math.min and Math.max pass NaN through.
        if (Float.isNaN(stars)) {
            return 0;
        }
        float clamped = Math.max(0, Math.min(STAR_COUNT, stars));
        // For example, 3.3 doubles to 6.6, rounds to 7 and gives 3.5; 3.2 gives 3.0; -1 clamps to
        // 0 and 7 to 5.
        return Math.round(clamped * 2) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        float size = STAR_SIZE_DP * density;
        float spacing = STAR_SPACING_DP * density;
        // At density 2 this asks for 5×40 + 4×8 = 232 px plus padding in width and 40 px plus
        // padding in height; resolveSize gives way to an exact or smaller limit from the parent.
        int desiredWidth = (int) Math.ceil(STAR_COUNT * size + (STAR_COUNT - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) Math.ceil(size) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stars shrink to fit a smaller view, keeping the ratio of size to spacing.
        float density = getResources().getDisplayMetrics().density;
        float availableWidth = w - getPaddingLeft() - getPaddingRight();
        float availableHeight = h - getPaddingTop() - getPaddingBottom();
        float size = STAR_SIZE_DP * density;
        float spacing = STAR_SPACING_DP * density;
        float fullWidth = STAR_COUNT * size + (STAR_COUNT - 1) * spacing;
        // Capped at 1 so stars never grow past 20dp, and floored at 0 when padding exceeds the
        // view; for example, 200 px against a full width of 232 gives about 0.86.
        float scale = Math.min(1f, Math.min(availableWidth / fullWidth, availableHeight / size));
        scale = Math.max(scale, 0f);
        starSize = size * scale;
        starSpacing = spacing * scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the row vertically within the padding; horizontally it starts at the left
        // padding.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + starSpacing);
            buildStar(left, top, starSize);
            canvas.drawPath(starPath, emptyPaint);
            // Share of star i covered by the rating: 3.5 gives 1 for stars 0–2, 0.5 for star 3 and
            // 0 for star 4, so star 3 is filled only on its left half.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                canvas.drawPath(starPath, filledPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Five-pointed star inscribed in the square at (left, top) with the given side.
     */
    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2;
        float cy = top + size / 2;
        float outer = size / 2;
        // Points alternate between the outer radius and 0.4 of it every 36°, starting straight up
        // at -90°.
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float r = i % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || onStarChangeListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture, so dragging across the
                // stars keeps reaching this view.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                updateFromTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                updateFromTouch(event.getX());
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps whatever rating the last move set.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The left half of a star gives a half star, the right half a whole one; left of the first
     * star gives 0.
     */
    private void updateFromTouch(float x) {
        float unit = starSize + starSpacing;
        float offset = x - getPaddingLeft();
        float newRating;
        if (offset <= 0 || unit <= 0) {
            newRating = 0;
        } else {
            int index = (int) (offset / unit);
            float within = offset - index * unit;
            // At density 2 a unit is 48 px: offset 100 gives index 2 and within 4, at most 20, so
            // 2.5; offset 130 gives within 34, so 3. A touch in a gap counts as a whole star, and
            // one past the last star is capped at 5 by normalize.
            newRating = index + (within <= starSize / 2 ? 0.5f : 1f);
        }
        newRating = normalize(newRating);
        // Only a real change redraws and notifies, so moving within one half star reports once.
        if (newRating != rating) {
            rating = newRating;
            invalidate();
            onStarChangeListener.onStarChange(this, rating);
        }
    }
}
