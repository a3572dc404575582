/*
 * Shows one news article: the launch intent supplies an id and a thumbnail, the presenter loads
 * the article, and its callbacks into the show* methods fill the header, banner, map, emotion
 * votes, authors, related items and comments around a WebView that renders the body. The body HTML
 * is built from an asset template and rewritten with Jsoup so that tapping an image opens a
 * gallery through a JavaScript bridge; the WebView is attached to its container only after that
 * HTML is loaded. Scrolling drives a reading-percentage label and a recorded maximum, which
 * onDestroy reports together with the time spent on the page. Pinch gestures are caught in
 * dispatchTouchEvent and step the WebView text zoom through four levels instead of scrolling. Like
 * and favorite state is read from the local database on background tasks and kept in step with
 * server requests, and comments are posted from a bottom dialog and prepended to the list.
 */
package com.elsaria.minerva.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppContext;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.UserLikeManager;
import com.elsaria.minerva.data.db.Action;
import com.elsaria.minerva.data.db.FavoriteItem;
import com.elsaria.minerva.data.db.FavoriteItemDao;
import com.elsaria.minerva.data.db.Like;
import com.elsaria.minerva.data.db.LikeDao;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.data.entity.AuthorDetail;
import com.elsaria.minerva.data.entity.Comment;
import com.elsaria.minerva.data.entity.EmotionLikeItem;
import com.elsaria.minerva.data.entity.NewsDetail;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action.Callback;
import com.elsaria.minerva.data.io.CommentApi;
import com.elsaria.minerva.data.io.Expire;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.data.io.statistics.ReadActionReq;
import com.elsaria.minerva.data.io.user.AddNewsFavorite;
import com.elsaria.minerva.data.io.user.DelNewsFavorite;
import com.elsaria.minerva.data.io.user.LikeNewsReq;
import com.elsaria.minerva.news.NewsDetailPresenter;
import com.elsaria.minerva.share.ShareHelper;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.adapter.CommentAdapter;
import com.elsaria.minerva.ui.adapter.EmptyStateController;
import com.elsaria.minerva.ui.adapter.NewsAdapter2;
import com.elsaria.minerva.ui.adapter.TwoViewEmptyController;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.ui.widget.EmotionLikeView;
import com.elsaria.minerva.ui.widget.showcase.minerva.ShowcaseTextSize;
import com.elsaria.minerva.ui.widget.showcase.shape.NoShape;
import com.elsaria.minerva.utils.AssetUtil;
import com.elsaria.minerva.utils.CountFormatter;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.elsaria.minerva.utils.Logger;

import rx.functions.Func1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements the presenter's view callbacks; the show* methods assume onNewIntent has already
 * inflated the layout and built viewHelper and emptyLayoutHelper.
 */
