/*
 * Stand-in for com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter (served only
 * from JitPack): a RecyclerView adapter over groups, each an optional header, its children and an
 * optional footer, laid out one after another. A tap on a child's view goes to the
 * OnChildClickListener.
 */
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }

    protected Context mContext;
    private OnChildClickListener mOnChildClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * {group, child, type} of a flat position; child is -1 for a header or a footer.
     */
    private int[] locate(int position) {
        for (int group = 0; group < getGroupCount(); group++) {
            if (hasHeader(group)) {
                if (position == 0) {
                    return new int[]{group, -1, TYPE_HEADER};
                }
                position--;
            }
            int children = getChildrenCount(group);
            if (position < children) {
                return new int[]{group, position, TYPE_CHILD};
            }
            position -= children;
            if (hasFooter(group)) {
                if (position == 0) {
                    return new int[]{group, -1, TYPE_FOOTER};
                }
                position--;
            }
        }
        throw new IndexOutOfBoundsException("no item at this position");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            count += getChildrenCount(group) + (hasHeader(group) ? 1 : 0) + (hasFooter(group) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[2];
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? getHeaderLayout(viewType)
                : viewType == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int[] place = locate(position);
        if (place[2] == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, place[0]);
        } else if (place[2] == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, place[0]);
        } else {
            // Only child items get a tap listener here; the library also offers header and footer
            // click listeners, which this stub lacks, so taps on headers and footers reach no one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] now = locate(holder.getAdapterPosition());
                    if (mOnChildClickListener != null) {
                        mOnChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, now[0], now[1]);
                    }
                }
            });
            onBindChildViewHolder(holder, place[0], place[1]);
        }
    }
}
