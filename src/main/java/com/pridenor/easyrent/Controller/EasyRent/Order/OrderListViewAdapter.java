/*
 * Binds a list of OrderItemData to card rows in a ListView. Inflated rows are reused through a
 * ViewHolder stored as each row's tag. Rows enter only through setDataSource, which copies them
 * into the adapter's own list and refreshes the view. Each bind shows the order number, time,
 * name, phone number and a status text. A tap on a card is reported, with its row position, to the
 * listener set through setOnItemClickListener.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pridenor.easyrent.R;
import com.zyp.cardview.YcCardView;

import java.util.ArrayList;
import java.util.List;

public class OrderListViewAdapter extends BaseAdapter
{
    private Context context;
    private FragmentActivity activity;
    /**
     * Adapter-owned copy of the rows. setDataSource copies the caller's elements into it, so later
     * changes to the caller's list need another setDataSource call.
     */
    private List<OrderItemData> items = new ArrayList<OrderItemData>();
    /**
     * Must be set before any card is tapped, since each card click calls it directly.
     */
    private onItemClickListener itemClickListener = null;

    /**
     * Caches a row's views so that a recycled row skips the findViewById lookups.
     */
    public class ViewHolder
    {
        YcCardView cardView;
        TextView orderNumbertv, timetv, nametv, cellNumbertv, orderStatustv;
    }

    public OrderListViewAdapter(Context context, List<OrderItemData> items_, FragmentActivity activity)
    {
        this.context = context;
        this.activity = activity;
    }

    public void setDataSource(List<OrderItemData> items_)
    {
        // A null list is ignored and leaves the current rows in place. Otherwise the rows are
        // replaced, not appended.
        if (null != items_)
        {
            items.clear();
            items.addAll(items_);
            notifyDataSetChanged();
        }
    }

    public void clearDataSource()
    {
        if (null != items)
            items.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int i)
    {
        // Ids equal positions, so they change whenever rows are replaced or reordered.
        return i;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        // A null convertView means a new row must be inflated. Otherwise the recycled row already
        // carries its ViewHolder as its tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_listview_item_layout, parent, false);
            holder = new ViewHolder();
            holder.cardView = convertView.findViewById(R.id.maincv);
            holder.orderNumbertv = convertView.findViewById(R.id.orderNumbertv);
            holder.timetv = convertView.findViewById(R.id.timetv);
            holder.nametv = convertView.findViewById(R.id.nametv);
            holder.cellNumbertv = convertView.findViewById(R.id.cellNumbertv);
            holder.orderStatustv = convertView.findViewById(R.id.orderStatustv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // The listener is replaced on every bind, so the captured position matches the data shown
        // now and not the row this view showed before it was recycled.
        holder.cardView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                itemClickListener.onItemClick(v, position);
            }
        });

        OrderItemData item = items.get(position);
        holder.orderNumbertv.setText(item.orderNumber);
        holder.timetv.setText(item.time);
        holder.nametv.setText(item.name);
        holder.cellNumbertv.setText(item.cellNumber);

        // Counting and counting-finished orders are both shown as in progress. The text is
        // cleared first, since a recycled row may still show it.
        holder.orderStatustv.setText("");
        // Codes with no case here, such as 12 and 14 (AdminClose, BackendClose) or any unknown
        // value, also leave the cleared text empty.
        int orderStatus = item.orderStatus;
        switch (orderStatus)
        {
            case OrderStatus.OrderStatusNone:
                break;
            case OrderStatus.OrderStatusCounting:
            case OrderStatus.OrderStatusCountingFinished:
                holder.orderStatustv.setText("进行中");
                break;
            // None and the cancelled or closed statuses keep the status text empty.
            case OrderStatus.OrderStatusAdminCancel:
            case OrderStatus.OrderStatusBackendCancel:
            case OrderStatus.OrderStatusSpendClosed:
            case OrderStatus.OrderStatusNotSpendClosed:
                break;
        }

        return convertView;
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener)
    {
        this.itemClickListener = onItemClickListener;
    }
    /**
     * Receives the tapped card view and its position in the adapter's list.
     */
    public interface onItemClickListener
    {
        void onItemClick(View v, Integer position);
    }
}
