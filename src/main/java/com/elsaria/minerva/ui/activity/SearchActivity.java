/*
 * Search screen with two alternating panels: recommended news plus a hot-keyword cloud while the
 * input is empty, and a paged result list once text is entered. Typing is debounced through
 * searchRunnable, while the keyboard's search key and keyword taps call search at once. search
 * resets paging and replaces itemsRequest, which later serves both as the source of the result
 * total and as the identity token that loadMore's callbacks compare against. loadMore appends
 * further pages of 20 items to the same newsItems list, guarded by loadingMore and the page-count
 * check.
 */
package com.elsaria.minerva.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.androidquery.util.AQUtility;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.Expire;
import com.elsaria.minerva.data.io.gtc.SearchItemsReq;
import com.elsaria.minerva.data.io.gtc.SearchRecommendReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.adapter.SearchAdapter;
import com.elsaria.minerva.ui.adapter.TagAdapter;
import com.elsaria.minerva.ui.adapter.TwoViewEmptyController;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.ui.widget.tagcloud.TagCloudView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    @Bind(R.id.et_search)
    EditText etSearch;

    @Bind(R.id.image_search_icon)
    ImageView imageSearchIcon;

    @Bind(R.id.progress_search)
    ProgressBar progressSearch;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.recyclerview)
    RecyclerView mRecyclerview;

    @Bind(R.id.emptyLayout)
    LinearLayout emptyLayout;

    @Bind(R.id.layout_search_result)
    FrameLayout layoutSearchResult;

    private TagAdapter hotKeywordAdapter;

    @Bind(R.id.list_search_recommend)
    ListView listSearchRecommend;

    @Bind(R.id.cloudView)
    TagCloudView cloudView;

    @Bind(R.id.layout_search_recommend)
    LinearLayout layoutSearchRecommend;

    /**
     * Built once in onCreate around newsItems. Its LoadMoreListener is what drives loadMore.
     */
    SearchAdapter searchResultAdapter;
    LinearLayoutManager layoutManager ;

    /**
     * Switches the RecyclerView between content, error and no-result states, using emptyLayout as
     * the alternate view.
     */
    TwoViewEmptyController emptyHelper;

    SearchRecommendReq recommendRequest;
    /**
     * Last query passed to search, including an empty one. loadMore reuses it for follow-up pages.
     */
    String keyword;
    /**
     * One-based page of the current search: search resets it to 1, and loadMore increments it
     * before each request.
     */
    int currentPage;
    /**
     * Latest first-page request. Its total bounds paging, and its identity marks which search is
     * current.
     */
    SearchItemsReq itemsRequest;

    /**
     * Backing list for the result adapter. It is cleared and refilled in place, never reassigned.
     */
    List<NewsItem> newsItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set after super.onCreate but before setContentView, so it applies to the
        // inflated layout.
        setTheme(R.style.Welcome);

        // From Android M on, content is laid out behind the status bar, and the bar is painted
        // white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        setContentView(R.layout.activity_search);

        // Binding has to follow setContentView, because the bound views are looked up in the
        // content just set.
        ButterKnife.bind(this);

        initToolbar();

        //设置输入框监听
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text brings back the recommendations and hides results. Non-empty
                // text hides recommendations and restarts the debounce timer rather than searching
                // at once.
                if (TextUtils.isEmpty(s)) {
                    layoutSearchRecommend.setVisibility(View.VISIBLE);
                    layoutSearchResult.setVisibility(View.GONE);
                } else {
                    layoutSearchRecommend.setVisibility(View.GONE);
                    scheduleSearch();
                }
            }
        });

        //设置RecyclerView
        mRecyclerview.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        emptyLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        // The retry action does nothing, so a retry from the error view does not re-run the
        // search.
        emptyHelper = new TwoViewEmptyController(mRecyclerview, emptyLayout, new TwoViewEmptyController.RetryAction() {
            @Override
            public void onRetry() {
            }
        });
        emptyHelper.showContent();
        mRecyclerview.setLayoutManager(layoutManager);
        mRecyclerview.setItemAnimator(new DefaultItemAnimator());

        searchResultAdapter = new SearchAdapter(newsItems, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean canLoadMore() {
                // Paging is allowed only after a search has started and while the next page is
                // within the total page count for 20 items per page. For example, if getTotalPage
                // returns 3, loading is allowed while currentPage is 1 or 2 and stops at 3.
                return itemsRequest != null && (currentPage + 1) <= Action.getTotalPage(itemsRequest.getTotal(), 20);
            }
        });

        mRecyclerview.setAdapter(searchResultAdapter);


        //设置输入框搜索键
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // True is returned only when a search was actually started. An empty field shows a
                // toast and leaves the event unconsumed.
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Navigator.hideSoftInput(SearchActivity.this, v);
                    Editable editable = etSearch.getEditableText();
                    if (TextUtils.isEmpty(editable)) {
                        Navigator.showToast(SearchActivity.this, R.string.tip_keywords_empty);
                    } else {
                        Navigator.hideSoftInput(SearchActivity.this, etSearch);
                        search(editable.toString());
                        result = true;
                    }
                }
                return result;
            }
        });

        requestRecommendations();

        // Focus is requested 500 ms after creation rather than immediately.
        AQUtility.postDelayed(new Runnable() {
            @Override
            public void run() {
                etSearch.requestFocus();
            }
        }, 500);
    }

    /**
     * Removing the pending post before reposting means only the last keystroke's timer survives.
     * Typing "a", "b" and "c" 200 ms apart yields one search, 500 ms after the "c".
     */
    private void scheduleSearch() {
        AQUtility.removePost(searchRunnable);
        AQUtility.postDelayed(searchRunnable, 500);
    }

    /**
     * 输入停止后延迟执行的搜索
     */
    Runnable searchRunnable = new Runnable() {
        // The text is read again when the timer fires, because it may have been cleared during the
        // 500 ms wait.
        @Override
        public void run() {
            Editable editable = etSearch.getEditableText();
            if (!TextUtils.isEmpty(editable)) {
                search(editable.toString());
            }
        }
    };

    /**
     * 请求推荐关键词和推荐列表
     */
    private void requestRecommendations() {
        // Progress and errors are ignored, so a failed request just leaves the recommendation
        // panel unfilled.
        recommendRequest = new SearchRecommendReq(this);
        recommendRequest.execute(new Action.Callback<SearchRecommendReq.Result>() {
            @Override
            public void onCompleted(SearchRecommendReq.Result result) {
                handleResult(result);
            }

            @Override
            public void progress() {
            }

            @Override
            public void onError(int code, String errorMsg) {
            }

            public void handleResult(final SearchRecommendReq.Result result) {
                showRecommendations(result);
            }
        });
    }

    /**
     * 显示推荐列表，包括推荐新闻和热门关键词
     *
     * @param result
     */
    private void showRecommendations(SearchRecommendReq.Result result) {
        // The news rows and the hot keywords are handled independently: either one being non-empty
        // makes the recommendation panel visible.
        final List<NewsItem> rows = result.rows;
        if (rows != null && !rows.isEmpty()) {
            layoutSearchRecommend.setVisibility(View.VISIBLE);
            ArrayAdapter<NewsItem> adapter = new ArrayAdapter<NewsItem>(
                    getApplicationContext(), R.layout.item_search_recommend, R.id.tv_item_title, rows) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The base adapter inflates the row, and the title is then replaced with a
                    // version parsed from the item's HTML title.
                    View view = super.getView(position, convertView, parent);
                    NewsItem item = getItem(position);
                    String htmlTitle = item.getTitle();
                    TextView tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
                    tvTitle.setText(Html.fromHtml(htmlTitle));
                    return view;
                }
            };
            listSearchRecommend.setAdapter(adapter);
            listSearchRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click handler reads from the captured rows list, so positions map
                    // directly onto the list given to the adapter.
                    NewsItem item = rows.get(position);
                    Navigator.openItem(SearchActivity.this, item);
                }
            });
        }

        if (result.hotKeywords != null && !result.hotKeywords.isEmpty()) {
            layoutSearchRecommend.setVisibility(View.VISIBLE);
            hotKeywordAdapter = new TagAdapter(result.hotKeywords, new TagAdapter.TagClickListener() {
                @Override
                public void onTagClick(String keyword) {
                    // setText also fires the TextWatcher, which hides the recommendations and
                    // schedules the debounced search for the same keyword alongside this immediate
                    // call.
                    etSearch.setText(keyword);
                    search(keyword);

                }
            });
            cloudView.setAdapter(hotKeywordAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        // Shows the up arrow and blanks the title, since the search field occupies the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    /**
     * 发起具体搜索
     */
    private void search(final String query) {
        // keyword is stored before the empty check, so an empty query still overwrites it.
        keyword = query;
        if (TextUtils.isEmpty(query)) {
            Toast.makeText(this, R.string.tip_keywords_empty, Toast.LENGTH_LONG).show();
        } else {
            // A new search always restarts at page 1. Assigning a new itemsRequest makes any
            // in-flight loadMore page stale.
            currentPage = 1;
            itemsRequest = new SearchItemsReq(this, query, currentPage);
            itemsRequest.execute(new Action.Callback<List<NewsItem>>() {
                @Override
                public void onCompleted(List<NewsItem> items) {
                    handleItems(items);
                }

                @Override
                public void progress() {
                    // While the request runs, the spinner takes the search icon's place. onError
                    // and handleItems both swap them back.
                    progressSearch.setVisibility(View.VISIBLE);
                    imageSearchIcon.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(int code, String errorMsg) {
                    emptyHelper.showError(code, errorMsg);
                    progressSearch.setVisibility(View.INVISIBLE);
                    imageSearchIcon.setVisibility(View.VISIBLE);
                }

                public void handleItems(final List<NewsItem> items) {
                    progressSearch.setVisibility(View.INVISIBLE);
                    imageSearchIcon.setVisibility(View.VISIBLE);
                    Navigator.hideSoftInput(SearchActivity.this, etSearch);
                    layoutSearchRecommend.setVisibility(View.GONE);
                    layoutSearchResult.setVisibility(View.VISIBLE);
                    // A null list shows the no-result state. Otherwise the previous results are
                    // replaced, and the keyword is passed to the adapter along with them.
                    if (items != null) {
                        emptyHelper.showContent();
                        newsItems.clear();
                        newsItems.addAll(items);
                        searchResultAdapter.setKeyword(query);
                        searchResultAdapter.notifyDataSetChanged();
                    } else {
                        emptyHelper.showNoSearchResultDark();
                    }
                }
            });
        }
    }

    /**
     * Stays true from a page request's progress callback until its completion or error, which
     * blocks further page requests in that window.
     */
    boolean loadingMore = false;
    /**
     * Does nothing while a page is loading or when currentPage is already the last page for the
     * current request's total.
     */
    private void loadMore() {
        if (!loadingMore && (currentPage + 1) <= Action.getTotalPage(itemsRequest.getTotal(), 20)) {
            currentPage++;
            // A page that comes back after a newer search started belongs to the old one.
            final SearchItemsReq search = itemsRequest;
            // Follow-up pages are fresh requests built with Expire.DAY, so itemsRequest keeps
            // pointing at the first-page request.
            new SearchItemsReq(this, keyword, currentPage).setExpire(Expire.DAY).execute(new Action.Callback<List<NewsItem>>() {
                @Override
                public void onCompleted(List<NewsItem> items) {
                    handleMore(items);
                }

                @Override
                public void progress() {
                    loadingMore = true;
                }

                @Override
                public void onError(int code, String errorMsg) {
                    loadingMore = false;
                    // The error is only toasted; unlike a first-page failure, the list stays
                    // visible.
                    Navigator.showToastText(getApplicationContext(), errorMsg);
                    // The page counter is rolled back so the failed page is requested again next
                    // time, unless a newer search has restarted it.
                    if (search == itemsRequest) currentPage--;
                }

                public void handleMore(final List<NewsItem> items) {
                    // The flag is cleared even for a stale or null page, so the next scroll can
                    // request again.
                    loadingMore = false;
                    // A null page, or one of an older search, appends nothing.
                    if (items != null && search == itemsRequest) {
                        newsItems.addAll(items);
                        searchResultAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

}
