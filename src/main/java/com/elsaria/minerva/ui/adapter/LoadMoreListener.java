/*
 * Footer rows ask canLoadMore, then call onLoadMore for the next page.
 */
package com.elsaria.minerva.ui.adapter;

public interface LoadMoreListener {
    void onLoadMore();

    boolean canLoadMore();
}
