package com.like;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the LikeButton library's LikeButton (no registry serves it). An ImageView that,
 * while enabled, toggles its liked state on each click and tells its OnLikeListener; setLiked
 * changes the state without telling it. The liked state is shown as the activated state: with no
 * image set in the layout, a solid dot, red when liked and grey when not.
 */
public class LikeButton extends ImageView {

    private OnLikeListener onLikeListener;
    private boolean liked;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        if (getDrawable() == null) {
            StateListDrawable dot = new StateListDrawable();
            dot.addState(new int[]{android.R.attr.state_activated}, dot(0xFFE53935));
            dot.addState(new int[0], dot(0xFFBDBDBD));
            setImageDrawable(dot);
        }
    }

    private static ShapeDrawable dot(int color) {
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        shape.getPaint().setColor(color);
        shape.setIntrinsicWidth(48);
        shape.setIntrinsicHeight(48);
        return shape;
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        setActivated(liked);
    }

    @Override
    public boolean performClick() {
        if (isEnabled()) {
            setLiked(!liked);
            if (onLikeListener != null) {
                if (liked) {
                    onLikeListener.liked(this);
                } else {
                    onLikeListener.unLiked(this);
                }
            }
        }
        return super.performClick();
    }
}
