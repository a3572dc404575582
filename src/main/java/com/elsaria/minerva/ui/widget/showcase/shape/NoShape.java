package com.elsaria.minerva.ui.widget.showcase.shape;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * No opening: the mask covers the whole screen, target included.
 */
public class NoShape implements Shape {
    @Override
    public void addOutline(Path path, Rect target) {
    }
}
