/*
 * Full-screen translucent dialog that pages through the news items of one topic, with a favorite
 * toggle and a share panel for the item on the current page. The topic comes from the "item"
 * argument, and a fragment state adapter turns each news item into a PageItemFragment card. The
 * favorite flag is shared state: it is read from the local favorites database when the dialog
 * opens and whenever paging settles, changed by server replies in toggleFavorite, and shown by
 * updateFavoriteIcon. Every button looks up its item by pager.getCurrentItem(), so the page in
 * view decides what is favorited or shared.
 */
package com.elsaria.minerva.ui.fragment.topic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.db.Action;
import com.elsaria.minerva.data.db.FavoriteItem;
import com.elsaria.minerva.data.db.FavoriteItemDao;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.entity.TopicItem;
import com.elsaria.minerva.data.io.user.AddNewsFavorite;
import com.elsaria.minerva.data.io.user.DelNewsFavorite;
import com.elsaria.minerva.share.ShareHelper;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.widget.showcase.minerva.ShowcasePop;
import com.elsaria.minerva.ui.widget.showcase.shape.NoShape;
import com.elsaria.minerva.ui.widget.viewpager.MultiViewPager;
import com.elsaria.minerva.ui.widget.viewpager.ScalePageTransformer;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.Date;

public class PopupTopicItemDialog extends DialogFragment {

    TopicItem topic;

    MultiViewPager pager;
    MyPagerAdapter pagerAdapter;

    /**
     * Whether the current page's item is a favorite. It drives the icon and decides whether the
     * next toggle removes or adds.
     */
    boolean favorite = false;

    AQuery holder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a serialized TopicItem under the key "item". A missing topic gives a pager with
        // zero pages.
        topic = (TopicItem) getArguments().getSerializable("item");
        // A normal style with a translucent, title-less theme lets the dialog fill the screen
        // while the activity behind it stays visible.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_items, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {

        holder = new AQuery(root);
        pager = (MultiViewPager) root.findViewById(R.id.pager);
        final ScalePageTransformer transformer = new ScalePageTransformer();
        pager.setPageTransformer(true, transformer);
        // Keeps up to three pages on each side alive, so neighbouring cards in the multi-page
        // pager are not rebuilt while scrolling.
        pager.setOffscreenPageLimit(3);
        // The child fragment manager ties the page fragments to this dialog's lifecycle rather
        // than the activity's.
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The lookup runs only once scrolling stops, so pages passed mid-fling never
                // trigger a database query. The try catches failures such as an empty news list,
                // which leaves the previous flag and icon unchanged.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    try {
                        NewsItem newsItem = topic.getNewsList().get(pager.getCurrentItem());
                        Action<FavoriteItem> favoriteAction = UserDbService.getInstance(getContext())
                                .getFavoriteItemAction();
                        favorite = favoriteAction
                                .contains(FavoriteItemDao.Properties.Id.eq(newsItem.getId()));
                        updateFavoriteIcon();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        holder.id(R.id.btn_topic_close)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        // Share moves the switcher to its next child and cancel moves back to the previous one,
        // each sliding in from the left and out to the right.
        final ViewSwitcher switcher = (ViewSwitcher) root.findViewById(R.id.viewSwitcher);
        switcher.setInAnimation(getActivity(), android.R.anim.slide_in_left);
        switcher.setOutAnimation(getActivity(), android.R.anim.slide_out_right);

