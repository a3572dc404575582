/*
 * Lists recommended gallery items for one news id in a two-column grid where every third item
 * spans the full width. onCreate reads the id from the arguments, onCreateView binds the
 * RecyclerView, and onViewCreated sets up the grid, attaches the adapter and starts the request.
 * The adapter is built on the newsList field itself, so results are copied into that same list and
 * the adapter is notified, rather than a new adapter being created.
 */
package com.elsaria.minerva.ui.fragment.picset;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.v2.GalleryRecommendReq;
import com.elsaria.minerva.ui.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends Fragment {

    @Bind(R.id.recyclerview)
    RecyclerView recyclerview;

    GalleryAdapter adapter;
    GridLayoutManager layoutManager;

    String newsId;
    /**
     * Shared with the adapter from onViewCreated on; it must be changed in place, because
     * assigning a new list would leave the adapter showing the old one.
     */
    List<NewsItem> newsList = new ArrayList<>();

    public static RecommendFragment newInstance(String newsId) {
        RecommendFragment fragment = new RecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newsId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsId = getArguments().getString("newsId");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_recommend_gallery, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position modulo 3 picks the width: positions 0, 3, 6 and so on take both columns
                // and the rest take one each, so items run one wide and then two narrow. For
                // example, position 4 gives offset 1 and a span of 1.
                int offset = position % 3;
                int spanSize;
                switch (offset) {
                    case 0:
                        spanSize = 2;
                        break;
                    default:
                        spanSize = 1;
                        break;
                }
                return spanSize;
            }
        });
        adapter = new GalleryAdapter(newsList);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(adapter);
        // Called only after the adapter is attached, so a reply always has an adapter to notify.
        loadRecommendations();
    }

    public void loadRecommendations() {
        new GalleryRecommendReq(getActivity(), newsId).execute(new Action.Callback<List<NewsItem>>() {

            @Override
            public void onCompleted(List<NewsItem> list) {
                onNewsLoaded(list);
            }

            @Override
            public void progress() {

            }

            // Errors and progress are ignored, and the grid keeps whatever it showed before.
            @Override
            public void onError(int status, String message) {

            }

            public void onNewsLoaded(List<NewsItem> newsItems) {
                // isAdded drops a reply that arrives after the fragment was removed. A null list
                // leaves the current items in place, while an empty list clears the grid.
                if (RecommendFragment.this.isAdded() && newsItems != null) {
                    RecommendFragment.this.newsList.clear();
                    RecommendFragment.this.newsList.addAll(newsItems);
                    RecommendFragment.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view reference so the RecyclerView is not kept after the fragment's
        // view is destroyed.
        ButterKnife.unbind(this);
    }
}
