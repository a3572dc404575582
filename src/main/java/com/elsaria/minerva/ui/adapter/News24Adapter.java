/*
 * Feeds a RecyclerView with Item24 rows followed by one footer row that reports whether more can
 * load. The adapter maps positions to view types, onCreateViewHolder turns each type into a
 * holder, and onBindViewHolder dispatches on the holder's class. News24Holder renders one item
 * with its text, time, source logo and up to two images, and turns taps into navigation, sharing,
 * commenting and like requests. Like state lives in UserLikeManager while like counts live on the
 * items, and after a like request completes the whole list is redrawn so both show. The footer's
 * texts and progress come from FooterCallback.
 */
package com.elsaria.minerva.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.App;
import com.elsaria.minerva.app.UserLikeManager;
import com.elsaria.minerva.data.entity.Item24;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.user.DislikeNews24Req;
import com.elsaria.minerva.data.io.user.LikeNews24Req;
import com.elsaria.minerva.share.ShareHelper;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.activity.TopicDetailActivity;
import com.elsaria.minerva.ui.widget.progress.GetProgressDrawable;
import com.elsaria.minerva.utils.CountFormatter;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class News24Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of a news row: any position except the last in a non-empty list.
     */
    private static final int TYPE_ITEM = 1;
    /**
     * View type of the footer at the last position.
     */
    private static final int TYPE_LOADING = 2;

    /**
     * Used as the context and target of ShareHelper when an item is shared.
     */
    Activity activity;
    FooterCallback callback;
    /**
     * Held by reference, not copied, so clear() empties the caller's list, and the caller's own
     * changes show up on the next notify.
     */
    List<Item24> items;
    /**
     * Shared with DateHeaderHolder.bindDate, which sets it to the current time when it is still
     * null.
     */
    Date date;

    public News24Adapter(Activity activity, List<Item24> items, FooterCallback callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
    }

    /**
     * Supplies the footer: hasMore picks its text, getSubtitle fills its subtitle line, and
     * loadProgress is handed the progress image and drawable when the footer text is tapped.
     */
    public interface FooterCallback {
        boolean hasMore();

        String getSubtitle();

        void loadProgress(ImageView view, GetProgressDrawable progressDrawable);
    }

    /**
     * A null or empty list gives zero positions, so no footer is shown either; three items give
     * four positions, the last being the footer.
     */
    @Override
    public int getItemCount() {
        // one extra position for the loading footer
        return items == null || items.isEmpty() ? 0 : items.size() + 1;
    }

    /**
     * With three items getItemCount is 4, so only position 3 satisfies position + 1 == 4 and
     * becomes TYPE_LOADING.
     */
    @Override
    public int getItemViewType(int position) {
        return position + 1 == getItemCount() ? TYPE_LOADING : TYPE_ITEM;
    }

    /**
     * No bounds check; the footer position equals items.size() and would throw, so callers pass
     * only item positions.
     */
    public Item24 getItem(int position) {
        return items.get(position);
    }

    /**
     * Holders are told apart by class rather than by view type. The footer is rebound on every
     * bind to refresh its subtitle and its load-more or no-more text from the callback's current
     * answers.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof DateHeaderHolder) {
            DateHeaderHolder dateHeaderHolder = (DateHeaderHolder) viewHolder;
            dateHeaderHolder.bindDate();
        } else if (viewHolder instanceof News24Holder) {
            News24Holder holder = (News24Holder) viewHolder;
            holder.bind(getItem(i), i);
        } else if (viewHolder instanceof LoadMoreHolder) {
            LoadMoreHolder loadMoreHolder = (LoadMoreHolder) viewHolder;
            loadMoreHolder.setFunTime(callback.getSubtitle());
            if (callback.hasMore()) {
                loadMoreHolder.showLoadMore();
            } else {
                loadMoreHolder.showNoMore();
            }
        }
    }

    /**
     * TYPE_ITEM inflates item_24 into a News24Holder; TYPE_LOADING and any other value inflate the
     * footer layout into a LoadMoreHolder. Inflating with attachToRoot false lets the RecyclerView
     * attach the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            final Context context = viewGroup.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            {
                view = layoutInflater.inflate(R.layout.item_24, viewGroup, false);
                holder = new News24Holder(view);
            }
        } else if (viewType == TYPE_LOADING) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            view = layoutInflater.inflate(R.layout.item_24loading_more, viewGroup, false);
            holder = new LoadMoreHolder(view);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            view = layoutInflater.inflate(R.layout.item_24loading_more, viewGroup, false);
            holder = new LoadMoreHolder(view);
        }
        return holder;
    }

    /**
     * Works even when items is null; notifyDataSetChanged then makes getItemCount return 0, so the
     * footer disappears too.
     */
    public void clear() {
        if (items != null)
            items.clear();
        notifyDataSetChanged();
    }

    /**
     * Takes effect only when a DateHeaderHolder is bound next; nothing is notified here.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * One holder is reused for many items as the list scrolls. Listeners are set once in the
     * constructor and read the item field at click time, so they always act on the item bound
     * last.
     */
    class News24Holder extends RecyclerView.ViewHolder {
        Item24 item;
        View itemView;
        /**
         * Set while a like or unlike request is in flight; see toggleLike.
         */
        boolean liking = false;
        AQuery views;

        public News24Holder(View view) {
            super(view);
            itemView = view;
            views = new AQuery(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A topic id wins over a news id; an item with neither ignores the tap.
                    if (!TextUtils.isEmpty(item.getTopicId())) {
                        Intent intent = new Intent(view.getContext(), TopicDetailActivity.class);
                        intent.putExtra("id", item.getTopicId());
                        view.getContext().startActivity(intent);
                    } else if (!TextUtils.isEmpty(item.getNewsId())) {
                        Navigator.startNewsDetail(view.getContext(), item.getNewsId(), "");
                    }
                }
            });

            // Shares the item's id, title and description with its thumb, falling back to the
            // first icon when the thumb is empty; the adapter's activity is both the helper's
            // context and the share target.
            views.id(R.id.btn_24_share).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String shareImage = item.getThumb();
                    if (TextUtils.isEmpty(shareImage) && item.getIconList() != null && item.getIconList().size() > 0) {
                        shareImage = item.getIconList().get(0);
                    }
                    ShareHelper.with(activity)
                            .setContent(item.getId(), shareImage, item.getTitle(), item.getDescription())
                            .share(activity);
                }
            });
            // Liking goes by the item's id, not the holder position, so it still targets the right
            // item if positions shift.
            views.id(R.id.btn_24_like).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLike(item.getId());
                }
            });

            // Comments are opened with the fixed type tag "TYPE_24" alongside the item id.
            views.id(R.id.btn_24_comment).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.startCommentList(view.getContext(), item.getId(), "TYPE_24");
                }
            });
        }

        /**
         * Sets or clears every view each time, because a recycled holder still shows the previous
         * item. The index argument is not read.
         */
        public void bind(final Item24 item, int index) {
            this.item = item;
            // Title and description are parsed as HTML; an empty or null value shows as empty
            // text.
            views.id(R.id.tv_item_title).text(TextUtils.isEmpty(item.getTitle()) ? "" : Html.fromHtml(item.getTitle()));
            views.id(R.id.tv_item_digest).text(TextUtils.isEmpty(item.getDescription()) ? "" : Html.fromHtml(item.getDescription()));
            // An item without add time shows the current time. The pattern keeps hours and minutes
            // only, e.g. an entry added at half past nine shows 09:30.
            Date date = TextUtils.isEmpty(item.getAddTime()) ? new Date() : DateFormatUtils.parseDateTime(item.getAddTime());

            views.id(R.id.tv_item_date).text(DateFormatUtils.formatDateWithPattern(date, "HH:mm"));

            SimpleDraweeView sourceLogoView = (SimpleDraweeView) views.id(R.id.image_item_source_logo).getView();
            // Passing a null Uri clears any logo left from a recycled item.
            if (!TextUtils.isEmpty(item.getSourceLogo()))
                sourceLogoView.setImageURI(Uri.parse(item.getSourceLogo()));
            else
                sourceLogoView.setImageURI((Uri) null);

            // The label shows when tapping the row leads somewhere, matching the click rule above;
            // invisible keeps its space so the row does not shift.
            if (!TextUtils.isEmpty(item.getTopicId()) || !TextUtils.isEmpty(item.getNewsId())) {
                views.id(R.id.tv_item_label).visible();
            } else {
                views.id(R.id.tv_item_label).invisible();
            }
            // Writes the first icon back into the item as its thumb, so sharing uses it.
            if (item.getIconList() != null && !item.getIconList().isEmpty()) {
                item.setThumb(item.getIconList().get(0));

                views.id(R.id.layout_24_images).visible();
                // One icon is shown at the big height with the second slot gone; two or more icons
                // show the first two at the small height and ignore the rest. The image-detail
                // screen gets the whole list and the tapped index.
                if (item.getIconList().size() == 1) {
                    views.id(R.id.image_24_thumb2).gone();
                    SimpleDraweeView image = (SimpleDraweeView) views.id(R.id.image_24_thumb1).getView();
                    // The height is changed through the layout params of the existing view.
                    image.getLayoutParams().height = views.getContext().getResources().getDimensionPixelSize(R.dimen.h_image_24_item_big);

                    Uri uri1 = Uri.parse(item.getIconList().get(0));
                    // setAutoPlayAnimations starts animated images as soon as they load.
                    DraweeController controller1 = Fresco.newDraweeControllerBuilder()
                            .setUri(uri1)
                            .setAutoPlayAnimations(true)
                            .build();
                    image.setController(controller1);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cast requires the icon list to be an ArrayList at runtime; any
                            // other List type throws ClassCastException on tap.
                            Navigator.startImageDetail(v.getContext(), (ArrayList<String>) item.getIconList(), 0);
                        }
                    });

                } else {
                    views.id(R.id.image_24_thumb2).visible();

                    SimpleDraweeView image1 = (SimpleDraweeView) views.id(R.id.image_24_thumb1).getView();
                    image1.getLayoutParams().height = views.getContext().getResources().getDimensionPixelSize(R.dimen.h_image_24_item_small);
                    // requestLayout makes the changed height take effect on a view that was
                    // already laid out.
                    image1.requestLayout();
                    String uri1 = item.getIconList().get(0);
                    DraweeController controller1 = Fresco.newDraweeControllerBuilder()
                            .setUri(uri1)
                            .setAutoPlayAnimations(true)
                            .build();
                    image1.setController(controller1);
                    image1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.startImageDetail(v.getContext(), (ArrayList<String>) item.getIconList(), 0);
                        }
                    });

                    SimpleDraweeView image2 = (SimpleDraweeView) views.id(R.id.image_24_thumb2).getView();
                    image1.getLayoutParams().height = views.getContext().getResources().getDimensionPixelSize(R.dimen.h_image_24_item_small);
                    image2.requestLayout();
                    String uri2 = item.getIconList().get(1);
                    DraweeController controller2 = Fresco.newDraweeControllerBuilder()
                            .setUri(uri2)
                            .setAutoPlayAnimations(true)
                            .build();
                    image2.setController(controller2);
                    image2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The second image opens the image detail at index 1.
                            Navigator.startImageDetail(v.getContext(), (ArrayList<String>) item.getIconList(), 1);
                        }
                    });
                }
            } else {
                views.id(R.id.layout_24_images).gone();
            }

            // The like icon follows UserLikeManager, which toggleLike updates, not a flag on the
            // item.
            if (UserLikeManager.getInstance().hasFocus24Like(item.getId())) {
                views.id(R.id.image_24_like).image(R.drawable.ic_24_like_sel);
            } else {
                views.id(R.id.image_24_like).image(R.drawable.ic_24_like_nor);
            }
            // A zero count hides the like number, while the comment count below is shown even when
            // it is zero.
            if (item.getFavourNum() > 0) {
                views.id(R.id.tv_24_likenum).text(CountFormatter.format(item.getFavourNum()))
                        .visible();
            } else {
                views.id(R.id.tv_24_likenum).gone();
            }
            views.id(R.id.tv_24_comment_count).text(CountFormatter.format(item.getCommentCount()))
                    .visible();

        }

        /**
         * The liking flag becomes true only once the request reports progress and goes back to
         * false on error or completion; while it is true, further taps return here without a
         * request. Whether a like or an unlike is sent depends on UserLikeManager's current state
         * for the id.
         */
        private void toggleLike(final String id) {
            if (liking) {
                return;
            }
            // The answer counts on the item tapped, even if this holder shows another one by then.
            final Item24 liked = item;
            // Already liked, so this sends an unlike.
            if (UserLikeManager.getInstance().hasFocus24Like(id)) {
                DislikeNews24Req req = new DislikeNews24Req(itemView.getContext(), id);
                req.execute(new Action.Callback<Boolean>() {
                    @Override
                    public void progress() {
                        liking = true;
                    }

                    @Override
                    public void onError(int code, String message) {
                        liking = false;
                    }

                    @Override
                    public void onCompleted(Boolean isSuccess) {
                        liking = false;
                        // On completion the id leaves UserLikeManager and the count drops by one;
                        // the greater-than-zero check keeps it from going below zero.
                        UserLikeManager.getInstance().removeFocus24Like(id);
                        if (liked != null && liked.getFavourNum() > 0)
                            liked.setFavourNum(liked.getFavourNum() - 1);
                        // Redraws every row, since this callback has no position for the item; the
                        // rebind picks up the new icon and count.
                        notifyDataSetChanged();
                    }
                });
            } else {
                LikeNews24Req req = new LikeNews24Req(itemView.getContext(), id);
                req.execute(new Action.Callback<Boolean>() {
                    @Override
                    public void progress() {
                        liking = true;
                    }

                    @Override
                    public void onError(int code, String message) {
                        // An error leaves the like state and the count unchanged.
                        liking = false;
                    }

                    @Override
                    public void onCompleted(Boolean isSuccess) {
                        Navigator.showToast(App.getInstance(), R.string.tip_like_24);
                        liking = false;
                        // Mirrors the unlike path after a toast: the id joins UserLikeManager and
                        // the count rises by one.
                        UserLikeManager.getInstance().addFocus24Like(id);
                        if (liked != null)
                            liked.setFavourNum(liked.getFavourNum() + 1);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Footer holder. One GetProgressDrawable is built per holder and set on the progress image;
     * tapping the footer text passes both to the callback, which drives the loading.
     */
    class LoadMoreHolder extends RecyclerView.ViewHolder {

        View rootView;

        public LoadMoreHolder(final View itemView) {
            super(itemView);
            rootView = itemView;

            final GetProgressDrawable progressDrawable = new GetProgressDrawable(itemView.getContext(), itemView);
            final ImageView moreImage = (ImageView) itemView.findViewById(R.id.progress_24_more);
            moreImage.setImageDrawable(progressDrawable);
            itemView.findViewById(R.id.tv_item_loadingmore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.loadProgress(moreImage, progressDrawable);
                }
            });
        }

        /**
         * An empty or null subtitle leaves whatever text the view already had.
         */
        public void setFunTime(String subtitle) {
            TextView tvFunTime = (TextView) rootView.findViewById(R.id.tv_24item_fun_time);
            if (!TextUtils.isEmpty(subtitle))
                tvFunTime.setText(subtitle);
        }

        /**
         * Only the text changes; the progress image keeps its visibility.
         */
        public void showLoadMore() {
            TextView tvLoad = (TextView) rootView.findViewById(R.id.tv_item_loadingmore);
            tvLoad.setText(R.string.loadmore_24);
        }

        public void showNoMore() {
            TextView tvLoad = (TextView) rootView.findViewById(R.id.tv_item_loadingmore);
            View progressBar = rootView.findViewById(R.id.progress_24_more);
            progressBar.setVisibility(View.VISIBLE);
            tvLoad.setText(R.string.nomore);
        }
    }

    /**
     * Shows a day and month taken from the adapter's shared date field.
     */
    class DateHeaderHolder extends RecyclerView.ViewHolder {

        AQuery dateViews;

        public DateHeaderHolder(View itemView) {
            super(itemView);
            dateViews = new AQuery(itemView);
        }

        public void bindDate() {
            // A missing date becomes now and is stored back in the adapter, so later binds show
            // the same day.
            if (date == null) {
                date = new Date();
            }
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                //日
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                //月
                int month = calendar.get(Calendar.MONTH);

                // Days below 10 get a leading zero, so the 5th shows "05"; Calendar months are
                // zero-based, so March (2) shows as 3 followed by the month character.
                dateViews.id(R.id.tv_date_day).text(day < 10 ? ("0" + String.valueOf(day)) : String.valueOf(day));
                dateViews.id(R.id.tv_date_month).text(String.valueOf(month + 1) + "月");

                DateFormatUtils.formatDateWithPattern(date, "HH:mm");
                // The update time view is always hidden.
                dateViews.id(R.id.tv_update_time).gone();

            } catch (Exception e) {
                // Any failure is printed and the views keep their previous text.
                e.printStackTrace();
            }
        }
    }
}
