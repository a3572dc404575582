/*
 * Draws an animated loading indicator from five bitmap layers stacked at the centre of the
 * drawable's bounds, each scaled to 0.8 and spun at its own rate and direction. The constructor
 * decodes the bitmaps, wraps each in a Sprite, sets the small intrinsic size, registers the view
 * as the drawable's callback and prepares an endlessly repeating animator. Once start() runs,
 * every animator frame sets each sprite's angle to milliseconds since start times its speed,
 * rebuilds its matrix and invalidates the drawable, and draw() paints the layers with those
 * matrices. stop() cancels the animator.
 */
package com.elsaria.minerva.ui.widget.progress;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.elsaria.minerva.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Progress indicator that draws rotating bitmap layers.
 */
public class GetProgressDrawable extends Drawable implements ValueAnimator.AnimatorUpdateListener {

    private static final float DEFAULT_STROKE_WIDTH = 5f;
    private static final int SMALL_STROKE_WIDTH = 10;
    private static final int SMALL_STROKE_OFFSET = 5;

    private static final float LARGE_STROKE_WIDTH = 5f;
    private static final int LARGE_STROKE_SIZE = 12;
    private static final int LARGE_STROKE_OFFSET = 6;

    /**
     * Each sprite's matrix is scaled by this factor about the bounds centre, so a 100 px bitmap is
     * drawn 80 px across.
     */
    private static final float DEFAULT_SCALE = 0.8f;

    /**
     * The indicator is shown in its large size.
     */
    static final int SIZE_LARGE = 0;

    /**
     * The indicator is shown in its small size.
     */
    static final int SIZE_SMALL = 1;

    private static final float REFERENCE_WIDTH = 1080;

    /**
     * Sizes are in dp and become pixels in setSizeValues; 40 dp at density 2.0 gives an 80 px
     * intrinsic width and height.
     */
    private static final int SMALL_SIZE = 40; // dp
    private static final float SMALL_RADIUS = 8.75f; // dp
    private static final float SMALL_THICKNESS = 2.5f; // dp

    private static final int LARGE_SIZE = 56; // dp
    private static final float LARGE_RADIUS = 12.5f; // dp
    private static final float LARGE_THICKNESS = 3f; // dp

    private static final float MIN_ARC_RATIO = .75f;
    private static final float START_RATIO = .5f;
    private static final float END_RATIO = 0.5f;

    private static final int ANIMATION_DURATION = 1332;

    private static final String TAG = GetProgressDrawable.class.getSimpleName();
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * Marks int parameters that take SIZE_LARGE or SIZE_SMALL.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface ProgressDrawableSize {
    }

    // Set via setSizeValues based on the chosen size.
    private double minWidth;
    private double minHeight;
    private float rotationOffset;

    private float strokeScale;

    private final int[] colors = {Color.BLACK};

    private final ArrayList<Animation> animations = new ArrayList<Animation>();
    private Sprite earthSprite;
    private Sprite bigRingSprite;
    private Sprite smallRingSprite;
    private Sprite starSprite;
    private Sprite getSprite;

    Bitmap bigRingBitmap;
    Bitmap smallRingBitmap;
    Bitmap getBitmap;
    Bitmap starBitmap;
    Bitmap earthBitmap;

