/*
 * Binds the six view fields of FaxianFragment to views in source and clears them again. bind looks
 * up each id as a required view, so a missing id fails with the quoted field name in its message,
 * then casts the view to the field's type. unbind sets the same six fields back to null, so the
 * fragment keeps no references to the old views.
 */
package com.elsaria.minerva.ui.fragment.faxian;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaria.minerva.R;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;

public class FaxianFragment$$ViewBinder<T extends FaxianFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two calls: find the view by id, then cast it, with the field's declared
    // type deciding the cast.
    view = finder.findRequiredView(source, R.id.btn_menu_search, "field 'btnMenuSearch'");
    target.btnMenuSearch = finder.castView(view, R.id.btn_menu_search, "field 'btnMenuSearch'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.emptyLayout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.emptyLayout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.recyclerview_faxian_top10, "field 'recyclerviewFaxianTop10'");
    target.recyclerviewFaxianTop10 = finder.castView(view, R.id.recyclerview_faxian_top10, "field 'recyclerviewFaxianTop10'");
    view = finder.findRequiredView(source, R.id.layout_faxian_top10, "field 'layoutFaxianTop10'");
    target.layoutFaxianTop10 = finder.castView(view, R.id.layout_faxian_top10, "field 'layoutFaxianTop10'");
  }

  /**
   * ButterKnife.unbind in FaxianFragment.onDestroyView leads here, after which every bound field
   * is null until the next bind.
   */
  @Override public void unbind(T target) {
    target.btnMenuSearch = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.emptyLayout = null;
    target.recyclerviewFaxianTop10 = null;
    target.layoutFaxianTop10 = null;
  }
}
