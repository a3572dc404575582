/*
 * Binds the tab container and the ViewPager of News24Fragment's layout to its fields when the view
 * is created, and nulls both in unbind when ButterKnife.unbind runs from onDestroyView.
 */
package com.elsaria.minerva.ui.fragment.fast;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaria.minerva.R;

public class News24Fragment$$ViewBinder<T extends News24Fragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab, "field 'tab'");
    target.tab = finder.castView(view, R.id.tab, "field 'tab'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.tab = null;
    target.mViewPager = null;
  }
}
