/*
 * First-use hint shown over the topic popup dialog. The constructor puts the hint into the
 * dialog's window decor view, not the activity's, so the hint covers the dialog. Builder writes
 * target, touch dismissal, mask colour, shape, delay and single-use id straight into a
 * ShowcasePop's fields. show() then calls showLater and returns the same instance. The base class
 * calls onDisplayed and onDismissed, and these pass the event to each listener added with
 * addShowcaseListener.
 */
package com.elsaria.minerva.ui.widget.showcase.minerva;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.elsaria.minerva.R;
import com.elsaria.minerva.ui.widget.showcase.shape.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * First-use hint inside the topic popup dialog, laid over the dialog's window. Listeners hear when
 * it appears and when it goes.
 */
public class ShowcasePop extends ShowcaseView {

    /**
     * Listeners are kept in the order they were added and are told in that order. Adding one twice
     * makes it hear each event twice.
     */
    private final List<IShowcaseListener> listeners = new ArrayList<>();

    ShowcasePop(Activity activity, Dialog dialog) {
        // The dialog's decor view is the parent the hint is laid over, and the string resource is
        // its text.
        super(activity, (ViewGroup) dialog.getWindow().getDecorView(), R.string.showcase_topic_pop);
    }

    public void addShowcaseListener(IShowcaseListener listener) {
        listeners.add(listener);
    }

    @Override
    void onDisplayed() {
        // Each listener gets this ShowcasePop, so one listener can tell several hints apart.
        for (IShowcaseListener listener : listeners) {
            listener.onShowcaseDisplayed(this);
        }
    }

    @Override
    void onDismissed() {
        for (IShowcaseListener listener : listeners) {
            listener.onShowcaseDismissed(this);
        }
    }

    public interface IShowcaseListener {
        void onShowcaseDisplayed(ShowcasePop showcasePop);

        void onShowcaseDismissed(ShowcasePop showcasePop);
    }

    /**
     * Each Builder wraps a single ShowcasePop created in its constructor. Every setter changes
     * that same object.
     */
    public static class Builder {
        private final ShowcasePop showcase;

        public Builder(Activity activity, Dialog dialog) {
            showcase = new ShowcasePop(activity, dialog);
        }

        public Builder setTarget(View target) {
            showcase.target = target;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcase.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setMaskColor(int maskColor) {
            showcase.maskColor = maskColor;
            return this;
        }

        public Builder setShape(Shape shape) {
            showcase.shape = shape;
            return this;
        }

        public Builder setDelay(int delay) {
            showcase.delay = delay;
            return this;
        }

        /**
         * Stores the id in singleUseId, which the base class reads.
         */
        public Builder singleUse(String showcaseId) {
            showcase.singleUseId = showcaseId;
            return this;
        }

        /**
         * Returns the built instance, so the caller can add listeners to it.
         */
        public ShowcasePop show() {
            showcase.showLater();
            return showcase;
        }
    }
}
