/*
 * Shows a three-column grid of categories under a pull-to-refresh layout, a horizontal top-ten
 * news strip, and a search button. Views are bound in onCreateView and unbound in onDestroyView;
 * onViewCreated wires layout managers and adapters over the fields' lists, then loads categories
 * with a long cache life. A pull or a retry from the empty view reloads with a cache life of 0.
 * The top-ten strip is fetched when the fragment is shown through onHiddenChanged and hidden when
 * that request fails or returns null. Result and error callbacks check isAdded before touching
 * views.
 */
package com.elsaria.minerva.ui.fragment.faxian;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.Category;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.data.io.NewsApi;
import com.elsaria.minerva.data.io.v2.FaxianRecommendReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.adapter.CategoryAdapter;
import com.elsaria.minerva.ui.adapter.TwoViewEmptyController;
import com.elsaria.minerva.ui.adapter.Top10Adapter;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class FaxianFragment extends Fragment implements GetRefreshLayout.OnRefreshListener {
    @Bind(R.id.btn_menu_search)
    TextView btnMenuSearch;
    @Bind(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @Bind(R.id.swipeRefreshLayout)
    GetRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.emptyLayout)
    LinearLayout emptyLayout;

    @Bind(R.id.recyclerview_faxian_top10)
    RecyclerView recyclerviewFaxianTop10;
    @Bind(R.id.layout_faxian_top10)
    LinearLayout layoutFaxianTop10;

    /**
     * Handed to CategoryAdapter in onViewCreated, so each load clears and refills this same list
     * object and then notifies the adapter.
     */
    List<Category> categories = new ArrayList<>();
    CategoryAdapter categoryAdapter;
    GridLayoutManager gridLayoutManager;
    /**
     * Switches between the refresh layout and emptyLayout; its retry action calls onRefresh, so a
     * retry is a forced reload.
     */
    TwoViewEmptyController listStateHelper;

    Top10Adapter top10Adapter;
    LinearLayoutManager top10LayoutManager;
    /**
     * Handed to Top10Adapter in onViewCreated and refilled in place by loadTop10.
     */
    List<NewsItem> top10News = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faxian, container, false);
        // ButterKnife fills the @Bind fields from rootView here; they stay null before this runs
        // and after onDestroyView.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        listStateHelper = new TwoViewEmptyController(mSwipeRefreshLayout, emptyLayout, new TwoViewEmptyController.RetryAction() {
            @Override
            public void onRetry() {
                onRefresh();
            }
        });
        // Three categories per row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        top10LayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal, so the top-ten items scroll sideways in a single row.
        top10LayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        recyclerviewFaxianTop10.setLayoutManager(top10LayoutManager);

        categoryAdapter = new CategoryAdapter(getActivity(), categories);
        mRecyclerView.setAdapter(categoryAdapter);

        top10Adapter = new Top10Adapter(top10News);
        recyclerviewFaxianTop10.setAdapter(top10Adapter);

        btnMenuSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startSearchActivity(v.getContext());
            }
        });
        // cache max-age, which IO counts in seconds
        loadCategories(2592000000L);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The strip is fetched on a show, not on view creation, so top10News stays empty until the
        // fragment has been hidden and shown again at least once.
        if (!hidden) {
            loadTop10();
        }

        // Analytics page timing: hiding ends the "GET-FAXIAN" page and showing starts it, only
        // while the fragment is added.
        if (isAdded()) {
            if (hidden) {
                com.umeng.analytics.MobclickAgent.onPageEnd("GET-FAXIAN");
            } else {
                com.umeng.analytics.MobclickAgent.onPageStart("GET-FAXIAN");
            }
        }
    }

    private void loadTop10() {
        new FaxianRecommendReq(getContext()).execute(new Action.Callback<List<NewsItem>>() {
            @Override
            public void onCompleted(List<NewsItem> newsItems) {
                // The answer can arrive after the fragment has left, with its views unbound.
                if (!isAdded()) {
                    return;
                }
                // A non-null list, even an empty one, shows the strip and replaces its items; null
                // hides the strip.
                if (newsItems != null) {
                    layoutFaxianTop10.setVisibility(View.VISIBLE);
                    top10News.clear();
                    top10News.addAll(newsItems);
                    top10Adapter.notifyDataSetChanged();
                } else {
                    layoutFaxianTop10.setVisibility(View.GONE);
                }
            }

            @Override
            public void progress() {

            }

            @Override
            public void onError(int code, String message) {
                if (isAdded()) {
                    layoutFaxianTop10.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields; the isAdded checks in the callbacks keep late responses from
        // reaching them.
        ButterKnife.unbind(this);
    }

    @Override
    public void onRefresh() {
        // A lifetime of 0 is the forced reload; the first load in onViewCreated passes its long
        // lifetime instead.
        loadCategories(0);
    }

    /**
     * Loads the category grid. lifeTime is the cache max-age in seconds, as IO takes it. View work
     * checks isAdded because the response can arrive after the fragment has left.
     */
    public void loadCategories(long lifeTime) {
        IO.getInstance().setUseCache(true, lifeTime).execute(NewsApi.class).getCategories().subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new GetSubscriber() {
                    @Override
                    public void onSuccess(Action.CommonResult commonResult) {
                        // The cast assumes getCategories delivers a CategoryListResult; any other
                        // type throws ClassCastException.
                        NewsApi.CategoryListResult categoryListResult = (NewsApi.CategoryListResult) commonResult;
                        if (isAdded()) {
                            // Filled rows replace the grid and the content view set in onStart
                            // stays. With a null result or null rows the list is kept, and the
                            // view shows content if earlier categories exist, else the empty view.
                            if (categoryListResult != null && categoryListResult.rows != null) {
                                categories.clear();
                                categories.addAll(categoryListResult.rows);
                                categoryAdapter.notifyDataSetChanged();
                            } else {
                                if (categories != null && !categories.isEmpty()) {
                                    listStateHelper.showContent();
                                } else {
                                    listStateHelper.showEmptySofa();
                                }
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Each load starts by showing content with the spinner on, so an earlier
                        // error view is cleared as soon as a retry begins.
                        listStateHelper.showContent();
                        mSwipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (isAdded()) {
                            // The spinner is stopped here too, since an error ends the load.
                            listStateHelper.showError(code, message);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (isAdded()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * The category grid has no paging, so the refresh layout is told not to load more.
     */
    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }
}
