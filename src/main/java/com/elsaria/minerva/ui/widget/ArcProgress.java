/*
 * Draws an open ring track in one colour and, on top, the finished arc in another. The arc's
 * length is 270 degrees times progress / max. Every setter changes a field and calls invalidate,
 * so onDraw repaints from the current colours, max and progress. Each frame, onDraw fits the ring
 * into the largest square inside the padding and centres it.
 */
package com.elsaria.minerva.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elsaria.minerva.utils.DensityUtils;

/**
 * An open ring (270 degrees, gap at the bottom) whose finished part grows clockwise with
 * progress / max. For example, progress 50 of 100 colours half of the ring.
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;
    /**
     * Canvas angles start at 3 o'clock and grow clockwise. 135 is the lower left, and the
     * 270-degree sweep ends at 45, the lower right, which leaves the 90-degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = Color.GRAY;
    private int max = 100;
    private int progress = 0;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 4dp wide and has round ends.
        paint.setStrokeWidth(DensityUtils.dipToPx(context, 4));
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    public void setMax(int max) {
        // A max of 0 or less is ignored, so the division in onDraw never has a zero or negative
        // divisor.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * Kept between 0 and max.
     */
    public void setProgress(int progress) {
        // Example with max 100: -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle is inset by half the stroke, so the stroke, which is centred on the arc's
        // path, stays inside the square.
        float half = paint.getStrokeWidth() / 2;
        // Example: a 200x100 view with no padding gives size 100, left 50 and top 0. With an 8px
        // stroke the arc rectangle is (54, 4, 146, 96).
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        arcRect.set(left + half, top + half, left + size - half, top + size - half);

        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(arcRect, START_ANGLE, ARC_ANGLE, false, paint);
        if (progress > 0) {
            paint.setColor(finishedStrokeColor);
            // The float angle is multiplied before dividing, so no integer rounding happens.
            // Progress 50 of 100 sweeps 135 degrees, and 1 of 3 sweeps 90.
            canvas.drawArc(arcRect, START_ANGLE, ARC_ANGLE * progress / max, false, paint);
        }
    }
}
