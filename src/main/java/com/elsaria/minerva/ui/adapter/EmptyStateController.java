/*
 * Drives one placeholder view that stands in for a screen's content. It starts invisible, and each
 * show method makes it visible and fills the same image, tip text and refresh button with an
 * error, no-search-result, plain-message or loading look. Every show method except showLoading
 * first clears any animation on the image. showLoading builds one progress drawable on its first
 * call and keeps it with the image view, and stopLoading works only through those two fields. The
 * error and no-search-result methods wire the refresh button to the RetryCallback given at
 * construction.
 */
package com.elsaria.minerva.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;
import com.elsaria.minerva.ui.widget.progress.GetProgressDrawable;

public class EmptyStateController {

    public static final int STATE_EMPTY = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_NETWORK = 2;
    public static final int STATE_SEARCH = 3;
    public static final int STATE_LOADING = 4;

    View rootView;
    AQuery viewHelper;
    RetryCallback retryCallback;
    private int state = STATE_EMPTY;
    GetProgressDrawable progressDrawable;
    ImageView emptyImage;

    /**
     * The root is hidden at once, so nothing shows until a show method runs. The AQuery is bound
     * to rootView, so every id lookup below resolves inside it.
     */
    public EmptyStateController(View rootView, RetryCallback retryCallback) {
        this.rootView = rootView;
        this.retryCallback = retryCallback;
        rootView.setVisibility(View.INVISIBLE);
        viewHelper = new AQuery(rootView);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void hide() {
        rootView.setVisibility(View.INVISIBLE);
    }

    public void showError(int errorCode, String message) {
        // Stops any animation still running on the image before its drawable is replaced, on both
        // the network and the generic branch.
        viewHelper.id(R.id.image_empty).getImageView().clearAnimation();
        // -101 is shown as a network error
        if (errorCode == -101) {
            this.showNetworkError();
        } else {
            rootView.setVisibility(View.VISIBLE);
            viewHelper
                    .id(R.id.image_empty)
                    .image(R.drawable.ic_error_empty)
                    .visible()
                    .getImageView()
                    .setBackgroundResource(0);
            viewHelper.id(R.id.tv_empty_tip).text(message);

            // Each call installs a new listener that replaces the previous one, so a tap calls
            // onRetry once.
            viewHelper.id(R.id.btn_empty_refresh).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryCallback.onRetry();
                }
            }).visible();
        }
    }

    public void showNoSearchResult() {
        viewHelper.id(R.id.image_empty).getImageView().clearAnimation();
        rootView.setVisibility(View.VISIBLE);
        viewHelper
                .id(R.id.image_empty)
                .image(R.drawable.ic_error_empty)
                .visible()
                .getImageView()
                .setBackgroundResource(0);
        // Same look as the generic error, but the tip comes from the no-search-result string
        // resource instead of a caller's message.
        viewHelper.id(R.id.tv_empty_tip).text(viewHelper.getContext().getString(R.string.tip_no_serarch_result));
        viewHelper.id(R.id.btn_empty_refresh).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryCallback.onRetry();
            }
        }).visible();
    }

    public void showMessage(String message) {
        viewHelper.id(R.id.image_empty).getImageView().clearAnimation();
        rootView.setVisibility(View.VISIBLE);
        // Unlike the other show methods, the image is not made visible here, so it keeps whatever
        // visibility it already had.
        viewHelper
                .id(R.id.image_empty)
                .image(R.drawable.ic_launcher)
                .getImageView()
                .setBackgroundResource(0);
        viewHelper.id(R.id.tv_empty_tip).text(message);
        // Plain messages offer no retry, so the refresh button is removed from the layout.
        viewHelper.id(R.id.btn_empty_refresh).gone();
    }

    public void showNetworkError() {
        viewHelper.id(R.id.image_empty).getImageView().clearAnimation();
        rootView.setVisibility(View.VISIBLE);
        viewHelper.id(R.id.image_empty).image(R.drawable.ic_error_network).visible()
                .getImageView()
                .setBackgroundResource(0);
        viewHelper.id(R.id.tv_empty_tip).text(viewHelper.getContext().getString(R.string.tip_network_error));
        viewHelper.id(R.id.btn_empty_refresh).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryCallback.onRetry();
            }
        }).visible();
    }

    public void showLoading() {
        rootView.setVisibility(View.VISIBLE);
        // The drawable and the image view are looked up only once and reused on every later
        // showLoading call.
        if (progressDrawable == null) {
            progressDrawable = new GetProgressDrawable(rootView.getContext(), rootView);
            emptyImage = (ImageView) rootView.findViewById(R.id.image_empty);
        }
        // The tip is blanked and the button removed, so only the spinning drawable is visible
        // while loading.
        emptyImage.setImageDrawable(progressDrawable);
        viewHelper.id(R.id.tv_empty_tip).text("");

        viewHelper.id(R.id.btn_empty_refresh).gone();
        emptyImage.setVisibility(View.VISIBLE);

        progressDrawable.start();
    }

    public void stopLoading() {
        // emptyImage is set only by showLoading, so stopLoading does nothing before the first
        // showLoading. It hides the image until a show method that calls visible() brings it back.
        if (emptyImage != null) {
            progressDrawable.stop();
            emptyImage.setVisibility(View.INVISIBLE);
        }
    }

    public interface RetryCallback {
        void onRetry();
    }
}
