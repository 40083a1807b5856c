/*
 * Lists PWItemData titles in a ListView, one text row per item, reusing recycled rows through a
 * holder kept in each row's tag.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridenor.easyrent.R;

import java.util.ArrayList;
import java.util.List;

public class PWListViewAdapter extends BaseAdapter {
    private List<PWItemData> items = new ArrayList<>();

    private Context context;

    public PWListViewAdapter(Context context, List<PWItemData> items) {
        super();
        this.context = context;
        // The adapter keeps the caller's list, not a copy; after changing it the caller must call
        // notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its TextView is looked up once. Recycled rows take the stored
        // holder instead of calling findViewById again.
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.pw_listview_item_layout, parent, false);
            holder = new ViewHolder();
            holder.titletv = convertView.findViewById(R.id.titletv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        PWItemData data = items.get(position);
        holder.titletv.setText(data.title);
        return convertView;
    }

    public class ViewHolder{
        TextView titletv;
    }
}
