/*
 * Binds the gallery screen's views into the activity's fields. bind looks up each of ten layout
 * ids in source through the ButterKnife finder, casts the view to the field's type and stores it
 * on the target, and unbind sets those same ten fields back to null. Every id is looked up as
 * required, so the target's layout must already be inflated and must contain all ten ids.
 */
package com.elsaria.minerva.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaria.minerva.R;

public class GalleryNewsActivity$$ViewBinder<T extends com.elsaria.minerva.ui.activity.GalleryNewsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two finder calls: findRequiredView resolves the id against source, and
   * castView converts the View to the declared field type. The quoted field name only labels the
   * error raised when either step fails, so it should match the field being assigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager_image_detail, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager_image_detail, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.btn_et_comment, "field 'btnEtComment'");
    target.btnEtComment = finder.castView(view, R.id.btn_et_comment, "field 'btnEtComment'");
    view = finder.findRequiredView(source, R.id.tv_comment_count, "field 'tvCommentCount'");
    target.tvCommentCount = finder.castView(view, R.id.tv_comment_count, "field 'tvCommentCount'");
    view = finder.findRequiredView(source, R.id.btn_comment_count, "field 'btnCommentCount'");
    target.btnCommentCount = finder.castView(view, R.id.btn_comment_count, "field 'btnCommentCount'");
    view = finder.findRequiredView(source, R.id.btn_input_layout_favorite, "field 'btnInputLayoutFavorite'");
    target.btnInputLayoutFavorite = finder.castView(view, R.id.btn_input_layout_favorite, "field 'btnInputLayoutFavorite'");
    view = finder.findRequiredView(source, R.id.btn_input_layout_share, "field 'btnInputLayoutShare'");
    target.btnInputLayoutShare = finder.castView(view, R.id.btn_input_layout_share, "field 'btnInputLayoutShare'");
    view = finder.findRequiredView(source, R.id.layout_comment_input, "field 'layoutCommentInput'");
    target.layoutCommentInput = finder.castView(view, R.id.layout_comment_input, "field 'layoutCommentInput'");
    view = finder.findRequiredView(source, R.id.tv_pic_index, "field 'tvPicIndex'");
    target.tvPicIndex = finder.castView(view, R.id.tv_pic_index, "field 'tvPicIndex'");
    view = finder.findRequiredView(source, R.id.tv_pic_desc, "field 'tvPicDesc'");
    target.tvPicDesc = finder.castView(view, R.id.tv_pic_desc, "field 'tvPicDesc'");
    view = finder.findRequiredView(source, R.id.container_pic_desc, "field 'containerPicDesc'");
    target.containerPicDesc = finder.castView(view, R.id.container_pic_desc, "field 'containerPicDesc'");
  }

  /**
   * Clears every reference set in bind, so the target no longer holds its views; any of these
   * fields read after this call is null.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.btnEtComment = null;
    target.tvCommentCount = null;
    target.btnCommentCount = null;
    target.btnInputLayoutFavorite = null;
    target.btnInputLayoutShare = null;
    target.layoutCommentInput = null;
    target.tvPicIndex = null;
    target.tvPicDesc = null;
    target.containerPicDesc = null;
  }
}
