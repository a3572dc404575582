/*
 * Connects the detail screen's widgets to the fields of a YwDetailActivity: bind looks up each of
 * twelve views by resource id in source and stores it, cast to the field's type, in the matching
 * field of target, and unbind sets those same twelve fields back to null. Views are therefore
 * usable only between a call to bind and a call to unbind.
 */
package com.elsaria.minerva.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaria.minerva.R;

public class YwDetailActivity$$ViewBinder<T extends com.elsaria.minerva.ui.activity.YwDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView raises an error naming the field in its description when the id is
        // absent from the layout, so a layout without one of these ids fails here instead of
        // leaving a null field behind.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        // castView converts the found view to the field's declared type; the id and description
        // are passed again so a type mismatch can be reported against the same field.
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.image_item_source_logo, "field 'imageItemSourceLogo'");
        target.imageItemSourceLogo = finder.castView(view, R.id.image_item_source_logo, "field 'imageItemSourceLogo'");
        view = finder.findRequiredView(source, R.id.tv_item_date, "field 'tvItemDate'");
        target.tvItemDate = finder.castView(view, R.id.tv_item_date, "field 'tvItemDate'");
        view = finder.findRequiredView(source, R.id.layout_date_logo, "field 'layoutDateLogo'");
        target.layoutDateLogo = finder.castView(view, R.id.layout_date_logo, "field 'layoutDateLogo'");
        view = finder.findRequiredView(source, R.id.image_item_thumb, "field 'imageItemThumb'");
        target.imageItemThumb = finder.castView(view, R.id.image_item_thumb, "field 'imageItemThumb'");
        view = finder.findRequiredView(source, R.id.tv_item_digest, "field 'tvItemDigest'");
        target.tvItemDigest = finder.castView(view, R.id.tv_item_digest, "field 'tvItemDigest'");
        view = finder.findRequiredView(source, R.id.btn_24_share, "field 'btn24Share'");
        target.btn24Share = finder.castView(view, R.id.btn_24_share, "field 'btn24Share'");
        view = finder.findRequiredView(source, R.id.image_24_like, "field 'image24Like'");
        target.image24Like = finder.castView(view, R.id.image_24_like, "field 'image24Like'");
        view = finder.findRequiredView(source, R.id.tv_24_likenum, "field 'tv24Likenum'");
        target.tv24Likenum = finder.castView(view, R.id.tv_24_likenum, "field 'tv24Likenum'");
        view = finder.findRequiredView(source, R.id.btn_24_like, "field 'btn24Like'");
        target.btn24Like = finder.castView(view, R.id.btn_24_like, "field 'btn24Like'");
        view = finder.findRequiredView(source, R.id.tv_item_index, "field 'tvItemIndex'");
        target.tvItemIndex = finder.castView(view, R.id.tv_item_index, "field 'tvItemIndex'");
        view = finder.findRequiredView(source, R.id.tv_item_title, "field 'tvItemTitle'");
        target.tvItemTitle = finder.castView(view, R.id.tv_item_title, "field 'tvItemTitle'");
    }

    /**
     * Clearing every field drops the activity's references to the views, so any code that reads
     * these fields after unbind will find null.
     */
    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.imageItemSourceLogo = null;
        target.tvItemDate = null;
        target.layoutDateLogo = null;
        target.imageItemThumb = null;
        target.tvItemDigest = null;
        target.btn24Share = null;
        target.image24Like = null;
        target.tv24Likenum = null;
        target.btn24Like = null;
        target.tvItemIndex = null;
        target.tvItemTitle = null;
    }
}
