/*
 * Turns a double tap into a heart that floats from the tap point for one second, rising, growing,
 * turning and fading while it drifts sideways toward the middle of the screen. Touches go through
 * a GestureDetector, and both confirmed single taps and double taps are also reported to
 * OnLikeViewClickListener. A double tap posts a message to handler, which starts showHeart unless
 * a heart is already animating. The ValueAnimator is used only as a frame clock: each update moves
 * the Heart by real elapsed time and invalidates, onDraw paints it through a matrix, and end or
 * cancel clears it.
 */
package com.elsaria.minerva.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elsaria.minerva.R;
import com.elsaria.minerva.utils.Logger;

import java.util.Random;

public class LikeView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = LikeView.class.getSimpleName();

    Bitmap heartBitmap;
    OnLikeViewClickListener clickListener;
    Random random = new Random();
    float touchX, touchY;
    GestureDetector gestureDetector;

    public LikeView(Context context) {
        super(context);
        init();
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // setLayerType exists from API 11, hence the version check. LAYER_TYPE_NONE draws the view
        // without an offscreen layer.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(LAYER_TYPE_NONE, null);
        }
        // Decoded once per view and shared by every heart it shows.
        heartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dashboard_like_on_default);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);

        // The animator's 0 to 1 value is never read; it just produces frames for 1000 ms, which
        // sets how long a heart lives.
        animator.addUpdateListener(this);
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // While this flag is true, handler ignores further double taps, so only one heart
                // exists at a time.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.d(TAG, "end...");
                animating = false;
                hideHeart();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
                hideHeart();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // The plain listener only claims the down event, so the view keeps receiving the gesture.
        // Tap handling goes through tapListener.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        // Taps are routed only through tapListener, so single taps arrive after the double-tap
        // timeout has passed.
        gestureDetector.setOnDoubleTapListener(tapListener);
    }

    public void setOnLikeViewClickListener(OnLikeViewClickListener listener) {
        clickListener = listener;
    }

    GestureDetector.OnDoubleTapListener tapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // This fires only once the detector has ruled out a second tap.
            if (clickListener != null) {
                clickListener.onSingleTap();
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // The coordinates are stored before posting, because handler reads them rather than
            // the message. The listener is told of the double tap even when no new heart is shown.
            touchX = motionEvent.getX();
            touchY = motionEvent.getY();
            handler.sendEmptyMessage(0);
            if (clickListener != null) {
                clickListener.onDoubleTap2(touchX, touchY);
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result decides whether the view keeps the rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    boolean animating = false;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The check runs when the message is handled, so a heart that is still animating then
            // blocks the new one.
            if (msg.what == 0 && !animating) {
                showHeart(touchX, touchY);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the heart
        if (heart != null) {
            // matrix logic: translate is a "recenter" for the upcoming scale, so we
            // move it so the scaling will appear right, then we apply the scale effect then move it back
            matrix.setTranslate(-heart.width / 2, -heart.height / 2);
            // The two translations cancel each other's half-size offsets, so the bitmap's top-left
            // corner lands at (x, y).
            matrix.postTranslate((heart.width / 2) + heart.x, (heart.height / 2) + heart.y);
            // No pivot is given, so the rotation turns the bitmap about the view's origin.
            matrix.postRotate(heart.rotation);
            // Scaling pivots at half a bitmap width to the right of x, at height y.
            matrix.postScale(heart.scale, heart.scale, heart.bitmap.getWidth() / 2 + heart.x, heart.y);

            // heart.alpha can fall below 0 late in a run; Paint.setAlpha takes the value as it is.
            paint.setAlpha(heart.alpha);
            canvas.drawBitmap(heart.bitmap, matrix, paint);
        }
    }

    Heart heart;

    private class Heart {

        public static final int DIRECTION_LEFT = 0;
        public static final int DIRECTION_RIGHT = 1;

        public int alpha;
        public Bitmap bitmap;
        public float x;
        public float y;
        public float width;
        public float height;

        // scale multiplicator
        public float scale;
        // rotation on angle
        public float rotation;

        // in this case negative to left
        public int direction = DIRECTION_LEFT;
        /**
         * Horizontal speed in pixels per second. update adds 1 to it after every frame, so the
         * sideways drift speeds up with the frame rate.
         */
        public float xSpeed = 75f;
        public float riseSpeed = 500f;

        public float rotationSpeed = 0.75f;
        public float scaleSpeed = 1f;
        // alpha speed
        public float fadeSpeed = 200f;

        @Override
        public String toString() {
            return "Heart{" +
                    "alpha=" + alpha +
                    ", x=" + x +
                    ", y=" + y +
                    ", scale=" + scale +
                    ", rotation=" + rotation +
                    ", direction=" + direction +
                    '}';
        }

        /**
         * All speeds are per second and scaled by deltaTime. With 0.016 s and the left direction,
         * x drops by 75 × 0.016 = 1.2 px and xSpeed becomes 76. y rises by 8 px, scale grows by
         * 0.016, and alpha falls by 3.2. The int alpha is truncated, so 255 becomes 251.
         */
        public void update(long currentTime, float deltaTime) {
            Logger.debug(TAG, "delta:" + deltaTime);

            if (direction == DIRECTION_LEFT) {
                // update x position based on speed
                x -= (xSpeed++) * deltaTime;
                // update rotation
                rotation -= rotationSpeed * deltaTime;
            } else {
                // update x position based on speed
                x += (xSpeed++) * deltaTime;
                // update rotation
                rotation += rotationSpeed * deltaTime;
            }

            // update y position based on time
            y -= riseSpeed * deltaTime;
            // update scale
            scale += scaleSpeed * deltaTime;
            // update alpha
            alpha -= fadeSpeed * deltaTime;
        }
    }

    long startTime;
    long lastFrameTime;
    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    private Paint paint;
    private static final long animationDelay = 500;

    public void showHeart(float x, float y) {
        touchX = x;
        touchY = y;

        Logger.debug(TAG, "start...");
        startTime = System.currentTimeMillis();
        lastFrameTime = startTime;
        heart = new Heart();
        heart.bitmap = heartBitmap;
        heart.height = heart.bitmap.getHeight();
        heart.width = heart.bitmap.getWidth();
        heart.x = touchX;
        heart.y = touchY;
        heart.xSpeed = 75f;
        // The direction is chosen against the display width, not the view width. A tap left of the
        // screen's middle drifts right, and any other tap drifts left.
        if (touchX < (getResources().getDisplayMetrics().widthPixels / 2)) {
            heart.direction = Heart.DIRECTION_RIGHT;
        } else {
            heart.direction = Heart.DIRECTION_LEFT;
        }

        heart.rotation = 0;
        heart.alpha = 255;
        // Every new heart starts unrotated, fully opaque and at its natural size.
        heart.scale = 1;
        animator.start();
    }

    public void hideHeart() {
        // Cancelling first stops update callbacks, and they would fail if heart became null while
        // frames were still arriving.
        animator.cancel();
        heart = null;
    }

    public Matrix matrix = new Matrix();

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // calculate time
        long currentTime = System.currentTimeMillis();
        long elapsedTime = (currentTime - startTime);

        // This is the time since the previous frame in seconds, so 16 ms gives 0.016. Using it
        // keeps the motion tied to real time even when frames are uneven.
        float deltaTime = ((float) (currentTime - lastFrameTime)) / 1000;
        lastFrameTime = currentTime;

        // heart is set by showHeart before animator.start, so updates always find one.
        heart.update(elapsedTime, deltaTime);
        invalidate();
    }

    public interface OnLikeViewClickListener {
        // 直接点击
        void onSingleTap();

        // 双击
        void onDoubleTap2(float x, float y);
    }
}
