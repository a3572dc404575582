/*
 * Builds and shows the first-use hint that a news page's text size can be changed. The Builder has
 * no target setter, so the hint text sits centred over the mask. As in ShowcaseSwitchList, the
 * setters write into the one showcase the Builder made, and show() only schedules it.
 */
package com.elsaria.minerva.ui.widget.showcase.minerva;

import android.app.Activity;
import android.view.ViewGroup;

import com.elsaria.minerva.R;
import com.elsaria.minerva.ui.widget.showcase.shape.Shape;

/**
 * First-use hint on a news page: the text size can be changed.
 */
public class ShowcaseTextSize extends ShowcaseView {

    ShowcaseTextSize(Activity activity) {
        super(activity, (ViewGroup) activity.getWindow().getDecorView(), R.string.showcase_text_size);
    }

    public static class Builder {
        private final ShowcaseTextSize showcase;

        public Builder(Activity activity) {
            showcase = new ShowcaseTextSize(activity);
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcase.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setShape(Shape shape) {
            showcase.shape = shape;
            return this;
        }

        public Builder setMaskColor(int maskColor) {
            showcase.maskColor = maskColor;
            return this;
        }

        /**
         * Milliseconds before the hint is added.
         */
        public Builder setDelay(int delay) {
            showcase.delay = delay;
            return this;
        }

        /**
         * Once the hint has been added under this id, later show() calls with the same id schedule
         * nothing.
         */
        public Builder singleUse(String showcaseId) {
            showcase.singleUseId = showcaseId;
            return this;
        }

        public ShowcaseTextSize show() {
            showcase.showLater();
            return showcase;
        }
    }
}
