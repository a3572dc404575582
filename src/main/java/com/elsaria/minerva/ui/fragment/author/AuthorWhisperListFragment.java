/*
 * Shows the whisper messages between one author and the signed-in user, in a pull-to-refresh list
 * that loads further pages as the user scrolls. Author id, name and icon come from the arguments
 * bundle, and the user comes from AppPreferences when the view is built or through setCurrentUser.
 * With a user, loadWhispers fetches page 1 through one reused request and replaces the contents of
 * the shared whispers list, and loadNextPage appends later pages. With no user id, loadWhispers
 * shows a single locally built greeting after a 1-second delay. setCurrentUser discards the
 * request so the next load rebuilds it for the new user.
 */
package com.elsaria.minerva.ui.fragment.author;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.entity.WhisperItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.Expire;
import com.elsaria.minerva.data.io.gtc.GetWhisperListReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.adapter.WhisperAdapter;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 作者讯息列表
 */
public class AuthorWhisperListFragment extends Fragment implements GetRefreshLayout.OnRefreshListener {

    private static final String TAG = AuthorWhisperListFragment.class.getSimpleName();
    /**
     * The message code expireHandler checks for before reloading stale whispers.
     */
    private static final int MSG_CHECK_EXPIRE = 1;

    String authorId;
    /**
     * Used as the author name on the locally built greeting item.
     */
    String authorName;
    String authorIcon;
    /**
     * Recomputed from currentUser on every loadWhispers; empty when no user is set, and reused by
     * loadNextPage.
     */
    String currentUserId;

    AQuery stateView;
    View rootView;
    GetRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    WhisperAdapter adapter;
    /**
     * Shared with the adapter and only cleared and refilled, so every change is followed by
     * notifyDataSetChanged.
     */
    List<WhisperItem> whispers = new ArrayList<>();
    /**
     * The page-1 request, built by loadWhispers for the current author and user; canLoadMore reads
     * its total page count.
     */
    GetWhisperListReq whisperRequest;

    /**
     * The keys here must match those read in onCreate, including the "aurhorIcon" spelling.
     */
    public static AuthorWhisperListFragment newInstance(String id, String authorName, String authorIcon) {
        AuthorWhisperListFragment fragment = new AuthorWhisperListFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("authorName", authorName);
        args.putString("aurhorIcon", authorIcon);
        fragment.setArguments(args);
        return fragment;
    }

