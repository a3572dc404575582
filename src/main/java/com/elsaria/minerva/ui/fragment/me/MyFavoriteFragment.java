/*
 * Lists favorites through GetMyFavoriteReq, a callback-style request made for one page number.
 * initViews builds the adapter and loads the first page; refresh repeats loadFirstPage with the
 * same request object, kept in the request field, while loadNextPage builds a new request for each
 * later page. The kept request also supplies the page count that canLoadMore checks, so no paging
 * happens before it exists. A first-page answer replaces items only if the fragment is attached
 * and the list is non-null, and a later page is appended only if it is non-empty.
 */
package com.elsaria.minerva.ui.fragment.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.db.FavoriteItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.user.GetMyFavoriteReq;
import com.elsaria.minerva.ui.adapter.FavoriteAdapter;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteFragment extends Fragment implements GetRefreshLayout.OnRefreshListener {
    private static final String TAG = MyFavoriteFragment.class.getSimpleName();
    public static MyFavoriteFragment newInstance() {
        return new MyFavoriteFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        initViews(view);
        return view;
    }

    AQuery binder;
    View rootView;
    GetRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    FavoriteAdapter adapter;

    List<FavoriteItem> items = new ArrayList<>();
    /**
     * The first-page request, reused on every refresh and read by canLoadMore; loadNextPage uses a
     * local request and leaves this one alone.
     */
    GetMyFavoriteReq request;
    private void initViews(View root) {
        this.rootView = root;
        binder = new AQuery(root);
        refreshLayout = (GetRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FavoriteAdapter(items, new LoadMoreListener() {
            @Override public void onLoadMore() {
                loadNextPage();
            }

            @Override public boolean canLoadMore() {
                // No request yet means no paging; otherwise with page 2 and getTotalPage() of 2, 3
                // > 2 stops further loads.
                return request == null ? false : page + 1 <= request.getTotalPage();
            }
        });
        recyclerView.setAdapter(adapter);
        loadFirstPage();
    }

    int page = 1;

    public void loadFirstPage() {
        // The request is built once; each first-page answer starts paging again from page 1.
        if (request == null) {
            // Built with the current page, which is 1 when initViews makes the first call.
            request = new GetMyFavoriteReq(getActivity(), page);
        }
        request.execute(new Action.Callback() {
            @Override public void onCompleted(Object result) {
                onFavoritesLoaded((List<FavoriteItem>) result);
            }

            // Only the first-page load shows the spinner; loadNextPage leaves its progress
            // callback empty.
            @Override public void progress() {
                refreshLayout.setRefreshing(true);
            }

            @Override public void onError(int errorCode, String error) {
                // Hides the spinner only while attached and marked visible to the user.
                if (isAdded() && getUserVisibleHint()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            public void onFavoritesLoaded(List<FavoriteItem> list) {
                if (isAdded()) {
                    refreshLayout.setRefreshing(false);
                    // A null answer keeps the old rows and leaves page where it was.
                    if (list != null) {
                        page = 1;
                        items.clear();
                        items.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void loadNextPage() {
        // This local request shadows the field, so the first-page request kept for refresh and
        // canLoadMore stays in place; page is advanced before sending, from 1 to 2 on the first
        // scroll.
        GetMyFavoriteReq request = new GetMyFavoriteReq(getActivity(), ++page);
        request.execute(new Action.Callback() {
            @Override public void onCompleted(Object result) {
                onFavoritesLoaded((List<FavoriteItem>) result);
            }

            @Override public void progress() {

            }

            @Override public void onError(int errorCode, String error) {
                // Roll back the advance so the same page is asked for again on the next scroll.
                page--;
            }

            public void onFavoritesLoaded(List<FavoriteItem> list) {
                // An empty or null page appends nothing, while page stays advanced.
                if (list != null && !list.isEmpty()) {
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override public void onRefresh() {
        loadFirstPage();
    }

    /**
     * false; paging is driven by the adapter's LoadMoreListener.
     */
    @Override public boolean isLoadMoreEnabled() {
        return false;
    }
}
