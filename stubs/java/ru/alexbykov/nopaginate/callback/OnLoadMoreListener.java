package ru.alexbykov.nopaginate.callback;

/**
 * Stand-in for the NoPaginate library, which no registry serves: told when the list needs its next
 * page.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
