/*
 * Lists favorites in a RecyclerView and adds one footer row after the last item that requests more
 * data. Binding the footer asks loader.canLoadMore: if it returns true, the footer shows a spinner
 * and calls onLoadMore; if false, it shows a no-more text. A tap on an item row opens news,
 * gallery news or topic detail by the item's type string. Its delete button runs a DelNewsFavorite
 * or DelTopicFavorite action, and on a true result the adapter removes the item from the caller's
 * list and refreshes every row.
 */
package com.elsaria.minerva.ui.adapter;

import android.content.Context;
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
import com.elsaria.minerva.data.db.FavoriteItem;
import com.elsaria.minerva.data.entity.TopicItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.user.DelNewsFavorite;
import com.elsaria.minerva.data.io.user.DelTopicFavorite;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.Date;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int TYPE_ITEM = 0;  //topic or news
    private static final int TYPE_FOOTER = 2;
    /**
     * The caller's list itself is held here; deleteFavorite removes entries from it directly.
     */
    List<FavoriteItem> favorites;
    LoadMoreListener loader;

    public FavoriteAdapter(List<FavoriteItem> topics, LoadMoreListener loadMoreListener) {
        this.favorites = topics;
        this.loader = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // With 3 favorites this gives 4 rows: positions 0 to 2 are items and 3 is the footer. A
        // null or empty list gives 0 rows, so no footer is shown either.
        return favorites == null || favorites.isEmpty() ? 0 : favorites.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer: with a count of 4, position 3 gives 3 + 1 == 4.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public FavoriteItem getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FavoriteViewHolder) {
            FavoriteViewHolder trueViewHolder = (FavoriteViewHolder) holder;
            // The bound check keeps the footer's position away from getItem, which would otherwise
            // read past the end of the list.
            if (favorites != null && !favorites.isEmpty() && position < favorites.size()) {
                trueViewHolder.bind(this.getItem(position), position);
            }
        } else if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            // This runs on every bind of the footer. If the footer is bound again while a load is
            // still running, onLoadMore is called again unless canLoadMore has turned false.
            if (loader.canLoadMore()) {
                loadMoreViewHolder.showLoadingMore();
                loader.onLoadMore();
            } else {
                loadMoreViewHolder.showNoMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_normal, parent, false);
            viewHolder = new FavoriteViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            viewHolder = new LoadMoreViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            viewHolder = new LoadMoreViewHolder(view);
        }

        return viewHolder;
    }


    /**
     * A type of "news" or "newsImages" uses the news-favorite action, and any other type uses the
     * topic action. The position comes from the row's last bind and is used both to read the type
     * and to remove the entry.
     */
    private void deleteFavorite(final Context context, String id, final int position) {
        String type = favorites.get(position).getType();
        final Action action = type.equals("news") || type.equals("newsImages") ? new DelNewsFavorite(context, id) : new DelTopicFavorite(context, id);
        action.execute(new Action.Callback() {
            @Override
            public void onCompleted(Object data) {
                handleResult((Boolean) data);
            }

            @Override
            public void progress() {

            }

            @Override
            public void onError(int errCode, String message) {
                // On failure only a toast with the server message is shown; the list is left
                // unchanged.
                Navigator.showToastText(context, message);
            }

            public void handleResult(Boolean data) {
                // A false result changes nothing and shows no toast.
                if (data) {
                    favorites.remove(position);
                    // A full refresh rebinds every visible row, so each delete listener picks up
                    // its row's new position after the removal shifts the list.
                    notifyDataSetChanged();
                    Navigator.showToast(context, R.string.tip_success_del_favorite);
                    notifyDataSetChanged();
                }
            }

        });
    }

    class FavoriteViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        AQuery viewHelper;
        FavoriteItem item;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            viewHelper = new AQuery(itemView);

            // The listener is set once per holder and reads the item field that bind updates, so a
            // recycled row opens its current item. "news" opens news detail, "newsImages" opens
            // the gallery, and every other type opens topic detail.
            viewHelper.id(R.id.layout_item_favorite_news).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getType().equals("news")) {
                        Navigator.startNewsDetail(v.getContext(), item.getId(), item.getThumb());
                    } else if (item.getType().equals("newsImages")) {
                        Navigator.startGalleryNewsById(v.getContext(), item.getId(), item.getThumb());
                    } else {
                        Navigator.startTopicDetailById(v.getContext(), item.getId());
                    }
                }
            });
        }

        /**
         * Maps the favorite onto a TopicItem: thumb becomes the banner and digest becomes the
         * introduce text.
         */
        private TopicItem toTopicItem() {
            TopicItem item = new TopicItem();
            item.setId(this.item.getId());
            item.setBanner(this.item.getThumb());
            item.setAddTime(this.item.getAddTime());
            item.setIntroduce(this.item.getDigest());
            return item;
        }

        public void bind(FavoriteItem item, final int position) {
            this.item = item;
            String title = item.getTitle();
            // Titles may carry HTML markup, so they are rendered through Html.fromHtml.
            viewHelper.id(R.id.tv_item_title).text(Html.fromHtml(title));
            viewHelper.id(R.id.tv_item_digest).gone();
            // Only "news" gets the news label; any other type, "newsImages" included, gets the
            // topic label. The label view is then hidden with gone().
            String type = item.getType().equals("news") ? itemView.getContext().getString(R.string.news) : itemView.getContext().getString(R.string.topic);
            viewHelper.id(R.id.tv_item_type).text(type).gone();
            // Date parse failures are only printed. The date is emptied first, so with an empty or
            // unparseable addTime a recycled row shows no date rather than its previous item's.
            viewHelper.id(R.id.tv_item_date).text("");
            try {
                if (!TextUtils.isEmpty(item.getAddTime())) {
                    Date date = DateFormatUtils.parseDateTime(item.getAddTime());
                    viewHelper.id(R.id.tv_item_date).text(DateFormatUtils.formatRelativeDate(date));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String thumb = item.getThumb();
            // With no thumb, the image view is removed so the row collapses; otherwise it is made
            // visible again and loaded through the Fresco drawee.
            if (TextUtils.isEmpty(thumb)) {
                viewHelper.id(R.id.image_item_thumb).gone();
            } else {
                viewHelper.id(R.id.image_item_thumb).visible();
                Uri uri = Uri.parse(thumb);
                ((SimpleDraweeView) viewHelper.id(R.id.image_item_thumb).getView()).setImageURI(uri);
            }
            // The listener is replaced on each bind so that it carries that bind's position.
            viewHelper.id(R.id.btn_item_del).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFavorite(v.getContext(), favorites.get(position).getId(), position);
                }
            });
        }
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * Hides the spinner and sets the footer text to the no-more message.
         */
        public void showNoMore() {
            TextView pull_load_more = (TextView) itemView.findViewById(R.id.tv_item_loadingmore);
            View progressBar = itemView.findViewById(R.id.progress_item_loadingmore);
            progressBar.setVisibility(View.GONE);
            pull_load_more.setText("没有更多了");
        }

        /**
         * Shows the spinner and sets the footer text to the loading message.
         */
        public void showLoadingMore() {
            TextView pull_load_more = (TextView) itemView.findViewById(R.id.tv_item_loadingmore);
            View progressBar = itemView.findViewById(R.id.progress_item_loadingmore);
            progressBar.setVisibility(View.VISIBLE);
            pull_load_more.setText("加载中,请稍候...");
        }

    }

}
