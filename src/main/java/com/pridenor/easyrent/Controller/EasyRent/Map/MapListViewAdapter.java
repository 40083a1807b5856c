/*
 * Feeds a ListView with one row per MapData, each row showing a binding icon and the vehicle's
 * registration number. Rows come from an internal list that only setDataSource fills and
 * clearDataSource empties, and both notify the view afterwards. getView reuses recycled rows
 * through a ViewHolder kept as the view tag. It sets icon visibility from the item's order status
 * and text color from its selection state.
 */
package com.pridenor.easyrent.Controller.EasyRent.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pridenor.easyrent.Controller.EasyRent.Order.OrderStatus;
import com.pridenor.easyrent.Controller.Login.SelectType;
import com.pridenor.easyrent.R;

import java.util.ArrayList;
import java.util.List;

public class MapListViewAdapter extends BaseAdapter {

    private Context           context;
    /**
     * Owned by the adapter; setDataSource copies the caller's elements into it rather than keeping
     * the caller's list.
     */
    private List<MapData>     items = new ArrayList<>();
    private FragmentActivity  activity;

    public MapListViewAdapter(Context context, List<MapData> items,FragmentActivity activity) {

        this.context  = context;
        this.activity = activity;

    }

    /**
     * A null argument is ignored and leaves both the rows and the view unchanged.
     */
    public void setDataSource(List<MapData> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearDataSource() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so an item's id changes whenever rows before it change.
        return index;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder  hold = null;
        // A row is inflated and its two views looked up only when nothing is recycled; otherwise
        // the holder comes back from the tag set here.
        if (convertView == null)  {
            convertView = LayoutInflater.from(context).inflate(R.layout.map_listview_item_layout, parent, false);
            hold = new ViewHolder();
            hold.bindingiv                  = convertView.findViewById(R.id.bindingiv);
            hold.__registrationNumbertv__           = convertView.findViewById(R.id.__registrationNumbertv__);
            convertView.setTag(hold);
        } else {
            hold = (ViewHolder)convertView.getTag();
        }

        MapData model = items.get(index);

        // INVISIBLE rather than GONE keeps the icon's space, so numbers line up whether or not the
        // icon shows.
        if (model.orderStatus == OrderStatus.OrderStatusCounting || model.orderStatus == OrderStatus.OrderStatusCountingFinished) {
            hold.bindingiv.setVisibility(View.VISIBLE);
        }
        else {
            hold.bindingiv.setVisibility(View.INVISIBLE);
        }

        // Keeps only the last 8 characters; for example, ABC123456789 (12 characters) becomes
        // 23456789 through substring(4, 12).
        if (model.registrationNumber.length() > 8) {
            hold.__registrationNumbertv__.setText(model.registrationNumber.substring(model.registrationNumber.length()-8,model.registrationNumber.length()));
        }
        else {
            hold.__registrationNumbertv__.setText(model.registrationNumber);
        }
        // A value matching neither constant leaves the color untouched, so a recycled row keeps
        // the color of its previous item.
        if (model.selectType == SelectType.SELECT_TYPE_SELECTED) {
            hold.__registrationNumbertv__.setTextColor(activity.getResources().getColor(R.color.mainColor));
        }
        else if (model.selectType == SelectType.SELECT_TYPE_UNSELECTED) {
            hold.__registrationNumbertv__.setTextColor(activity.getResources().getColor(R.color.unSelectedColor));
        }

        return convertView;
    }

    public class ViewHolder {

        ImageView                bindingiv;
        TextView                __registrationNumbertv__;

    }

}
