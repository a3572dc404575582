/*
 * Binds the recyclerview field of a RecommendFragment to the view with that id, requiring the view
 * to exist, and clears the field again on unbind.
 */
package com.elsaria.minerva.ui.fragment.picset;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaria.minerva.R;

public class RecommendFragment$$ViewBinder<T extends RecommendFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.recyclerview, "field 'recyclerview'");
  }

  @Override public void unbind(T target) {
    target.recyclerview = null;
  }
}
