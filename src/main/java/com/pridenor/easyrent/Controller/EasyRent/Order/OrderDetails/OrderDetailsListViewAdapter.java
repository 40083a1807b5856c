/*
 * Shows a ListView whose rows each hold a time and an operation text taken from
 * OrderDetailsItemData. The adapter keeps its own list, which starts empty. setDataSource replaces
 * its contents with the given entries and refreshes; clearDataSource empties it and refreshes.
 * getView binds each row through a holder stored in the row's tag.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pridenor.easyrent.R;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsListViewAdapter extends BaseAdapter {
    private List<OrderDetailsItemData> items = new ArrayList<>();

    private Context context;

    private FragmentActivity activity;

    public OrderDetailsListViewAdapter(Context context, List<OrderDetailsItemData> items, FragmentActivity activity) {
        super();
        this.context = context;
        this.activity = activity;
    }

    /**
     * A null list is ignored with no refresh. Otherwise the entries are copied, so later edits to
     * the caller's list don't show until the next call.
     */
    public void setDataSource(List<OrderDetailsItemData> items){
        if (null != items){
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearDataSource(){
        if (null != items){
            this.items.clear();
        }
        // Refreshes even when the list was already empty.
        notifyDataSetChanged();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not stable when the data changes.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The first use of a row inflates it and caches its two TextViews in a holder; reused rows
        // skip findViewById.
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.order_details_listview_item_layout, parent, false);
            holder = new ViewHolder();
            holder.timetv = convertView.findViewById(R.id.timetv);
            holder.operationtv = convertView.findViewById(R.id.operationtv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        OrderDetailsItemData data = items.get(position);
        holder.timetv.setText(data.time);
        holder.operationtv.setText(data.operation);
        return convertView;
    }

    public class ViewHolder{
        TextView timetv;
        TextView operationtv;
    }
}