        holder.id(R.id.btn_topic_share)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switcher.showNext();
                    }
                });

        holder.id(R.id.btn_topic_favorite)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is taken at click time, so toggling always applies to the page
                        // in view at that moment.
                        final NewsItem newsItem = topic.getNewsList().get(pager.getCurrentItem());
                        toggleFavorite(newsItem);
                    }
                });

        holder.id(R.id.btn_share_cancel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switcher.showPrevious();
            }
        });

        // The share buttons all build the same content from the current item (id, thumb, title,
        // description, share URL) and differ only in the target platform.
        holder.id(R.id.btn_share_qq).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsItem newsItem = topic.getNewsList().get(pager.getCurrentItem());
                final String newsId = newsItem.getId();
                final String thumb = newsItem.getThumb();
                final String title = newsItem.getTitle();
                final String summary = newsItem.getDescription();
                final String sourceUrl = newsItem.getShareUrl();

                ShareHelper.with(getActivity())
                        .setContent(newsId, thumb, title, summary, sourceUrl)
                        .share(SHARE_MEDIA.QQ);
            }
        });

        holder.id(R.id.btn_share_wechat).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsItem newsItem = topic.getNewsList().get(pager.getCurrentItem());
                final String newsId = newsItem.getId();
                final String thumb = newsItem.getThumb();
                final String title = newsItem.getTitle();
                final String summary = newsItem.getDescription();
                final String sourceUrl = newsItem.getShareUrl();

                ShareHelper.with(getActivity())
                        .setContent(newsId, thumb, title, summary, sourceUrl)
                        .share(SHARE_MEDIA.WEIXIN);
            }
        });

        holder.id(R.id.btn_share_wechatmoments).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsItem newsItem = topic.getNewsList().get(pager.getCurrentItem());
                final String newsId = newsItem.getId();
                final String thumb = newsItem.getThumb();
                final String title = newsItem.getTitle();
                final String summary = newsItem.getDescription();
                final String sourceUrl = newsItem.getShareUrl();

                ShareHelper.with(getActivity())
                        .setContent(newsId, thumb, title, summary, sourceUrl)
                        .share(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });

        holder.id(R.id.btn_share_sina).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsItem newsItem = topic.getNewsList().get(pager.getCurrentItem());
                final String newsId = newsItem.getId();
                final String thumb = newsItem.getThumb();
                final String title = newsItem.getTitle();
                final String summary = newsItem.getDescription();
                final String sourceUrl = newsItem.getShareUrl();

                ShareHelper.with(getActivity())
                        .setContent(newsId, thumb, title, summary, sourceUrl)
                        .share(SHARE_MEDIA.SINA);
            }
        });

        // Copy link builds the same content but copies the link instead of sharing it, then
        // confirms with a toast.
        holder.id(R.id.btn_share_copylink).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsItem newsItem = topic.getNewsList().get(pager.getCurrentItem());
                final String newsId = newsItem.getId();
                final String thumb = newsItem.getThumb();
                final String title = newsItem.getTitle();
                final String summary = newsItem.getDescription();
                final String sourceUrl = newsItem.getShareUrl();

                ShareHelper.with(getActivity())
                        .setContent(newsId, thumb, title, summary, sourceUrl)
                        .copyLink(getActivity());
                Navigator.showToast(getActivity(), R.string.tip_copied);
            }
        });

        // Sets the initial state for the first page, because the scroll listener only fires once
        // the user pages. An empty or missing news list throws here and is caught, leaving the
        // flag false.
        try {
            NewsItem newsItem = topic.getNewsList().get(pager.getCurrentItem());
            Action<FavoriteItem> favoriteAction = UserDbService.getInstance(getContext())
                    .getFavoriteItemAction();
            favorite = favoriteAction
                    .contains(FavoriteItemDao.Properties.Id.eq(newsItem.getId()));
            updateFavoriteIcon();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // After a 150 ms delay, once the pager has laid out its children, each page that is not a
        // decor view is transformed once. This applies the scaling before the user scrolls at all.
        com.androidquery.util.AQUtility.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View nextChild = pager.getChildAt(i);
                    ViewPager.LayoutParams lp = (ViewPager.LayoutParams) nextChild
                            .getLayoutParams();
                    if (lp.isDecor) {
                        continue;
                    }

                    // The position is the page's left edge minus the scroll offset, divided by the
                    // content width. For example, a page at left 900 with scrollX 0 and a
                    // 900-pixel width gives 1.0, one page to the right.
                    float transformPos = (float) (nextChild.getLeft() - pager.getScrollX())
                            / (pageWidth());

                    transformer.transformPage(nextChild, transformPos);
                }
            }

            private int pageWidth() {
                return pager.getMeasuredWidth() - pager.getPaddingLeft()
                        - pager.getPaddingRight();
            }
        }, 150L);

        // Shows a hint over the share switcher after a one-second delay, marked for single use
        // under the key "feature.topic.pop". The mask view is shown while the hint is displayed
        // and hidden when it is dismissed.
        new ShowcasePop.Builder(getActivity(), getDialog())
                .setTarget(switcher)
                .setDismissOnTouch(true)
                .setMaskColor(Color.parseColor("#90000000"))
                .setShape(new NoShape())
                .setDelay(1000)
                .singleUse("feature.topic.pop")
                .show()
                .addShowcaseListener(new ShowcasePop.IShowcaseListener() {

                    @Override
                    public void onShowcaseDisplayed(ShowcasePop showcasePop) {
                        holder.id(R.id.mask).visible();
                    }

                    @Override
                    public void onShowcaseDismissed(ShowcasePop showcasePop) {
                        holder.id(R.id.mask).gone();
                    }
                });
    }

    /**
     * Sends a server request for the item and updates the flag, the local database and the icon
     * from the reply.
     */
    protected void toggleFavorite(final NewsItem newsItem) {
        // Without a logged-in user, the login screen opens and nothing else changes.
        if (AppPreferences.getInstance().getUser() == null) {
            Navigator.startLogin(getActivity());
        } else {
            final Action favoriteAction = UserDbService.getInstance(getContext())
                    .getFavoriteItemAction();
            // The answer can come after the dialog is closed, so the toasts use this context.
            final Context context = getContext();
            // The current flag picks the request: a favorite is deleted on the server, otherwise
            // it is added. The local database is changed only after the server replies.
            if (favorite) {
                new DelNewsFavorite(getActivity(), newsItem.getId())
                        .execute(new com.elsaria.minerva.data.io.Action.Callback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean result) {
                                handleResult(result);
                            }

                            @Override
                            public void onError(int status, String msg) {
                                // On a failed delete, the icon is redrawn from the unchanged flag
                                // and the server message is shown.
                                updateFavoriteIcon();
                                Navigator.showToastText(context, msg);
                            }

                            @Override
                            public void progress() {

                            }

                            public void handleResult(Boolean result) {
                                // A false result changes nothing and shows no message.
                                if (result) {
                                    favorite = false;
                                    Navigator.showToast(context,
                                            R.string.tip_success_del_favorite);

                                    // Removes the local row with this id so that later page
                                    // lookups report the item as not a favorite.
                                    favoriteAction.delete(FavoriteItemDao.Properties.Id.eq(newsItem.getId()));
                                    updateFavoriteIcon();
                                }
                            }
                        });
            } else {
                new AddNewsFavorite(getActivity(), newsItem.getId())
                        .execute(new com.elsaria.minerva.data.io.Action.Callback<Boolean>() {

                            @Override
                            public void onCompleted(Boolean result) {
                                handleResult(result);
                            }

                            @Override
                            public void onError(int status, String msg) {
                                // 1009: the item is already a favorite on the server
                                if (status == 1009) {
                                    // The item is treated as added, exactly as a successful add
                                    // is: the flag is set and a local row is saved.
                                    Navigator.showToast(context,
                                            R.string.tip_success_add_favorite);
                                    favorite = true;
                                    // The database write runs on its own thread, while the flag
                                    // and icon change at once without waiting for it.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            FavoriteItem  item = new FavoriteItem();
                                            item.setId(newsItem.getId());
                                            item.setThumb(newsItem.getThumb());
                                            // Rows are saved with type "news" and the add time
                                            // formatted from the current date.
                                            item.setType("news");
                                            item.setAddTime(DateFormatUtils.formatDateTime(new Date()));
                                            favoriteAction.save(item);
                                        }
                                    }.start();
                                } else {
                                    Navigator.showToastText(context,
                                            context.getString(R.string.tip_failed_add_favorite) + ":" + msg);

                                    // Any other error deletes a local row for this id, keeping the
                                    // database in line with the item not being a favorite.
                                    favoriteAction.delete(FavoriteItemDao.Properties.Id.eq(newsItem.getId()));
                                }
                                // Runs after both branches so the icon matches the flag
                                // afterwards.
                                updateFavoriteIcon();
                            }

                            @Override
                            public void progress() {

                            }

                            public void handleResult(Boolean result) {
                                if (result) {
                                    Navigator.showToast(context,
                                            R.string.tip_success_add_favorite);
                                    favorite = true;
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            FavoriteItem  item = new FavoriteItem();
                                            item.setId(newsItem.getId());
                                            item.setThumb(newsItem.getThumb());
                                            item.setType("news");
                                            item.setAddTime(DateFormatUtils.formatDateTime(new Date()));
                                            favoriteAction.save(item);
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
     * Swaps the favorite button's image between its selected and plain drawables according to the
     * flag.
     */
    private void updateFavoriteIcon() {
        if (favorite) {
            holder.id(R.id.btn_topic_favorite)
                    .image(R.drawable.ic_window_favorite_sel);
        } else {
            holder.id(R.id.btn_topic_favorite)
                    .image(R.drawable.ic_window_favorite);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A missing topic or news list gives zero pages instead of a NullPointerException.
            return topic != null && topic.getNewsList() != null ? topic.getNewsList().size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return PageItemFragment.newInstance(topic.getNewsList().get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged rather than
            // keep the existing fragments.
            return POSITION_NONE;
        }
    }

    /**
     * One card showing an item's title, digest, and optional thumbnail and source logo. Tapping it
     * opens the news detail screen for that item.
     */
    public static class PageItemFragment extends Fragment {

        NewsItem newsItem;

        AQuery holder;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.item_topic_pop, container, false);
            initViews(root);
            return root;
        }

        private void initViews(View root) {
            // newsItem is set in onCreate, which runs before onCreateView, so it is already
            // available here.
            holder = new AQuery(root);
            holder.id(R.id.cell)
                    .clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.startNewsDetail(v.getContext(),
                                    newsItem.getId(), newsItem.getThumb());
                        }
                    });

            holder.id(R.id.tv_cell_title).text(newsItem.getTitle());
            holder.id(R.id.tv_cell_digest).text(newsItem.getDescription());
            // An empty thumbnail or logo URL leaves that image unset.
            if (!TextUtils.isEmpty(newsItem.getThumb())) {
                Uri uri = Uri.parse(newsItem.getThumb());
                ((SimpleDraweeView) holder.id(R.id.image_item_thumb).getView())
                        .setImageURI(uri);
            }
            if (!TextUtils.isEmpty(newsItem.getSourceLogo())) {
                Uri uri = Uri.parse(newsItem.getSourceLogo());
                ((SimpleDraweeView) holder.id(R.id.image_source_logo).getView())
                        .setImageURI(uri);
            }
        }

        public static PageItemFragment newInstance(NewsItem newsItem) {

            PageItemFragment fragment = new PageItemFragment();
            Bundle args = new Bundle();
            // A Serializable argument lets the state pager adapter recreate the card from saved
            // state with the same item.
            args.putSerializable("item", newsItem);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            newsItem = (NewsItem) getArguments().getSerializable("item");
        }
    }

}
