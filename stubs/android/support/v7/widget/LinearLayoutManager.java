package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's LinearLayoutManager (recyclerview-v7 is not served here): it
 * answers from the ListView that stands in for its RecyclerView.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public int getItemCount() {
        RecyclerView.Adapter adapter = recyclerView.adapter;
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView.getChildCount() == 0 ? -1 : recyclerView.getFirstVisiblePosition();
    }

    public int findLastVisibleItemPosition() {
        return recyclerView.getLastVisiblePosition();
    }
}
