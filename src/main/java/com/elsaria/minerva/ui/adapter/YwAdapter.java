/*
 * Shows a paged list of YwItem rows in a RecyclerView, followed by one footer row that either
 * starts loading the next page or says the list has ended. The adapter keeps the caller's list by
 * reference, so the caller appends pages to it and then notifies. Binding the last real row stores
 * its id in lastItemId for callers to read. Each item row fills its views from the item and sends
 * taps to open the detail screen, share, or toggle a like. The like request updates
 * UserLikeManager and the item's count, then rebinds every row.
 */
package com.elsaria.minerva.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.App;
import com.elsaria.minerva.app.UserLikeManager;
import com.elsaria.minerva.data.entity.YwItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.user.DislikeYwReq;
import com.elsaria.minerva.data.io.user.LikeYwReq;
import com.elsaria.minerva.share.ShareHelper;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class YwAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the list passed to the constructor, not a copy, so clear() also empties the caller's
     * list.
     */
    List<YwItem> items;
    /**
     * Asked on each footer bind whether more pages exist and, if so, told to load them.
     */
    LoadMoreListener loadMoreListener;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LOADING = 2;
    /**
     * Used by the share action, which is given this Activity rather than the row's context.
     */
    Activity activity;

    public YwAdapter(Activity activity, List<YwItem> items, LoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.items = items;
        this.loadMoreListener = loadMoreListener;
    }

    // One extra row for the load-more footer
    @Override
    public int getItemCount() {
        // With three items this returns 4, and the footer is position 3. An empty or null list
        // gives 0, so no footer is shown either.
        if (items != null && !items.isEmpty()) {
            return items.size() + 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer: with 4 rows, position 3 gives 3 + 1 == 4 and so
        // TYPE_LOADING.
        return position + 1 == getItemCount() ? TYPE_LOADING : TYPE_ITEM;
    }

    /**
     * There is no bounds check, so callers must pass a position below items.size(), which excludes
     * the footer position.
     */
    public YwItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding the last real row, for example position 2 of a three-item list, stores that
        // item's id. The footer position never matches, because it equals items.size().
        if (items != null && position == items.size() - 1) {
            lastItemId = items.get(position).getId();
        }
        if (holder instanceof YwViewHolder) {
            // Records the position of each item row as it is bound, in a static field of
            // AdapterState.
            AdapterState.lastBoundPosition = position;
            YwViewHolder vh = (YwViewHolder) holder;
            // The size check keeps a bind at or past the footer position from reaching items.get.
            if (items != null && !items.isEmpty() && position < items.size()) {
                vh.bind(getItem(position), position);
            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder vh = (LoadingViewHolder) holder;
            // This runs each time the footer row is bound, whether it scrolls into view or is
            // rebound by notifyDataSetChanged, so the listener's canLoadMore decides whether a new
            // load starts.
            if (loadMoreListener.canLoadMore()) {
                vh.showLoading();
                loadMoreListener.onLoadMore();
            } else {
                vh.showNoMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than TYPE_ITEM gets the footer layout.
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_yw, parent, false);
            holder = new YwViewHolder(itemView);
        } else {
            View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            holder = new LoadingViewHolder(loadingView);
        }
        return holder;
    }

    /**
     * Empties the shared list and redraws. With no items getItemCount returns 0, so the footer row
     * disappears as well.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        View root;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            root = itemView;
        }

        public void showNoMore() {
            // Hides the spinner and shows the end-of-list text. showLoading reverses both, so a
            // recycled footer can switch either way.
            TextView tv = (TextView) root.findViewById(R.id.tv_item_loadingmore);
            root.findViewById(R.id.progress_item_loadingmore)
                    .setVisibility(View.GONE);
            tv.setText("没有更多了");
        }

        public void showLoading() {
            TextView tv = (TextView) root.findViewById(R.id.tv_item_loadingmore);
            root.findViewById(R.id.progress_item_loadingmore)
                    .setVisibility(View.VISIBLE);
            tv.setText("加载中,请稍候...");
        }
    }


    /**
     * Set during binding and through setLastItemId; it stays null until the last row is first
     * bound or a value is set.
     */
    private String lastItemId;

    public String getLastItemId() {
        return lastItemId;
    }

    public void setLastItemId(String lastItemId) {
        this.lastItemId = lastItemId;
    }

    class YwViewHolder extends RecyclerView.ViewHolder {
        View root;
        AQuery views;
        YwItem item;

        public YwViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            // The row's click listener is registered once here and reads the item field at tap
            // time, so after recycling it opens the item most recently bound.
            views = new AQuery(root);
            views.clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.startYwDetail(v.getContext(), item.getId());
                }
            });
        }

        public void bind(final YwItem item, int position) {
            this.item = item;
            // Locale.CHINA fixes how the index number is formatted whatever the device locale is.
            views.id(R.id.tv_item_index).text(String.format(Locale.CHINA, views.getContext().getString(R.string.fmt_index), item.getIndex()));
            // Title and description are parsed as HTML. Empty or null text is shown as an empty
            // string, so a recycled row does not keep the previous item's text.
            views.id(R.id.tv_item_title).text(TextUtils.isEmpty(item.getTitle()) ? "" : Html.fromHtml(item.getTitle()));
            if (!TextUtils.isEmpty(item.getDescription())) {
                views.id(R.id.tv_item_digest).text(Html.fromHtml(item.getDescription()));
            } else {
                views.id(R.id.tv_item_digest).text("");
            }
            // A missing publish time is shown as the current time.
            Date publishDate = TextUtils.isEmpty(item.getPublishTime()) ? new Date() : DateFormatUtils
                    .parseDateTime(item.getPublishTime());
            views.id(R.id.tv_item_date).text(DateFormatUtils.formatFeedTime(publishDate));
            SimpleDraweeView imageView = (SimpleDraweeView) views.id(R.id.image_item_source_logo).getView();
            if (!TextUtils.isEmpty(item.getSourceLogo())) {
                imageView.setImageURI(Uri.parse(item.getSourceLogo()));
            } else {
                // Clearing the URI removes a logo left over from the item this recycled row showed
                // before.
                imageView.setImageURI((Uri) null);
            }
            imageView = (SimpleDraweeView) views.id(R.id.image_item_thumb).getView();
            // Without a thumbnail the image view is taken out of the layout with gone(), not just
            // emptied.
            if (!TextUtils.isEmpty(item.getThumb())) {
                views.id(R.id.image_item_thumb).visible();
                imageView.setImageURI(Uri.parse(item.getThumb()));
            } else {
                views.id(R.id.image_item_thumb).gone();
            }
            // The share and like listeners are replaced on every bind, so they act on the item
            // just bound.
            views.id(R.id.btn_item_share).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String thumb = item.getThumb();
                    ShareHelper.with(activity).setContent(item.getId(), thumb, item.getTitle(), item.getDescription()).share(activity);
                }
            });

            // The like icon comes from UserLikeManager's record, not from the item itself.
            if (UserLikeManager.getInstance().hasYwLike(item.getId())) {
                views.id(R.id.image_24_like).image(R.drawable.ic_24_like_sel);
            } else {
                views.id(R.id.image_24_like).image(R.drawable.ic_24_like_nor);
            }

            // A count of zero or less hides the number entirely.
            if (item.getFavourNum() > 0) {
                views.id(R.id.tv_24_likenum).text(String.valueOf(item.getFavourNum())).visible();
            } else {
                views.id(R.id.tv_24_likenum).gone();
            }
            views.id(R.id.btn_24_like).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFavourite(item.getId());
                }
            });
        }

        /**
         * Set by progress() once a request starts and cleared on completion or error; while it is
         * set, taps on the like button do nothing.
         */
        boolean requesting = false;

        private void toggleFavourite(final String id) {
            // The answer counts on the item tapped, even if this holder shows another one by then.
            final YwItem liked = item;
            if (!requesting) {
                // The like record chooses the request: an item already liked sends a dislike, any
                // other item sends a like.
                if (UserLikeManager.getInstance().hasYwLike(id)) {
                    DislikeYwReq req = new DislikeYwReq(root.getContext(), id);
                    req.execute(new Action.Callback<Boolean>(){
                        @Override
                        public void onCompleted(Boolean result) {
                            handleResult(result);
                        }

                        @Override
                        public void progress() {
                            requesting = true;
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            requesting = false;
                        }

                        public void handleResult(Boolean result) {
                            requesting = false;
                            UserLikeManager.getInstance().removeYwLike(id);
                            // The count is lowered only while it is above zero, so 1 becomes 0 and
                            // 0 stays 0.
                            if (liked != null && liked.getFavourNum() > 0) {
                                liked.setFavourNum(liked.getFavourNum() - 1);
                            }
                            // Rebinding all visible rows redraws this item's icon and count from
                            // the updated record and item.
                            YwAdapter.this.notifyDataSetChanged();
                        }
                    });
                } else {
                    LikeYwReq req = new LikeYwReq(root.getContext(), id);
                    req.execute(new Action.Callback<Boolean>(){
                        @Override
                        public void onCompleted(Boolean result) {
                            handleResult(result);
                        }

                        @Override
                        public void progress() {
                            requesting = true;
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            requesting = false;
                        }

                        public void handleResult(Boolean result) {
                            Navigator.showToast(App.getContext(), R.string.tip_like_24);
                            requesting = false;
                            // The like is recorded locally and the count raised by one, for
                            // example from 4 to 5, before the rows are rebound.
                            UserLikeManager.getInstance().addYwLike(id);
                            if (liked != null) {
                                liked.setFavourNum(liked.getFavourNum() + 1);
                            }
                            YwAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }
}
