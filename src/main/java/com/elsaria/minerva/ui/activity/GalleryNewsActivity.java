/*
 * Shows a news item's pictures in a full-screen pager followed by one recommendation page, with a
 * bottom bar for commenting, favoriting and sharing. onCreate gets the news id and thumbnail from
 * the launch extras, starts a local favorite lookup, and requests the news detail; when the detail
 * arrives its image list fills the shared images list, which drives the pager adapter, the index
 * and description caption, and the comment controls. Favoriting goes to the server first, and the
 * server's answer then sets the flag, the icon and a row in the local favorites table. Tapping a
 * picture fades the toolbar and bottom bars, and every touch on the window is also fed to a
 * handler that lets the caption panel be dragged vertically. On destroy, the time since opening is
 * reported as a read action.
 */
package com.elsaria.minerva.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.data.db.FavoriteItem;
import com.elsaria.minerva.data.db.FavoriteItemDao;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.data.entity.Img;
import com.elsaria.minerva.data.entity.Item;
import com.elsaria.minerva.data.entity.NewsDetail;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.CommentApi;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.data.io.NewsApi;
import com.elsaria.minerva.data.io.statistics.ReadActionReq;
import com.elsaria.minerva.data.io.user.AddNewsFavorite;
import com.elsaria.minerva.data.io.user.DelNewsFavorite;
import com.elsaria.minerva.share.ShareHelper;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.ui.fragment.picset.ImageItemFragment;
import com.elsaria.minerva.ui.fragment.picset.RecommendFragment;
import com.elsaria.minerva.ui.widget.viewpager.MutipleTouchViewPager;
import com.elsaria.minerva.utils.CountFormatter;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.elsaria.minerva.utils.FileOpener;
import com.elsaria.minerva.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新闻组图浏览
 */
public class GalleryNewsActivity extends BaseActivity implements ImageItemFragment.ImageTapListener {

    private static final String TAG = GalleryNewsActivity.class.getSimpleName();

    /**
     * Milliseconds for the fade in and out of the toolbar, input bar and caption in onImageTap.
     */
    private static long ANIM_DURATION = 150;

    Item item;
    @Bind(R.id.viewpager_image_detail)
    MutipleTouchViewPager mViewPager;

    @Bind(R.id.btn_et_comment)
    TextView btnEtComment;

    @Bind(R.id.tv_comment_count)
    TextView tvCommentCount;

    @Bind(R.id.btn_comment_count)
    RelativeLayout btnCommentCount;

    @Bind(R.id.btn_input_layout_favorite)
    ImageButton btnInputLayoutFavorite;

    @Bind(R.id.btn_input_layout_share)
    ImageButton btnInputLayoutShare;

    @Bind(R.id.layout_comment_input)
    RelativeLayout layoutCommentInput;

    @Bind(R.id.tv_pic_index)
    TextView tvPicIndex;

    @Bind(R.id.tv_pic_desc)
    TextView tvPicDesc;

    @Bind(R.id.container_pic_desc)
    LinearLayout containerPicDesc;

    String newsId;
    PicPagerAdapter pagerAdapter;
    /**
     * Shared by the adapter, the page listener and the caption code. It is refilled in place with
     * clear then addAll rather than reassigned, so the adapter always reads the current list; it
     * stays empty until the detail request succeeds, which keeps the pager at zero pages.
     */
    List<Img> images = new ArrayList<>();
    CommentDialog commentDialog;
    NewsDetail newsDetail;
    String thumbUrl;
    /**
     * Wall-clock start of viewing in milliseconds, set in onCreate; reportReadAction subtracts it
     * from the time at destroy.
     */
    long openTime;
    /**
     * True while the toolbar, input bar and caption are faded out by a tap; onImageTap flips it on
     * each tap.
     */
    boolean chromeHidden = false;
    /**
     * Whether this news is in the user's favorites. FavoriteCheckTask sets it first from the local
     * table, the server callbacks in toggleFavorite set it afterwards, and updateFavoriteIcon
     * shows it.
     */
    boolean favorited = false;

