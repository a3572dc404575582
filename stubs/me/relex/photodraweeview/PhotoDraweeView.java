package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Stand-in for the PhotoDraweeView library's PhotoDraweeView (no registry serves it). A Fresco
 * SimpleDraweeView that reports each tap (click) to its OnPhotoTapListener, with the point as
 * fractions of the photo as shown fit-centred; update gives the photo's size, and until then the
 * whole view counts as the photo. Zooming is not rebuilt.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private OnPhotoTapListener onPhotoTapListener;
    private int imageWidth;
    private int imageHeight;
    private float touchX = -1;
    private float touchY = -1;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener onPhotoTapListener) {
        this.onPhotoTapListener = onPhotoTapListener;
    }

    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        if (onPhotoTapListener != null) {
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            float x = touchX < 0 ? viewWidth / 2 : touchX;
            float y = touchY < 0 ? viewHeight / 2 : touchY;
            float shownWidth = viewWidth;
            float shownHeight = viewHeight;
            if (imageWidth > 0 && imageHeight > 0) {
                float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
                shownWidth = imageWidth * scale;
                shownHeight = imageHeight * scale;
            }
            float left = (viewWidth - shownWidth) / 2;
            float top = (viewHeight - shownHeight) / 2;
            onPhotoTapListener.onPhotoTap(this,
                    shownWidth > 0 ? (x - left) / shownWidth : 0,
                    shownHeight > 0 ? (y - top) / shownHeight : 0);
        }
        touchX = -1;
        touchY = -1;
        return super.performClick();
    }
}
