package com.elsaria.minerva.ui.widget.showcase.shape;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * A circle round the target's centre, just wide enough to show all of it.
 */
public class CircleShape implements Shape {
    @Override
    public void addOutline(Path path, Rect target) {
        float radius = (float) Math.hypot(target.width(), target.height()) / 2;
        path.addCircle(target.exactCenterX(), target.exactCenterY(), radius, Path.Direction.CW);
    }
}