public class NewsDetailActivity extends BaseActivity implements NewsDetailPresenter.NewsDetailView
{
	private static final String TAG = "NewsDetailActivity";
	/**
	 * Article id from the "id" extra, used for every load, like, favorite, comment and read
	 * report.
	 */
	String newsId;
	String thumb;
	Intent intent;
	CollapsingToolbarLayout collapsingToolbar;
	EmptyStateController emptyLayoutHelper;
	com.androidquery.AQuery viewHelper;
	/**
	 * Set from the "fromAd" extra; when true, onDestroy starts the home or guide screen.
	 */
	boolean fromAd=false;
	NewsDetail newsDetail;
	int scrollThreshold=0;
	ScaleGestureDetector scaleDetector;
	/**
	 * True while a pinch is in progress; touch dispatch, WebView taps and long clicks all check it
	 * so a pinch does not also scroll or click.
	 */
	boolean isScaling=false;
	WebView webView;
	FrameLayout webContainer;
	NestedScrollView contentScrollView;
	RecyclerView relatedRecycler;
	LinearLayoutManager relatedLayoutManager;
	NewsAdapter2 relatedAdapter;
	RecyclerView commentRecycler;
	LinearLayoutManager commentLayoutManager;
	CommentAdapter commentAdapter;
	boolean isReprint = false;
	TwoViewEmptyController commentListController;
	/**
	 * Wall-clock time the article was opened, reset in onNewIntent; the read report sends it along
	 * with the elapsed milliseconds.
	 */
	long startTime;
	/**
	 * Current text size key: "small", "middle", "large", or any other value, which both
	 * applyTextSize and TextSizeDialog treat as the largest step; it must be non-null because it
	 * is compared with equals.
	 */
	String textSizeLevel;
	/**
	 * Records the scroll position the comment-count button returns to. A position within 500 px of
	 * the bottom is replaced by half the maximum, so toggling back from the comments lands
	 * elsewhere: with maxScrollY 3000 and an offset of 2700, 3200 > 3000, so savedScrollY becomes
	 * 1500.
	 */
	Runnable scrollOffsetUpdater=new Runnable(){

		@Override
		public void run()
		{
			savedScrollY=contentScrollView.computeVerticalScrollOffset();
			if(savedScrollY+500>maxScrollY)
			{
				savedScrollY=maxScrollY/2;
			}
		}
	};
	/**
	 * Largest scroll offset of the content, recomputed in updateReadPercent; the comment-count
	 * button scrolls here to reach the comments.
	 */
	int maxScrollY=0;
	int savedScrollY;
	/**
	 * Tells the comment-count toggle which end its next tap goes to.
	 */
	boolean isShowingComments=false;
	CommentInputDialog commentInputDialog;
	/**
	 * Every link tapped inside the article is handed off and true is returned, so the WebView
	 * itself never navigates away from the article.
	 */
	private WebViewClient webViewClient = new WebViewClient()
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Logger.debug(TAG, "shouldOverrideUrlLoading.url:" + url);
			// lastIndexOf only tests that the extension appears anywhere in the URL, so
			// "clip.mp4?x=1" also counts as a video.
			if (url.lastIndexOf(".mp4") != -1 || url.lastIndexOf(".3gp") != -1)
			{
				Navigator.startVideo(NewsDetailActivity.this, url);
			}
			else if (url.lastIndexOf(".mp3") != -1 || url.lastIndexOf(".doc") != -1 || url.lastIndexOf(".docx") != -1 ||
				url.lastIndexOf(".xls") != -1 || url.lastIndexOf(".pdf") != -1)
			{
				Navigator.openUrl(NewsDetailActivity.this, url);
			}
			else
			{
				// Any other URL opens in the in-app web view with an empty title.
				Navigator.startWebView(NewsDetailActivity.this, url, "");
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}
	};
	TextSizeDialog textSizeDialog;
	boolean hasDetail = false;
	/**
	 * Image sources in document order, filled while the HTML is rewritten; openImage looks a
	 * tapped source up here to get the gallery start position.
	 */
	ArrayList<String> imageUrls = new ArrayList<>();
	List<Comment> comments = new ArrayList<>();
	/**
	 * Highest reading percentage reached, starting at 10; it only ever rises and is reported in
	 * onDestroy.
	 */
	int maxReadPercent = 10;
	/**
	 * Four emotion slots; bindEmotions reads one item per slot, so it needs at least four items.
	 */
	int[] emotionViewIds = new int[]{R.id.emotion_1, R.id.emotion_2, R.id.emotion_3, R.id.emotion_4};
	/**
	 * Three author slots, used when there is more than one author.
	 */
	int[] authorViewIds = new int[]{R.id.author_1, R.id.author_2, R.id.author_3};
	NewsDetailPresenter presenter;
	/**
	 * Both flags are first written by the state tasks on background threads, then by the toggle
	 * callbacks.
	 */
	boolean isLiked = false;
	boolean isFavorite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Applied after super.onCreate but before onNewIntent inflates the layout, so the inflated
		// views pick up this theme.
		setTheme(R.style.Welcome);
		// The launch intent goes through the same path as later intents.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Each intent rebuilds the presenter, restarts the read timer and re-inflates the layout,
		// so the previous article's views and state are replaced rather than reused.
		super.onNewIntent(intent);
		presenter = new NewsDetailPresenter(this, this);
		startTime = System.currentTimeMillis();
		this.intent = intent;
		setContentView(R.layout.activity_news_detail);
		newsId = this.intent.getStringExtra("id");
		thumb = this.intent.getStringExtra("thumb");
		fromAd = this.intent.getBooleanExtra("fromAd", false);
		Logger.debug(TAG, "id:" + newsId + ",thumb:" + thumb);
		// From API 23 the status bar is white with dark icons, and the layout draws under it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.WHITE);
		}
		// The toolbar must be set up before initViews, and viewHelper must exist before any show*
		// callback runs.
		initToolbar();
		viewHelper = new com.androidquery.AQuery(this);
		initViews();
		// The first load is posted 500 ms later rather than run inline.
		com.androidquery.util.AQUtility.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				presenter.loadNewsDetail(newsId);
			}
		},500);

	}

	private void initToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public void showDetail(NewsDetail detail)
	{
		// Clears imageUrls and sets hasDetail before filling the header; showNewsInfo fills
		// imageUrls again when it rewrites the body.
		emptyLayoutHelper.hide();
		newsDetail = detail;
		imageUrls.clear();
		hasDetail = true;
		if (!TextUtils.isEmpty(detail.getCategory()))
		{
			viewHelper.id(R.id.tv_detail_tag).text(detail.getCategory());
		}
		else
		{
			viewHelper.id(R.id.tv_detail_tag).gone();
		}
		String title = detail.getTitle();
		viewHelper.id(R.id.tv_detail_title).text(TextUtils.isEmpty(title) ? "" : (CharSequence) Html.fromHtml(title));
		if (!TextUtils.isEmpty(detail.getDescription()))
		{
			viewHelper.id(R.id.tv_detail_digest).text(detail.getDescription()).visible();
		}
		else
		{
			viewHelper.id(R.id.tv_detail_digest).gone();
		}
		String editor;
		// Only a single author gets their nickname in the byline; no authors, or two or more, fall
		// back to the default author string.
		if (detail.getAuthorList() == null || detail.getAuthorList().isEmpty() || detail.getAuthorList().size() > 1)
		{
			editor = getString(R.string.default_author);
		}
		else
		{
			editor = detail.getAuthorList().get(0).getNickname();
		}

		// The tag picks the byline format: the yc label gives the author format, the reprint label
		// the reprint format, and anything else the editor format. isReprint is kept as a field
		// because showAuthors also skips reprints.
		boolean isYCTopic = detail.getTag() != null && detail.getTag().equals(getString(R.string.label_yc));
		isReprint = detail.getTag() != null && detail.getTag().equals(getString(R.string.label_zhuanzai));
		SimpleDraweeView imageSourceLogo = (SimpleDraweeView) findViewById(R.id.image_source_logo);
		// Reprints hide the source logo; otherwise the logo is set only when a URL is present and
		// is left as laid out when the URL is empty.
		if (isReprint)
		{
			imageSourceLogo.setVisibility(View.GONE);
		}
		else if (!TextUtils.isEmpty(detail.getSourceLogo()))
		{
			imageSourceLogo.setImageURI(Uri.parse(detail.getSourceLogo()));
		}
		String format = isYCTopic ? getString(R.string.format_author) : isReprint ? getString(R.string.format_zhuanzai) : getString(R.string.format_editor);
		viewHelper.id(R.id.tv_detail_author).text(String.format(Locale.CHINA, format, editor));
		// Shows the first 16 characters of the add time; a shorter or null value throws here.
		viewHelper.id(R.id.tv_detail_date).text(detail.getAddTime().substring(0, 16));
		viewHelper.id(R.id.tv_comment_count).text(CountFormatter.format(detail.getCommentCount()));
	}

	@Override
	public void showNewsInfo(NewsDetail detail)
	{
		// The asset template's {content} placeholder receives the article body; a null body
		// becomes an empty string.
		String template = AssetUtil.readAsset(this, "www/template_topic_detail.html");
		String content = detail.getContent() == null ? "" : detail.getContent();
		String html = template.replace("{content}", TextUtils.isEmpty(content) ? "" : content);

		// The banner controller auto-plays animated images.
		if (!TextUtils.isEmpty(detail.getBanner()))
		{
			Uri uri = Uri.parse(detail.getBanner());
			SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.image_news_banner);
			DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
			draweeView.setController(controller);
		}
		// Because map follows observeOn, the Jsoup rewrite runs on the main thread; only the
		// emission starts on the io scheduler. The subscriber then loads and attaches the WebView.
		rx.Observable.just(html).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).map(new Func1<String, String>()
		{
			@Override
			public String call(String html)
			{
				Document doc = Jsoup.parse(html);
				Elements imgElements = doc.select("img");
				if (imgElements != null)
				{
					for (int i = 0; i < imgElements.size(); i++)
					{
						// Each image gets an onclick that passes its source to the page's
						// openImage function and an onerror that swaps in the bundled placeholder.
						// Sources are added to imageUrls in the same order, so duplicate sources
						// share the index of the first match.
						Element imgElement = imgElements.get(i);
						String imgSrc = imgElement.attr("src");
						// Escape the source so it stays inside the JavaScript string literal
						String jsSrc = imgSrc.replace("\\", "\\\\").replace("'", "\\'");
						imgElement.attr("onclick", "openImage('" + jsSrc + "')");
						imgElement.attr("onerror", "this.src='file:///android_asset/www/placeHolder.jpg'");
						Logger.debug(TAG, "onClick:" + imgSrc);
						imageUrls.add(imgSrc);
					}
				}
				Elements videoElements = doc.select("video");
				if (videoElements != null)
				{
					for (int i = 0; i < videoElements.size(); i++)
					{
						Element videoElement = videoElements.get(i);
						// Every video gets the bundled placeholder as its poster, replacing any
						// poster in the content.
						videoElement.attr("poster", "file:///android_asset/www/placeHolder.jpg");
					}
				}
				return doc.outerHtml();
			}
		}).subscribe(new rx.functions.Action1<String>()
		{
			@Override
			public void call(String htmlParsed)
			{
				// onDestroy destroys and nulls webView, so a result that arrives after the
				// activity closes is dropped.
				if (!isFinishing() && !wasDestroyed() && webView != null)
				{
					webView.loadDataWithBaseURL(null, htmlParsed, "text/html", "UTF-8", null);
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.FILL_VERTICAL;
					// The WebView joins the layout only here, after loading; a view cannot be
					// added while it already has a parent, so this path runs once per WebView.
					webContainer.addView(webView, layoutParams);
				}
			}
		});
	}

	@Override
	public void showLocation(String mapImageUrl, String latStr, String lngStr)
	{
		// An empty map image URL hides the whole map block and skips the distance.
		if (TextUtils.isEmpty(mapImageUrl))
		{
			viewHelper.id(R.id.layout_map).gone();
		}
		else
		{
			SimpleDraweeView mapImageView = (SimpleDraweeView) findViewById(R.id.image_detail_map);
			viewHelper.id(R.id.layout_map).visible();
			mapImageView.setImageURI(Uri.parse(mapImageUrl));
			try
			{
				double lat;
				// Missing coordinates fall back to fixed defaults; a non-numeric string throws
				// NumberFormatException, which the catch below absorbs, leaving the distance text
				// unchanged.
				if (TextUtils.isEmpty(latStr))
				{
					lat = 39.9f;
				}
				else
				{
					lat = Double.parseDouble(latStr);
				}
				double lng;
				if (TextUtils.isEmpty(lngStr))
				{
					lng = 116.3f;
				}
				else
				{
					lng = Double.parseDouble(lngStr);
				}
				LatLng point = new LatLng(lat, lng);
				double myLat = AppPreferences.getInstance().getLatitude();
				double myLng = AppPreferences.getInstance().getLongitude();
				// A stored position of exactly 0,0 is treated as unknown and replaced by the
				// fallback point.
				if (myLat == 0 && myLng == 0)
				{
					myLat = 39.9f;
					myLng = 116.3;
				}
				LatLng myPosition = new LatLng(myLat, myLng);
				double distance = DistanceUtil.getDistance(myPosition, point);
				Logger.debug(TAG, "===>我的位置：纬度：" + myLat + ",经度：" + myLng);
				Logger.debug(TAG, "===>distance:" + distance / 1000.0f);
				// The distance from DistanceUtil is divided by 1000 before it fills the
				// map_distance format, so 2500 becomes 2.5.
				viewHelper.id(R.id.tv_map_distance).text(String.format(Locale.CHINA, getString(R.string.map_distance), distance / 1000.0f));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showContent(NewsDetail newsDetail)
	{
		List<EmotionLikeItem> emotions = newsDetail.getEmotions();

		// No emotions hides the block; otherwise the locally stored like state decides whether
		// counts are shown.
		if (null == emotions || emotions.isEmpty())
		{
			findViewById(R.id.layout_emotion_like).setVisibility(View.GONE);
		}
		else
		{
			boolean isLiked = UserLikeManager.getInstance().isLiked(newsDetail.getId());
			int total = newsDetail.getLikeCount();
			bindEmotions(isLiked, total, emotions);
		}
	}

	@Override
	public void showAuthors(List<AuthorDetail> authors)
	{
		// Reprints, null lists and empty lists show no author cards.
		if (isReprint || authors == null || authors.isEmpty()) return;
		// One author uses the single-card layout; two or more use the three-slot layout.
		if (authors.size() == 1)
		{
			viewHelper.id(R.id.authors_1).visible();
			bindAuthor(authors.get(0), viewHelper.id(R.id.authors_1).getView());
		}
		else
		{
			viewHelper.id(R.id.authors_3).visible();
			for (int i = 0; i < authorViewIds.length; i++)
			{
				// Every slot is hidden first and bindAuthor makes it visible again, so with two
				// authors the third slot stays gone, and authors past the third are not shown.
				viewHelper.id(authorViewIds[i]).gone();
				if (i < authors.size())
				{
					bindAuthor(authors.get(i), viewHelper.id(authorViewIds[i]).getView());
				}
				if (authors.size() == 1)
				{
					int padding = getResources().getDimensionPixelOffset(R.dimen.px_200);
					findViewById(R.id.authors).setPadding(padding, 0, padding, 0);
					viewHelper.id(authorViewIds[0]).visibility(View.VISIBLE);

				}
				else if (authors.size() == 2)
				{
					// Two authors narrow the row with px_150 side padding.
					int padding = getResources().getDimensionPixelOffset(R.dimen.px_150);
					findViewById(R.id.authors).setPadding(padding, 0, padding, 0);
				}
			}
		}
	}

	@Override
	public void showRelatedNews(List<NewsItem> relatedNewses)
	{
		if (relatedNewses == null || relatedNewses.isEmpty())
		{
			viewHelper.id(R.id.layout_relative_news).gone();
		}
		else
		{
			viewHelper.id(R.id.layout_relative_news).visible();
			relatedRecycler = (RecyclerView) findViewById(R.id.recyclerview_relative);
			// Nested scrolling is off so the outer NestedScrollView moves the list along with the
			// page.
			relatedRecycler.setNestedScrollingEnabled(false);
			relatedLayoutManager = new LinearLayoutManager(this);
			relatedRecycler.setLayoutManager(relatedLayoutManager);
			relatedRecycler.setItemAnimator(new DefaultItemAnimator());

			relatedAdapter = new NewsAdapter2(relatedNewses, null);
			relatedRecycler.setAdapter(relatedAdapter);
		}
	}

	@Override
	public void showLoading()
	{
		// Guarded because the presenter may call back after the activity is finishing; any
		// exception is printed and ignored.
		try
		{
			if (!wasDestroyed() && !isFinishing())
			{
				emptyLayoutHelper.showLoading();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void hideLoading()
	{
		emptyLayoutHelper.stopLoading();
	}

	@Override
	public void showError(int errorCode, String errorMsg)
	{
		Log.e(TAG, "onError:" + errorMsg);
		emptyLayoutHelper.showError(errorCode, errorMsg);
	}

	@Override
	public void showCommentError()
	{
		commentListController.showNetworkError();
	}

	@Override
	public void showComments(CommentApi.ListResult rsp)
	{
		// A null rows field keeps the current list and a non-null one replaces it; the UI is
		// refreshed either way.
		if (rsp.rows != null)
		{
			comments.clear();
			comments.addAll(rsp.rows);
		}
		refreshComments();
	}

	@Override
	public void finishLoading()
	{
		// Runs 500 ms after loading completes, once the page has had time to lay out, so
		// maxScrollY reflects the full content.
		com.androidquery.util.AQUtility.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				updateReadPercent();
			}
		},500);
	}

	@Override
	public void showCommentsArea()
	{
		viewHelper.id(R.id.btn_et_comment).visible();
		viewHelper.id(R.id.btn_comment_count).visible();
		viewHelper.id(R.id.layout_comment).visible();
		// The controller and the comment list are built once and reused on later calls;
		// refreshComments and doCommit depend on both, so this must run before any comments are
		// shown.
		if (commentListController == null)
		{
			View emptyLayout = findViewById(R.id.emptyLayout);
			commentListController = new TwoViewEmptyController(findViewById(R.id.layout_comment_list), emptyLayout, new TwoViewEmptyController.RetryAction()
			{
				@Override
				public void onRetry()
				{
					// Retry reloads only the comments, not the article.
					presenter.loadComments(newsId);
				}
			});
		}
		if (commentLayoutManager == null)
		{
			commentRecycler = (RecyclerView) findViewById(R.id.recyclerview_comment_list);
			commentRecycler.setNestedScrollingEnabled(false);
			commentLayoutManager = new LinearLayoutManager(this);
			commentRecycler.setLayoutManager(commentLayoutManager);
			commentRecycler.setItemAnimator(new DefaultItemAnimator());
			// The adapter wraps the shared comments list, so changes to that list followed by
			// notifyDataSetChanged update the view.
			commentAdapter = new CommentAdapter(comments, null);
			commentRecycler.setAdapter(commentAdapter);
		}
	}

	@Override
	public void showCommentsClosed()
	{
		// The input and count buttons stay in the layout but become invisible, while the comment
		// section is removed entirely.
		viewHelper.id(R.id.btn_et_comment).invisible();
		viewHelper.id(R.id.btn_comment_count).invisible();
		viewHelper.id(R.id.layout_comment).gone();
	}

	/**
	 * Maps the level key to a WebView text zoom percent: small 87, middle 100, large 113, and
	 * anything else 125.
	 */
	private void applyTextSize()
	{
		if(textSizeLevel.equals("small"))
		{
			webView.getSettings().setTextZoom(87);
		}
		else if(textSizeLevel.equals("middle"))
		{
			webView.getSettings().setTextZoom(100);
		}
		else if(textSizeLevel.equals("large"))
		{
			webView.getSettings().setTextZoom(113);
		}
		else
		{
			webView.getSettings().setTextZoom(125);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Every event first goes to the scale detector; while a pinch is active the event is not
		// passed on, so the page neither scrolls nor clicks. Any exception makes the event count
		// as unhandled.
		boolean result=true;
		try
		{
			// Each touch cancels a pending scroll-offset save and each release schedules one 1.5 s
			// later, so the offset is read after that gesture's scrolling has had time to settle.
			if(ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				com.androidquery.util.AQUtility.removePost(scrollOffsetUpdater);
			}
			else if (ev.getAction() == MotionEvent.ACTION_UP)
			{
				com.androidquery.util.AQUtility.postDelayed(scrollOffsetUpdater,1500);
			}
			scaleDetector.onTouchEvent(ev);
			if (!isScaling)
			{
				result=super.dispatchTouchEvent(ev);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			result=false;
		}
		return result;
	}
	private void initViews()
	{
		scrollThreshold = 100;
		contentScrollView = (NestedScrollView) findViewById(R.id.content_scroll_view);
		// Every scroll change recomputes the reading percentage.
		contentScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
		{
			@Override
			public void onScrollChange(NestedScrollView v, final int scrollX, final int scrollY, int oldScrollX, int oldScrollY)
			{
				updateReadPercent();
			}
		});
		View emptyLayout = findViewById(R.id.empty_layout_detail);
		emptyLayoutHelper = new EmptyStateController(emptyLayout, new EmptyStateController.RetryCallback()
		{
			@Override
			public void onRetry()
			{
				presenter.loadNewsDetail(newsId);
			}
		});
		scaleDetector = new ScaleGestureDetector(this, new MScaleGestureListener());
		textSizeDialog = new TextSizeDialog(this, R.style.TextSizeDialogTheme);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
		// Both tasks query the local database off the main thread and refresh the favorite icon
		// when they finish.
		new LikeStateTask().execute();
		new FavoriteStateTask().execute();
		viewHelper = new com.androidquery.AQuery(this);
		webContainer=(FrameLayout)findViewById(R.id.webview_container);
		// The WebView is created in code and attached only after its HTML is loaded in
		// showNewsInfo.
		webView=new WebView(this);
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			// Kept across taps for the life of this listener.
			long lastTapTime=0;
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				if (!isScaling)
				{
					// Consume the second tap of a double tap
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						long now = System.currentTimeMillis();
						// An UP within the double-tap timeout of the previous UP is consumed and
						// not passed to the WebView; the time is updated either way, so a quick
						// third tap is consumed too.
						if ((now - lastTapTime) <= ViewConfiguration.getDoubleTapTimeout())
						{
							lastTapTime = now;
							return true;
						}
						else
						{
							lastTapTime = now;
						}
					}
					return false;
				}
				else
				{
					// During a pinch the WebView receives no touches.
					return true;
				}
			}
		});

		webView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Long clicks are consumed only during a pinch; otherwise the WebView handles
				// them.
				return isScaling;
			}
		});
		setupWebView();
		viewHelper.id(R.id.btn_et_comment).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showCommentInput();
			}
		});
		viewHelper.id(R.id.btn_comment_count).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!isShowingComments)
				{
					// The first tap jumps to the bottom where the comments are; the next returns
					// to savedScrollY.
					contentScrollView.smoothScrollTo(0, maxScrollY);
					isShowingComments = true;
				}
				else
				{
					contentScrollView.smoothScrollTo(0, savedScrollY);
					isShowingComments = false;
				}
			}
		});
		viewHelper.id(R.id.btn_input_layout_favorite).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleFavorite();
			}
		});
		viewHelper.id(R.id.btn_input_layout_share).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				share();
			}
		});
	}

	private void showCommentInput()
	{
		// Without a logged-in user the login screen opens instead; the dialog is built once and
		// reused, so unsent text stays in it between showings.
		if (AppPreferences.getInstance().getUser() == null)
		{
			Navigator.startLogin(this);
		}
		else
		{
			if (commentInputDialog == null)
			{
				commentInputDialog = new CommentInputDialog(this);
			}
			commentInputDialog.show();
		}
	}
	/**
	 * Chooses the active or normal icon from isFavorite alone.
	 */
	private void updateFavoriteIcon(){
		if(isFavorite){
			viewHelper.id(R.id.btn_input_layout_favorite).image(R.drawable.ic_input_favorite_act);
		}else{
			viewHelper.id(R.id.btn_input_layout_favorite).image(R.drawable.ic_input_favorite_nor);
		}
	}
	private void share()
	{
		// Does nothing until showDetail has stored the detail; the thumb comes from the launch
		// intent.
		if (newsDetail == null) return;
		String title = newsDetail.getTitle();
		String desc = newsDetail.getDescription();
		ShareHelper.with(this).setContent(newsId, thumb, title, desc, null).share(this);
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView()
	{
		webView.setFocusableInTouchMode(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches JavaScriptObject's methods through the name "injectedObject".
		webView.addJavascriptInterface(new JavaScriptObject(this), "injectedObject");
		// Cached resources are used whenever present, even if expired, and the network is used
		// only on a miss.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// The text size is read before applyTextSize, which needs it non-null.
		textSizeLevel = AppPreferences.getInstance().getTextSize(NewsDetailActivity.this);
		applyTextSize();
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
			{
				// Alerts become short toasts and are cancelled, so the page never shows a dialog.
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
			{
				// Every confirm is cancelled, so confirm() in the page returns false.
				result.cancel();
				return true;
			}
		});
		webView.setWebViewClient(webViewClient);
	}

	private void showTextSizeTip()
	{
		// Shows the text-size showcase after a one-second delay, with no highlighted shape,
		// dismissed by a touch and registered under the single-use key "feature.textsize".
		new ShowcaseTextSize.Builder(this).setDismissOnTouch(true).setShape(new NoShape()).setMaskColor(Color.parseColor("#90000000")).setDelay(1000).singleUse("feature.textsize").show();
	}

	private void showTextSizeTipOnDetail(NewsDetail detail)
	{
		showTextSizeTip();
	}

	private void updateReadPercent()
	{
		// percent is the scroll offset over the largest possible offset; that maximum is the
		// content bottom minus the inner viewport height, floored at 0. Example: child bottom 2200
		// and height 1040 with 20 px padding at top and bottom give an inner height of 1000 and
		// maxScrollY 1200, so an offset of 600 gives 50.0%.
		int verticalOffset = contentScrollView.computeVerticalScrollOffset();
		int scrollViewHeight = contentScrollView.getHeight() - contentScrollView.getPaddingBottom() - contentScrollView.getPaddingTop();
		maxScrollY = Math.max(0, contentScrollView.getChildAt(0).getBottom() - scrollViewHeight);
		float percent = verticalOffset * 100f / maxScrollY;
		// maxReadPercent truncates to int and only rises, so scrolling back up leaves the reported
		// value unchanged.
		maxReadPercent = (int) Math.max(maxReadPercent, percent);
		// The label shows one decimal place and stays hidden at 1% or below, as at the top of the
		// page.
		if (percent > 1)
		{
			viewHelper.id(R.id.tv_completion_percent).text(String.format(Locale.CHINA, "%.1f", percent) + "%").visible();
		}
		else
		{
			viewHelper.id(R.id.tv_completion_percent).gone();
		}
	}

	/**
	 * Rebinds all four emotion slots. When not liked, the total label is hidden and each view is
	 * bound for voting with a key from "o1" to "o4"; when liked, each view shows its share of the
	 * summed counts.
	 */
	private void bindEmotions(boolean isLiked, int total, List<EmotionLikeItem> emotionLikeItems)
	{
		if (null == emotionLikeItems || emotionLikeItems.isEmpty())
		{
			return;
		}
		if (!isLiked)
		{
			viewHelper.id(R.id.tv_emotion_like_total).invisible();
		}
		else
		{
			viewHelper.id(R.id.tv_emotion_like_total).text(String.format(Locale.CHINA, getString(R.string.fmt_total_emotion_like), total)).visible();
		}
		findViewById(R.id.layout_emotion_like).setVisibility(View.VISIBLE);
		// EmotionLikeView keeps static progress state shared by all four views, so it is reset
		// here before binding, and the lock is set just before the last slot.
		EmotionLikeView.totalProgress = 0;
		EmotionLikeView.progressLocked = false;
		// countSum adds every item's count; with counts 3, 5, 0 and 2, each liked view gets 10 as
		// its total.
		int countSum = 0;
		for (EmotionLikeItem item : emotionLikeItems)
		{
			countSum += item.getCount();
		}
		for (int i = 0; i < emotionViewIds.length; i++)
		{
			if (i == (emotionViewIds.length - 1))
			{
				EmotionLikeView.progressLocked = true;
			}
			EmotionLikeView view = (EmotionLikeView) viewHelper.id(emotionViewIds[i]).visible().getView();
			// onLoaded rebinds everything as liked with the new total and items; onItemGone
			// rebinds as liked from the stored detail.
			view.setCallback(new EmotionLikeView.Callback()
			{
				@Override
				public void onLoaded(int total, List<EmotionLikeItem> items)
				{
					System.out.println("onLikeClicked:total=" + total);
					bindEmotions(true, total, items);
				}

				@Override
				public void onItemGone()
				{
					bindEmotions(true, newsDetail.getLikeCount(), newsDetail.getEmotions());
				}
			});

			if (!isLiked)
			{
				// Index i needs emotionLikeItems to hold at least four items; otherwise get
				// throws.
				view.bind(newsDetail.getId(), "o" + (i + 1), emotionLikeItems.get(i));
			}
			else
			{
				view.bindWithTotal(countSum, emotionLikeItems.get(i));
			}
		}
	}

	private void bindAuthor(AuthorDetail authorDetail, View authorView)
	{

		// A separate AQuery rooted at the card makes find search only inside this card; the card
		// is made visible and opens the author page on tap.
		com.androidquery.AQuery viewHelper = new com.androidquery.AQuery(authorView);
		viewHelper.visible().clicked(new AuthorClickListener(authorDetail));
		SimpleDraweeView image = (SimpleDraweeView) viewHelper.find(R.id.image_item_author_icon).getView();
		// An empty head URL leaves the image view's current content.
		if (!TextUtils.isEmpty(authorDetail.getHeadUrl()))
		{
			image.setImageURI(Uri.parse(authorDetail.getHeadUrl()));
		}
		viewHelper.find(R.id.tv_item_author_nickanme).text(authorDetail.getNickname());
		viewHelper.find(R.id.tv_item_author_desc).text(authorDetail.getIntroduction());
	}

	protected void toggleLike()
	{
		final Action<Like> action = UserDbService.getInstance(this).getLikeAction();
		// Unliking only removes the local Like row; liking sends a request first and saves a local
		// row only when the server answers true.
		if (isLiked)
		{
			isLiked = false;
			action.delete(LikeDao.Properties.Id.eq(newsId));

			updateFavoriteIcon();

		}
		else
		{
			// The request is built with Expire.HOUR.
			new LikeNewsReq(this, newsId).setExpire(Expire.HOUR).execute(new Callback<Boolean>()
			{
				@Override
				public void progress()
				{

				}

				@Override
				public void onCompleted(Boolean result)
				{
					handleResult(result);
				}

				@Override
				public void onError(int errorCode, String errMsg)
				{
					// Error code 1023 is silent; all other errors show the server message.
					if (errorCode != 1023)
					{
						Navigator.showToastText(getApplicationContext(), errMsg);
					}
					updateFavoriteIcon();
				}

				public void handleResult(Boolean isLike)
				{
					if (isLike)
					{

						isLiked = true;
						Like like = new Like();
						like.setId(newsId);
						like.setType("news");
						like.setTime(System.currentTimeMillis());
						action.save(like);
					}

					updateFavoriteIcon();

				}
			});
		}
	}

	protected void toggleFavorite()
	{
		// Favorites require a logged-in user; otherwise the login screen opens.
		if (AppPreferences.getInstance().getUser() == null)
		{
			Navigator.startLogin(this);
		}
		else
		{
			final Action<FavoriteItem> action = UserDbService.getInstance(this).getFavoriteItemAction();

			if (isFavorite)
			{
				// Removal changes local state only on a true result: the flag clears, a toast
				// shows and the local row is deleted. A false result leaves everything as it was.
				new DelNewsFavorite(NewsDetailActivity.this, newsId).execute(new Callback<Boolean>()
				{
					@Override
					public void progress()
					{

					}

					@Override
					public void onCompleted(Boolean result)
					{
						handleResult(result);
					}

					@Override
					public void onError(int errorCode, String errMsg)
					{
						updateFavoriteIcon();
						Navigator.showToastText(getApplicationContext(), errMsg);
					}

					public void handleResult(Boolean isSuccess)
					{
						if (isSuccess)
						{
							isFavorite = false;
							Navigator.showToast(getApplicationContext(), R.string.tip_success_del_favorite);
							action.delete(FavoriteItemDao.Properties.Id.eq(newsId));
							updateFavoriteIcon();
						}
					}
				});
			}
			else
			{
				new AddNewsFavorite(NewsDetailActivity.this, newsId).execute(new Callback<Boolean>()
				{
					@Override
					public void progress()
					{

					}

					@Override
					public void onCompleted(Boolean result)
					{
						handleResult(result);
					}

					@Override
					public void onError(int errorCode, String errMsg)
					{
						// Error code 1009 is handled like success: the item is marked favorite and
						// saved locally. Any other error shows the message and deletes any local
						// row for this id.
						if (errorCode == 1009)
						{
							Navigator.showToast(getApplicationContext(), R.string.tip_success_add_favorite);
							isFavorite = true;
							// The database save runs on a new plain thread, and the flag and icon
							// update right away without waiting for it.
							new Thread()
							{
								@Override
								public void run()
								{
									//数据库保存
									FavoriteItem favoriteItem = new FavoriteItem();
									favoriteItem.setId(newsId);
									favoriteItem.setThumb(thumb);
									favoriteItem.setType("news");
									favoriteItem.setAddTime(DateFormatUtils.formatDateTime(new Date()));
									action.save(favoriteItem);
								}
							}.start();
						}
						else
						{
							Navigator.showToastText(getApplicationContext(), getString(R.string.tip_failed_add_favorite) + ":" + errMsg);
							action.delete(FavoriteItemDao.Properties.Id.eq(newsId));
						}
						updateFavoriteIcon();
					}

					public void handleResult(Boolean isSuccess)
					{
						if (isSuccess)
						{
							Navigator.showToast(getApplicationContext(), R.string.tip_success_add_favorite);
							isFavorite = true;
							// The same local save as the 1009 path, also on its own thread.
							new Thread()
							{
								@Override
								public void run()
								{
									FavoriteItem favoriteItem = new FavoriteItem();
									favoriteItem.setId(newsId);
									favoriteItem.setThumb(thumb);
									favoriteItem.setType("news");
									favoriteItem.setAddTime(DateFormatUtils.formatDateTime(new Date()));
									action.save(favoriteItem);
								}
							}.start();
							updateFavoriteIcon();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Sends the read report, then, for ad launches, starts the next screen; webView is nulled
		// so late callbacks in showNewsInfo skip it.
		super.onDestroy();
		reportReadAction();
		if (fromAd)
		{
			openHomeOrGuide();
		}
		webView.destroy();
		webView = null;
	}

	private void openHomeOrGuide()
	{
		AppPreferences preferences = AppPreferences.getInstance();
		// The stored device-registered count is compared with the app version code: a lower stored
		// value opens GuideActivity, otherwise MainActivity opens, and this activity finishes
		// either way.
		int preVersion = preferences.getDeviceRegisteredCount(this);
		int cVersion = AppContext.getInstance().getVersionCode();
		Logger.info(TAG, "cVersion:" + cVersion + ",preVersion:" + preVersion);
		if (preVersion < cVersion)
		{
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	private void reportReadAction()
	{

		// Reports the formatted start time, the milliseconds elapsed since startTime, and
		// maxReadPercent; the outcome is ignored.
		new ReadActionReq(this, newsId, DateFormatUtils.formatDateTime(new Date(startTime)), System.currentTimeMillis() - startTime, maxReadPercent).execute(new Callback<Boolean>()
		{

			@Override
			public void progress()
			{

			}

			@Override
			public void onCompleted(Boolean result)
			{
				handleResult(result);
			}

			@Override
			public void onError(int errorCode, String errMsg)
			{

			}

			public void handleResult(Boolean b)
			{

			}
		});

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	private void refreshComments()
	{
		// Requires showCommentsArea to have created the controller and adapter, and showDetail to
		// have set newsDetail.
		if (comments.isEmpty())
		{
			commentListController.showEmptySofa();
		}
		else
		{
			commentListController.showContent();
			viewHelper.id(R.id.layout_comment).visible();
			commentAdapter.notifyDataSetChanged();
			// The more-comments button hides when the article's total comment count is under 5 and
			// otherwise opens the full list; the check uses the server's count, not the size of
			// the loaded list.
			if (newsDetail.getCommentCount() < 5)
			{
				viewHelper.id(R.id.btn_more_comments).gone();
			}
			else
			{
				viewHelper.id(R.id.btn_more_comments).clicked(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Navigator.startCommentList(v.getContext(), newsId, "TYPE_NEWS");
					}
				}).visible();
			}
		}
	}

	/**
	 * Reads the like flag from the local database on a background thread and writes isLiked
	 * directly from there; onPostExecute only refreshes the icon.
	 */
	class LikeStateTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
			return queryLiked(params);
		}


		protected Boolean queryLiked(Void... params)
		{
			Action<Like> action = UserDbService.getInstance(getApplicationContext()).getLikeAction();
			isLiked = action.contains(LikeDao.Properties.Id.eq(newsId));
			return isLiked;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean)
		{
			onLikeLoaded(aBoolean);
		}

		protected void onLikeLoaded(Boolean aBoolean)
		{
			super.onPostExecute(aBoolean);
			updateFavoriteIcon();
		}


	}

	class FavoriteStateTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
			return queryFavorite(params);
		}


		protected Boolean queryFavorite(Void... params)
		{
			// An empty id returns false without touching the database and leaves isFavorite
			// unchanged.
			if (TextUtils.isEmpty(newsId)) return false;
			Action<FavoriteItem> action = UserDbService.getInstance(getApplicationContext()).getFavoriteItemAction();
			isFavorite = action.contains(FavoriteItemDao.Properties.Id.eq(newsId));
			return isFavorite;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean)
		{
			onFavoriteLoaded(aBoolean);
		}

		protected void onFavoriteLoaded(Boolean aBoolean)
		{
			super.onPostExecute(aBoolean);
			updateFavoriteIcon();
		}
	}

	/**
	 * Shows the current text size name during a pinch; its labels follow the same keys as
	 * applyTextSize.
	 */
	public class TextSizeDialog extends Dialog
	{
		com.androidquery.AQuery viewHelper;

		public TextSizeDialog(Context context, int theme)
		{
			super(context, theme);
			init();
		}

		public void init()
		{
			View v = getLayoutInflater().inflate(R.layout.dialog_textsize, null);
			viewHelper = new com.androidquery.AQuery(v);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// A negative y moves the dialog 100 dp above where its gravity would place it.
			params.y = -com.androidquery.util.AQUtility.dip2pixel(getContext(), 100.0F);
			setContentView(v, params);
		}

		public void updateTextSize()
		{
			String text;
			// The final else covers "larger" and any other key.
			if (textSizeLevel.equals("small"))
			{
				text = getString(R.string.size_small);
			}
			else if (textSizeLevel.equals("middle"))
			{
				text = getString(R.string.size_middle);
			}
			else if (textSizeLevel.equals("large"))
			{
				text = getString(R.string.size_large);
			}
			else
			{
				text = getString(R.string.size_larger);
			}
			viewHelper.id(R.id.tv_textsize).text(text);
		}

	}

	class AuthorClickListener implements View.OnClickListener
	{
		AuthorDetail author;

		public AuthorClickListener(AuthorDetail author)
		{
			this.author = author;
		}

		@Override
		public void onClick(View v)
		{
			Navigator.startAuthorDetail(v.getContext(), author.getId(), author.getNickname(), author.getIntroduction());
		}
	}


	public class MScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener
	{

		/**
		 * Scale factor at the last level change, or at the start of the gesture.
		 */
		float preScale = 0;

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			isScaling = true;
			float scale = detector.getScaleFactor();
			// onScale returns false, so the detector keeps accumulating and the factor is measured
			// from the gesture start. A rise of more than 0.5 over preScale steps up; a drop of
			// more than 0.25 steps down. Example: start 1.0, pinch to 1.6 steps up and sets
			// preScale 1.6, 2.2 steps up again, then 1.3 steps down.
			if(scale - preScale > 0 && Math.abs(scale - preScale) > 0.5)
			{
				increase(scale);
			}
			else if(scale - preScale < 0 && Math.abs(scale - preScale) > 0.25)
			{
				decrease(scale);
			}
			return false;
		}

		private void decrease(float scale)
		{
			preScale = scale;
			// Stepping down stops at small; small and unknown keys stay as they are.
			if(textSizeLevel.equals("middle"))
			{
				textSizeLevel = "small";
			}
			else if(textSizeLevel.equals("large"))
			{
				textSizeLevel = "middle";
			}
			else if(textSizeLevel.equals("larger"))
			{
				textSizeLevel = "large";
			}
			textSizeDialog.updateTextSize();
			applyTextSize();
			webView.invalidate();
		}

		private void increase(float scale)
		{
			preScale = scale;
			// Stepping up stops at larger.
			if(textSizeLevel.equals("small"))
			{
				textSizeLevel = "middle";
			}
			else if(textSizeLevel.equals("middle"))
			{
				textSizeLevel = "large";
			}
			else if(textSizeLevel.equals("large"))
			{
				textSizeLevel = "larger";
			}
			textSizeDialog.updateTextSize();
			applyTextSize();
			webView.invalidate();
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// Showing the dialog here and setting isScaling blocks touch dispatch for the rest of
			// the gesture.
			preScale = detector.getScaleFactor();
			textSizeDialog.show();
			isScaling = true;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			isScaling = false;
			// The dialog stays up one second after the fingers lift.
			com.androidquery.util.AQUtility.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					textSizeDialog.dismiss();
				}
			},1000);
		}
	}

	/**
	 * Methods reachable from page script through the injected object; the WebView calls them on
	 * its own background thread, not the main thread.
	 */
	public class JavaScriptObject
	{

		private Activity mInstance;

		public JavaScriptObject(Activity activity)
		{
			mInstance = activity;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String imgSrc)
		{
			if (mInstance == null || mInstance.isFinishing())
			{
				return;
			}
			// indexOf returns the first match for the exact source, or -1 when the page passes a
			// source that was not collected.
			int position = imageUrls.indexOf(imgSrc);
			Navigator.startImageDetail(NewsDetailActivity.this, imageUrls, position);
		}

		@android.webkit.JavascriptInterface
		public void openVideo(String videoUrl)
		{
			if (mInstance == null || mInstance.isFinishing())
			{
				return;
			}
		}

		@android.webkit.JavascriptInterface
		public void openWebView(String url)
		{
			// Unlike the other methods here, this one has no finishing check.
			Navigator.startWebView(mInstance, url, "");
		}

		@android.webkit.JavascriptInterface
		public void openNews(String id, String thumb)
		{
			Logger.debug(TAG, "openNews:id:" + id);
			if (mInstance == null || mInstance.isFinishing())
			{
				return;
			}
			// Starts this activity again for the linked article, passing its id and thumb.
			Intent intent = new Intent(getApplicationContext(), NewsDetailActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("thumb", thumb);
			startActivity(intent);
		}

	}

	public class CommentInputDialog extends Dialog
	{
		com.androidquery.AQuery viewHelper;
		boolean isLoading = false;

		public CommentInputDialog(Context context)
		{
			super(context, R.style.CalendarDialogTheme);
			init();
		}

		public void init()
		{
			View v = getLayoutInflater().inflate(R.layout.dialog_input_comment, null);
			setContentView(v);
			viewHelper = new com.androidquery.AQuery(v);
			final WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.BOTTOM;
			// Clearing these flags lets the dialog window take focus and bring up the keyboard,
			// and the resize mode keeps the input above the keyboard.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			viewHelper.id(R.id.et_comment).getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					String content = viewHelper.id(R.id.et_comment).getText().toString().trim();
					// Only the IME send action submits the trimmed text; other editor actions are
					// left to the default handling.
					if (actionId == EditorInfo.IME_ACTION_SEND)
					{
						doCommit(content);
						return true;
					}
					return false;
				}
			});
		}

		@Override
		public void show()
		{
			// Each show asks for the keyboard to be visible.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			super.show();
		}


		private void doCommit(String content)
		{
			if (AppPreferences.getInstance().getUser() == null)
			{
				Navigator.startLogin(NewsDetailActivity.this);
			}
			else
			{
				// isLoading blocks a second submit while a request is in flight; text that is
				// empty after trimming shows a tip and sends nothing.
				if (isLoading) return;
				if (TextUtils.isEmpty(content))
				{
					Navigator.showToast(getApplicationContext(), R.string.tip_empty_comment);
				}
				else
				{
					IO.getInstance().execute(CommentApi.class).addComment(newsId, "TYPE_NEWS", content).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new GetSubscriber<CommentApi.AddCommentResult>()
					{
						@Override
						public void onSuccess(CommentApi.AddCommentResult result)
						{
							handleAddComment(result);
						}


						@Override
						public void onStart()
						{
							super.onStart();
							// loadingDialog is shown from onStart and dismissed in both
							// onCompleted and onError.
							loadingDialog.show();
							isLoading = true;
						}

						@Override
						public void onCompleted()
						{
							loadingDialog.dismiss();
							isLoading = false;
						}

						@Override
						public void onError(int errorCode, String errMsg)
						{
							loadingDialog.dismiss();
							isLoading = false;
							Navigator.showToastText(getApplicationContext(), errMsg);
						}

						public void handleAddComment(CommentApi.AddCommentResult result)
						{
							isLoading = false;
							viewHelper.id(R.id.et_comment).clear();
							Navigator.showToast(getApplicationContext(), R.string.tip_success_add_comment);
							dismiss();
							// A returned comment goes to the top of the shared list and is shown
							// at once, without reloading from the server.
							if (result.entity != null)
							{
								comments.add(0, result.entity);
								refreshComments();
							}
						}
					});
				}
			}
		}
	}
}
