/*
 * Wraps one RecyclerView and reports its first visible item by casting the layout manager to
 * LinearLayoutManager, so any other manager throws ClassCastException, and a view with no manager
 * throws NullPointerException.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Answers position questions about a RecyclerView through its LinearLayoutManager.
 */
public class RecyclerViewPositionHelper {
    private final RecyclerView recyclerView;

    private RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int findFirstVisibleItemPosition() {
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }
}
