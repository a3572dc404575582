/*
 * Lays out a feed of topics: the first topic is drawn as a swipeable card panel, later topics as
 * small, big or multi-image rows, and a trailing footer triggers paging. getItemViewType picks the
 * row kind from the position and each topic's showType, onCreateViewHolder maps kinds to layouts
 * and holders, and onBindViewHolder hands the matching TopicItem to that holder's bind. The card
 * row also shows an optional latest-24 banner from the Item24 given through setTopic24, and its
 * clicks go to the Latest24Listener, which also supplies the paging calls. Clicks on ordinary
 * topic rows navigate and then send a ClickTopicReq through reportClick.
 */
package com.elsaria.minerva.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.UserLikeManager;
import com.elsaria.minerva.data.entity.Item24;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.entity.TopicItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.statistics.ClickTopicReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.fragment.topic.PopupTopicItemDialog;
import com.elsaria.minerva.ui.widget.slidepanel.CardSlidePanel;
import com.elsaria.minerva.utils.CountFormatter;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.elsaria.minerva.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = TopicAdapter.class.getSimpleName();

    /**
     * The caller's list; every row except the footer shows topics.get(position), including the
     * card row at position 0.
     */
    List<TopicItem> topics;
    Latest24Listener listener;
    /**
     * Read only while the card row is being bound, so a new value appears once that row is bound
     * again.
     */
    Item24 topic24;
    PopupTopicItemDialog dialog;

    private static final int TYPE_CARD = 0;
    private static final int TYPE_SMALL = 1;
    private static final int TYPE_BIG = 2;
    private static final int TYPE_MULTI = 3;
    private static final int TYPE_LOADING = 4;

    public TopicAdapter(List<TopicItem> topics, Latest24Listener listener) {
        this.topics = topics;
        this.listener = listener;
    }


    /**
     * Adds the banner click to the paging callbacks, so a single listener serves both the card row
     * and the footer.
     */
    public interface Latest24Listener extends LoadMoreListener {
        void onLatest24Click();
    }

    public void setTopic24(Item24 topic24) {
        this.topic24 = topic24;
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the footer: with 5 topics the count is 6 and position 5 is
        // the footer, and an empty list gives no rows at all.
        return topics != null && !topics.isEmpty() ? topics.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The rules are applied in order. Position 0 is always the card and the last slot is the
        // footer. A missing showType logs an error and falls back to small. Positions 1 and 2 are
        // small whatever their showType. After that, "bigImage" gives big, "images" gives multi
        // and any other value gives small. With 6 topics, position 2 holding "bigImage" is small,
        // position 3 holding "bigImage" is big, and position 6 is the footer.
        if (position == 0)
            return TYPE_CARD;
        if (position + 1 == getItemCount()) {
            return TYPE_LOADING;
        }
        String showType = topics.get(position).getShowType();
        if (showType == null) {
            System.err.println("数据异常：缺少显示类型:" + position);
            return TYPE_SMALL;
        }

        if (position == 1 || position == 2) {
            return TYPE_SMALL;
        }
        if (topics.get(position).getShowType().equals("bigImage")) {
            return TYPE_BIG;
        } else if (topics.get(position).getShowType().equals("images")) {
            return TYPE_MULTI;
        } else {
            return TYPE_SMALL;
        }
    }

    public TopicItem getItem(int position) {
        return topics.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardSlideViewHolder) {
            CardSlideViewHolder cardHolder = (CardSlideViewHolder) holder;
            // The card holder receives topics.get(0), whose news list feeds the slide panel.
            if (topics != null && !topics.isEmpty() && position < topics.size()) {
                cardHolder.bind(getItem(position), position);
            }
        } else if (holder instanceof MultiImageViewHolder) {
            MultiImageViewHolder multiHolder = (MultiImageViewHolder) holder;
            if (topics != null && !topics.isEmpty() && position < topics.size()) {
                multiHolder.bind(getItem(position), position);
            }
        } else if (holder instanceof TopicNewsViewHolder) {
            TopicNewsViewHolder topicHolder = (TopicNewsViewHolder) holder;
            if (topics != null && !topics.isEmpty() && position < topics.size()) {
                topicHolder.bind(getItem(position), position);
            }
        } else if (holder instanceof TopicLoadMoreViewHolder) {
            TopicLoadMoreViewHolder loadingMoreViewHolder = (TopicLoadMoreViewHolder) holder;

            // The listener is asked each time the footer is bound, so scrolling the footer back
            // into view calls onLoadMore again for as long as canLoadMore returns true.
            if (listener.canLoadMore()) {
                loadingMoreViewHolder.showLoading();
                listener.onLoadMore();
            } else {
                loadingMoreViewHolder.showNoMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_CARD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_0, parent, false);
            holder = new CardSlideViewHolder(v);
        } else if (viewType == TYPE_BIG) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_big, parent, false);
            // Big and small rows share TopicNewsViewHolder and differ only in the layout inflated.
            holder = new TopicNewsViewHolder(v);
        } else if (viewType == TYPE_SMALL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_small, parent, false);
            holder = new TopicNewsViewHolder(v);
        } else if (viewType == TYPE_MULTI) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_multi, parent, false);
            holder = new MultiImageViewHolder(v);
        } else if (viewType == TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            holder = new TopicLoadMoreViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            holder = new TopicLoadMoreViewHolder(v);
        }
        return holder;
    }

    /**
     * Keeps the slide panel and the title and digest texts in step. The panel reports each shown
     * card through onShow, which records currentNews, and a card click opens currentNews rather
     * than the clicked position.
     */
    class CardSlideViewHolder extends RecyclerView.ViewHolder {

        TopicItem topic;
        AQuery viewHelper;
        View itemView;
        CardSlidePanel slidePanel;
        NewsItem currentNews;
        CardSlidePanel.CardSwitchListener switchListener;

        public CardSlideViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.viewHelper = new AQuery(itemView);
            slidePanel = (CardSlidePanel) itemView.findViewById(R.id.image_slide_panel);
            switchListener = new CardSlidePanel.CardSwitchListener() {
                @Override
                public void onShow(int index) {
                    Log.d(TAG, "onShow:" + index + "--->" + (index % topic.getNewsList().size()));
                    List<NewsItem> cells = topic.getNewsList();
                    // The panel's index can run past the list size, so it is wrapped with a
                    // modulo: with 3 news items, index 7 selects item 1.
                    currentNews = cells.get(index % cells.size());
                    if (currentNews != null) {
                        viewHelper.id(R.id.tv_item_title).text(currentNews.getTitle());
                        viewHelper.id(R.id.tv_item_digest).text(currentNews.getDescription());
                    }
                }

                @Override
                public void onSlide(int index, int swipingItemPosition) {

                }
            };
            slidePanel.setCardSwitchListener(switchListener);
            slidePanel.setCardClickListener(new CardSlidePanel.CardClickListener() {
                @Override
                public void onCardClick(int position) {
                    // A click does nothing when the topic has no news or when no card has been
                    // shown yet.
                    if (topic.getNewsList() == null || topic.getNewsList().isEmpty()) return;
                    Log.d(TAG, "onCardClick:" + position + "--->" + (position % topic.getNewsList().size()));
                    if (currentNews == null) return;
                    Navigator.startNewsDetail(itemView.getContext(), currentNews.getId(), currentNews.getThumb());
                }
            });
        }


        public void bind(TopicItem topic, int position) {
            this.topic = topic;
            // Errors from setDataList are printed and ignored so the banner below still binds; a
            // null news list leaves the panel with its previous data.
            if (topic.getNewsList() != null) {
                {
                    try {
                        slidePanel.setDataList(topic.getNewsList());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The banner is hidden when no Item24 is set or when UserLikeManager reports this one
            // as read. Otherwise it is shown with its title, and its click is forwarded to the
            // listener.
            if (topic24 != null) {
                if (UserLikeManager.getInstance().hasReadLatest24(topic24.getId())) {
                    viewHelper.id(R.id.layout_latest_24).gone();
                } else {
                    viewHelper.id(R.id.layout_latest_24).visible().clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onLatest24Click();
                            }
                        }
                    });
                    viewHelper.id(R.id.tv_item24_title).text(topic24.getTitle());
                }
            } else {
                viewHelper.id(R.id.layout_latest_24).gone();
            }
        }
    }

    class TopicNewsViewHolder extends RecyclerView.ViewHolder {

        TopicItem topic;
        AQuery viewHelper;
        View itemView;
        /**
         * Slots for up to four source logos; bind hides the last three and fills only the first.
         */
        int[] sourceLogoIds = {
                R.id.image_source_logo1,
                R.id.image_source_logo2,
                R.id.image_source_logo3,
                R.id.image_source_logo4};

        public TopicNewsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.viewHelper = new AQuery(itemView);
            // A topic with exactly one news item opens that item directly, a topic whose jumpType
            // is "topicBox" opens the topic box, and any other topic opens the topic detail. The
            // click is reported only when the topic has news, and any exception on this path is
            // printed and ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        List<NewsItem> newsList = topic.getNewsList();
                        if (newsList != null && !newsList.isEmpty()) {
                            if (newsList.size() == 1) {
                                NewsItem news = (newsList.get(0));
                                Navigator.startNewsDetail(v.getContext(), news.getId(), news.getThumb());
                            } else if (topic.getJumpType() != null && topic.getJumpType().equals("topicBox")) {
                                Navigator.startTopicBox(v.getContext(), topic);
                            } else {
                                Navigator.startTopicDetail(v.getContext(), topic);
                            }
                            reportClick(v.getContext(), topic);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }


        public void bind(TopicItem topic, int position) {
            this.topic = topic;
            String title;
            String thumb;
            int readCount;
            String description;
            List<NewsItem> newsList = topic.getNewsList();
            // A topic with exactly one news item is shown as that item, using its thumbnail, title
            // and read count. A topic with zero or several items, or a null list, uses the topic's
            // own banner, title and count.
            if (newsList != null && newsList.size() == 1) {
                thumb = newsList.get(0).getThumb();
                title = newsList.get(0).getTitle();
                readCount = newsList.get(0).getReadCount();
            } else {
                thumb = topic.getBanner();
                title = topic.getTitle();
                readCount = topic.getReadCount();
            }

            viewHelper.id(R.id.tv_item_title).text(title);
            // The count goes through CountFormatter and is inserted into the fmt_read_count
            // pattern with Locale.CHINA.
            viewHelper.id(R.id.tv_item_read_count).text(
                    String.format(Locale.CHINA, viewHelper.getContext().getString(R.string.fmt_read_count), CountFormatter.format(readCount)));
            if (TextUtils.isEmpty(thumb)) {
                viewHelper.id(R.id.image_item_thumb).gone();
            } else {
                viewHelper.id(R.id.image_item_thumb).visible();
                Uri uri = Uri.parse(thumb);
                SimpleDraweeView sdvThumb = (SimpleDraweeView) viewHelper.id(R.id.image_item_thumb).getView();
                sdvThumb.setImageURI(uri);
            }

            // Only bigImage topics set and show the digest; for other showTypes the digest view is
            // left as it is.
            if ("bigImage".equals(topic.getShowType())) {
                description = topic.getIntroduce();
                viewHelper.id(R.id.tv_item_digest).text(description).visible();
            }

            // When the topic has news, the source logo of the first news item is shown, skipped if
            // its URL is empty. The date also comes from that first item, formatted with
            // formatFeedTime.
            if (newsList != null && !newsList.isEmpty()) {
                viewHelper.id(R.id.layout_read_count).visible();
                for (int i = 1; i < sourceLogoIds.length; i++) {
                    viewHelper.id(sourceLogoIds[i]).gone();
                }
                SimpleDraweeView sdvSimpleDraweeView = (SimpleDraweeView)
                        viewHelper.id(sourceLogoIds[0]).visible().getView();
                NewsItem news = newsList.get(0);
                if (sdvSimpleDraweeView != null && (!TextUtils.isEmpty(news.getSourceLogo()))) {
                    sdvSimpleDraweeView.setImageURI(Uri.parse(news.getSourceLogo()));
                }

                Date time = DateFormatUtils.parseDateTime(news.getAddTime());
                viewHelper.id(R.id.tv_item_date).text(DateFormatUtils.formatFeedTime(time));
            }
        }
    }

    /**
     * Shows a topic's news as a horizontal nested list. The holder owns the cells list and a
     * NewsAdapter created over it once in the constructor, and bind refills that list.
     */
    class MultiImageViewHolder extends RecyclerView.ViewHolder {

        TopicItem topic;
        AQuery viewHelper;
        RecyclerView cellList;
        View itemView;
        NewsAdapter cellAdapter;
        List<NewsItem> cells = new ArrayList<>();
        LinearLayoutManager layoutManager;

        public MultiImageViewHolder(View v) {
            super(v);
            this.itemView = v;
            cellList = (RecyclerView) itemView.findViewById(R.id.recyclerview_cells);
            layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            cellList.setLayoutManager(layoutManager);
            cellList.setItemAnimator(new DefaultItemAnimator());
            cellAdapter = new NewsAdapter(cells, false);
            cellList.setAdapter(cellAdapter);
            this.viewHelper = new AQuery(v);
        }

        public void bind(TopicItem topic, int position) {
            // The topic is also stored as the row view's tag.
            itemView.setTag(topic);
            this.topic = topic;
            viewHelper.id(R.id.tv_item_title).text(topic.getTitle());

            if (topic.getNewsList() != null) {
                Logger.log(TAG, "topic.cells.size:" + topic.getNewsList().size());
                // Clearing and refilling keeps the list object that was handed to cellAdapter, and
                // notifyDataSetChanged then redraws the inner list; a null news list leaves the
                // previous cells in place.
                cells.clear();
                cells.addAll(topic.getNewsList());
                cellAdapter.notifyDataSetChanged();
            }
        }
    }

    class TopicLoadMoreViewHolder extends RecyclerView.ViewHolder {

        public TopicLoadMoreViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        View itemView;

        /**
         * Hides the progress view and sets the fixed end-of-list text.
         */
        public void showNoMore() {
            TextView tvMore = (TextView) itemView.findViewById(R.id.tv_item_loadingmore);
            View progress = itemView.findViewById(R.id.progress_item_loadingmore);
            progress.setVisibility(View.GONE);
            tvMore.setText("没有更多了");
        }

        /**
         * Shows the progress view and sets the fixed loading text.
         */
        public void showLoading() {
            TextView tvMore = (TextView) itemView.findViewById(R.id.tv_item_loadingmore);
            View progress = itemView.findViewById(R.id.progress_item_loadingmore);
            progress.setVisibility(View.VISIBLE);
            tvMore.setText("加载中,请稍候...");
        }
    }

    /**
     * Sends a ClickTopicReq for the topic's id. The callback does nothing with progress, results
     * or errors, so nothing in the UI waits on or reacts to the request.
     */
    private void reportClick(Context context, TopicItem topic) {
        Action.Callback callback = new Action.Callback() {
            @Override
            public void progress() {
            }

            @Override
            public void onCompleted(Object result) {
                // The result is cast to Action.CommonResult before it reaches the empty onResult.
                onResult((Action.CommonResult) result);
            }

            public void onResult(Action.CommonResult result) {

            }

            @Override
            public void onError(int errorCode, String message) {

            }
        };
        ClickTopicReq req = new ClickTopicReq(context, topic.getId());
        req.execute(callback);
    }

}
