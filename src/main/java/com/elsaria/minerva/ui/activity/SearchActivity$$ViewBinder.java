/*
 * Connects the search screen's declared view fields to views in its inflated layout and releases
 * them again. bind looks up each view by its resource id and casts it to the field's type before
 * assigning it. unbind clears those same ten fields.
 */
package com.elsaria.minerva.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaria.minerva.R;

public class SearchActivity$$ViewBinder<T extends com.elsaria.minerva.ui.activity.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.progress_search, "field 'progressSearch'");
    target.progressSearch = finder.castView(view, R.id.progress_search, "field 'progressSearch'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerview'");
    target.mRecyclerview = finder.castView(view, R.id.recyclerview, "field 'mRecyclerview'");
    view = finder.findRequiredView(source, R.id.emptyLayout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.emptyLayout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.layout_search_result, "field 'layoutSearchResult'");
    target.layoutSearchResult = finder.castView(view, R.id.layout_search_result, "field 'layoutSearchResult'");
    view = finder.findRequiredView(source, R.id.list_search_recommend, "field 'listSearchRecommend'");
    target.listSearchRecommend = finder.castView(view, R.id.list_search_recommend, "field 'listSearchRecommend'");
    view = finder.findRequiredView(source, R.id.cloudView, "field 'cloudView'");
    target.cloudView = finder.castView(view, R.id.cloudView, "field 'cloudView'");
    view = finder.findRequiredView(source, R.id.layout_search_recommend, "field 'layoutSearchRecommend'");
    target.layoutSearchRecommend = finder.castView(view, R.id.layout_search_recommend, "field 'layoutSearchRecommend'");
    view = finder.findRequiredView(source, R.id.image_search_icon, "field 'imageSearchIcon'");
    target.imageSearchIcon = finder.castView(view, R.id.image_search_icon, "field 'imageSearchIcon'");
  }

  @Override
  public void unbind(T target) {
    target.etSearch = null;
    target.progressSearch = null;
    target.toolbar = null;
    target.mRecyclerview = null;
    target.emptyLayout = null;
    target.layoutSearchResult = null;
    target.listSearchRecommend = null;
    target.cloudView = null;
    target.layoutSearchRecommend = null;
    target.imageSearchIcon = null;
  }
}
