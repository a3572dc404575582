/*
 * Shows one channel's news as a vertical stack of full-page cards, with a button that toggles to a
 * scrolling list of the same items. The pager adapter and the list adapter both read the shared
 * newsItems list, so every load either replaces or appends to it and then notifies both adapters.
 * loadData fetches page 1, from cache within the given expiry or as a refresh, and resets paging.
 * loadNextPage appends the following page and is started either by the list's load-more callback
 * or by the pager settling on its last card. A 417 error from either load finishes the activity
 * and restarts at WelcomeActivity.
 */
package com.elsaria.minerva.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.Expire;
import com.elsaria.minerva.data.io.gtc.GetChannelDataListReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.activity.WelcomeActivity;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.adapter.NewsListAdapter;
import com.elsaria.minerva.ui.adapter.TwoViewEmptyController;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;
import com.elsaria.minerva.ui.widget.showcase.minerva.ShowcaseSwitchList;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.elsaria.minerva.utils.Logger;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import top.wefor.circularanim.CircularAnim;

public class YCNewsFragment extends Fragment implements GetRefreshLayout.OnRefreshListener {

    private static final String TAG = YCNewsFragment.class.getSimpleName();
    /**
     * Static, so it holds the root view of whichever instance ran bindViews last; every view
     * lookup in this class after setup goes through it.
     */
    private static AQuery viewFinder;

