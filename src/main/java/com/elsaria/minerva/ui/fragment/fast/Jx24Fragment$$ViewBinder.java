/*
 * Copies views out of an inflated Jx24Fragment layout into the fragment's package-visible fields,
 * and clears them again. ButterKnife.bind calls bind with the root view from onCreateView, and
 * ButterKnife.unbind calls unbind from onDestroyView, so the fields are set only between those two
 * calls.
 */
package com.elsaria.minerva.ui.fragment.fast;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaria.minerva.R;

public class Jx24Fragment$$ViewBinder<T extends Jx24Fragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each of the nine ids is looked up as a required view, so a layout missing any of them fails
   * here rather than later. castView then assigns the view to the field's declared type, and the
   * quoted field name goes into the error text.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_24jx_date, "field 'tv24jxDate'");
    target.tv24jxDate = finder.castView(view, R.id.tv_24jx_date, "field 'tv24jxDate'");
    view = finder.findRequiredView(source, R.id.btn_24jx_date, "field 'btn24jxDate'");
    target.btn24jxDate = finder.castView(view, R.id.btn_24jx_date, "field 'btn24jxDate'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.image_empty, "field 'imageEmpty'");
    target.imageEmpty = finder.castView(view, R.id.image_empty, "field 'imageEmpty'");
    view = finder.findRequiredView(source, R.id.tv_empty_tip, "field 'tvEmptyTip'");
    target.tvEmptyTip = finder.castView(view, R.id.tv_empty_tip, "field 'tvEmptyTip'");
    view = finder.findRequiredView(source, R.id.btn_empty_refresh, "field 'btnEmptyRefresh'");
    target.btnEmptyRefresh = finder.castView(view, R.id.btn_empty_refresh, "field 'btnEmptyRefresh'");
    view = finder.findRequiredView(source, R.id.emptyLayout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.emptyLayout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.layout_24jx_list, "field 'layout24jxList'");
    target.layout24jxList = finder.castView(view, R.id.layout_24jx_list, "field 'layout24jxList'");
  }

  /**
   * Nulls the same nine fields that bind set, so the fragment holds no views after its view is
   * destroyed.
   */
  @Override public void unbind(T target) {
    target.tv24jxDate = null;
    target.btn24jxDate = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.imageEmpty = null;
    target.tvEmptyTip = null;
    target.btnEmptyRefresh = null;
    target.emptyLayout = null;
    target.layout24jxList = null;
  }
}
