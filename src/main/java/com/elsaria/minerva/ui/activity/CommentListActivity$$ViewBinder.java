/*
 * Binds the four views that CommentListActivity marks with @Bind. For each one, bind finds the
 * required view by id in the source and casts it into the target's field; the quoted field name
 * only labels failures. unbind sets the same four fields back to null.
 */
package com.elsaria.minerva.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaria.minerva.R;

public class CommentListActivity$$ViewBinder<T extends CommentListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerview'");
    target.mRecyclerview = finder.castView(view, R.id.recyclerview, "field 'mRecyclerview'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.emptyLayout, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.emptyLayout, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.btn_et_comment, "field 'btnEtComment'");
    target.btnEtComment = finder.castView(view, R.id.btn_et_comment, "field 'btnEtComment'");
  }

  /**
   * Only the four bound fields are cleared, in the same order they were set; the target holds no
   * view references from this binder afterwards.
   */
  @Override public void unbind(T target) {
    target.mRecyclerview = null;
    target.mSwipeRefreshLayout = null;
    target.emptyView = null;
    target.btnEtComment = null;
  }
}