    /**
     * The animated 0 to 1 value is never read; the animator only serves as a per-frame tick for
     * onAnimationUpdate.
     */
    ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);

    private View view;
    private Resources resources;
    /**
     * Wall-clock start in milliseconds, set in onAnimationStart; every frame's angles are measured
     * from it.
     */
    long startTime;
    long pauseTime;

    boolean running;

    public GetProgressDrawable(Context context, View view) {
        super();
        this.view = view;
        resources = context.getResources();

        bigRingBitmap = BitmapFactory.decodeResource(resources, R.drawable.progress_ring_big);
        smallRingBitmap = BitmapFactory.decodeResource(resources, R.drawable.progress_ring_small);
        getBitmap = BitmapFactory.decodeResource(resources, R.drawable.progress_get);
        starBitmap = BitmapFactory.decodeResource(resources, R.drawable.progress_star);
        earthBitmap = BitmapFactory.decodeResource(resources, R.drawable.progress_earth);

        // Speed is degrees per elapsed millisecond and direction is 1 forward, -1 reverse, 0 none.
        // The get sprite has direction 0, so it is centred and scaled but never rotated.
        earthSprite = new Sprite(earthBitmap, 1, 0.54f);
        bigRingSprite = new Sprite(bigRingBitmap, 1, 0.72f);
        smallRingSprite = new Sprite(smallRingBitmap, -1, 0.36f);
        starSprite = new Sprite(starBitmap, 1, 0.36f);
        getSprite = new Sprite(getBitmap, 0, 0);

        // Gives the drawable an intrinsic size before it is measured.
        setSizeMode(SIZE_SMALL);
        // invalidateSelf reaches the view through this callback, so each invalidation redraws the
        // view.
        setCallback(view);
        setupAnimator();
    }

    private void setSizeValues(double width, double height, double radius,
                               double thickness, float strokeWidth, float strokeOffset) {
        final float density = resources.getDisplayMetrics().density;
        // Only width and height are used here; both become pixels by multiplying by the screen
        // density.
        minWidth = width * density;
        minHeight = height * density;
    }

    /**
     * Any value other than SIZE_LARGE selects the small size.
     */
    public void setSizeMode(@ProgressDrawableSize int mode) {
        if (mode == SIZE_LARGE) {
            setSizeValues(LARGE_SIZE, LARGE_SIZE, LARGE_RADIUS, LARGE_THICKNESS,
                    LARGE_STROKE_SIZE, LARGE_STROKE_OFFSET);
        } else {
            setSizeValues(SMALL_SIZE, SMALL_SIZE, SMALL_RADIUS, SMALL_THICKNESS,
                    SMALL_STROKE_WIDTH, SMALL_STROKE_OFFSET);
        }
    }

    /**
     * angle is a fraction of a turn: 0.25 gives 90 degrees, which reverse sprites take as -90 and
     * the direction-0 sprite ignores.
     */
    public void setAngle(float angle) {
        earthSprite.setRotation(360 * angle);
        getSprite.setRotation(360 * angle);
        bigRingSprite.setRotation(360 * angle);
        smallRingSprite.setRotation(360 * angle);
        starSprite.setRotation(360 * angle);

        // The argument is ignored by the callback, so null is passed.
        callback.invalidateDrawable(null);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) minHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) minWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        drawSprites(canvas);
    }

    /**
     * Order sets stacking: the earth is drawn first and lies underneath, and the small ring is
     * drawn last and lies on top.
     */
    private void drawSprites(Canvas canvas) {
        canvas.drawBitmap(earthSprite.bitmap, earthSprite.matrix, null);
        canvas.drawBitmap(getSprite.bitmap, getSprite.matrix, null);
        canvas.drawBitmap(starSprite.bitmap, starSprite.matrix, null);
        canvas.drawBitmap(bigRingSprite.bitmap, bigRingSprite.matrix, null);
        canvas.drawBitmap(smallRingSprite.bitmap, smallRingSprite.matrix, null);
    }

    @Override
    public void setAlpha(int alpha) {
        earthSprite.alpha = alpha;
        bigRingSprite.alpha = alpha;
        smallRingSprite.alpha = alpha;
        starSprite.alpha = alpha;
        getSprite.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        // setAlpha keeps every sprite's alpha equal, so reading one sprite is enough.
        return earthSprite.alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Unlike setRotation, update adds speed times progress to the stored angle, so repeated calls
     * accumulate rotation.
     */
    private void setProgress(float progress) {
        earthSprite.update(0, progress);
        getSprite.update(0, progress);
        bigRingSprite.update(0, progress);
        smallRingSprite.update(0, progress);
        starSprite.update(0, progress);

        callback.invalidateDrawable(null);
    }

    private void setupAnimator() {
        animator.addUpdateListener(this);
        // With infinite repeats the animation keeps running until stop() cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // Stopping here also clears any view animation whenever the animator ends.
                stop();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
    }

    public void start() {
        Log.d(TAG, "start...");

        animator.start();
    }

    public void stop() {
        animator.cancel();
        view.clearAnimation();
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // Angles come from elapsed time rather than frame count, so frame rate does not change
        // rotation speed. After 1000 ms the big ring is at 720 degrees, the earth at 540, the star
        // at 360 and the small ring at -360.
        long deltaTime = System.currentTimeMillis() - startTime;

        earthSprite.setRotation(deltaTime * earthSprite.speed);
        getSprite.setRotation(deltaTime * getSprite.speed);
        smallRingSprite.setRotation(deltaTime * smallRingSprite.speed);
        bigRingSprite.setRotation(deltaTime * bigRingSprite.speed);
        starSprite.setRotation(deltaTime * starSprite.speed);

        callback.invalidateDrawable(null);
    }

    /**
     * Each method forwards to the drawable's own invalidate and schedule methods, which go to the
     * callback set in the constructor.
     */
    private final Callback callback = new Callback() {
        @Override
        public void invalidateDrawable(Drawable d) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable d, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable d, Runnable what) {
            unscheduleSelf(what);
        }
    };

    /**
     * Non-static, so getBounds() inside refers to the enclosing drawable's bounds.
     */
    private class Sprite {

        public static final int DIRECTION_REVERSE = -1;
        public static final int DIRECTION_NONE = 0;
        public static final int DIRECTION_FORWARD = 1;
        public int alpha;
        public Bitmap bitmap;
        public Matrix matrix;
        public float rotation;
        public float scale;
        public float x;
        public float y;
        public float width;
        public float height;
        public int direction = DIRECTION_NONE;
        public float speed = 200.0f;

        public Sprite(Bitmap bitmap, int direction, float speed) {
            this.matrix = new Matrix();
            this.bitmap = bitmap;
            this.direction = direction;
            this.speed = speed;

            initialize();
        }

        /**
         * Until the first update or setRotation call the matrix only translates by (0, 0), placing
         * the bitmap at the canvas origin unscaled.
         */
        private void initialize() {
            height = bitmap.getHeight();
            width = bitmap.getWidth();
            rotation = 0f;
            alpha = 255;
            scale = DEFAULT_SCALE;
            matrix.setTranslate(x, y);
        }

        /**
         * elapsedTime is not used; only interpolatedTime scales the angle change.
         */
        public void update(long elapsedTime, float interpolatedTime) {
            if (direction == DIRECTION_REVERSE) {
                rotation -= speed * interpolatedTime;
            } else if (direction == DIRECTION_FORWARD) {
                rotation += speed * interpolatedTime;
            }

            // setTranslate resets the matrix before the rotation and scale are added. With bounds
            // centred at (40, 40) and a 100 by 100 bitmap, the offset is (-10, -10), which puts
            // the bitmap's centre on the bounds centre.
            matrix.setTranslate(getBounds().centerX() - (width / 2.0f), getBounds().centerY() -
                    (height / 2.0f));

            if (direction != DIRECTION_NONE) {
                matrix.postRotate(rotation, getBounds().centerX(), getBounds().centerY());
            }

            matrix.postScale(scale, scale, getBounds().centerX(), getBounds().centerY());
        }

        /**
         * The angle is replaced, not added to. Reverse sprites store the negated angle, and
         * direction-0 sprites keep their previous angle.
         */
        public void setRotation(float rotation) {
            if (direction == DIRECTION_REVERSE) {
                this.rotation = -rotation;
            } else if (direction == DIRECTION_FORWARD) {
                this.rotation = rotation;
            }

            // The matrix is rebuilt from the current bounds on each call, so a change of bounds
            // takes effect at the next frame.
            matrix.setTranslate(getBounds().centerX() - (width / 2.0f), getBounds().centerY() -
                    (height / 2.0f));

            if (direction != DIRECTION_NONE) {
                matrix.postRotate(this.rotation, getBounds().centerX(), getBounds().centerY());
            }

            // Scaling comes after rotation and uses the same centre point, so the layer shrinks in
            // place without drifting.
            matrix.postScale(scale, scale, getBounds().centerX(), getBounds().centerY());
        }

    }

}
