package com.elsaria.minerva.ui.widget.showcase.minerva;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elsaria.minerva.ui.widget.showcase.shape.CircleShape;
import com.elsaria.minerva.ui.widget.showcase.shape.Shape;
import com.elsaria.minerva.utils.DensityUtils;

/**
 * A hint laid over a window: a mask in maskColor with an opening (shape) round the target, and a
 * line of text next to the target, or in the middle without one. It appears delay ms after show,
 * only once per singleUseId (kept in the "showcase" preferences), and goes on a tap on the text,
 * or on any touch with dismissOnTouch.
 */
public class ShowcaseView extends FrameLayout {

    private static final String PREFS_NAME = "showcase";

    final ViewGroup host;
    View target;
    Shape shape = new CircleShape();
    boolean dismissOnTouch = false;
    int maskColor = Color.parseColor("#cc000000");
    long delay = 0;
    String singleUseId;

    private final TextView hintView;
    private final Path outline = new Path();
    private final Rect targetRect = new Rect();

    ShowcaseView(Context context, ViewGroup host, int hintResId) {
        super(context);
        this.host = host;
        hintView = new TextView(context);
        hintView.setText(hintResId);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hintView.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dipToPx(context, 16);
        hintView.setPadding(padding, padding, padding, padding);
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Adds the hint to the window after the delay, unless it was shown before under singleUseId or
     * the window has gone by then.
     */
    void showLater() {
        final SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (singleUseId != null && prefs.getBoolean(singleUseId, false)) {
            return;
        }
        host.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getParent() != null || host.getWindowToken() == null) {
                    return;
                }
                host.addView(ShowcaseView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (singleUseId != null) {
                    prefs.edit().putBoolean(singleUseId, true).apply();
                }
                onDisplayed();
            }
        }, delay);
    }

    public void dismiss() {
        if (getParent() == host) {
            host.removeView(this);
            onDismissed();
        }
    }

    void onDisplayed() {
    }

    void onDismissed() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outline.reset();
        float hintTop = (getHeight() - hintView.getHeight()) / 2f;
        if (target != null) {
            int[] origin = new int[2];
            int[] location = new int[2];
            getLocationInWindow(origin);
            target.getLocationInWindow(location);
            targetRect.set(location[0] - origin[0], location[1] - origin[1],
                    location[0] - origin[0] + target.getWidth(), location[1] - origin[1] + target.getHeight());
            shape.addOutline(outline, targetRect);
            int gap = DensityUtils.dipToPx(getContext(), 24);
            hintTop = targetRect.centerY() < getHeight() / 2
                    ? targetRect.bottom + gap : targetRect.top - gap - hintView.getHeight();
        }
        hintView.setTranslationY(hintTop);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(outline, Region.Op.DIFFERENCE);
        canvas.drawColor(maskColor);
        canvas.restore();
        super.dispatchDraw(canvas);
    }

    /**
     * Keeps touches from the screen below while the hint shows.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }
}
