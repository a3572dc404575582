package com.elsaria.minerva.data.io;

import com.elsaria.minerva.data.entity.Comment;
import com.elsaria.minerva.data.entity.LikeMyItem;

import e.d_2;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

public interface CommentApi {
    final static int pageSize = 20;

    @POST("comment/add")
    d_2<AddCommentResult> addComment(@Query("targetId") String targetId, @Query("type") String type, @Query("content") String content);


    @GET("comment/list")
    d_2<ListResult> commentList(@Query("targetId") String targetId, @Query("type") String type,
            @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("comment/commentDetail")
    d_2<CommentDetailResult> commentDetail(@Query("commentId") String commentId);

    @GET("comment/replylist")
    d_2<ListResult> replyList(@Query("page") int page, @Query("pageSize") int pageSize);

    @GET("comment/mylist")
    d_2<ListResult> myCommentList(@Query("page") int page, @Query("pageSize") int pageSize);

    @GET("comment/likeMylist")
    d_2<LikeMeListResult> likeMeList(@Query("page") int page,@Query("pageSize") int pageSize);

    @POST("comment/like")
    d_2<Action.CommonResult> likeComment(@Query("commentId") String commentId);

    @POST("comment/report")
    d_2<Action.CommonResult> reportComment(@Query("commentId") String commentId,@Query("desc") String desc);

    @POST("comment/del")
    d_2<Action.CommonResult> delComment(@Query("commentId") String commentId);

    class AddCommentResult extends Action.CommonResult {
        public Comment entity;
    }

    class ListResult extends Action.CommonResult {
        public int total;
        public List<Comment> rows;
    }

    class CommentDetailResult extends Action.CommonResult {
        public Comment entity;
    }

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
