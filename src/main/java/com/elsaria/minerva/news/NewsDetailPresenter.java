/*
 * Drives a news detail screen through the NewsDetailView interface. loadNewsDetail fetches the
 * detail on an IO thread with caching at 100 and handles the result on the main thread. It shows
 * the header parts at once and posts the remaining sections to run 300 ms later. Only that delayed
 * step decides whether to call loadComments, so the comment request follows a successful detail
 * load. The Activity serves only for the not-found toast.
 */
package com.elsaria.minerva.news;

import android.app.Activity;

import com.elsaria.minerva.data.entity.AuthorDetail;
import com.elsaria.minerva.data.entity.NewsDetail;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.CommentApi;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.data.io.NewsApi;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.Logger;

import rx.schedulers.Schedulers;

import java.util.List;

public class NewsDetailPresenter {

    private static final String TAG = NewsDetailPresenter.class.getSimpleName();

    Activity activity;
    NewsDetailView view;

    public NewsDetailPresenter(Activity activity, NewsDetailView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * The id is final because the delayed runnable later passes it to loadComments.
     */
    public void loadNewsDetail(final String id) {
        IO.getInstance().setUseCache(true, 100L).execute(NewsApi.class)
                .getDetail(id).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new GetSubscriber() {
                    @Override
                    public void onSuccess(Action.CommonResult commonResult) {
                        handleDetailResult((NewsApi.DetailResult) commonResult);
                    }

                    // The loading indicator appears as the subscription starts, before any network
                    // work.
                    @Override
                    public void onStart() {
                        super.onStart();
                        view.showLoading();
                    }

                    // A request failure hides loading and reports the code and message; no
                    // sections are shown.
                    @Override
                    public void onError(int code, String msg) {
                        view.hideLoading();
                        view.showError(code, msg);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Casts the result to DetailResult; a null entity hides loading, logs and
                    // shows a toast, and the view never gets finishLoading.
                    public void handleDetailResult(NewsApi.DetailResult result) {
                        final NewsDetail entity = result.entity;
                        if (entity != null) {
                            view.showDetail(entity);
                            view.showNewsInfo(entity);

                            // The detail and news info show immediately; the location, authors,
                            // content, related news and comment area follow 300 ms later in this
                            // order.
                            com.androidquery.util.AQUtility.postDelayed(new Runnable() {
                                public void run() {
                                    view.showLocation(entity.getMapUrl(), entity.getLocationX(), entity.getLocationY());
                                    view.showAuthors(entity.getAuthorList());
                                    view.showContent(entity);
                                    view.showRelatedNews(entity.getRelativeNews());

                                    // Only the exact status "notAllow" closes comments; a null or
                                    // any other status opens the comment area and starts the
                                    // comment request.
                                    if (entity.getCommentStatus() != null && entity.getCommentStatus().equals("notAllow")) {
                                        view.showCommentsClosed();
                                    } else {
                                        view.showCommentsArea();
                                        loadComments(id);
                                    }
                                    // finishLoading and hideLoading run here only after every
                                    // section has been shown.
                                    view.finishLoading();
                                    view.hideLoading();
                                }
                            }, 300L);
                        } else {
                            view.hideLoading();
                            Logger.error(TAG, "新闻详情 null");
                            Navigator.showToastText(activity, "没有找到这篇新闻");
                        }
                    }
                });
    }

    /**
     * Requests comments of type TYPE_NEWS for the id, with arguments 1 and 5 and caching off. It
     * does not change the loading state.
     */
    public void loadComments(String id) {
        IO.getInstance().setUseCache(false, 600L)
                .execute(CommentApi.class)
                .commentList(id, "TYPE_NEWS", 1, 5).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new GetSubscriber() {
                    @Override
                    public void onSuccess(Action.CommonResult commonResult) {
                        handleCommentList((CommentApi.ListResult) commonResult);
                    }

                    // A failure affects only the comment area through showCommentError; the detail
                    // already shown stays.
                    @Override
                    public void onError(int code, String msg) {
                        view.showCommentError();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // The whole list result goes to the view unchanged.
                    public void handleCommentList(CommentApi.ListResult entity) {
                        view.showComments(entity);
                    }
                });
    }

    /**
     * Callbacks the presenter invokes on the main thread to render each part of the detail screen.
     */
    public interface NewsDetailView {
        void showDetail(NewsDetail detail);

        void showNewsInfo(NewsDetail entity);

        void showLocation(String mapUrl, String locationX, String locationY);

        void showAuthors(List<AuthorDetail> authors);

        void showContent(NewsDetail entity);

        void showRelatedNews(List<NewsItem> news);

        /**
         * 显示评论列表
         */
        void showComments(CommentApi.ListResult entity);

        void finishLoading();

        void showLoading();

        void hideLoading();

        void showError(int code, String msg);

        void showCommentError();

        void showCommentsArea();

        void showCommentsClosed();
    }
}
