package me.relex.photodraweeview;

import android.view.View;

/**
 * Stand-in for the PhotoDraweeView library's OnPhotoTapListener (no registry serves it): told of a
 * tap on the photo, with x and y as fractions of the photo's shown width and height.
 */
public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}
