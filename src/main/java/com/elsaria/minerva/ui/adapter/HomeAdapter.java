/*
 * Feeds the home screen's RecyclerView. Row 0 is a banner with a looping topic pager and a strip
 * that rotates through the latest titles. The middle rows are news items drawn as small, big or
 * multi-card rows, and the last row is a footer that asks a LoadMoreListener for the next page.
 * Adapter positions are shifted by one against the items list, so getItem maps position p to
 * items.get(p - 1). The banner reads topicItems and latestItems from this adapter when it binds,
 * and its timer task shares the adapter's rotationIndex.
 */
package com.elsaria.minerva.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppConstants;
import com.elsaria.minerva.data.entity.Item;
import com.elsaria.minerva.data.entity.Item24;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.statistics.ClickTopicReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.widget.infinite.InfiniteSmartTabLayout;
import com.elsaria.minerva.ui.widget.infinite.InfiniteViewPager;
import com.elsaria.minerva.ui.widget.infinite.ViewPagerScroller;
import com.elsaria.minerva.utils.CountFormatter;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.elsaria.minerva.utils.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = HomeAdapter.class.getSimpleName();
    /**
     * Feed entries for positions 1 to items.size(). A null or empty list yields no rows at all,
     * banner and footer included.
     */
    List<Item> items;
    private final static int TYPE_TOPIC_BANNER = 0;
    private final static int TYPE_HOME_SMALL = 1;
    private final static int TYPE_HOME_BIG = 2;
    private final static int TYPE_HOME_MULTI = 3;
    private final static int TYPE_LOADING_MORE = 4;

    /**
     * Interval at which rotateTask shows the next latest title. AUTO_SCROLL_MS is the banner
     * pager's own page interval.
     */
    private final static int SWITCH_DELAY_MS = 5000;
    private final static int AUTO_SCROLL_MS = 4000;
    /**
     * Titles cycled by the banner's latest strip. When this is null or empty at bind time, the
     * strip is hidden.
     */
    List<Item24> latestItems;
    /**
     * Pinned topics shown in the banner pager. They are read only when the banner row binds.
     */
    List<Item> topicItems;
    /**
     * Running counter taken modulo the latestItems size to pick the next title. It is reset to 0
     * by setLatestItems, so a new list starts at its first title.
     */
    int rotationIndex = 0;

    LoadMoreListener loadMoreListener;

    /**
     * Swaps the list without notifying the adapter. rotateTask reads this field on every run, so
     * the strip picks up the new titles on its next tick or bind.
     */
    public void setLatestItems(List<Item24> latestItems) {
        this.latestItems = latestItems;
        rotationIndex = 0;
    }

    /**
     * This does not notify either. The pager shows the new topics when the banner row is next
     * bound.
     */
    public void setTopicItems(List<Item> topicItems) {
        this.topicItems = topicItems;
    }


    /**
     * The list is kept by reference, so the caller grows it and notifies this adapter to add rows.
     * loadMoreListener must be non-null once the footer can be bound.
     */
    public HomeAdapter(List<Item> items, LoadMoreListener loadMoreListener) {
        this.items = items;
        this.loadMoreListener = loadMoreListener;
    }


    @Override
    public int getItemCount() {
        // Two extra rows, banner and footer, surround the items. For example, 10 items give 12
        // rows: the banner at 0, items at 1 to 10 and the footer at 11. Null or empty items give 0
        // rows, so no banner shows even when topics exist.
        return (items != null && !items.isEmpty()) ? items.size() + 2 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_HOME_BIG;

        // Banner and footer are checked first because getItem would index outside items for them:
        // position 0 maps to index -1 and the last position to index size.
        if (position == 0) {
            viewType = TYPE_TOPIC_BANNER;
        } else if (position == getItemCount() - 1) {
            viewType = TYPE_LOADING_MORE;
        } else {
            // The first two news rows are always small, whatever their show type.
            if (position == 1 || position == 2) {
                viewType = TYPE_HOME_SMALL;
            } else {
                // A non-null topic news list wins over showType. Only "screenPic" gets the big
                // layout; "halfScreenPic" and any other or null value fall back to small.
                if (getItem(position).getTopicNews() != null) {
                    viewType = TYPE_HOME_MULTI;
                } else if (getItem(position).getShowType() != null && getItem(position).getShowType().equals("screenPic")) {
                    viewType = TYPE_HOME_BIG;
                } else if (getItem(position).getShowType() != null && getItem(position).getShowType().equals("halfScreenPic")) {
                    viewType = TYPE_HOME_SMALL;
                } else {
                    viewType = TYPE_HOME_SMALL;
                }

            }
        }
        return viewType;
    }

    /**
     * Position 1 is items.get(0), so callers must pass a position between 1 and getItemCount() -
     * 2.
     */
    public Item getItem(int position) {
        return items.get(position - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, and the class follows the view type chosen in
        // onCreateViewHolder.
        if (holder instanceof BannerHolder) {
            BannerHolder viewHolder = (BannerHolder) holder;
            viewHolder.bindTopics(topicItems);
        } else if (holder instanceof MultiCardHolder) {
            ((MultiCardHolder) holder).bindTopic(getItem(position));

        } else if (holder instanceof NewsItemHolder) {
            NewsItemHolder itemViewHolder = (NewsItemHolder) holder;
            itemViewHolder.bind(getItem(position), position, getItemViewType(position));
        } else if (holder instanceof LoadMoreHolder) {
            LoadMoreHolder viewHolder = (LoadMoreHolder) holder;
            // Each bind of the footer calls onLoadMore again while canLoadMore stays true.
            // Scrolling the footer back into view can therefore request the next page more than
            // once.
            if (loadMoreListener.canLoadMore()) {
                viewHolder.showLoading();
                loadMoreListener.onLoadMore();
            } else {
                viewHolder.showNoMore();
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than the banner, big, small and multi types gets the footer layout. Big
        // and small rows share NewsItemHolder and differ only in the inflated layout.
        if (viewType == TYPE_TOPIC_BANNER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_0, parent, false);
            holder = new BannerHolder(v);
        } else if (viewType == TYPE_HOME_BIG) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_big, parent, false);
            holder = new NewsItemHolder(v);
        } else if (viewType == TYPE_HOME_SMALL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_small, parent, false);
            holder = new NewsItemHolder(v);
        } else if (viewType == TYPE_HOME_MULTI) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_multi, parent, false);
            holder = new MultiCardHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading_more, parent, false);
            holder = new LoadMoreHolder(v);
        }
        return holder;

    }

    /**
     * Replaces ViewPager's private mScroller field through reflection with a ViewPagerScroller on
     * a 2.0 decelerate curve, so page changes take ms milliseconds. If the field is missing or
     * inaccessible, the stack trace is printed and the default scroller stays.
     */
    private void setScrollDuration(ViewPager viewPager,int ms) {
        //反射scroller字段并设置自己的scroller
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext(),
                    new DecelerateInterpolator(2.0f));
            mScroller.set(viewPager, scroller);
            scroller.setDuration(ms);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Row 0: an endless topic pager with a tab strip, the current topic's title, and a strip that
     * flips through latestItems titles.
     */
    class BannerHolder extends RecyclerView.ViewHolder {
        View rootView;
        InfiniteSmartTabLayout tabLayout;
        InfiniteViewPager viewPager;
        GetInfinateAdapter pagerAdapter;
        /**
         * Refilled in place by bindTopics and read by the page listener at the pager's current
         * index.
         */
        List<Item> topics = new ArrayList<>();
        AQuery viewHelper;
        TextSwitcher titleSwitcher;
        /**
         * Title currently shown in the latest strip, set by rotateTask. The strip's click opens
         * this item's detail.
         */
        Item24 currentItem;

        public BannerHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            viewHelper = new AQuery(rootView);
            // The label icon follows the classic-or-newer style flag.
            viewHelper.find(R.id.tv_item24_label).image(AppConstants.classicStyle ? R.drawable.ic_home_24 : R.drawable.ic_home_24_2017);
            pagerAdapter = new GetInfinateAdapter(itemView.getContext(), topics);
            viewPager = (InfiniteViewPager) itemView.findViewById(R.id.viewpager);
            tabLayout = (InfiniteSmartTabLayout) itemView.findViewById(R.id.viewpagertab);
            // The tab strip is bound to the pager here, and again after every data refresh in
            // bindTopics.
            tabLayout.setViewPager(viewPager);
            titleSwitcher = (TextSwitcher) itemView.findViewById(R.id.htext);
            Animation inAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.text24_in);
            Animation outAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.text24_out);
            titleSwitcher.setInAnimation(inAnim);
            titleSwitcher.setOutAnimation(outAnim);
            // The factory inflates the child views that TextSwitcher alternates between when
            // setText animates in a new title.
            titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

                @Override
                public View makeView() {
                    return LayoutInflater.from(rootView.getContext())
                            .inflate(R.layout.item_home_24, null);
                }
            });

            itemView.findViewById(R.id.layout_latest_24).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing before the first rotation tick or when there are no latest
                    // titles.
                    if (latestItems == null || latestItems.isEmpty() || currentItem == null) {
                        return;
                    }
                    Navigator.startDetail24(v.getContext(), currentItem.getId());
                }
            });

            // The latest strip rotates only while the row is attached: it stops when the row is
            // recycled or the screen is left, and starts again when the row is shown.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    AQUtility.post(rotateTask);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    AQUtility.removePost(rotateTask);
                }
            });

            // Page swipes and auto-scrolls animate over 800 ms.
            setScrollDuration(viewPager,800);

            viewPager.setAutoScrollTime(AUTO_SCROLL_MS);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The title is looked up through getCurrentItem rather than the callback's
                    // position. For activity-type topics, the text is still set but the view is
                    // made invisible.
                    Item item = topics.get(viewPager.getCurrentItem());
                    if (item != null) {
                        viewHelper.find(R.id.tv_item_title).text(item.getTitle());
                        if (item.getContentType().equals(Item.CONTENT_ACTIVITY)){
                            viewHelper.find(R.id.tv_item_title).invisible();
                        }else
                            viewHelper.find(R.id.tv_item_title).visible();
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        /**
         * Shows the next latestItems title, then schedules itself again after SWITCH_DELAY_MS
         * (5000 ms). Pending runs are removed first, so each tick leaves one scheduled run. A null
         * or empty list stops the rotation without rescheduling, and so does the row's detach.
         */
        Runnable rotateTask = new Runnable() {
            @Override
            public void run() {
                AQUtility.removePost(rotateTask);
                if (latestItems == null || latestItems.isEmpty()) {
                    return;
                }
                // Example: with 3 titles, successive ticks move rotationIndex 0, 1, 2, 3 to
                // indices 0, 1, 2, 0. The counter keeps running across binds until setLatestItems
                // resets it.
                int index = rotationIndex++ % latestItems.size();
                currentItem = latestItems.get(index);
                titleSwitcher.setText(currentItem.getTitle());
                AQUtility.postDelayed(rotateTask, SWITCH_DELAY_MS);
            }
        };

        public void bindTopics(List<Item> topics) {
            if (topics == null) {
                Logger.warn(TAG, "没有置顶专题");
            } else {
                // Any exception while refreshing the pager is printed and swallowed, so the latest
                // strip below is still updated.
                try {
                    if (!topics.isEmpty()) {
                        this.topics.clear();
                        this.topics.addAll(topics);
                        // Notifying after the in-place refill lets the pager recount its pages
                        // before the tab strip is re-attached.
                        pagerAdapter.notifyDataSetChanged();
                        tabLayout.setViewPager(viewPager);

                        // Shows the current page's title right away, since onPageSelected fires
                        // only on a page change.
                        Item item = this.topics.get(viewPager.getCurrentItem());
                        if (item != null) {
                            viewHelper.find(R.id.tv_item_title).text(item.getTitle());
                            if (item.getContentType().equals(Item.CONTENT_ACTIVITY)){
                                viewHelper.find(R.id.tv_item_title).invisible();
                            }else
                                viewHelper.find(R.id.tv_item_title).visible();
                        }

                        // Auto-scroll is started only when at least one topic exists.
                        viewPager.startAutoScroll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This block sits inside the non-null branch, so a null topics list leaves the
                // strip as it was. With titles, the strip is shown and rotateTask is posted at
                // once; that first run clears pending runs, including the delayed post below,
                // before scheduling its own.
                if (latestItems == null || latestItems.isEmpty()) {
                    viewHelper.find(R.id.layout_latest_24).gone();
                } else {
                    viewHelper.find(R.id.layout_latest_24).visible();
                    AQUtility.post(rotateTask);
                    AQUtility.postDelayed(rotateTask, SWITCH_DELAY_MS);
                }

            }

        }


    }


    /**
     * Holder for both big and small news rows: bind fills or hides each view from the item, and
     * the inflated layout decides which views exist.
     */
    class NewsItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        AQuery viewHelper;
        /**
         * Last bound item, opened by the row click. Any exception thrown while opening it is
         * printed, not rethrown.
         */
        Item item;

        public NewsItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            viewHelper = new AQuery(rootView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Navigator.openItem(v.getContext(), item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        private void reportClick(Context context, String topicName) {
            ClickTopicReq clickCollectionReq = new ClickTopicReq(context, topicName);
            clickCollectionReq.execute(new Action.Callback<Action.CommonResult>() {

                @Override
                public void progress() {

                }

                @Override
                public void onCompleted(Action.CommonResult result) {
                    onResult(result);
                }

                @Override
                public void onError(int code, String message) {

                }

                public void onResult(Action.CommonResult result) {

                }
            });

        }


        public void bind(Item item, int position, int type) {
            this.item = item;

            String thumb = item.getThumb();
            String title = item.getTitle();
            int readCount = item.getReadCount();
            // Titles may carry HTML markup, so they are parsed; an empty title gets blank text
            // instead.
            viewHelper.find(R.id.tv_item_title).text(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));
            // The read count is shortened by CountFormatter and placed into the fmt_read_count
            // template using the China locale.
            viewHelper.find(R.id.tv_item_read_count).text(String.format(Locale.CHINA,
                    viewHelper.getContext().getString(R.string.fmt_read_count), CountFormatter.format(readCount)));
            // An empty thumb hides the image view entirely so it takes no space. Otherwise the URL
            // is parsed and handed to the drawee view.
            if (TextUtils.isEmpty(thumb)) {
                viewHelper.find(R.id.image_item_thumb).gone();
            } else {
                viewHelper.find(R.id.image_item_thumb).visible();
                Uri uri = Uri.parse(thumb);
                SimpleDraweeView draweeView = (SimpleDraweeView) viewHelper.find(R.id.image_item_thumb).getView();
                draweeView.setImageURI(uri);
            }

            String type_cell = item.getShowType();
            // The digest is filled and made visible only for "screenPic" items, and hidden for the
            // others.
            if (type_cell != null && type_cell.equals("screenPic")) {
                viewHelper.find(R.id.tv_item_digest)
                        .text(item.getDigest())
                        .visible();
            } else {
                viewHelper.find(R.id.tv_item_digest).gone();
            }

            // An empty category makes the label invisible rather than gone, so it keeps its space.
            // Otherwise the label's color follows the style flag.
            if (TextUtils.isEmpty(item.getCategory())) {
                viewHelper.find(R.id.tv_item_label).invisible();
            } else {
                viewHelper.find(R.id.tv_item_label)
                        .text(item.getCategory())
                        .textColor(ContextCompat.getColor(viewHelper.getContext(), AppConstants.classicStyle ? R.color.label_text : R.color.label_text_2017))
                        .visible();
            }

            // The raw date string is parsed first and then rendered as feed time.
            viewHelper.find(R.id.tv_item_date).text(DateFormatUtils.formatFeedTime(DateFormatUtils.parseDateTime(item.getDate())));
        }

    }

    /**
     * Row for an item with topic news: the topic title above a horizontal list of its news cells,
     * drawn by a NewsAdapter in topic mode.
     */
    class MultiCardHolder extends RecyclerView.ViewHolder {
        View rootView;
        AQuery viewHelper;
        RecyclerView cellRecycler;
        LinearLayoutManager layoutManager;
        /**
         * bindTopic refills this list in place and then notifies cellAdapter.
         */
        List<NewsItem> cells = new ArrayList<NewsItem>();
        NewsAdapter cellAdapter;

        public MultiCardHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            cellRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerview_cells);
            layoutManager = new LinearLayoutManager(rootView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            cellRecycler.setLayoutManager(layoutManager);
            cellRecycler.setItemAnimator(new DefaultItemAnimator());
            cellAdapter = new NewsAdapter(cells,false);
            cellRecycler.setAdapter(cellAdapter);
            cellAdapter.setTopicMode(true);
            viewHelper = new AQuery(rootView);
        }


        public void bindTopic(Item topic) {
            String title = topic.getTitle();
            viewHelper.find(R.id.tv_item_title).text(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));

            // For rows routed here, the check passes, because getItemViewType picks
            // TYPE_HOME_MULTI only when getTopicNews is non-null. Clearing first keeps a recycled
            // row from showing the previous topic's cells.
            if (topic.getTopicNews() != null) {
                Logger.debug(TAG, "topic.cells.size:" + items);
                cells.clear();
                cells.addAll(topic.getTopicNews());
                cellAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Footer holder: showLoading shows the progress bar with its text, and showNoMore hides the
     * bar and swaps the text.
     */
    class LoadMoreHolder extends RecyclerView.ViewHolder {
        View footerView;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            footerView = itemView;
        }

        public void showNoMore() {
            TextView textView = (TextView) footerView.findViewById(R.id.tv_item_loadingmore);
            footerView.findViewById(R.id.progress_item_loadingmore).setVisibility(View.GONE);
            textView.setText("没有更多了");
        }

        public void showLoading() {
            TextView textView = (TextView) footerView.findViewById(R.id.tv_item_loadingmore);
            footerView.findViewById(R.id.progress_item_loadingmore).setVisibility(View.VISIBLE);
            textView.setText("加载中,请稍候...");
        }
    }
}
