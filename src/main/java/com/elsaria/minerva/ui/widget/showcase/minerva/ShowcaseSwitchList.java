/*
 * Builds and shows the first-use hint on the list layout switch. The Builder writes straight into
 * the fields of the one ShowcaseSwitchList its constructor makes, so every setter must come before
 * show(). show() only schedules the hint: it is added to the window's decor view after the delay,
 * or never if its single-use id is already recorded.
 */
package com.elsaria.minerva.ui.widget.showcase.minerva;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elsaria.minerva.R;
import com.elsaria.minerva.ui.widget.showcase.shape.CircleShape;

/**
 * First-use hint on the button that switches the list's layout.
 */
public class ShowcaseSwitchList extends ShowcaseView {

    ShowcaseSwitchList(Activity activity) {
        // The decor view is the host, so the mask spans the whole window.
        super(activity, (ViewGroup) activity.getWindow().getDecorView(), R.string.showcase_switch_list);
    }

    public static class Builder {
        private final ShowcaseSwitchList showcase;

        public Builder(Activity activity) {
            showcase = new ShowcaseSwitchList(activity);
        }

        public Builder setTarget(View target) {
            showcase.target = target;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcase.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder withCircleShape() {
            showcase.shape = new CircleShape();
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            showcase.maskColor = maskColour;
            return this;
        }

        public Builder setDelay(int delay) {
            showcase.delay = delay;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            showcase.singleUseId = showcaseId;
            return this;
        }

        /**
         * Returns before the hint is on screen; until it is added, dismiss() on the result does
         * nothing.
         */
        public ShowcaseSwitchList show() {
            showcase.showLater();
            return showcase;
        }
    }
}
