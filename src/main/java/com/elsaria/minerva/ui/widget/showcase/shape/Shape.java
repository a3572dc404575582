package com.elsaria.minerva.ui.widget.showcase.shape;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * The opening that a showcase leaves in its mask around the target.
 */
public interface Shape {
    /**
     * Adds the opening for a target with the given bounds to path.
     */
    void addOutline(Path path, Rect target);
}
