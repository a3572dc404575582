package com.elsaria.minerva.ui.widget.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the app's GetProgressDrawable in its centre; start() and stop() run and halt the spinning.
 */
public class ProgressView extends ImageView {

    private final GetProgressDrawable progressDrawable;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressDrawable = new GetProgressDrawable(context, this);
        setScaleType(ScaleType.CENTER);
        setImageDrawable(progressDrawable);
    }

    public void start() {
        progressDrawable.start();
    }

    public void stop() {
        progressDrawable.stop();
    }
}
