/*
 * Shows a RecyclerView of author cards, each with avatar, nickname and introduction.
 * onCreateViewHolder inflates one row per holder, and onBindViewHolder hands the holder the author
 * at that position. The holder keeps that author so its click listener, set once in the
 * constructor, opens the detail screen for whichever author it was last bound to. All rows share
 * one view type.
 */
package com.elsaria.minerva.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.AuthorDetail;
import com.elsaria.minerva.ui.Navigator;

import java.util.List;

public class AuthorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<AuthorDetail> authors;

    public AuthorAdapter(List<AuthorDetail> authors) {
        this.authors = authors;
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows, so nothing is bound.
        return authors != null && !authors.isEmpty() ? authors.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AuthorViewHolder) {
            AuthorViewHolder h = (AuthorViewHolder) holder;
            // A position outside the current list is skipped, leaving the row as it was.
            if (authors != null && !authors.isEmpty() && position < authors.size()) {
                h.bind(getItem(position), position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_author, parent, false);
        return new AuthorViewHolder(v);
    }

    public AuthorDetail getItem(int position) {
        return authors.get(position);
    }

    class AuthorViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        AQuery binder;
        /**
         * Replaced on every bind; the click listener reads it at click time rather than capturing
         * it at construction.
         */
        AuthorDetail author;

        public AuthorViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.binder = new AQuery(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.startAuthorDetail(view.getContext(), author.getId(), author.getNickname(), author.getIntroduction());
                }
            });
        }

        public void bind(AuthorDetail author, int position) {
            this.author = author;

            SimpleDraweeView avatarView = (SimpleDraweeView) binder
                    .id(R.id.author_3).id(R.id.image_item_author_icon).getView();
            // Without a head URL the avatar is cleared, so a recycled row does not keep the
            // previous author's picture.
            if (!TextUtils.isEmpty(author.getHeadUrl())) {
                avatarView.setImageURI(Uri.parse(author.getHeadUrl()));
            } else {
                avatarView.setImageURI((Uri) null);
            }

            // Nickname and introduction are set on every bind, overwriting text left by the row's
            // previous author.
            binder.id(R.id.author_3).id(R.id.tv_item_author_nickanme).text(author.getNickname());

            binder.id(R.id.author_3).id(R.id.tv_item_author_desc).text(author.getIntroduction());
        }
    }
}
