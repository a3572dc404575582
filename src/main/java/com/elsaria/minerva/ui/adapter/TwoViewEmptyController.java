/*
 * Switches a screen between its content view and an empty view that takes its place. The
 * constructor and showContent show content and hide the empty view. Every other show method hides
 * content and fills the empty view's image, tip and refresh button. The variants cover loading,
 * generic errors, three no-search-result looks, an empty sofa, plain messages and network errors.
 * The error and no-search-result variants wire the refresh button to the RetryAction given at
 * construction.
 */
package com.elsaria.minerva.ui.adapter;

import android.graphics.Color;
import android.view.View;

import com.androidquery.AQuery;
import com.elsaria.minerva.ui.widget.progress.GetProgressDrawable;
import com.elsaria.minerva.R;

public class TwoViewEmptyController {

    public static final int STATE_NO_SEARCH_RESULT = 0;
    public static final int STATE_NO_SEARCH_RESULT_DARK = 1;
    public static final int STATE_EMPTY_SOFA = 2;
    public static final int STATE_NETWORK = 3;
    public static final int STATE_MESSAGE = 4;

    View contentView;
    View emptyView;
    AQuery viewHelper;
    RetryAction retryAction;
    private int state = STATE_NO_SEARCH_RESULT;

    /**
     * The AQuery is bound to the empty view, so every id lookup below resolves inside it rather
     * than in the content.
     */
    public TwoViewEmptyController(View contentView, View emptyview, RetryAction retryAction) {
        this.contentView = contentView;
        this.emptyView = emptyview;
        this.retryAction = retryAction;
        contentView.setVisibility(View.VISIBLE);
        emptyview.setVisibility(View.INVISIBLE);
        viewHelper = new AQuery(emptyview);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the spinning progress drawable in the empty view while a load runs; showContent or
     * another show method replaces it.
     */
    public void showLoading() {
        contentView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        // A new drawable is built on each call and kept in no field; the next show method replaces
        // it as the image.
        GetProgressDrawable progress = new GetProgressDrawable(emptyView.getContext(), emptyView);
        viewHelper.id(R.id.image_empty).image(progress);
        viewHelper.id(R.id.tv_empty_tip).text("");
        viewHelper.id(R.id.btn_empty_refresh).gone();
        progress.start();
    }

    public void reset() {

    }

    public void showError(int errorCode, String message) {

        // Stops any animation still running on the image, so both branches start from a still
        // image.
        viewHelper.id(R.id.image_empty).getImageView().clearAnimation();
        // -101 is shown as a network error
        if (errorCode == -101) {
            this.showNetworkError();
        } else {
            contentView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            viewHelper
                    .id(R.id.image_empty)
                    .image(R.drawable.ic_error_empty)
                    .getImageView()
                    .setBackgroundResource(0);
            viewHelper.id(R.id.tv_empty_tip).text(message);

            // Each call installs a new listener that replaces the previous one, so a tap calls
            // onRetry once.
            viewHelper.id(R.id.btn_empty_refresh).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryAction.onRetry();
                }
            }).visible();
        }
    }

    public void showNoSearchResult() {
        viewHelper.id(R.id.image_empty).getImageView().clearAnimation();
        contentView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        viewHelper
                .id(R.id.image_empty)
                .image(R.drawable.ic_error_empty)
                .getImageView()
                .setBackgroundResource(0);
        viewHelper.id(R.id.tv_empty_tip).text(viewHelper.getContext().getString(R.string.tip_no_serarch_result));
        viewHelper.id(R.id.btn_empty_refresh).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAction.onRetry();
            }
        }).visible();
    }

    public void showNoSearchResultImage() {
        viewHelper.id(R.id.image_empty).getImageView().clearAnimation();
        contentView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        viewHelper
                .id(R.id.image_empty)
                .image(R.drawable.ic_error_no_search_result)
                .getImageView()
                .setBackgroundResource(0);
        viewHelper.id(R.id.tv_empty_tip).text(viewHelper.getContext().getString(R.string.tip_no_serarch_result));
        viewHelper.id(R.id.btn_empty_refresh).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAction.onRetry();
            }
        }).visible();
    }

    public void showNoSearchResultDark() {
        viewHelper.id(R.id.image_empty).getImageView().clearAnimation();
        contentView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        viewHelper
                .id(R.id.image_empty)
                .image(R.drawable.ic_error_no_search_result_dark)
                .getImageView()
                .setBackgroundResource(0);
        viewHelper
                .id(R.id.tv_empty_tip)
                .text(viewHelper.getContext().getString(R.string.tip_no_serarch_result))
                .textColor(Color.parseColor("#666666"));
        viewHelper.id(R.id.btn_empty_refresh).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAction.onRetry();
            }
        }).visible();
    }

    public void showEmptySofa() {
        viewHelper.id(R.id.image_empty).getImageView().clearAnimation();
        contentView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        // This variant makes the image visible explicitly and removes the refresh button, since an
        // empty list offers nothing to retry.
        viewHelper.id(R.id.image_empty)
                .image(R.drawable.ic_empty_sofa)
                .visible()
                .getImageView()
                .setBackgroundResource(0);
        viewHelper.id(R.id.tv_empty_tip).text(viewHelper.getContext().getString(R.string.tip_empty_sofa));
        viewHelper.id(R.id.btn_empty_refresh).gone();
    }

    public void showMessage(String message) {
        viewHelper.id(R.id.image_empty).getImageView().clearAnimation();
        contentView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        viewHelper
                .id(R.id.image_empty)
                .image(R.drawable.ic_launcher)
                .getImageView()
                .setBackgroundResource(0);
        viewHelper.id(R.id.tv_empty_tip).text(message);
        viewHelper.id(R.id.btn_empty_refresh).gone();
    }

    public void showNetworkError() {
        viewHelper.id(R.id.image_empty).getImageView().clearAnimation();
        // GONE, rather than INVISIBLE as in the other variants, also gives up the content's layout
        // space.
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        viewHelper.id(R.id.image_empty)
                .image(R.drawable.ic_error_network)
                .getImageView()
                .setBackgroundResource(0);
        viewHelper.id(R.id.tv_empty_tip)
                .text(viewHelper.getContext().getString(R.string.tip_network_error));
        viewHelper.id(R.id.btn_empty_refresh).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAction.onRetry();
            }
        }).visible();
    }

    /**
     * Called when the user taps refresh in an error or no-search-result variant.
     */
    public interface RetryAction {
        void onRetry();
    }
}
