/*
 * Shows one day of 24-hour news items in a RecyclerView, and lets the user pull to refresh, pick
 * one of the last seven days from a drop-down popup, or page to an earlier day through the list
 * footer. Every load goes through loadNews, which reuses one Get24HNewsReq, sends the current date
 * field with a cache age and a refresh flag, and routes the answer to handleResult or onError.
 * handleResult fills the shared items list, the header date, the footer greeting and nextDate, and
 * nextDate becomes date when the footer asks for more. Cache freshness is checked again two
 * seconds after the first load and each time the page resumes or becomes visible.
 */
package com.elsaria.minerva.ui.fragment.fast;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.androidquery.util.AQUtility;
import com.umeng.analytics.MobclickAgent;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.Item24;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.Expire;
import com.elsaria.minerva.data.io.gtc.Get24HNewsReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.adapter.CalendarAdapter;
import com.elsaria.minerva.ui.adapter.News24Adapter;
import com.elsaria.minerva.ui.adapter.TwoViewEmptyController;
import com.elsaria.minerva.ui.widget.progress.GetProgressDrawable;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.elsaria.minerva.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Also acts as the GetRefreshLayout listener, so a pull gesture lands in onRefresh.
 */
@SuppressLint("ResourceAsColor")
public class Jx24Fragment extends Fragment implements GetRefreshLayout.OnRefreshListener {
    /**
     * 检测缓存
     */
    private static final int MSG_CHECK_CACHE = 1;
    protected final static String TAG = Jx24Fragment.class.getSimpleName();


    /**
     * Bound by Jx24Fragment$$ViewBinder in onCreateView and nulled in onDestroyView, so these
     * views are only valid in between.
     */
    @Bind(R.id.tv_24jx_date)
    TextView tv24jxDate;
    @Bind(R.id.btn_24jx_date)
    FrameLayout btn24jxDate;

    @Bind(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @Bind(R.id.swipeRefreshLayout)
    GetRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.image_empty)
    ImageView imageEmpty;
    @Bind(R.id.tv_empty_tip)
    TextView tvEmptyTip;
    @Bind(R.id.btn_empty_refresh)
    LinearLayout btnEmptyRefresh;
    @Bind(R.id.emptyLayout)
    LinearLayout emptyLayout;
    @Bind(R.id.layout_24jx_list)
    FrameLayout layout24jxList;

    LinearLayoutManager layoutManager;
    /**
     * Day sent with every request, as yyyy-MM-dd when it is set by the popup; onRefresh clears it
     * to null and the footer replaces it with nextDate.
     */
    String date;
    private News24Adapter newsAdapter;

    /**
     * Shared with newsAdapter by reference, so handleResult edits it in place rather than
     * replacing it while the view lives.
     */
    List<Item24> items = new ArrayList<>();

    /**
     * Switches between the refresh layout holding the list and emptyLayout; its retry action runs
     * onRefresh.
     */
    TwoViewEmptyController stateHelper;

    /**
     * Footer spinner handed in by loadProgress, kept so handleResult and onError can stop and hide
     * it.
     */
    ImageView loadingImage;
    GetProgressDrawable loadingDrawable;

    PopupWindow datePopup;
    /**
     * Measured height of the popup content, used as the distance the list slides down.
     */
    int popupHeight;
    /**
     * Created once and reused for every load; the cache checks and the popup also read its loading
     * state.
     */
    Get24HNewsReq newsRequest;


    /**
     * Earlier day reported by the last successful result, loaded next when the footer asks for
     * more.
     */
    String nextDate;
    /**
     * Greeting from the last result, shown as the footer subtitle.
     */
    String greeting;

    /**
     * Gets MSG_CHECK_CACHE from initViews 2000 ms after the first load. Expire.NEWS_LIST is 600,000
     * ms, so data cached more than ten minutes ago is fetched again with refresh set.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_CHECK_CACHE) {
                // This check passes Expire.NEWS_LIST as the age limit, unlike cacheCheckTask.
                if (Expire.isCacheExpired(getActivity(), newsRequest, Expire.NEWS_LIST)) {
                    loadNews(Expire.NEWS_LIST, true);
                }
            }
        }
    };
    /**
     * True only after a date is chosen in the popup. It tells handleResult to check that the
     * response is for that day. Footer paging and pull-to-refresh reset it.
     */
    boolean datePicked = false;
    int pageIndex = 0;