    /**
     * The channel id travels in the arguments Bundle under "id" so that onCreate can read it back,
     * including when Android recreates the fragment.
     */
    public static YCNewsFragment newInstance(String id) {

        Bundle args = new Bundle();
        args.putString("id", id);

        YCNewsFragment fragment = new YCNewsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Set once in onCreate and used by every request for this fragment's channel.
     */
    String channelId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        channelId = getArguments().getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vertical_pages, container, false);
        // bindViews does all the view setup and also starts the first load, so the returned view
        // is already wired when it is attached.
        bindViews(view);
        return view;
    }

    View rootView;
    View anchorView;
    GetRefreshLayout refreshLayout;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    NewsListAdapter newsAdapter;

    /**
     * Switches between the refresh layout and emptyLayout; its retry action reruns onRefresh,
     * which forces a refresh.
     */
    TwoViewEmptyController stateController;

    VerticalViewPager viewPager;
    MyPagerAdapter pagerAdapter;
    /**
     * Fed by the pager's touch listener, which only observes events; a single tap opens the detail
     * screen for the current card.
     */
    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Pager positions match indexes in newsItems, so the current item is the tapped
            // article. An empty list has none.
            if (newsItems.isEmpty()) return super.onSingleTapUp(e);
            NewsItem item = newsItems.get(viewPager.getCurrentItem());
            Navigator.startNewsDetail(getContext(), item.getId(), item.getThumb());
            return super.onSingleTapUp(e);
        }
    });
    /**
     * Pager and list must exist before loadData, because the load callbacks touch stateController,
     * refreshLayout and both adapters.
     */
    private void bindViews(View view) {
        this.rootView = view;
        viewFinder= new AQuery(view);
        anchorView    = view.findViewById(R.id.anchor);
        refreshLayout = (GetRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView =  (RecyclerView) view.findViewById(R.id.recyclerview);
        viewPager = (VerticalViewPager)view.findViewById(R.id.viewpager);

        refreshLayout.setOnRefreshListener(this);

        View emptyLayout = view.findViewById(R.id.emptyLayout);
        stateController = new TwoViewEmptyController(refreshLayout, emptyLayout, new TwoViewEmptyController.RetryAction() {
            @Override
            public void onRetry() {
                onRefresh();
            }
        });
        setupPager();
        setupList();

        // Expire.MONTH is 30 days, so the first load accepts cached data up to a month old. Two
        // seconds later the expiry check below decides whether to force a refresh.
        loadData(Expire.MONTH, false);
        handler.sendEmptyMessageDelayed(MSG_CHECK_EXPIRE, 2000);
    }

    /**
     * The list adapter receives the same newsItems instance as the pager, so a notify on each
     * adapter after a change keeps them aligned.
     */
    private void setupList() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        newsAdapter = new NewsListAdapter(newsItems, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public boolean canLoadMore() {
                // More pages exist while the next page number is within the total. For example,
                // page 2 of 3 gives 3<=3, which is true; page 3 of 3 gives 4<=3, which is false.
                return channelRequest!=null && page+1<=channelRequest.getTotalPage();
            }
        });
        recyclerView.setAdapter(newsAdapter);

        // expanded is true while the list is showing; each click animates to the other view and
        // flips the flag.
        viewFinder.id(R.id.btn_switch_list).clicked(new View.OnClickListener() {
            @Override
            public void onClick(final View fab) {
                // Going back to the pager: if NewsListAdapter.lastBoundPosition is more than 2
                // away from the pager and above 1, the pager jumps to it minus one. For example,
                // lastBoundPosition 10 with the pager on 2 gives a distance of 8, so the pager
                // moves to 9.
                if (expanded) {
                    fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).rotation(0).start();
                    CircularAnim.show(viewPager).triggerView(fab).go();
                    CircularAnim.hide(recyclerView).triggerView(fab).go();

                    expanded = false;
                    viewFinder.id(R.id.image_vertical_pages_bg).visible(); //显示底图
                    try {
                        if (Math.abs(NewsListAdapter.lastBoundPosition - viewPager.getCurrentItem())>2
                                && NewsListAdapter.lastBoundPosition - 1>0 ) {
                            viewPager.setCurrentItem(NewsListAdapter.lastBoundPosition - 1);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The button slides up by px_90 and spins two full turns while the list is
                    // revealed over the pager.
                    fab.animate().translationY(-getResources().getDimensionPixelOffset(R.dimen.px_90)).rotation(720).setInterpolator(new DecelerateInterpolator(2)).start();
                    CircularAnim.show(recyclerView).triggerView(fab).go();
                    CircularAnim.hide(viewPager).triggerView(fab).go();
                    viewFinder.id(R.id.image_vertical_pages_bg).invisible(); //底图
                    try {
                        // When the positions differ by more than 1, the list scrolls so the
                        // pager's current card sits at the top. For example, with the pager on 7
                        // and lastBoundPosition 3, the list moves to 7.
                        if (Math.abs(NewsListAdapter.lastBoundPosition - viewPager.getCurrentItem())>1) {
                            layoutManager.scrollToPositionWithOffset(viewPager.getCurrentItem(), 0);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    expanded = true;
                }
            }
        });
    }

    private void setupPager() {
        // Keeps up to three cards on each side of the current one alive, so their fragments and
        // images persist while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
               // Pull-to-refresh is allowed only while the first card is showing, so on a later
               // card a downward swipe turns the page instead of refreshing.
               if (viewPager.getCurrentItem()>0)
                   refreshLayout.setEnabled(false);
                else if (viewPager.getCurrentItem()==0)
                    refreshLayout.setEnabled(true);

                gestureDetector.onTouchEvent(motionEvent);

                // Returning false lets the pager still handle the swipe; the gesture detector only
                // watches.
                return false;
            }
        });

        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            int scrollState;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                Logger.debug(TAG, "onPageScrolled:" + positionOffset + ",pixels:" + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                scrollState = state;
                // Work is done only once a swipe settles: the background takes the current card's
                // thumbnail, then the end-of-list check runs.
                if (state==ViewPager.SCROLL_STATE_IDLE) {

                    // Pages restored from saved state were not made by getItem, so they are not
                    // in the map.
                    ItemFragment fragment = fragmentsByPosition.get(viewPager.getCurrentItem());
                    SimpleDraweeView bgView = (SimpleDraweeView)viewFinder.id(R.id.image_vertical_pages_bg).getView();
                    if (fragment != null && !TextUtils.isEmpty(fragment.getThumbUrl()))
                        bgView.setImageURI(Uri.parse(fragment.getThumbUrl()));

                    updateLoadMoreState();
                }
            }
        });
    }

    /**
     * There are three cases. Before the last card, the footer is hidden. On the last card with
     * pages left, the next page loads. Otherwise, the footer shows the "no more" text with its
     * inner spinner hidden. For example, with 20 items and the pager on 19, page 1 of total 3
     * loads page 2.
     */
    private void updateLoadMoreState() {
        // With an empty list, size()-1 is -1, so position 0 skips this branch and the page check
        // decides.
        if (viewPager.getCurrentItem()<newsItems.size()-1)
                viewFinder.id(R.id.progress_vertical_pages_more).invisible();
        else if (channelRequest!=null && page+1<=channelRequest.getTotalPage()) {
                loadNextPage();
        }
        else {
                viewFinder.id(R.id.progress_vertical_pages_more).visible()
                        .id(R.id.tv_progress_tip).text(R.string.nomore)
                        .id(R.id.progress_inner).invisible();
        }
    }

    /**
     * loadingMore is set in progress() and cleared on a non-417 error or on a non-empty page;
     * while it is set, further calls return here.
     */
    private void loadNextPage() {
        if (loadingMore) return;

        // page is incremented before the request, so it names the page being fetched. The total
        // page count is still read from channelRequest, not from this request.
        new GetChannelDataListReq(this.getActivity(), channelId, ++page).execute(new Action.Callback<List<NewsItem>>() {

                @Override
                public void progress() {
                    loadingMore = true;
                    viewFinder.id(R.id.progress_vertical_pages_more).visible().id(R.id.tv_progress_tip).text("GET提示您：下一页正在加载中……")
                            .id(R.id.progress_inner).visible();
                }

                @Override
                public void onError(final int code, final String message) {
                    // A 417 code finishes the current activity and starts the app again from
                    // WelcomeActivity, logging an analytics event first.
                    if (code==417) {
                        MobclickAgent.onEvent(getContext(), "error417.restart");

                        getActivity().finish();
                        Intent intent = new Intent(getContext(), WelcomeActivity.class);
                        startActivity(intent);
                    } else {
                        viewFinder.id(R.id.progress_vertical_pages_more).invisible();
                        loadingMore = false;
                        // Rolls page back so that the next attempt asks for the same page again.
                        page--;

                        Navigator.showToastText(getActivity(),message);
                    }
                }

                @Override
                public void onCompleted(List<NewsItem> cHttpNewsDataBeanList) {
                    // Results that arrive after the fragment is detached are ignored.
                    if (!YCNewsFragment.this.isAdded()) return;

                    // A null or empty page leaves the footer and loadingMore as progress() set
                    // them.
                    if (cHttpNewsDataBeanList!=null && !cHttpNewsDataBeanList.isEmpty()) {

                        viewFinder.id(R.id.progress_vertical_pages_more).invisible();
                        loadingMore = false;
                        newsItems.addAll(cHttpNewsDataBeanList);

                        pagerAdapter.notifyDataSetChanged();
                        newsAdapter.notifyDataSetChanged();
                    }
                }
            });
    }

    private static final int MSG_CHECK_EXPIRE=1;
    /**
     * Handles only MSG_CHECK_EXPIRE, which bindViews posts once, two seconds after the first load
     * starts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==MSG_CHECK_EXPIRE) {
                // Expire.NEWS_LIST is 10 minutes. If the cache is older than that, reload with
                // refresh set.
                if (Expire.isCacheExpired(getActivity(), channelRequest, Expire.NEWS_LIST))
                    loadData(Expire.NEWS_LIST, true);
            }
        }
    };

    /**
     * Built once on the first loadData and reused for every later refresh; canLoadMore,
     * updateLoadMoreState and the expiry check read it, so it stays null until the first load
     * runs.
     */
    GetChannelDataListReq channelRequest;
    /**
     * The last page requested. It is reset to 1 when the request is built and after each
     * successful page-1 load.
     */
    int page=1;
    /**
     * expire and refresh are handed to the request. The first load passes Expire.MONTH with no
     * refresh; onRefresh and the expiry check pass Expire.NEWS_LIST with refresh.
     */
    public void loadData(long expire, boolean refresh) {
        if (channelRequest==null)
            channelRequest = new GetChannelDataListReq(getActivity(), channelId, page=1);

        channelRequest.setExpire(expire).setRefresh(refresh).execute(new Action.Callback<List<NewsItem>>() {
                @Override
                public void progress() {
                    stateController.showLoading();
                    refreshLayout.setRefreshing(true);
                }

                @Override
                public void onError(final int code, final String message) {
                    if (code==417) {
                        MobclickAgent.onEvent(getContext(), "error417.restart");

                        getActivity().finish();
                        Intent intent = new Intent(getContext(), WelcomeActivity.class);
                        startActivity(intent);
                    } else if (isAdded()) {

                        if (getUserVisibleHint())
                            stateController.showError(code, message);
                        refreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onCompleted(List<NewsItem> cHttpNewsDataBeanList) {

                    // The spinner is stopped before the attach check, so a late result still
                    // clears it.
                    refreshLayout.setRefreshing(false);
                    if (!YCNewsFragment.this.isAdded()) return;

                    // A null result shows the empty view; an empty but non-null list shows the
                    // content state with no cards.
                    if (cHttpNewsDataBeanList != null) {
                        // The list holds page 1 again, so paging starts over.
                        page = 1;
                        stateController.showContent();
                        newsItems.clear();
                        newsItems.addAll(cHttpNewsDataBeanList);

                        pagerAdapter.notifyDataSetChanged();
                        newsAdapter.notifyDataSetChanged();
                    } else
                        stateController.showEmptySofa();
                }
            });
    }

    @Override
    public void onRefresh() {
        // Also reached from the empty view's retry button, always with a forced refresh.
        loadData(Expire.NEWS_LIST, true);
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // True only while the first card is on screen and the list is hidden.
        return viewPager.getCurrentItem() == 0 && !expanded;
    }

    /**
     * True while the list view is shown in place of the pager.
     */
    boolean expanded;
    boolean loadingMore;
    /**
     * One card in the pager. It is static and built through newInstance so that
     * FragmentStatePagerAdapter can recreate it from its arguments, which carry the serialized
     * NewsItem.
     */
    public static class ItemFragment extends Fragment  {

        public static ItemFragment newInstance(NewsItem item) {

            Bundle args = new Bundle();
            args.putSerializable("item", item);

            ItemFragment fragment = new ItemFragment();
            fragment.setArguments(args);

            return fragment;
        }

        NewsItem item;
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            item = (NewsItem) getArguments().getSerializable("item");

            if (item!=null)
                Logger.debug(TAG, item.toString());
        }

        com.androidquery.AQuery viewHolder;
        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view;
            // The show type "halfScreenPic" selects the half-screen layout; any other value uses
            // the full-screen one.
            if (item.getShowType().equals("halfScreenPic")) {
                Logger.debug(TAG, "HALF:" + item.getTitle());
                view = inflater.inflate(R.layout.item_vertical_half, container, false);
            }
            else {
                Logger.debug(TAG, "FULL:" + item.getTitle());
                view = inflater.inflate(R.layout.item_vertical_full, container, false);
            }

            bindItem(view);

            return view;
        }

        /**
         * Read by the pager's idle handler to set the shared background image.
         */
        public String getThumbUrl() {
            return item.getThumb();
        }

        private void bindItem(View view) {
            viewHolder = new com.androidquery.AQuery(view);

            // When the item has no tag, the card shows the label_yc string.
            String label = TextUtils.isEmpty(item.getTag()) ? viewHolder.getContext().getString(R.string.label_yc) : item.getTag();
            viewHolder.id(R.id.tv_item_label).text(label);
            viewHolder.id(R.id.tv_item_title).text(item.getTitle());
            // The raw add time is parsed and shown as a date only, in yyyy-MM-dd form.
            String date = DateFormatUtils.formatDateWithPattern(DateFormatUtils.parseDateTime(item.getAddTime()), "yyyy-MM-dd");
            viewHolder.id(R.id.tv_item_date).text(date);
            viewHolder.id(R.id.tv_item_digest).text(item.getDescription());

            SimpleDraweeView thumbView = (SimpleDraweeView)view.findViewById(R.id.image_item_thumb);
            // The image views are set only for non-empty URLs, so an empty thumbnail or author
            // icon leaves the layout's own image in place.
            if (!TextUtils.isEmpty(item.getThumb()))
                thumbView.setImageURI(Uri.parse(item.getThumb()));

            SimpleDraweeView authorIconView = (SimpleDraweeView)view.findViewById(R.id.image_item_author);
            if (!TextUtils.isEmpty(item.getAuthorIcon()))
                authorIconView.setImageURI(Uri.parse(item.getAuthorIcon()));

            viewHolder.id(R.id.tv_item_author).text(item.getAuthorName());
            viewHolder.id(R.id.image_item_author).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * The single backing list for both adapters. It is only ever cleared, filled or appended in
     * place, never replaced, so both adapters keep seeing the current contents.
     */
    List<NewsItem> newsItems = new ArrayList<>();
    /**
     * Creates a card fragment for each position in newsItems and records it in
     * fragmentsByPosition.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return newsItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            ItemFragment fragment = ItemFragment.newInstance(newsItems.get(position));
            fragmentsByPosition.put(position, fragment);

            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged discard and rebuild the live cards,
            // so after a refresh each position shows its new item.
            return PagerAdapter.POSITION_NONE;
        }
    }
    /**
     * Holds the last card created for each position. Entries are overwritten when a position is
     * rebuilt and are never removed.
     */
    HashMap<Integer, ItemFragment> fragmentsByPosition = new HashMap<>();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Rebuilding the cards each time the fragment is shown again makes them match newsItems.
        if (!hidden)
            pagerAdapter.notifyDataSetChanged();

        if (isAdded()) {
            if (hidden)
                MobclickAgent.onPageEnd(getString(R.string.menu_yc_name));
            else {
                MobclickAgent.onPageStart(getString(R.string.menu_yc_name));

                View btn = viewFinder.id(R.id.btn_switch_list).getView();
                // Points out the list toggle button; the singleUse key makes the showcase show
                // only once.
                new ShowcaseSwitchList.Builder(getActivity())
                        .setTarget(btn)
                        .setDismissOnTouch(true)
                        .withCircleShape()
                        .setMaskColour(Color.parseColor("#90000000"))
                        .setDelay(1000)
                        .singleUse("feature.djgs.author")
                        .show();
            }
        }
    }
}
