/*
 * Shows YwItem entries in a pull-to-refresh RecyclerView. Full loads go through one reused
 * GetYwListReq, and the adapter's load-more callback appends further entries through new requests
 * keyed by the id of the last loaded item. A Handler runs two timers: an auto-refresh two seconds
 * after the views are built, which reloads only if the cached list has expired, and a count poll
 * that starts a minute after each successful full load and then reschedules itself. The poll asks
 * GetYwCount how many items are newer than latestId, which is read from and written to
 * AppPreferences; a positive count swaps the go-top button for a refresh button showing that count
 * until a forced reload resets them.
 */
package com.elsaria.minerva.ui.fragment.fast;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.entity.YwItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.Expire;
import com.elsaria.minerva.data.io.gtc.GetYwCount;
import com.elsaria.minerva.data.io.gtc.GetYwListReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.activity.WelcomeActivity;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.adapter.TwoViewEmptyController;
import com.elsaria.minerva.ui.adapter.YwAdapter;
import com.elsaria.minerva.ui.fragment.YCNewsFragment;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Yw24Fragment extends Fragment implements GetRefreshLayout.OnRefreshListener {

    private static final String TAG = YCNewsFragment.class.getSimpleName();
    /**
     * Delay, 60 000 ms, between one count poll finishing or failing and the next one starting;
     * only pollRefreshCount uses it, not the list cache.
     */
    private static final long   CACHE_TIME_MS  = 60 * 1000;

    private static final int MSG_AUTO_REFRESH = 1;
    /**
     * Message that makes the handler call pollRefreshCount.
     */
    public static final int MSG_REFRESH_COUNT = 2;

    View rootView;
    GetRefreshLayout refreshLayout;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    YwAdapter adapter;
    GetYwListReq ywListRequest;
    TwoViewEmptyController stateHelper;
    ViewGroup containerView;
    List<YwItem> ywItems = new ArrayList<>();
    /**
     * Id of the newest item the user has been told about; forced reloads compare their first item
     * with it, and GetYwCount counts items newer than it.
     */
    String latestId;
    boolean loadingMore = false;
    /**
     * Pages loaded so far, reset to 1 by every full load; canLoadMore allows another page while
     * page + 1 stays within getTotalPage, e.g. with 3 pages in total, page 2 allows one more load
     * and page 3 allows none.
     */
    int page = 1;

    private AQuery viewHelper;


    public static Yw24Fragment newInstance() {
        Yw24Fragment fragment = new Yw24Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yw, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        rootView = view;
        viewHelper = new AQuery(view);
        containerView = (ViewGroup) view.findViewById(R.id.container_crouton);
        refreshLayout = (GetRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        View emptyView = view.findViewById(R.id.emptyLayout);
        stateHelper = new TwoViewEmptyController(refreshLayout, emptyView, new TwoViewEmptyController.RetryAction() {
            @Override
            public void onRetry() {
                onRefresh();
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        refreshLayout.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new YwAdapter(getActivity(), ywItems, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean canLoadMore() {
                // Stays false until the first full load has created ywListRequest, since the total
                // page count comes from that request.
                return ywListRequest != null && (page + 1 <= ywListRequest.getTotalPage());
            }
        });
        recyclerView.setAdapter(adapter);

        // The stored id is read before the first load so a later forced reload can tell whether
        // its first item is new.
        latestId = AppPreferences.getInstance().getFirstId();
        // The first load is not forced and passes a much larger expiry than the Expire.NEWS_LIST
        // used by refresh actions.
        loadData(Expire.MONTH, false);
        // Two seconds later the handler reloads, but only if the cached list has expired against
        // Expire.NEWS_LIST.
        handler.sendEmptyMessageDelayed(MSG_AUTO_REFRESH, 2 * 1000);
        viewHelper.id(R.id.fab_go_top).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
            }
        });
        viewHelper.id(R.id.btn_fab_refresh).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
                // Forcing the reload is what lets onCompleted notice a new first item, update
                // latestId and reset the buttons.
                loadData(Expire.NEWS_LIST, true);
            }
        });
    }

    private void loadMore() {
        // Needs ywItems to be non-empty because it reads the last element's id; the server returns
        // items after that id, so page is only a counter for canLoadMore.
        new GetYwListReq(getActivity(), ywItems.get(ywItems.size() - 1).getId()).execute(new Action.Callback<List<YwItem>>() {
            @Override
            public void progress() {
                loadingMore = true;
            }

            @Override
            public void onError(int code, String error) {
                page--;
                loadingMore = false;
                Navigator.showToastText(getActivity(), error);
            }

            @Override
            public void onCompleted(List<YwItem> data) {
                if (!isAdded()) {
                    return;
                }

                if (data != null && !data.isEmpty()) {
                    page++;
                    viewHelper.id(R.id.progress_vertical_pages_more).invisible();
                    loadingMore = false;
                    ywItems.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The single request object is reused so that canLoadMore and the handler's expiry check both
     * see the state of the latest full load; cache is the expiry handed to it and force sets its
     * refresh flag.
     */
    public void loadData(long cache, final boolean force) {
        if (ywListRequest == null) {
            ywListRequest = new GetYwListReq(getActivity(), null);
        }
        ywListRequest.setExpire(cache)
                .setRefresh(force)
                .execute(new Action.Callback<List<YwItem>>() {
                    @Override
                    public void progress() {
                        stateHelper.showLoading();
                        refreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onError(int code, String error) {
                        // Error code 417 finishes the host activity, starts WelcomeActivity and
                        // logs an analytics event; other errors are ignored once the fragment is
                        // detached and only shown when the fragment is visible to the user.
                        if (code == 417) {
                            MobclickAgent.onEvent(Yw24Fragment.this.getContext(), "error417.restart");
                            getActivity().finish();
                            Intent intent = new Intent(Yw24Fragment.this.getContext(), WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            if (!isAdded()) {
                                return;
                            }

                            if (getUserVisibleHint()) {
                                stateHelper.showError(code, error);
                            }
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onCompleted(List<YwItem> data) {
                        if (!isAdded()) {
                            return;
                        }

                        // The list is about to be replaced by the first page, so the load-more
                        // counter starts again.
                        page = 1;
                        refreshLayout.setRefreshing(false);
                        // Clears any tip still on screen before a new one may be shown.
                        Crouton.cancelAllCroutons();
                        if (data != null) {
                            // Only forced loads with a new first item update latestId: with "a"
                            // stored and "b" arriving first, the tip counts items newer than "a",
                            // then "b" is stored and the refresh button is hidden. Non-forced
                            // loads, such as the first cached one, never change latestId.
                            if (force && (data.size() > 0 && !data.get(0).getId().equals(latestId))) {
                                showRefreshTip(latestId);
                                latestId = data.get(0).getId();
                                AppPreferences.getInstance().setFirstId(latestId);
                                resetRefreshButton();
                            }
                            // Reached even when data is empty, so an empty list shows the content
                            // view rather than the empty view.
                            stateHelper.showContent();
                            ywItems.clear();
                            ywItems.addAll(data);
                            adapter.notifyDataSetChanged();
                            // Removing any pending poll before scheduling keeps a single poll
                            // chain; without it every full load would start another chain.
                            handler.removeMessages(MSG_REFRESH_COUNT);
                            handler.sendEmptyMessageDelayed(MSG_REFRESH_COUNT, 60 * 1000);
                        } else {
                            // Null data shows the empty view but leaves the existing ywItems in
                            // the adapter.
                            stateHelper.showEmptySofa();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadData(Expire.NEWS_LIST, true);
    }

    private void showRefreshTip(String latestId) {
        new GetYwCount(getActivity(), latestId).execute(new Action.Callback<Integer>() {
            @Override
            public void progress() {

            }

            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onCompleted(Integer data) {
                if (!isAdded()) {
                    return;
                }
                // Puts the count of new items into the pmt_refresh_yw string; the tip is then
                // shown inside containerView for 1500 ms.
                String message = String.format(Locale.CHINA, getString(R.string.pmt_refresh_yw), data);
                Crouton.makeText(getActivity(), message,
                        new Style.Builder().setTextColor(R.color.white)
                                .setBackgroundColor(R.color.colorPrimary)
                                .setConfiguration(new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(1500)
                                        .build())
                                .build(), containerView).show();
            }
        });
    }

    /**
     * Each finished or failed call schedules the next one, so polling continues until onDestroy
     * removes the message or a callback finds the fragment detached and ends the chain without
     * rescheduling.
     */
    private void pollRefreshCount() {
        System.out.println("=======refreshNum");
        if (!isAdded()) {
            return;
        }
        new GetYwCount(getActivity(), latestId).execute(new Action.Callback<Integer>() {
            @Override
            public void progress() {

            }

            @Override
            public void onError(int code, String error) {
                if (!isAdded()) {
                    return;
                }
                handler.sendEmptyMessageDelayed(MSG_REFRESH_COUNT, CACHE_TIME_MS);
                resetRefreshButton();
            }

            @Override
            public void onCompleted(Integer data) {
                if (!isAdded()) {
                    return;
                }
                // A positive count shows the refresh button with the number; zero hides it again.
                if (data > 0) {
                    showRefreshNum(data);
                } else {
                    resetRefreshButton();
                }
                handler.sendEmptyMessageDelayed(MSG_REFRESH_COUNT, CACHE_TIME_MS);
            }
        });
    }

    /**
     * Hides the go-top button and shows the refresh button with the count, both in the same
     * corner.
     */
    private void showRefreshNum(Integer data) {
        viewHelper.id(R.id.fab_go_top).invisible();
        viewHelper.id(R.id.tv_refresh_num).text(String.valueOf(data)).visible();
        viewHelper.id(R.id.btn_fab_refresh).enabled(true).visible();
    }

    /**
     * The refresh button is disabled as well as hidden so it cannot be tapped while no new items
     * are known.
     */
    private void resetRefreshButton() {
        viewHelper.id(R.id.fab_go_top).enabled(true).visible();
        viewHelper.id(R.id.tv_refresh_num).invisible();
        viewHelper.id(R.id.btn_fab_refresh).enabled(false).invisible();
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the count-poll chain; callbacks already in flight check isAdded before touching
        // views.
        handler.removeMessages(MSG_REFRESH_COUNT);
    }

    /**
     * Created with no Looper argument, so it runs messages on the thread that built the fragment,
     * which is the main thread for fragments.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO_REFRESH) {
                if (Expire.isCacheExpired(getActivity(), ywListRequest, Expire.NEWS_LIST)) {
                    loadData(Expire.NEWS_LIST, true);
                }
            } else if (msg.what == MSG_REFRESH_COUNT) {
                pollRefreshCount();
            }
        }
    };
}
