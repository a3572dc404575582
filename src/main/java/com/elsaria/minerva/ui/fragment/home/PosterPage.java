/*
 * Shows one poster fetched for the current date, with a skip button that reports to the hosting
 * activity. initViews binds views through AQuery and starts GetPosterReq; when the poster arrives
 * while the fragment is added, showPoster fills image, title, digest, date and author and makes
 * the image open a screen chosen by the poster's content type. The skip listener is taken from the
 * activity in onAttach only if it implements SkipListener; otherwise the skip button does nothing.
 */
package com.elsaria.minerva.ui.fragment.home;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.PosterItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.gtc.GetPosterReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.Date;

public class PosterPage extends Fragment {
    /**
     * AQuery wrapper over the root view; showPoster looks views up by id through it, so initViews
     * must have run first.
     */
    com.androidquery.AQuery viewBinder;
    SkipListener skipListener;

    public static PosterPage newInstance() {
        PosterPage fragment = new PosterPage();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poster_page, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        viewBinder = new com.androidquery.AQuery(rootView);
        viewBinder.id(R.id.btn_poster_skip).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipListener != null) {
                    skipListener.onSkip();
                }
            }
        });

        // The poster request carries the current time as formatted by DateFormatUtils.
        new GetPosterReq(getActivity(), DateFormatUtils.formatDateTime(new Date())).execute(new Action.Callback<PosterItem>
                () {
            @Override
            public void onCompleted(PosterItem posterItem) {
                // A poster that arrives after the fragment has left is dropped.
                if (isAdded()) {
                    showPoster(posterItem);
                }
            }

            @Override
            public void progress() {

            }

            @Override
            public void onError(int code, String message) {
                Navigator.showToastText(getActivity(), message);
            }
        });
    }

    private void showPoster(final PosterItem item) {
        SimpleDraweeView thumb = (SimpleDraweeView) viewBinder.id(R.id.image_poster).getView();
        // An empty or null thumb URL leaves the image view as laid out.
        if (!TextUtils.isEmpty(item.getThumb())) {
            thumb.setImageURI(Uri.parse(item.getThumb()));
        }
        // Title in opaque white (ARGB 0xFFFFFFFF).
        viewBinder.id(R.id.tv_item_title).text(item.getTitle()).textColor(0xFFFFFFFF);
        viewBinder.id(R.id.tv_item_digest).text(item.getDescription());
        viewBinder.id(R.id.tv_item_date).text(item.getAddTime());
        SimpleDraweeView authorIcon = (SimpleDraweeView) viewBinder.id(R.id.image_item_author).getView();
        if (!TextUtils.isEmpty(item.getAuthorIcon())) {
            authorIcon.setImageURI(Uri.parse(item.getAuthorIcon()));
        }
        viewBinder.id(R.id.tv_item_author).text(item.getAuthorName());
        viewBinder.id(R.id.image_poster).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes by content type: "news" opens the news detail flagged as coming from an
                // ad, with the id and thumb; "topic" opens the topic detail; "ad" opens a web view
                // with the item's title; any other type does nothing.
                if (item.getContentType().equals("news")) {
                    Navigator.startNewsDetailFromAd(v.getContext(), true, item.getId(), item.getThumb());
                } else if (item.getContentType().equals("topic")) {
                    Navigator.startTopicDetailById(v.getContext(), item.getId());
                } else if (item.getContentType().equals("ad")) {
                    Navigator.startWebView(v.getContext(), "www.baidu.com", item.getTitle());
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity implementing SkipListener receives skip presses; skipListener stays
        // null otherwise.
        if(activity instanceof SkipListener) {
            skipListener = (SkipListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Implemented by a hosting activity that wants to know when the skip button is pressed.
     */
    public interface SkipListener {
        void onSkip();
    }
}
