/*
 * Fragment that lists tracks from the local database in a RecyclerView, filtered by the static
 * search_caption and optionally shuffled. onCreateView fills mRecyclerViewItems but attaches no
 * adapter. onStart attaches one when that list is non-empty, and a pull-to-refresh clears, reloads
 * and re-attaches after a delay. The scroll listener links the two widgets: it allows the refresh
 * gesture only at the very top of the list and bumps RecyclerViewAdapter.num near the end. Because
 * search_caption and shuffle are static, values set from outside apply to the next load.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentListTracks extends Fragment {
    private static final String TAG = FragmentListTracks.class.getName();
    public static int category = -1;
    public static String search_caption = "";
    /**
     * Checked at every load, so while it is set each refresh produces a new order.
     */
    public static boolean shuffle = false;
    public TextView count;
    public static boolean isLoading = false;
    SwipeRefreshLayout swipeRefreshLayout = null;
    RecyclerView.Adapter adapter;
    private RecyclerView mRecyclerView;
    private ArrayList<ItemListTrack> mRecyclerViewItems = new ArrayList<>();
    boolean loading = true;
    /**
     * With Items_Per_Load at 60, the near-end signal fires once the last visible row is within 60
     * positions of the end.
     */
    private int visibleThreshold = Config.Items_Per_Load;
    int stored;
    private int lastVisibleItem, totalItemCount;
    LinearLayoutManager mLayoutManager;
    TextView tvnoitems;
    SharedPreferences settings;
    View rootView;
    DatabaseHandler db;
    ProgressBar progressBar;
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        setHasOptionsMenu(true);
        
        settings = getActivity().getSharedPreferences("Appprefs", Context.MODE_PRIVATE);
        stored = settings.getInt("all_posts_count", 0);
        
        db = new DatabaseHandler(getActivity());
        
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        count = rootView.findViewById(R.id.count_textview);
        tvnoitems = rootView.findViewById(R.id.no_items);
        
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Replaced further down by mLayoutManager, which the scroll listener reads.
        mRecyclerView.setLayoutManager(layoutManager);
        
        progressBar = rootView.findViewById(R.id.progressBar);
        
        // Fills the list before any adapter exists; nothing is shown until onStart or a refresh
        // attaches one.
        addMenuItemsFromDB(search_caption);
        MainActivity.requestNewAd(getActivity());
        
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is posted with a 3000 ms delay, so the spinner shows for three
                // seconds before the list is rebuilt.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing first is required because addMenuItemsFromDB appends rather
                        // than replaces.
                        mRecyclerViewItems.clear();
                        addMenuItemsFromDB(search_caption);
                        setAdapterToRecyclerView();
                    }
                }, 3000);
            }
        });
        
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                
            }
            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                boolean enable = false;
                if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
                    boolean firstItemVisible = RecyclerViewPositionHelper.createHelper(mRecyclerView).findFirstVisibleItemPosition() == 0;
                    // Both checks are needed, because position 0 can be visible while partly
                    // scrolled off, in which case its top is negative.
                    boolean topOfFirstItemVisible = mRecyclerView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                    
                }
                totalItemCount = mLayoutManager.getItemCount();
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // Example: with 80 items and row 25 last visible, 80 <= 85, so this fires. It runs
                // on every onScrolled call that meets the condition, so num can rise several times
                // in one gesture.
                if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    RecyclerViewAdapter.num++;
                    isLoading = true;
                }
                // Disabling the refresh layout away from the top keeps a downward pull mid-list as
                // an ordinary scroll.
                swipeRefreshLayout.setEnabled(enable);
            }
        });
        
        return rootView;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // An empty list gets no adapter here; the toast appears only when there is also no
        // connection.
        if (mRecyclerViewItems.size() == 0) {
            if (!Utils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            setAdapterToRecyclerView();
        }
    }
    
    /**
     * The parameter goes straight to searchAllTracks as the LIKE term, so an empty string loads
     * every track.
     */
    private void addMenuItemsFromDB(String type) {
        try {
            ArrayList<ItemListTrack> items;
            items = db.searchAllTracks(type);
            
            if (shuffle) {
                // Shuffles the returned list in place before it is copied, so the shown order is
                // random.
                Collections.shuffle(items);
            }
            
            if (items.size() != 0) {
                tvnoitems.setVisibility(View.GONE);
                for (int i = 0; i < items.size(); i++) {
                    int id = items.get(i).getTrackId();
                    String name = items.get(i).getTrackName();
                    String url = items.get(i).getTrackUrl();
                    String lyrics = items.get(i).getTrackLyrics();
                    ItemListTrack menuItem = new ItemListTrack(id, name, url, lyrics);
                    mRecyclerViewItems.add(menuItem);
                }
            } else {
                // The empty-state view is shown when the query returns nothing, but existing list
                // entries are not removed here.
                tvnoitems.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // This also catches a failure thrown by the query itself, which searchAllTracks does
            // not catch; the list then keeps what it already had.
            Log.e(TAG, "Error getting from database: ", e);
        }
    }
    
    
    public void setAdapterToRecyclerView() {
        adapter = new RecyclerViewAdapter(getActivity(), getActivity(), mRecyclerViewItems);
        mRecyclerView.setAdapter(adapter);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until onStart or a refresh attaches one, so an empty list skips this
        // refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
