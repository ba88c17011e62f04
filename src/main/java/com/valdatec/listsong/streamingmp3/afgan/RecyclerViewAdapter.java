/*
 * Shows a track list as rows with one view type, each row displaying a track name. getItemCount
 * limits the rows to the pages loaded so far, using the static num. A row tap increments
 * MainActivity.ad_count. If ads are enabled, the threshold is reached and an interstitial is
 * loaded, the tap shows that ad and resets the counter. Otherwise the tap puts the whole list into
 * PreviewActivity's statics and opens it at the tapped index.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the track list RecyclerView. Every row is rendered as a menu item ViewHolder.
 */
public class RecyclerViewAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Defining the View types to be used by the RecyclerView.
    private static final int MENU_ITEM_VIEW_TYPE = 1;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;

    private final Context mContext;
    private final ArrayList<ItemListTrack> mRecyclerViewItems;
    public static ViewGroup adCardView;
    /**
     * Number of pages currently shown, shared by every adapter instance because it is static.
     */
    public static int num = 1;
    DatabaseHandler db;
    Activity activity;


    /**
     * Keeps the caller's list reference rather than a copy, so later additions to it appear after
     * the adapter is notified.
     */
    public RecyclerViewAdapter(Activity activity,Context context, ArrayList<ItemListTrack> recyclerViewItems) {
        this.mContext = context;
        this.activity = activity;
        this.mRecyclerViewItems = recyclerViewItems;
        db = new DatabaseHandler(mContext);
    }


    /**
     * Every position uses the track row type.
     */
    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v1;
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                // attachToRoot is false because RecyclerView adds the row to the parent itself.
                v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lsv_item, viewGroup, false);
                viewHolder = new MenuItemViewHolder(v1);
                break;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final int viewType = getItemViewType(position);

        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;


                // position is below getItemCount, which never exceeds the list size, so the lookup
                // is in range.
                final ItemListTrack menuItem = mRecyclerViewItems.get(position);

                menuItemHolder.menuItemName.setText(menuItem.getTrackName());


                menuItemHolder.menuItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The counter grows on every tap, whether or not an ad is then shown.
                        MainActivity.ad_count++;
                        // Example: with Show_ad_after_clicks at 3, the third tap shows a loaded ad
                        // and resets the counter. If no ad is loaded, the track opens without a
                        // reset, so the next tap checks again.
                        if (Config.Enable_Admob && !activity.getResources().getString(R.string.interstitialid).equals("") && MainActivity.ad_count >= Config.Show_ad_after_clicks) {
                            if (MainActivity.interstitialAd.isLoaded()) {
                                MainActivity.ad_count = 0;
                                // This tap only shows the ad; no track is opened from here.
                                MainActivity.interstitialAd.show();
                            } else {
                                // The statics are set before startActivity because
                                // PreviewActivity.onCreate reads trackListArraySend at once.
                                PreviewActivity.item = menuItem;
                                Intent intent = new Intent(activity, PreviewActivity.class);
                                // If a PreviewActivity is already in the task, the activities
                                // above it are cleared and that instance is recreated with this
                                // intent.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                System.out.println("POSICION: - " + position);
                                intent.putExtra("TRACKID", menuItem.getTrackId());
                                // The adapter position is also the index into the shared list,
                                // which PreviewActivity uses as selected.
                                intent.putExtra("SELECT", position);
                                intent.putExtra("LYRICS", menuItem.getTrackLyrics());
                                // "none" makes PreviewActivity restart the player service with
                                // this list.
                                intent.putExtra("NOTI", "none");
                                PreviewActivity.trackListArraySend = mRecyclerViewItems;
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        } else {
                            PreviewActivity.item = menuItem;
                            Intent intent = new Intent(activity, PreviewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            System.out.println("POSICION: - " + position);
                            intent.putExtra("TRACKID", menuItem.getTrackId());
                            intent.putExtra("SELECT", position);
                            intent.putExtra("LYRICS", menuItem.getTrackLyrics());
                            intent.putExtra("NOTI", "none");
                            PreviewActivity.trackListArraySend = mRecyclerViewItems;
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    }
                });
                break;


        }
    }

    @Override
    public int getItemCount() {
        // only the pages loaded so far are shown
        return (num * Config.Items_Per_Load) > mRecyclerViewItems.size() ? mRecyclerViewItems.size(): num * Config.Items_Per_Load;
    	
    }

    /**
     * The {@link NativeExpressAdViewHolder} class used to hold native express ads in the adapter
     * view.
     */

    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

        NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The {@link MenuItemViewHolder} class used to hold track items in the adapter view.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private TextView menuItemName;
        private LinearLayout menuItemLayout;

        /**
         * Looks up the label and the clickable layout once for each inflated row.
         */
        MenuItemViewHolder(View v) {
            super(v);
            menuItemName = v.findViewById(R.id.row_label);
            menuItemLayout = v.findViewById(R.id.layoutprev);


        }
    }
}
