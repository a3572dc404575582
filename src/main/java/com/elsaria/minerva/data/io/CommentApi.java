/*
 * Declares comment endpoints for Retrofit, each returning an RxJava Observable. Every result type
 * extends Action.CommonResult, so each reply also carries resultCode and resultMsg. Every argument
 * is sent as a query parameter, including those of the POST calls. Paths are relative, so they
 * resolve against the Retrofit base URL.
 */
package com.elsaria.minerva.data.io;

import com.elsaria.minerva.data.entity.Comment;
import com.elsaria.minerva.data.entity.LikeMyItem;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

public interface CommentApi {
    /**
     * As an interface field this is implicitly public static final; it is not applied
     * automatically, so callers pass it as the pageSize argument.
     */
    final static int pageSize = 20;

    @POST("comment/add")
    Observable<AddCommentResult> addComment(@Query("targetId") String targetId, @Query("type") String type, @Query("content") String content);


    @GET("comment/list")
    Observable<ListResult> commentList(@Query("targetId") String targetId, @Query("type") String type,
            @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("comment/commentDetail")
    Observable<CommentDetailResult> commentDetail(@Query("commentId") String commentId);

    @GET("comment/replylist")
    Observable<ListResult> replyList(@Query("page") int page, @Query("pageSize") int pageSize);

    @GET("comment/mylist")
    Observable<ListResult> myCommentList(@Query("page") int page, @Query("pageSize") int pageSize);

    @GET("comment/likeMylist")
    Observable<LikeMeListResult> likeMeList(@Query("page") int page,@Query("pageSize") int pageSize);

    @POST("comment/like")
    Observable<Action.CommonResult> likeComment(@Query("commentId") String commentId);

    @POST("comment/report")
    Observable<Action.CommonResult> reportComment(@Query("commentId") String commentId,@Query("desc") String desc);

    @POST("comment/del")
    Observable<Action.CommonResult> delComment(@Query("commentId") String commentId);

    class AddCommentResult extends Action.CommonResult {
        public Comment entity;
    }

    /**
     * Shared by commentList, replyList and myCommentList: rows holds one page, and total counts
     * every matching comment; for example total 45 with pageSize 20 gives 3 pages through
     * Action.getTotalPage.
     */
    class ListResult extends Action.CommonResult {
        public int total;
        public List<Comment> rows;
    }

    class CommentDetailResult extends Action.CommonResult {
        public Comment entity;
    }

    /**
     * Same paging shape as ListResult, but its rows are LikeMyItem entries.
     */
    class LikeMeListResult extends Action.CommonResult {
        public int total;
        public List<LikeMyItem> rows;

        @Override
        public String toString() {
            return "LikeMeListResult{" +
                    "rows=" + rows +
                    ", total=" + total +
                    '}';
        }
    }

}
