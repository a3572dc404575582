/*
 * Shows stored push messages with title, digest, relative date and icon, plus a footer row that
 * drives paging through a LoadMoreListener. Tapping a message opens the screen matching its type
 * string. Its delete button removes it from the list and from the user database. A non-empty list
 * always gets the footer, since getItemCount adds one row and getItemViewType marks the last
 * position; an empty or null list shows no rows.
 */
package com.elsaria.minerva.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.db.PushMessage;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.elsaria.minerva.utils.Logger;
import com.elsaria.minerva.utils.ResourceUtils;

import java.util.Date;
import java.util.List;

public class PushMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<PushMessage> messages;
    private final static int TYPE_MESSAGE = 0;
    private final static int TYPE_LOADING_MORE = 2;
    private static final String TAG = PushMessageAdapter.class.getSimpleName();

    LoadMoreListener loadMoreListener;

    public PushMessageAdapter(List<PushMessage> messages, LoadMoreListener loadMoreListener) {
        this.messages = messages;
        this.loadMoreListener = loadMoreListener;
    }

    private boolean footerEnabled = false;

    @Override
    public int getItemCount() {
        // Example: 3 messages give 4 rows, positions 0 to 2 for messages and 3 for the footer.
        // Unlike LikeMeAdapter, the footer does not depend on the listener, so a listener must be
        // given.
        return (messages != null && !messages.isEmpty()) ? messages.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount()) {
            return TYPE_LOADING_MORE;
        }
        return TYPE_MESSAGE;
    }

    public PushMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageHolder) {
            MessageHolder itemViewHolder = (MessageHolder) holder;
            // Binding is skipped for an index the list no longer has.
            if (messages != null && !messages.isEmpty() && position < messages.size()) {
                itemViewHolder.bind(getMessage(position), position);
            }
        } else if (holder instanceof LoadMoreHolder) {
            LoadMoreHolder viewHolder = (LoadMoreHolder) holder;
            // Each footer bind calls onLoadMore again while canLoadMore holds.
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
        // Any view type other than TYPE_MESSAGE gets the footer layout.
        if (viewType == TYPE_MESSAGE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_msg, parent, false);
            holder = new MessageHolder(v);
        } else if (viewType == TYPE_LOADING_MORE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading_more, parent, false);
            holder = new LoadMoreHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading_more, parent, false);
            holder = new LoadMoreHolder(v);
        }
        return holder;

    }

    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    /**
     * Row for one message. The click listener is set once here and acts on whichever message was
     * bound last.
     */
    class MessageHolder extends RecyclerView.ViewHolder {
        PushMessage message;

        View rootView;
        AQuery viewHelper;

        public MessageHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            viewHelper = new AQuery(itemView);

            viewHelper.find(R.id.layout_item_msg).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message != null) {
                        // Routing matches four exact type strings: news, "newsImages", author
                        // reply and the 24 detail. An empty type is only logged, and any other
                        // type, such as the system type, does nothing.
                        if (TextUtils.isEmpty(message.getType())) {
                            Logger.warn(TAG, "未知消息类型。。");
                        } else {
                            if (message.getType().equals("msg.type.news")) {
                                Navigator.startNewsDetail(v.getContext(), message.getContentId(), message.getIcon());
                            } else if (message.getType().equals("newsImages")) {
                                Navigator.startGalleryNewsById(v.getContext(), message.getContentId(), message.getIcon());
                            } else if (message.getType().equals("msg.type.author.reply")) {
                                Navigator.startAuthorDetailFromPush(v.getContext(), message.getContentId(), message.getTitle(), message.getIcon(), true);
                            } else if (message.getType().equals("msg.type.news.24")) {
                                Navigator.startDetail24(v.getContext(), message.getContentId());
                            }
                        }
                    }
                }
            });


        }

        public void bind(PushMessage message, final int position) {
            this.message = message;
            viewHelper.find(R.id.tv_item_msg_title).text(message.getTitle());
            viewHelper.find(R.id.tv_item_msg_digest).text(message.getDigest());

            // An empty date string clears the date view instead of being parsed.
            if (!TextUtils.isEmpty(message.getDate())) {
                Date date = DateFormatUtils.parseDateTime(message.getDate());
                viewHelper.find(R.id.tv_item_msg_date).text(DateFormatUtils.formatRelativeDate(date));
            } else {
                viewHelper.find(R.id.tv_item_msg_date).text("");
            }

            SimpleDraweeView draweeView = (SimpleDraweeView) viewHelper.find(R.id.image_item_msg).getView();

            // A message's own icon wins. Without one, the news, author reply and system types get
            // the bundled ic_msg_system drawable through a resource URI, and other types leave the
            // view untouched.
            if (!TextUtils.isEmpty(message.getIcon())) {
                draweeView.setImageURI(Uri.parse(message.getIcon()));
            } else if ("msg.type.news".equals(message.getType())) {
                draweeView.setImageURI(Uri.parse(ResourceUtils.getResourceUri(viewHelper.getContext(), R.drawable.ic_msg_system)));
            } else if ("msg.type.author.reply".equals(message.getType())) {
                draweeView.setImageURI(Uri.parse(ResourceUtils.getResourceUri(viewHelper.getContext(), R.drawable.ic_msg_system)));
            } else if ("msg.type.system".equals(message.getType())) {
                draweeView.setImageURI(Uri.parse(ResourceUtils.getResourceUri(viewHelper.getContext(), R.drawable.ic_msg_system)));
            }

            // The listener is re-registered on every bind and removes by the position captured
            // here. notifyDataSetChanged rebinds the visible rows, so their listeners pick up the
            // shifted positions. The list removal comes before the database delete, so if the
            // delete throws, the exception is only printed and the row stays removed from the
            // list.
            viewHelper.find(R.id.btn_item_msg_del).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        PushMessage pushMessage = messages.remove(position);
                        PushMessageAdapter.this.notifyDataSetChanged();
                        UserDbService.getInstance(v.getContext()).getPushMessageAction().getDao().delete(pushMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    /**
     * Footer whose showLoading and showNoMore toggle the progress bar and set the status text.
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
