/*
 * Shows one item fetched by the id passed in the launching intent, along with share and like
 * controls. onCreate binds the views, styles the status bar and toolbar, then loadDetail requests
 * the item with caching on and hands a non-null entity to showItem. showItem stores the item,
 * fills the views and wires the share and like buttons; toggleLike picks an unlike or a like
 * request from the locally recorded like state, ignores taps while a request is running, and
 * updates the stored count and the icon when it finishes. The toolbar's up arrow closes the
 * screen, and its share action works only once the item has loaded.
 */
package com.elsaria.minerva.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.share.ShareHelper;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.app.UserLikeManager;
import com.elsaria.minerva.data.entity.YwItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.data.io.NewsApi;
import com.elsaria.minerva.data.io.user.DislikeNews24Req;
import com.elsaria.minerva.data.io.user.LikeNews24Req;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.base.BaseActivity;

import rx.schedulers.Schedulers;

import java.util.Locale;

public class YwDetailActivity extends BaseActivity {
    private static final String TAG = YwDetailActivity.class.getSimpleName();

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.image_item_source_logo)
    SimpleDraweeView imageItemSourceLogo;
    @Bind(R.id.tv_item_date)
    TextView tvItemDate;
    @Bind(R.id.layout_date_logo)
    LinearLayout layoutDateLogo;
    @Bind(R.id.image_item_thumb)
    SimpleDraweeView imageItemThumb;
    @Bind(R.id.tv_item_digest)
    TextView tvItemDigest;

    @Bind(R.id.btn_24_share)
    ImageButton btn24Share;
    @Bind(R.id.image_24_like)
    ImageView image24Like;
    @Bind(R.id.tv_24_likenum)
    TextView tv24Likenum;
    @Bind(R.id.btn_24_like)
    LinearLayout btn24Like;

    @Bind(R.id.tv_item_index)
    TextView tvItemIndex;

    @Bind(R.id.tv_item_title)
    TextView tvItemTitle;

    YwItem item;
    String itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_24_yw);
        ButterKnife.bind(this);

        // getStringExtra returns null when the intent carries no "id" extra, and that null is
        // passed on to the request unchanged.
        itemId=getIntent().getStringExtra("id");

        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.toolbar));
        setupToolbar();

        Log.d(TAG,"id:"+itemId);
        loadDetail();

    }



    private void loadDetail() {
        // Caching is turned on with a lifetime argument of 60 * 10 = 600 before the detail request
        // is built.
        IO.getInstance().setUseCache(true, 60 * 10)
                .execute(NewsApi.class)
                .get24ywDetail(itemId)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new GetSubscriber() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(int errorcode, String msg) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(com.elsaria.minerva.data.io.Action.CommonResult result) {
                        // The generic result is cast to YwDetailResult, the type this request is
                        // expected to return.
                        showDetailResult((com.elsaria.minerva.data.io.NewsApi.YwDetailResult) result);
                    }

                    public void showDetailResult(NewsApi.YwDetailResult result) {
                        // A result with no entity leaves every view and the stored item untouched,
                        // so share and like stay inactive.
                        if (result.entity != null) {
                            showItem(result.entity);
                        }
                    }
                });
    }

    public void showItem(final YwItem item) {
        // Kept in a field so the options menu share action and the like callbacks can read it
        // later.
        this.item=item;
        tvItemTitle.setText(item.getTitle());

        if(!TextUtils.isEmpty(item.getContent())) {

            // Section tags become paragraph breaks, so "<section>A</section><section>B</section>"
            // is displayed as "A", a blank line, "B"; any other markup is shown as literal text
            // because setText receives a plain string.
            String html = item.getContent()
                    .replaceAll("<section>", "")
                    .replaceAll("</section>", "\n\n");
            tvItemDigest.setText(html);
        }

        // Only the first 16 characters of the publish time are displayed.
        tvItemDate.setText(item.getPublishTime().substring(0, 16));
        if (!TextUtils.isEmpty(item.getSourceLogo())) {
            imageItemSourceLogo.setImageURI(Uri.parse(item.getSourceLogo()));
        }
        // The locale is fixed, so the index is formatted the same way whatever the device
        // language.
        tvItemIndex.setText(String.format(Locale.CHINA, getString(R.string.fmt_index), item.getIndex()));
        // Captured by the share listener below; when it is empty the thumbnail view is hidden
        // instead.
        final String thumb=item.getThumb();

        if (!TextUtils.isEmpty(thumb)) {
            imageItemThumb.setImageURI(Uri.parse(thumb));
            imageItemThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }else{
            imageItemThumb.setVisibility(View.GONE);
        }

        btn24Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.with(YwDetailActivity.this)
                        .setShareContent(item.getId(),thumb,
                                item.getTitle(), item.getDescription())
                        .share(YwDetailActivity.this);

            }
        });

        // The icon reflects the like state recorded by UserLikeManager, not a value carried by the
        // item.
        if(UserLikeManager.getInstance().isLiked(item.getId())){
            image24Like.setImageResource(R.drawable.ic_24_like_sel);
        }else {
            image24Like.setImageResource(R.drawable.ic_24_like_nor);
        }

        // A count of zero or less hides the number altogether, leaving only the icon.
        if(item.getFavourNum()>0){
            tv24Likenum.setText(String.valueOf(item.getFavourNum()));
            tv24Likenum.setVisibility(View.VISIBLE);
        }else{
            tv24Likenum.setVisibility(View.GONE);
        }

        btn24Like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike(item.getId());
            }
        });
    }

    /**
     * Set true by the request's progress callback and back to false on error or result; while it
     * is true, toggleLike ignores taps.
     */
    boolean likeInProgress=false;
    private void toggleLike(final String id) {

        if(!likeInProgress) {

            // The current local state decides the direction: an item recorded as liked sends the
            // unlike request, otherwise the like request.
            if (UserLikeManager.getInstance().isLiked(id)) {
                new DislikeNews24Req(this, id)
                        .execute(new Action.Callback() {
                            @Override
                            public void progress() {
                                likeInProgress=true;
                            }

                            @Override
                            public void onError(int errorcode, String msg) {
                                likeInProgress=false;
                            }

                            @Override
                            public void onCompleted(Object data) {
                                // The result data is cast to Boolean before the local state is
                                // updated.
                                onLikeResult((Boolean) data);
                            }

                            public void onLikeResult(Boolean success) {
                                likeInProgress=false;
                                // The local like record is removed so the next tap sends a like
                                // request again.
                                UserLikeManager.getInstance().removeLike(id);

                                // The count is lowered only when it is above zero, so it never
                                // goes negative; a count of 1 becomes 0 and the number is hidden.
                                if (item != null && item.getFavourNum() > 0) {
                                    item.setFavourNum(item.getFavourNum() - 1);
                                    if(item.getFavourNum()>0){
                                        tv24Likenum.setText(String.valueOf(item.getFavourNum()));
                                        tv24Likenum.setVisibility(View.VISIBLE);
                                    }else{
                                        tv24Likenum.setVisibility(View.GONE);
                                    }
                                }

                                image24Like.setImageResource(R.drawable.ic_24_like_nor);
                            }
                        });
            } else {
                new LikeNews24Req(this, id)
                        .execute(new Action.Callback() {
                            @Override
                            public void progress() {
                                likeInProgress=true;
                            }

                            @Override
                            public void onError(int errorcode, String msg) {
                                likeInProgress=false;
                            }

                            @Override
                            public void onCompleted(Object data) {
                                onLikeResult((Boolean) data);
                            }

                            public void onLikeResult(Boolean success) {
                                // A toast confirms the like before the local state changes.
                                Navigator.showToast(getApplicationContext(),R.string.tip_like_24);
                                likeInProgress=false;
                                // Recording the like makes the next tap send the unlike request
                                // instead.
                                UserLikeManager.getInstance().addLike(id);

                                if (item != null) {
                                    // The count rises by one, so 0 becomes 1 and the number is
                                    // shown.
                                    item.setFavourNum(item.getFavourNum() + 1);
                                    if(item.getFavourNum()>0){
                                        tv24Likenum.setText(String.valueOf(item.getFavourNum()));
                                        tv24Likenum.setVisibility(View.VISIBLE);
                                    }else{
                                        tv24Likenum.setVisibility(View.GONE);
                                    }
                                }

                                // The icon swaps to its selected form to match the new local
                                // state.
                                image24Like.setImageResource(R.drawable.ic_24_like_sel);
                            }
                        });
            }
        }
    }

    /**
     * The up arrow is shown while the app icon is hidden; pressing the arrow arrives as
     * android.R.id.home in onOptionsItemSelected, which finishes the activity.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_yw_detail);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_yw_detail, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_share && this.item != null) {
            ShareHelper.with(this)
                    .setShareContent(this.item.getId(), this.item.getThumb(),
                            this.item.getTitle(), this.item.getDescription())
                    .share(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Both handled branches report the selection as consumed.
        return true;
    }

}