    public AuthorWhisperListFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authorId = getArguments().getString("id");
        authorName = getArguments().getString("authorName");
        authorIcon = getArguments().getString("aurhorIcon");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_author_whisper, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View root) {
        // Overwrites any user given to setCurrentUser before the view was created.
        currentUser = AppPreferences.getInstance().getUser();
        rootView = root;
        stateView = new AQuery(rootView);
        refreshLayout = (GetRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);

        refreshLayout.setOnRefreshListener(this);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new WhisperAdapter(whispers, new LoadMoreListener() {
            @Override public void onLoadMore() {
                loadNextPage();
            }

            @Override public boolean canLoadMore() {
                if (whisperRequest == null) return false;
                return (currentPage + 1) <= whisperRequest.getTotalPage();
            }
        });
        recyclerView.setAdapter(adapter);

        if (currentUser != null) {
            currentUserId = currentUser.getId();
            // A signed-in user's first load uses a 10-minute expiry with the refresh flag set.
            loadWhispers(10 * DateUtils.MINUTE_IN_MILLIS, true);
        } else {
            showGreeting();
        }
    }

    /**
     * After 1000 ms, replaces the whole list with one greeting: the current time, direction
     * "toClientUser", the author_hi text, id "0" and the author name. The isAdded check covers a
     * fragment detached during the delay.
     */
    private void showGreeting() {
        expireHandler.postDelayed(new Runnable() {
            @Override public void run() {
                if (isAdded()) {
                    whispers.clear();
                    WhisperItem greeting = new WhisperItem();
                    greeting.setAddTime(DateFormatUtils.formatDateTime(new Date()));
                    greeting.setDirection("toClientUser");
                    greeting.setContent(getString(R.string.author_hi));
                    greeting.setId(String.valueOf(0));
                    greeting.setAuthorName(authorName);
                    whispers.add(greeting);
                    adapter.notifyDataSetChanged();
                }
            }
        }, 1000);
    }

    public void loadWhispers(long expire, boolean isRefresh) {
        // Re-read on each call, so once the user becomes null a reload falls back to the greeting.
        currentUserId = currentUser == null ? "" : currentUser.getId();
        if (TextUtils.isEmpty(currentUserId)) { // 未登录状态，只显示招呼语
            // Stops the spinner, which pull-to-refresh may have started.
            refreshLayout.setRefreshing(false);
            showGreeting();
            return;
        }
        // The request is built once with the author and user id current at that moment. Later
        // calls reuse it and change only the expire and refresh flags; setCurrentUser drops it.
        if (whisperRequest == null) {
            currentPage = 1;
            whisperRequest = new GetWhisperListReq(getActivity(), authorId, currentUserId, currentPage);
        }
        whisperRequest.setExpire(expire).setRefresh(isRefresh)
                .execute(new Action.Callback<List<WhisperItem>>() {
                    @Override public void progress() {
                        refreshLayout.setRefreshing(true);
                    }

                    @Override public void onError(int code, String message) {
                        // Callbacks can arrive after detach, so views are touched only while
                        // isAdded, and the toast appears only while the fragment is also visible.
                        if (isAdded()) refreshLayout.setRefreshing(false);
                        if (isAdded() && getUserVisibleHint()) {
                            Navigator.showToastText(getActivity(), message);
                        }
                    }

                    @Override public void onCompleted(List<WhisperItem> data) {
                        handleWhispers(data);

                    }

                    public void handleWhispers(List<WhisperItem> data) {
                        if (isAdded()) {
                            refreshLayout.setRefreshing(false);
                            // A null result keeps the current list and page counter unchanged.
                            if (data != null) {
                                // The list holds page 1 again, so paging starts over.
                                currentPage = 1;
                                whispers.clear();
                                whispers.addAll(data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * The last page merged into whispers; reset to 1 by every page-1 load.
     */
    int currentPage = 1;

    private void loadNextPage() {
        // Pre-increments to request the next page for the user id saved by the last loadWhispers;
        // onError decrements, e.g. 2 to 3 and back to 2, so the next scroll retries that page.
        GetWhisperListReq req = new GetWhisperListReq(
                getActivity(), authorId, currentUserId, ++currentPage);
        req.execute(new Action.Callback<List<WhisperItem>>() {
            @Override public void progress() {
            }

            @Override public void onError(int code, String message) {
                --currentPage;
                Navigator.showToastText(getActivity(), message);
            }

            @Override public void onCompleted(List<WhisperItem> whisperItems) {
                handleWhispers(whisperItems);
            }

            public void handleWhispers(List<WhisperItem> data) {
                if (isAdded()) {
                    // An empty page appends nothing and leaves currentPage advanced.
                    if (data != null && !data.isEmpty()) {
                        whispers.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override public void onRefresh() {
        // With no user this shows the greeting again instead of sending a request.
        loadWhispers(10 * DateUtils.MINUTE_IN_MILLIS, true);
    }

    /**
     * Answers false for the refresh layout's load-more; paging here goes through the adapter's
     * LoadMoreListener.
     */
    @Override public boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * Runs the delayed greeting posted by showGreeting; on MSG_CHECK_EXPIRE it reloads only when
     * the page-1 cache is older than 10 minutes.
     */
    Handler expireHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK_EXPIRE) {
                if (Expire.isCacheExpired(getActivity(), whisperRequest, 10 * DateUtils.MINUTE_IN_MILLIS)) {
                    loadWhispers(10 * DateUtils.MINUTE_IN_MILLIS, true);
                }
            }
        }
    };

    /**
     * Null means no signed-in user, which makes loads show the greeting.
     */
    User currentUser;
    /**
     * Only stores the user and drops the request; nothing reloads until loadWhispers or onRefresh
     * runs, and then a new page-1 request is built with the new user's id.
     */
    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
        whisperRequest = null;
    }
}
