package top.wefor.circularanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Stand-in for the CircularAnim library (no registry serves it). show and hide reveal or cover
 * the given view with a circle that grows from, or shrinks to, the centre of the trigger view;
 * the view is made VISIBLE before a show and INVISIBLE after a hide, and the end listener is
 * called when that is done. Where the circular reveal can't run (before API 21, or on a view
 * that is not attached), the visibility is set at once.
 */
public class CircularAnim {

    private static final long DURATION = 618L;

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public static VisibleBuilder show(View animView) {
        return new VisibleBuilder(animView, true);
    }

    public static VisibleBuilder hide(View animView) {
        return new VisibleBuilder(animView, false);
    }

    public static class VisibleBuilder {

        private final View animView;
        private final boolean isShow;
        private View triggerView;

        VisibleBuilder(View animView, boolean isShow) {
            this.animView = animView;
            this.isShow = isShow;
        }

        public VisibleBuilder triggerView(View triggerView) {
            this.triggerView = triggerView;
            return this;
        }

        public void go() {
            go(null);
        }

        public void go(final OnAnimationEndListener listener) {
            if (Build.VERSION.SDK_INT < 21 || !animView.isAttachedToWindow()) {
                finish(listener);
                return;
            }
            int[] anim = new int[2];
            animView.getLocationInWindow(anim);
            int cx = animView.getWidth() / 2;
            int cy = animView.getHeight() / 2;
            if (triggerView != null) {
                int[] trigger = new int[2];
                triggerView.getLocationInWindow(trigger);
                cx = trigger[0] + triggerView.getWidth() / 2 - anim[0];
                cy = trigger[1] + triggerView.getHeight() / 2 - anim[1];
            }
            // The circle must reach the view's farthest corner from the centre.
            int dx = Math.max(cx, animView.getWidth() - cx);
            int dy = Math.max(cy, animView.getHeight() - cy);
            float maxRadius = (float) Math.hypot(dx, dy);

            if (isShow) {
                animView.setVisibility(View.VISIBLE);
            }
            Animator animator = ViewAnimationUtils.createCircularReveal(animView, cx, cy,
                    isShow ? 0f : maxRadius, isShow ? maxRadius : 0f);
            animator.setDuration(DURATION);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finish(listener);
                }
            });
            animator.start();
        }

        private void finish(OnAnimationEndListener listener) {
            animView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    }
}