    Toolbar toolbar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_news);
        // Must follow setContentView, because binding looks up the ids in the inflated layout.
        ButterKnife.bind(this);

        initToolbar();

        openTime = System.currentTimeMillis();

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black));

        // A serialized Item extra takes precedence; the separate id and thumb extras are read only
        // when it is absent, so either launch path yields newsId and thumbUrl.
        item = (Item) getIntent().getSerializableExtra("item");

        if (item != null) {
            newsId = item.getId();
            thumbUrl = item.getThumb();
        } else {
            newsId = getIntent().getStringExtra("id");
            thumbUrl = getIntent().getStringExtra("thumb");
        }

        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        pagerAdapter = new PicPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);

        // Started before the detail request, so the favorite icon can show the local state while
        // the pictures are still loading.
        new FavoriteCheckTask().execute();

        loadDetail();

        btnInputLayoutFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });

        btnInputLayoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNews();
            }
        });

        btnEtComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentInput();
            }
        });

        btnCommentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startCommentList(GalleryNewsActivity.this, newsId, "TYPE_NEWS");
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any index below images.size() is a picture; the one past the end is the
                // recommendation page. Example: with 4 pictures, index 2 shows "3/4" and that
                // picture's description, while index 4 hides the caption and input bar and puts
                // the recommendation string in the toolbar title.
                int idx = mViewPager.getCurrentItem();
                if (idx < images.size()) {
                    containerPicDesc.setVisibility(View.VISIBLE);
                    layoutCommentInput.setVisibility(View.VISIBLE);
                    tvPicIndex.setText((idx + 1) + "/" + images.size());
                    tvPicDesc.setText(images.get(idx).description);
                    getSupportActionBar().setTitle("");
                } else {
                    containerPicDesc.setVisibility(View.INVISIBLE);
                    layoutCommentInput.setVisibility(View.INVISIBLE);
                    getSupportActionBar().setTitle(R.string.pic_recommend);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Installs the layout's toolbar as the action bar, with an up arrow and an empty title.
     * onCreate calls it before any other code that uses getSupportActionBar.
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    /**
     * Sends a signed-out user to login. Otherwise the comment dialog is created once and reused on
     * later taps, so text typed but not sent is still there when it reopens.
     */
    private void openCommentInput() {
        if (AppPreferences.getInstance().getUser() == null) {
            Navigator.startLogin(this);
        } else {
            if (null == commentDialog) {
                commentDialog = new CommentDialog(this);
            }
            commentDialog.show();
        }
    }

    /**
     * Does nothing until the detail has loaded, because the title and description come from
     * newsDetail; thumbUrl comes from the launch extras instead.
     */
    private void shareNews() {
        if (newsDetail != null) {
            String newsTitle = newsDetail.getTitle();
            String newsDesc = newsDetail.getDescription();
            ShareHelper.with(this).setContent(newsId, thumbUrl, newsTitle, newsDesc, null).share(this);
        }
    }

    private void loadDetail() {
        // Asks IO to use its cache for this request, with a lifetime value of 10 * 60. The request
        // is subscribed on the IO scheduler and observed on the Android main thread, so
        // handleDetail can change views directly.
        IO.getInstance().setUseCache(true, 10 * 60L).execute(NewsApi.class).getDetail(newsId)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new GetSubscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccess(Action.CommonResult result) {
                handleDetail((NewsApi.DetailResult) result);
            }

            @Override
            public void onError(int code, String msg) {

            }

            // A null result or null entity leaves the pictures untouched. When the image list is
            // present, the shared list is replaced and the adapter notified, and the caption is
            // filled for picture 1 only if there is at least one picture, because the pager starts
            // at index 0.
            public void handleDetail(NewsApi.DetailResult result) {
                if (result != null) {
                    newsDetail = result.entity;
                    if (newsDetail != null && newsDetail.getNewsImagesList() != null) {
                        images.clear();
                        images.addAll(newsDetail.getNewsImagesList());
                        pagerAdapter.notifyDataSetChanged();

                        if (images.size() > 0) {
                            containerPicDesc.setVisibility(View.VISIBLE);
                            layoutCommentInput.setVisibility(View.VISIBLE);
                            tvPicIndex.setText("1/" + images.size());
                            tvPicDesc.setText(images.get(0).description);
                        }
                    }

                    // Comments are offered when the status is missing or exactly "allow". Any
                    // other status, or no detail at all, hides both comment controls; INVISIBLE
                    // keeps their layout space.
                    if (newsDetail != null
                            && (newsDetail.getCommentStatus() == null || newsDetail.getCommentStatus().equals("allow"))) {
                        btnEtComment.setVisibility(View.VISIBLE);
                        btnCommentCount.setVisibility(View.VISIBLE);
                        tvCommentCount.setText(CountFormatter.format(newsDetail.getCommentCount()));
                    } else {
                        btnEtComment.setVisibility(View.INVISIBLE);
                        btnCommentCount.setVisibility(View.INVISIBLE);
                    }
                    Log.d(TAG, ">>>>imgs.size:" + images.size());
                }
            }

        });

    }

    private void saveCurrentImage() {
        if (images == null || images.isEmpty()) return;

        String selectedUrl = images.get(mViewPager.getCurrentItem()).fullImgUrl;
        if (!TextUtils.isEmpty(selectedUrl)) {
            FileOpener.getInstance().open(this, selectedUrl);
        }
    }

    /**
     * Any running animation is cleared first. Each of the three views then animates its alpha to 0
     * or 1 over ANIM_DURATION, depending on chromeHidden, and the flag flips. Only alpha changes,
     * so the faded views keep their space and still receive touches.
     */
    @Override
    public void onImageTap() {
        toolbar.clearAnimation();
        layoutCommentInput.clearAnimation();
        containerPicDesc.clearAnimation();
        if (!chromeHidden) {
            toolbar.animate().alpha(0.f).setDuration(ANIM_DURATION).start();
            layoutCommentInput.animate().alpha(0.f).setDuration(ANIM_DURATION).start();
            containerPicDesc.animate().alpha(0.f).setDuration(ANIM_DURATION).start();
            chromeHidden = true;
        } else {
            toolbar.animate().alpha(1.f).setDuration(ANIM_DURATION).start();
            layoutCommentInput.animate().alpha(1.f).setDuration(ANIM_DURATION).start();
            containerPicDesc.animate().alpha(1.f).setDuration(ANIM_DURATION).start();
            chromeHidden = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown and passes the activity as the request's context.
        reportReadAction();
    }

    private void reportReadAction() {
        // Example: opened at time T and destroyed at T plus 45000 gives a duration of 45000 ms,
        // which is sent together with openTime formatted by DateFormatUtils.
        long duration = System.currentTimeMillis() - openTime;
        new ReadActionReq(this, newsId, DateFormatUtils.formatDateTime(new Date(openTime)), duration, 100).execute(new Action.Callback() {
            @Override
            public void progress() {

            }

            @Override
            public void onCompleted(Object o) {
                handleResult((Boolean) o);
            }

            @Override
            public void onError(int code, String err) {

            }

            public void handleResult(Boolean success) {

            }

        });
    }

    /**
     * Maps favorited to the active or the normal icon. It is called after each change of the flag
     * so that the button matches the flag.
     */
    private void updateFavoriteIcon() {
        btnInputLayoutFavorite.setImageResource(favorited ? R.drawable.ic_input_favorite_act : R.drawable.ic_input_favorite_nor_dark);
    }


    /**
     * Requires a signed-in user. The current favorited flag picks the direction: a favorite is
     * removed on the server, otherwise it is added. The flag and the local table change only in
     * the server callbacks, so the icon keeps its old state while a request is in flight.
     */
    protected void toggleFavorite() {
        if (AppPreferences.getInstance().getUser() == null) {
            Navigator.startLogin(this);
        } else {
            // Handle on the local favorites table; the callbacks below update it only after the
            // server answers.
            final com.elsaria.minerva.data.db.Action<FavoriteItem> favoriteAction = UserDbService.getInstance(this).getFavoriteItemAction();
            if (favorited) {
                new DelNewsFavorite(this, newsId).execute(new Action.Callback() {

                    @Override
                    public void progress() {

                    }

                    @Override
                    public void onCompleted(Object o) {
                        handleResult((Boolean) o);
                    }

                    // A failed removal leaves favorited true, redraws the icon and shows the
                    // server's message as given.
                    @Override
                    public void onError(int code, String err) {
                        updateFavoriteIcon();
                        Navigator.showToastText(getApplicationContext(), err);
                    }

                    // Only a true result clears the flag and deletes the local row whose Id equals
                    // newsId; a false result changes nothing and shows nothing.
                    public void handleResult(Boolean success) {
                        if (success) {
                            favorited = false;
                            Navigator.showToast(getApplicationContext(), R.string.tip_success_del_favorite);
                            favoriteAction.delete(FavoriteItemDao.Properties.Id.eq(newsId));
                            updateFavoriteIcon();
                        }
                    }
                });

            } else {
                new AddNewsFavorite(this, newsId).execute(new Action.Callback() {

                    @Override
                    public void progress() {

                    }

                    @Override
                    public void onCompleted(Object o) {
                        handleResult((Boolean) o);
                    }

                    // That code is handled like a success, with the same toast, flag and local
                    // save as handleResult. Any other error shows the failure text with the
                    // message appended and deletes any local row for newsId, so the table does not
                    // list a favorite the server refused. Both branches redraw the icon.
                    @Override
                    public void onError(int code, String err) {
                        // the news is already a favorite on the server
                        if (code == 1009) {
                            Navigator.showToast(getApplicationContext(), R.string.tip_success_add_favorite);
                            favorited = true;
                            // The database write runs on a new plain thread, off the main thread;
                            // the icon is redrawn without waiting for the write to finish.
                            new Thread() {
                                @Override
                                public void run() {
                                    FavoriteItem fav = new FavoriteItem();
                                    fav.setId(newsId);
                                    fav.setType("news");
                                    fav.setAddTime(DateFormatUtils.formatDateTime(new Date()));
                                    favoriteAction.save(fav);
                                }
                            }.start();
                        } else {
                            Navigator.showToastText(getApplicationContext(), getString(R.string.tip_failed_add_favorite) + ":" + err);
                            favoriteAction.delete(FavoriteItemDao.Properties.Id.eq(newsId));
                        }
                        updateFavoriteIcon();
                    }

                    // Success sets the flag and redraws at once while the row is saved in the
                    // background; a false result changes nothing.
                    public void handleResult(Boolean success) {
                        if (success) {
                            Navigator.showToast(getApplicationContext(), R.string.tip_success_add_favorite);
                            favorited = true;

                            new Thread() {
                                @Override
                                public void run() {
                                    FavoriteItem fav = new FavoriteItem();
                                    fav.setId(newsId);
                                    fav.setType("news");
                                    fav.setAddTime(DateFormatUtils.formatDateTime(new Date()));
                                    favoriteAction.save(fav);
                                }
                            }.start();
                            updateFavoriteIcon();
                        }
                    }
                });
            }
        }
    }

    /**
     * Full-width dialog at the bottom of the screen that holds the comment field; the keyboard's
     * send action submits the trimmed text. submitting blocks further requests while one is in
     * progress.
     */
    public class CommentDialog extends Dialog {
        com.androidquery.AQuery inputHolder;
        boolean submitting = false;

        public CommentDialog(Context context) {
            super(context, R.style.CalendarDialogTheme);
            setupInput();
        }

        /**
         * Called from the constructor. Inflates the input layout and sets width, height and
         * gravity on the window's attribute object. Clearing FLAG_NOT_FOCUSABLE and
         * FLAG_ALT_FOCUSABLE_IM lets the field take focus and the soft keyboard.
         */
        public void setupInput() {
            View v = getLayoutInflater().inflate(R.layout.dialog_input_comment, null);
            setContentView(v);
            inputHolder = new com.androidquery.AQuery(v);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            inputHolder.id(R.id.et_comment).getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String content = inputHolder.id(R.id.et_comment).getText().toString().trim();
                    boolean handled = false;
                    // Only the send action submits; other actions return false, so the editor's
                    // default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        submitComment(content);
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        @Override
        public void show() {
            // Sets the keyboard state to visible before showing, so the keyboard opens with the
            // dialog. This value replaces the whole mode set in setupInput.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            super.show();
        }

        /**
         * Login is checked again when the comment is sent. While submitting is true, send presses
         * are ignored, and empty trimmed text only shows a toast.
         */
        private void submitComment(String content) {
            if (AppPreferences.getInstance().getUser() == null) {
                Navigator.startLogin(GalleryNewsActivity.this);
            } else if (!submitting) {
                if (TextUtils.isEmpty(content)) {
                    Navigator.showToast(getApplicationContext(), R.string.tip_empty_comment);
                } else {
                    IO.getInstance().execute(CommentApi.class).addComment(newsId, "TYPE_NEWS", content)
                            .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new GetSubscriber() {
                        @Override
                        public void onCompleted() {
                            loadingDialog.dismiss();
                            submitting = false;
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            loadingDialog.show();
                            submitting = true;
                        }

                        @Override
                        public void onSuccess(Action.CommonResult result) {
                            handleCommentResult((CommentApi.AddCommentResult) result);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            loadingDialog.dismiss();
                            submitting = false;
                            Navigator.showToastText(getApplicationContext(), msg);
                        }

                        // On success the field is cleared and the dialog dismissed; dismissing the
                        // loading dialog is left to onCompleted.
                        public void handleCommentResult(CommentApi.AddCommentResult result) {
                            submitting = false;
                            inputHolder.id(R.id.et_comment).clear();
                            Navigator.showToast(getApplicationContext(), R.string.tip_success_add_comment);
                            dismiss();
                        }
                    });
                }
            }
        }

    }

    /**
     * Adapter for the viewpager
     */
    private class PicPagerAdapter extends FragmentStatePagerAdapter {

        public PicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One extra page follows the pictures for recommendations, but while the list is empty
            // there are zero pages, so the recommendation page never shows alone. Example: 5
            // pictures give 6 pages, with indexes 0 to 4 for pictures and 5 for recommendations.
            return images != null && !images.isEmpty() ? images.size() + 1 : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a new image list and
            // the moved recommendation page replace the old fragments.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // The last index is the recommendation page and every other index is a picture, which
            // holds because getCount is images.size() + 1.
            return position == getCount() - 1 ? RecommendFragment.newInstance(newsId) :
                    ImageItemFragment.newInstance(images.get(position).fullImgUrl);
        }

    }

    /**
     * AsyncTask for checking if an news is already added to the user's collection.
     */
    class FavoriteCheckTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * An empty id counts as not favorited, and the database is not read. Otherwise the result
         * of the local table lookup is both written to favorited and returned, and onPostExecute
         * redraws the icon on the main thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result;
            if (TextUtils.isEmpty(newsId)) {
                result = false;
            } else {
                com.elsaria.minerva.data.db.Action<FavoriteItem> favoriteAction = UserDbService.getInstance(getApplicationContext()).getFavoriteItemAction();
                result = favorited = favoriteAction.contains(FavoriteItemDao.Properties.Id.eq(newsId));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            updateFavoriteIcon();
        }
    }

    /**
     * Running sum of vertical movement in pixels since the last reset; positive means downward.
     * The caption moves only once its size exceeds scrollThreshold.
     */
    float dragDistance = 0;    //rough distance.
    /**
     * The caption's resting translation; drags are applied on top of it, and resetDrag animates
     * back to it.
     */
    float restTranslationY = 0;

    /**
     * Tracked top of the caption in pixels. It starts at 0 until resetDrag sets it from getTop,
     * and moves are accepted only when the gesture's last point is at or below it.
     */
    int scrollOffset;
    /**
     * Pixels of drag that are ignored before the caption starts to follow the finger.
     */
    int scrollThreshold = 10;

    /**
     * Every touch on the window goes to touchListener first, wherever it lands, and is then
     * dispatched normally. The listener's return value is discarded, so the pager and fragments
     * still get every event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchListener.onTouch(containerPicDesc, ev);
        return super.dispatchTouchEvent(ev);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {

        // startX and startY hold the last processed point and advance on each drag step; touchY
        // keeps the y of the down event.
        int startX, startY, touchY;
        boolean dragging = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = (int) event.getX();
                    startY = (int) event.getY();
                    touchY = (int) event.getY();

                    // A down inside the caption's vertical span returns early; in both cases the
                    // start points have already been recorded.
                    if (touchY < containerPicDesc.getBottom() && touchY > containerPicDesc.getTop()) {
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Moves are ignored when the last point lies above scrollOffset, or while
                    // scrollOffset is still below the system_tint_height dimension. Because
                    // scrollOffset starts at 0, no drag takes effect until an up or cancel has run
                    // resetDrag and its delayed task has set scrollOffset from the caption's top.
                    if (startY < scrollOffset || scrollOffset < getResources().getDimensionPixelOffset(R.dimen.system_tint_height)) {
                        return false;
                    }

                    int offsetY, offsetX;
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    offsetX = x - startX;
                    offsetY = y - startY;

                    // mostly horizontal moves go to the pager
                    if (Math.abs(offsetX) > Math.abs(offsetY) && !dragging) {
                        // Until a vertical drag starts, the event is also handed to the pager
                        // directly, in addition to the normal dispatch that follows.
                        mViewPager.onTouchEvent(event);
                        return false;
                    }

                    // Keeps the caption from being pushed above the top: scrollOffset plus offsetY
                    // is the top it would reach. Example: scrollOffset 40 and offsetY -50 give
                    // -10, so the move is ignored.
                    if (scrollOffset + offsetY < 0) {
                        return false;
                    }

                    dragging = true;

                    // offsetY is measured from the previous point, because startX and startY
                    // advance below, so summing gives the total drag. Example: with a threshold of
                    // 10, steps of 4, 4 and 5 reach 13, and the third step moves the caption by 13
                    // but adds only 5 to scrollOffset.
                    dragDistance += offsetY;
                    Logger.log(TAG, ">>>distanceY:" + dragDistance);

                    if (Math.abs(dragDistance) > scrollThreshold) {
                        containerPicDesc.setTranslationY(restTranslationY + dragDistance);
                        scrollOffset = scrollOffset + offsetY;
                    }

                    startX = x;
                    startY = y;

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    float dff = event.getRawY() - touchY;
                    // Net downward movement, judged by dragDistance or by the raw y against the
                    // down y, springs the caption back. An upward drag of 70 dp or less also
                    // springs back; a longer upward drag leaves the caption where it stopped.
                    if (dragDistance > 0 || dff > 0) {
                        //scroll down.
                        resetDrag();
                    } else if (Math.abs(dragDistance) <= com.androidquery.util.AQUtility.dip2pixel(GalleryNewsActivity.this, 70.0F)) {
                        // short upward drags spring back
                        resetDrag();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Zeroes the drag sum and animates the caption back to restTranslationY over 1000 ms with a
     * decelerating curve. 10 ms later, scrollOffset is recomputed as the caption's layout top plus
     * restTranslationY. getTop ignores translation, so the result does not depend on how far the
     * animation has run.
     */
    private void resetDrag() {
        dragDistance = 0;
        containerPicDesc.animate().translationY(restTranslationY)
                .setInterpolator(new DecelerateInterpolator(2))
                .setDuration(1000).start();

        containerPicDesc.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollOffset = containerPicDesc.getTop() + (int) restTranslationY;
            }
        }, 10);
    }
}
