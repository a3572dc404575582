package com.elsaria.minerva.ui.widget.bottomnav;

/**
 * One tab of a BottomNavigationView: its title, the colour it takes when selected, and the icons
 * for the normal and the selected state.
 */
public class BottomNavigationItem {

    private final String title;
    private final int color;
    private final int imageResource;
    private final int imageResourceActive;

    public BottomNavigationItem(String title, int color, int imageResource, int imageResourceActive) {
        this.title = title;
        this.color = color;
        this.imageResource = imageResource;
        this.imageResourceActive = imageResourceActive;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public int getImageResource() {
        return imageResource;
    }

    public int getImageResourceActive() {
        return imageResourceActive;
    }
}
