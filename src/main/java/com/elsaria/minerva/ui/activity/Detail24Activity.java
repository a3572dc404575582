/*
 * Shows the detail of one Item24 loaded by the "id" extra, with like, share, comment and image
 * actions, and a list of recommended news under it. onNewIntent does all the setup, so the same
 * steps run when the activity is created and when a new intent reaches it. Those steps reset the
 * content view, read the extras, then start the detail and recommend requests. bindItem fills the
 * views from the loaded entity and keeps it in item, whose like count toggleLike later changes.
 * The liked state comes from UserLikeManager, and isLiking stops a second like or unlike request
 * while one is running.
 */
package com.elsaria.minerva.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.share.ShareHelper;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.app.UserLikeManager;
import com.elsaria.minerva.data.entity.Item24;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.gtc.Get24DetailReq;
import com.elsaria.minerva.data.io.gtc.SearchRecommendReq;
import com.elsaria.minerva.data.io.user.DislikeNews24Req;
import com.elsaria.minerva.data.io.user.LikeNews24Req;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class Detail24Activity extends AppCompatActivity implements GetRefreshLayout.OnRefreshListener {

    private static final String TAG = Detail24Activity.class.getSimpleName();
    AQuery viewHolder;
    String itemId, date;
    Intent intent;
    GetRefreshLayout refreshLayout;
    Item24 item;
    /**
     * Set in a request's progress callback and cleared on its result or error.
     */
    boolean isLiking = false;

    /**
     * All setup is in onNewIntent, so the first intent goes through the same path as later ones.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onNewIntent(getIntent());
    }

    /**
     * The layout is inflated again on each intent, so all views, listeners and the AQuery holder
     * are rebuilt. viewHolder must be created after setContentView because it finds views in the
     * activity's current content.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.intent = intent;
        setContentView(R.layout.activity_24_push);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.toolbar));
        refreshLayout = (GetRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        setupToolbar();

        itemId = this.intent.getStringExtra("id");
        date = this.intent.getStringExtra("date");
        Log.d(TAG, "id:" + itemId + ",date:" + date);
        // Keeps only the first 10 characters of a longer value; a 19-character date-time keeps its
        // leading 10.
        if (date != null && date.length() > 10) {
            date = date.substring(0, 10);
            System.out.println("date:" + date);
        }
        viewHolder = new AQuery(this);
        loadDetail();
        loadRecommend();
    }

    /**
     * progress turns the refresh indicator on, and both outcomes turn it off. A null entity leaves
     * the views as they were.
     */
    private void loadDetail() {
        new Get24DetailReq(this, itemId).execute(new Action.Callback() {
            @Override public void onCompleted(Object result) {
                onDetailLoaded((Get24DetailReq.Result) result);
            }

            @Override public void progress() {
                refreshLayout.setRefreshing(true);
            }

            @Override public void onError(int errcode, String errmsg) {
                refreshLayout.setRefreshing(false);
            }

            public void onDetailLoaded(Get24DetailReq.Result result) {
                refreshLayout.setRefreshing(false);
                if (result.entity != null) {
                    bindItem(result.entity);
                }
            }
        });
    }

    /**
     * Stores the item for the like handlers, then fills every part of the layout from it. An empty
     * description leaves the digest text unchanged.
     */
    public void bindItem(final Item24 item) {
        this.item = item;
        viewHolder.id(R.id.tv_item_title).text(item.getTitle());
        if (!TextUtils.isEmpty(item.getDescription())) {
            viewHolder.id(R.id.tv_item_digest).text(Html.fromHtml(item.getDescription()));
        }
        // Expects addTime to hold at least 16 characters; substring throws on a shorter or null
        // value.
        viewHolder.id(R.id.tv_item_date).text(item.getAddTime().substring(0, 16));

        SimpleDraweeView imageSourceLogo = (SimpleDraweeView) viewHolder.id(R.id.image_item_source_logo).getView();
        if (!TextUtils.isEmpty(item.getSourceLogo())) {
            imageSourceLogo.setImageURI(Uri.parse(item.getSourceLogo()));
        }

        // The label shows when either a topic id or a news id is present. invisible keeps its
        // space in the layout.
        if (TextUtils.isEmpty(item.getTopicId()) && TextUtils.isEmpty(item.getNewsId())) {
            viewHolder.id(R.id.tv_item_label).invisible();
        } else {
            viewHolder.id(R.id.tv_item_label).visible();
        }

        // One image is shown tall on its own. Two or more show the first two at the small height.
        // A tap opens the image viewer on the full list at index 0 or 1.
        if (item.getIconList() != null && !item.getIconList().isEmpty()) {
            viewHolder.id(R.id.layout_24_images).visible();

            if (item.getIconList().size() == 1) {
                viewHolder.id(R.id.image_24_thumb2).gone();
                SimpleDraweeView image1 = (SimpleDraweeView) viewHolder.id(R.id.image_24_thumb1).getView();
                image1.getLayoutParams().height = viewHolder.getContext().getResources().getDimensionPixelSize(R.dimen.h_image_24_item_big);
                image1.setImageURI(Uri.parse(item.getIconList().get(0)));
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Navigator.startImageDetail(v.getContext(), (ArrayList) item.getIconList(), 0);
                    }
                });
            } else {
                viewHolder.id(R.id.image_24_thumb2).visible();
                SimpleDraweeView image1 = (SimpleDraweeView) viewHolder.id(R.id.image_24_thumb1).getView();
                image1.getLayoutParams().height = viewHolder.getContext().getResources().getDimensionPixelSize(R.dimen.h_image_24_item_small);
                image1.requestLayout();
                image1.setImageURI(Uri.parse(item.getIconList().get(0)));
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Navigator.startImageDetail(v.getContext(), (ArrayList) item.getIconList(), 0);
                    }
                });

                SimpleDraweeView image2 = (SimpleDraweeView) viewHolder.id(R.id.image_24_thumb2).getView();
                image2.getLayoutParams().height = viewHolder.getContext().getResources().getDimensionPixelSize(R.dimen.h_image_24_item_small);
                image2.requestLayout();
                image2.setImageURI(Uri.parse(item.getIconList().get(1)));
                image2.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Navigator.startImageDetail(v.getContext(), (ArrayList) item.getIconList(), 1);
                    }
                });
            }
        } else {
            viewHolder.id(R.id.layout_24_images).gone();
        }

        // A topic id takes precedence over a news id; with neither, the tap does nothing.
        viewHolder.id(R.id.LinearLayout_index_title).clicked(new View.OnClickListener() {
            @Override public void onClick(View v) {
                //跳转到新闻详情，或者专题详情
                if (!TextUtils.isEmpty(item.getTopicId())) {
                    Intent intent = new Intent(v.getContext(), TopicDetailActivity.class);
                    intent.putExtra("id", item.getTopicId());
                    v.getContext().startActivity(intent);
                } else if (!TextUtils.isEmpty(item.getNewsId())) {
                    Navigator.startNewsDetail(v.getContext(), item.getNewsId(), "");
                }

            }
        });

        // Uses the thumb if set, else the first icon; with neither, thumb stays empty.
        viewHolder.id(R.id.btn_24_share).clicked(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String thumb = item.getThumb();
                if (TextUtils.isEmpty(thumb) && item.getIconList() != null && item.getIconList().size() > 0) {
                    thumb = item.getIconList().get(0);
                }
                ShareHelper.with(Detail24Activity.this).setContent(item.getId(), thumb, item.getTitle(), item.getDescription()).show(Detail24Activity.this);
            }
        });

        // The icon reflects UserLikeManager's record for this id, not anything in the response.
        if (UserLikeManager.getInstance().hasFocus24Like(item.getId())) {
            viewHolder.id(R.id.image_24_like).image(R.drawable.ic_24_like_sel);
        } else {
            viewHolder.id(R.id.image_24_like).image(R.drawable.ic_24_like_nor);
        }

        // A count of zero or less hides the number.
        if (item.getFavourNum() > 0) {
            viewHolder.id(R.id.tv_24_likenum).text(String.valueOf(item.getFavourNum())).visible();
        } else {
            viewHolder.id(R.id.tv_24_likenum).gone();
        }

        viewHolder.id(R.id.btn_24_like).clicked(new View.OnClickListener() {
            @Override public void onClick(View v) {
                toggleLike(item.getId());
            }
        });

        viewHolder.id(R.id.btn_24_comment).clicked(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Navigator.startCommentList(v.getContext(), item.getId(), "TYPE_24");
            }
        });
    }

    /**
     * Picks unlike if UserLikeManager already records the id, otherwise like. The whole call is
     * ignored while isLiking is set. On success the count, icon and UserLikeManager are updated
     * locally without reloading the detail.
     */
    private void toggleLike(final String id) {
        if (isLiking == false) {
            if (UserLikeManager.getInstance().hasFocus24Like(id)) {
                //unlike
                new DislikeNews24Req(this, id).execute(new Action.Callback() {
                    @Override public void onCompleted(Object result) {
                        onDislikeDone((Boolean) result);
                    }

                    @Override public void progress() {
                        isLiking = true;
                    }

                    @Override public void onError(int errcode, String errmsg) {
                        isLiking = false;
                    }

                    public void onDislikeDone(Boolean isOk) {
                        isLiking = false;
                        UserLikeManager.getInstance().removeFocus24Like(id);
                        // Decreases only while the count is above zero, so it never goes negative;
                        // from 1 it drops to 0 and the number is hidden.
                        if (item != null && item.getFavourNum() > 0) {
                            item.setFavourNum(item.getFavourNum() - 1);
                            if (item.getFavourNum() > 0) {
                                viewHolder.id(R.id.tv_24_likenum).text(String.valueOf(item.getFavourNum())).visible();
                            } else {
                                viewHolder.id(R.id.tv_24_likenum).gone();
                            }
                        }
                        viewHolder.id(R.id.image_24_like).image(R.drawable.ic_24_like_nor);
                    }
                });
            } else {
                //like
                new LikeNews24Req(this, id).execute(new Action.Callback() {
                    @Override public void onCompleted(Object result) {
                        onLikeDone((Boolean) result);
                    }

                    @Override public void progress() {
                        isLiking = true;
                    }

                    @Override public void onError(int errcode, String errmsg) {
                        isLiking = false;
                    }

                    // Adds one to the shown count, so 0 becomes 1 and the number appears, and
                    // records the like in UserLikeManager.
                    public void onLikeDone(Boolean isOk) {
                        Navigator.showToast(getApplicationContext(), R.string.tip_like_24);
                        isLiking = false;
                        UserLikeManager.getInstance().addFocus24Like(id);
                        if (item != null) {
                            item.setFavourNum(item.getFavourNum() + 1);
                            if (item.getFavourNum() > 0) {
                                viewHolder.id(R.id.tv_24_likenum).text(String.valueOf(item.getFavourNum())).visible();
                            } else {
                                viewHolder.id(R.id.tv_24_likenum).gone();
                            }
                        }
                        viewHolder.id(R.id.image_24_like).image(R.drawable.ic_24_like_sel);
                    }
                });
            }
        }
    }

    private void setupToolbar() {
        setSupportActionBar(((Toolbar) findViewById(R.id.toolbar)));
        getSupportActionBar().setTitle(R.string.title_24_push);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Progress and errors are ignored, so a failed request leaves the list empty.
     */
    private void loadRecommend() {
        new SearchRecommendReq(this).execute(new Action.Callback() {
            @Override public void onCompleted(Object result) {
                onRecommendLoaded(((SearchRecommendReq.Result) result).rows);
            }

            @Override public void progress() {

            }

            @Override public void onError(int errcode, String errmsg) {

            }

            public void onRecommendLoaded(final List<NewsItem> items) {
                if (items != null && !items.isEmpty()) {
                    // A plain ArrayAdapter would show each item's toString; getView replaces that
                    // text with the title.
                    ArrayAdapter adapter = new ArrayAdapter<NewsItem>(getApplicationContext(), R.layout.item_search_recommend, R.id.tv_item_title, items) {
                        @Override public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v.findViewById(R.id.tv_item_title)).setText(getItem(position).getTitle());
                            return v;
                        }
                    };
                    // position indexes the same list the adapter was built from, so
                    // items.get(position) is the tapped row.
                    viewHolder.id(R.id.list_search_recommend).adapter(adapter).itemClicked(new AdapterView.OnItemClickListener() {
                        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            NewsItem item = items.get(position);
                            Navigator.openItem(Detail24Activity.this, item);
                        }
                    });
                }
            }
        });
    }

    /**
     * The up arrow closes this screen; other items go to the default handling.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = false;

        if (item.getItemId() == android.R.id.home) {
            finish();
            r = true;
        } else {
            r = super.onOptionsItemSelected(item);
        }

        return r;
    }

    /**
     * Pull to refresh reloads only the detail; the recommendations are not fetched again.
     */
    @Override public void onRefresh() {
        loadDetail();
    }

    /**
     * Turns off the refresh layout's load-more; this screen has a single detail and no paging.
     */
    @Override public boolean isLoadMoreEnabled() {
        return false;
    }

}
