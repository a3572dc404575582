package com.elsaria.minerva.ui.adapter;

/**
 * State that an adapter records while it binds, for the screens around it.
 */
public class AdapterState {
    /** The position most recently handed to onBindViewHolder. */
    public static int lastBoundPosition = 0;
}
