/*
 * Declares the news endpoints as a Retrofit interface. Each call returns an RxJava Observable
 * emitting a subclass of Action.CommonResult, so it can be consumed by GetSubscriber. Paths are
 * relative to the base URL of the Retrofit instance, and the query parameters come from the
 * annotated arguments. The nested result classes hold the payload fields that Gson fills from the
 * response JSON.
 */
package com.elsaria.minerva.data.io;

import com.elsaria.minerva.data.entity.Category;
import com.elsaria.minerva.data.entity.Item;
import com.elsaria.minerva.data.entity.Item24;
import com.elsaria.minerva.data.entity.NewsDetail;
import com.elsaria.minerva.data.entity.YwItem;

import rx.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NewsApi {


    /**
     * Default page size; the list methods still take pageSize as an explicit argument, so callers
     * must pass it.
     */
    public static final int pageSize = 20;



    /**
     * 获取首页list,最新的list
     */
    @GET("position/1-6-4/index/list")
    Observable<HomeResult> getHomeList(@Query("newsId") String newsId, @Query("pageSize") int pageSize);

    /**
     * 获取新闻详情
     */
    @GET("news/detail")
    Observable<DetailResult> getDetail(@Query("newsId") String newsId);


    /**
     * 获取24h要闻
     */
    @GET("quick/list")
    Observable<Yw24Result> get24yw(@Query("id") String id, @Query("pageSize") int pageSize);

    /**
     * 获取24h要闻详情
     */
    @GET("quick/detail")
    Observable<YwDetailResult> get24ywDetail(@Query("newsId") String newsId);



    /**
     * 获取分类栏目列表
     */
    @GET("category/list")
    Observable<CategoryListResult> getCategories();

    /**
     * 新闻详情Result
     */
    class DetailResult extends Action.CommonResult {
        public NewsDetail entity;
    }


    /**
     * rows holds one page of 24h items, with total returned alongside it.
     */
    class Yw24Result extends  Action.CommonResult{
        public List<YwItem> rows;
        public int total;
    }

    class YwDetailResult extends  Action.CommonResult{
        public YwItem entity;
    }

    /**
     * The home payload carries three separate lists, the 24h items, the regular rows and the top
     * items, plus a total count.
     */
    class HomeResult extends Action.CommonResult {

        public List<Item24> rows24;

        public List<Item> rows;
        public List<Item> top;

        public int total;
    }

    class CategoryListResult extends Action.CommonResult {
        public List<Category> rows;
    }

}
