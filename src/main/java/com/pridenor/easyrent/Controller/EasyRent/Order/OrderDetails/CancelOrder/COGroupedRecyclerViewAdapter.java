/*
 * Shows the cancel-order picture grid: each CORecyclerHeaderData is a group of rows, and every row
 * uses one item layout. A row is drawn either as an add button or as a sample picture with a
 * delete area. For a sample row, the adapter's own HttpUrlByDocumnentIdAsyncLoader resolves the
 * picture URL by document id, from its cache at once or in the background, and Glide draws it on
 * the UI thread through the activity. A tap on a sample's delete area reaches the listener set
 * with setOnClickListener as a group and child position.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.pridenor.easyrent.R;

import java.util.ArrayList;
import java.util.List;

public class COGroupedRecyclerViewAdapter extends GroupedRecyclerViewAdapter {
    private Context context;
    private AppCompatActivity activity;

    /**
     * The constructor keeps the caller's list by reference rather than copying it, so changes to
     * it show once the caller notifies the adapter.
     */
    private List<CORecyclerHeaderData> recyclerHeaders = new ArrayList<>();

    /**
     * There is one loader per adapter, so the URL cache lives as long as the adapter, while the
     * requests share the loader class's static pool.
     */
    private HttpUrlByDocumnentIdAsyncLoader loader = new HttpUrlByDocumnentIdAsyncLoader();

    public COGroupedRecyclerViewAdapter(Context context, List<CORecyclerHeaderData> recyclerHeaders, AppCompatActivity activity) {
        super(context);
        this.context = context;
        this.recyclerHeaders = recyclerHeaders;
        this.activity = activity;
    }

    @Override
    public int getGroupCount() {
        return recyclerHeaders.size();
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return 0;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.cancel_order_recyclerview_item_layout;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return false;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        CORecyclerHeaderData recyclerHeader = recyclerHeaders.get(groupPosition);
        // rows must be non-null for every group, or counting throws.
        return recyclerHeader.rows.size();
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, final int childPosition) {
        CORecyclerHeaderData recyclerHeader = recyclerHeaders.get(groupPosition);
        CORecyclerItemData recyclerItem = recyclerHeader.rows.get(childPosition);
        // style is an Integer unboxed by the switch, so it must be set. Any value other than the
        // two styles leaves the recycled view as it was last bound.
        int style = recyclerItem.style;
        switch (style){
            case CORecyclerItemStyle.CORecyclerItemAddStyle: {
                holder.setImageResource(R.id.sampleiv, R.drawable.add);
                // Clearing the tag makes a URL answer still in flight for this recycled view fail
                // the sampleId check in the success callback, so it cannot paint over the add
                // icon.
                holder.get(R.id.sampleiv).setTag(R.id.sampleiv, null);
                RelativeLayout deleteRel = holder.get(R.id.deleteRel);
                deleteRel.setVisibility(View.INVISIBLE);
                deleteRel.setClickable(false);
                break;
            }
            case CORecyclerItemStyle.CORecyclerItemSampleStyle: {
                ImageView sampleiv = holder.get(R.id.sampleiv);
                getHttpUrlByDocumnentId(recyclerItem, sampleiv);
                RelativeLayout deleteRel = holder.get(R.id.deleteRel);
                deleteRel.setVisibility(View.VISIBLE);
                deleteRel.setClickable(true);
                deleteRel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positions are the ones captured at bind time, so after removing a
                        // row the caller must notify the adapter so rows rebind with fresh
                        // positions. clickListener must be set before a delete area is tapped.
                        clickListener.onClick(groupPosition, childPosition);
                    }
                });
                break;
            }
            default: break;
        }
    }

    private void getHttpUrlByDocumnentId(CORecyclerItemData recyclerItem, ImageView sampleiv){
        // The view remembers which document it shows now; a late answer for another one is dropped.
        sampleiv.setTag(R.id.sampleiv, recyclerItem.sampleId);
        // The sample id serves as both cache key and document id. A cached URL comes back at once
        // and is drawn below; otherwise load returns null and the success callback draws the
        // picture later, unless the view was rebound in the meantime.
        String cacheUrl = loader.load(recyclerItem.sampleId, recyclerItem.token, recyclerItem.sampleId, new HttpUrlByDocumnentIdAsyncLoader.Callback() {
            @Override
            public void success(String token, String message, String data) {
                if (recyclerItem.sampleId.equals(sampleiv.getTag(R.id.sampleiv))) {
                    getHttpUrlByDocumnentIdSuccess(token, message, data, sampleiv);
                }
            }

            @Override
            public void failure(String message) {
                // Failures and errors are only logged, so the view keeps whatever it showed
                // before.
                getHttpUrlByDocumnentIdFailure(message);
            }

            @Override
            public void error(String message) {
                getHttpUrlByDocumnentIdError(message);
            }
        });
        if (null != cacheUrl && cacheUrl.length() > 0){
            Log.i("水木易租", "cacheUrl "+cacheUrl);
            // The cached path also posts through runOnUiThread, so it draws the same way as the
            // callback path.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(context).load(cacheUrl).into(sampleiv);
                }
            });
        }
    }

    private void getHttpUrlByDocumnentIdSuccess(String token, String message, String data, ImageView sampleiv){
        Log.i("水木易租", " \ntoken "+token+"\nmessage "+message+"\ndata "+data);
        // Glide's into must run on the main thread, and the loader does not switch threads before
        // calling back, so the draw is posted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(context).load(data).into(sampleiv);
            }
        });
    }

    private void getHttpUrlByDocumnentIdFailure(String message){
        Log.i("水木易租", "message "+message);
    }

    private void getHttpUrlByDocumnentIdError(String message){
        Log.i("水木易租", "message "+message);
    }

    /**
     * Stays null until setOnClickListener is called. One listener serves all rows, and each call
     * replaces it.
     */
    private onClickListener clickListener = null;

    public void setOnClickListener(onClickListener listener){
        this.clickListener = listener;
    }

    public interface onClickListener {
        public void onClick(
                Integer groupPosition,
                Integer childPosition
        );
    }
}