    /**
     * Posted with a 500 ms delay from onResume and setUserVisibleHint. Removing its own callbacks
     * first drops any second pending post, so two quick triggers run one check. It reloads with
     * refresh only when the cache is expired and no request is in flight; exceptions are printed
     * and dropped.
     */
    Runnable cacheCheckTask = new Runnable() {
        public void run() {
            try {
                messageHandler.removeCallbacks(cacheCheckTask);

                if (Expire.isCacheExpired(getActivity(), newsRequest)) {
                    Logger.debug(TAG, ">>>缓存过期，请求新数据：dev");
                    if (newsRequest == null || !newsRequest.isLoading()) {
                        loadNews(Expire.NEWS_LIST, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public static Fragment newInstance() {
        return new Jx24Fragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_news_24, container, false);
        ButterKnife.bind(this, view);
        initViews(view);
        return view;
    }

    /**
     * Must run after ButterKnife.bind, since it uses the bound views. It starts the first load at
     * once and schedules the cache check two seconds later.
     */
    private void initViews(View view) {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setHasFixedSize(true);

        stateHelper = new TwoViewEmptyController(mSwipeRefreshLayout, emptyLayout, new TwoViewEmptyController.RetryAction() {
            @Override
            public void onRetry() {
                onRefresh();
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The footer callback drives paging: hasMore is always true, and loadProgress shows the
        // footer spinner, clears datePicked and loads nextDate with refresh set.
        newsAdapter = new News24Adapter(getActivity(), items, new News24Adapter.FooterCallback() {
            @Override
            public void loadProgress(ImageView iv, GetProgressDrawable animDrawable) {
                datePicked = false;
                if (null == date) {
                    date = DateFormatUtils.formatDateWithPattern(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
                }
                if (iv != null) {
                    loadingImage = iv;
                    loadingDrawable = animDrawable;
                    iv.setVisibility(View.VISIBLE);
                    animDrawable.start();
                }
                // nextDate comes from the latest handled result and is sent as the day of the next
                // request.
                date = nextDate;
                loadNews(Expire.NEWS_LIST, true);
            }

            @Override
            public String getSubtitle() {
                return greeting;
            }

            @Override
            public boolean hasMore() {
                return true;
            }
        });


        btn24jxDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePopup();
            }
        });

        mRecyclerView.setAdapter(newsAdapter);

        // The first load accepts a cache up to 30 days old (Expire.MONTH).
        loadNews(Expire.MONTH, false);

        messageHandler.sendEmptyMessageDelayed(MSG_CHECK_CACHE, 2000);

    }

    /**
     * Builds the popup on first use only and reuses it afterwards. Each call shows it under the
     * date button and slides the news list down by the popup's height; dismissing it slides the
     * list back to 0 over 500 ms.
     */
    private void showDatePopup() {
        if(null == datePopup) {
            View popupView = getActivity().getLayoutInflater().inflate(R.layout.pop_24jx_date, null);
            datePopup = Navigator.showPopupWindow(popupView, R.style.date24_popupwindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    layout24jxList.animate()
                            .translationY(0)
                            .setDuration(500)
                            .setInterpolator(new DecelerateInterpolator())
                            .start();

                }
            });

            Calendar cal = Calendar.getInstance();
            Date now = cal.getTime();

            // 最近 7 天的日期
            List<Date> dateData = new ArrayList<>();
            // Seven dates, today first, each one day earlier. For i = 6 the offset is 6 ×
            // 86,400,000 = 518,400,000 ms, which still fits in an int.
            for (int i = 0; i < 7; i++) {
                Date date = new Date(now.getTime() - i * 24 * 3600 * 1000);
                dateData.add(date);
            }
            RecyclerView dateList = (RecyclerView) popupView.findViewById(R.id.recyclerview);
            CalendarAdapter dateAdapter = new CalendarAdapter(dateData, new CalendarAdapter.DateSelectListener() {
                @Override
                public void onDateSelected(String date, Date d) {
                    // Set before loading so handleResult checks that the answer is for this day.
                    datePicked = true;
                    datePopup.dismiss();

                    // Any request still loading is cancelled before the reused request is sent
                    // again for the chosen day.
                    if (newsRequest != null && newsRequest.isLoading()) {
                        newsRequest.cancel();
                    }
                    Logger.debug(TAG, "load:" + date);
                    Jx24Fragment.this.date = date;
                    newsAdapter.setDate(d);
                    newsAdapter.notifyDataSetChanged();
                    loadNews(Expire.NEWS_LIST, true);
                }
            });
            LinearLayoutManager dateLayout = new LinearLayoutManager(getActivity());
            dateLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
            dateList.setLayoutManager(dateLayout);
            dateList.setAdapter(dateAdapter);
        }
        PopupWindowCompat.showAsDropDown(datePopup, btn24jxDate, 0, 0, Gravity.START);

        // The 200 ms delay gives the shown popup time to be laid out before its measured height is
        // read.
        AQUtility.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupHeight = datePopup.getContentView().getMeasuredHeight();
                layout24jxList.animate()
                        .translationY(popupHeight)
                        .setDuration(500)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();

            }
        },200);
    }

    /**
     * expire is the cache age in milliseconds that the request will accept, and isLoadedMost is
     * passed to setRefresh. The first load uses Expire.MONTH without refresh, and every other
     * caller uses Expire.NEWS_LIST with refresh. date is read when the call is made, so callers
     * set it first.
     */
    public void loadNews(long expire, boolean isLoadedMost) {
        if (newsRequest == null) {
            newsRequest = new Get24HNewsReq(getActivity());
        }
        newsRequest.setDate(date)
                .setExpire(expire)
                .setRefresh(isLoadedMost)
                .execute(new Action.Callback() {

                    @Override
                    public void onCompleted(Object result) {
                        handleResult((Get24HNewsReq.Result) result);
                    }

                    @Override
                    public void progress() {
                        // Called as the load starts: any error or empty state is reset and the
                        // pull spinner turns on.
                        stateHelper.reset();
                        mSwipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onError(int type, String msg) {
                        // Errors are ignored while detached. While this is not the visible page
                        // only the spinners are stopped.
                        if (!isAdded()) {
                            return;
                        }

                        if (loadingImage != null) {
                            loadingDrawable.stop();
                            loadingImage.setVisibility(View.INVISIBLE);
                        }

                        mSwipeRefreshLayout.setRefreshing(false);
                        if (!getUserVisibleHint()) {
                            return;
                        }

                        // Error type 1006 gets the no-data tip string in place of the message from
                        // the request.
                        if (type == 1006) {
                            msg = getString(R.string.tip_error_24_no_data);
                        }

                        stateHelper.showError(type, msg);
                    }

                    // Stops both spinners, then either shows the rows for the day or the no-result
                    // state. A null result or null rows clears the adapter.
                    public void handleResult(Get24HNewsReq.Result result) {
                        if (!isAdded()) {
                            return;
                        }
                        if (loadingImage != null) {
                            loadingDrawable.stop();
                            loadingImage.setVisibility(View.INVISIBLE);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);

                        //如果是选择其它日期，没有相应的数据
                        if (datePicked && result != null && result.addTime != null) {
                            // addTime is yyyy-MM-dd HH:mm:ss, so its first ten characters are the
                            // day. A result for a day other than the chosen yyyy-MM-dd string
                            // shows no-result and clears the list.
                            Date date = DateFormatUtils.parseDateWithPattern(result.addTime, "yyyy-MM-dd HH:mm:ss");
                            tv24jxDate.setText(result.addTime.substring(0, 10));
                            String selDate = DateFormatUtils.formatDateWithPattern(date, "yyyy-MM-dd");
                            if (!Jx24Fragment.this.date.equals(selDate)) {
                                stateHelper.showNoSearchResult();
                                newsAdapter.clear();
                                return;
                            }
                        }


                        // Rows replace the list wholesale: items is cleared and refilled, then the
                        // view scrolls back to the top when any rows arrived.
                        if (result != null && result.rows != null) {
                            nextDate = result.nextDate;
                            stateHelper.showContent();
                            if (result.addTime != null) {
                                Date date = DateFormatUtils.parseDateWithPattern(result.addTime, "yyyy-MM-dd HH:mm:ss");
                                tv24jxDate.setText(result.addTime.substring(0, 10));
                                newsAdapter.setDate(date);
                            }
                            greeting = result.hello;

                            items.clear();
                            items.addAll(result.rows);
                            newsAdapter.notifyDataSetChanged();

                            if (items.size() > 0) {
                                mRecyclerView.scrollToPosition(0);
                            }
                        } else {
                            stateHelper.showNoSearchResult();
                            newsAdapter.clear();
                        }

                    }
                });
    }

    @Override
    public void onRefresh() {
        date = null;
        datePicked = false;
        loadNews(Expire.NEWS_LIST, true);
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            messageHandler.postDelayed(cacheCheckTask, 500);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fresh items list means the next view's adapter starts empty; ButterKnife.unbind then
        // nulls the bound views.
        items = new ArrayList<>();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume queues the cache check for 500 ms later.
        messageHandler.postDelayed(cacheCheckTask, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isAdded()) {
            if (hidden) {
                MobclickAgent.onPageEnd(getString(R.string.menu_24_name));
            } else {
                MobclickAgent.onPageStart(getString(R.string.menu_24_name));
            }
        }
    }

}
