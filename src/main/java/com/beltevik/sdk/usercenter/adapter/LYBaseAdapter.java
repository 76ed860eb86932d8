/*
 * Provides a generic RecyclerView adapter over a mutable list of models. Subclasses supply an item
 * layout and a bind method, and the base inflates each row into an LYBaseHolder. onBindViewHolder
 * looks up the model, attaches the shared click listener, then hands the row to bind. The add,
 * remove, replace and set methods change mData in place and then send the matching fine-grained
 * notification, while setNewData swaps the list reference itself. A list passed in is kept by
 * reference, so callers that change it directly must notify the adapter themselves.
 */
package com.beltevik.sdk.usercenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecycleView简化封装
 *
 * @param <T> Model
 */
public abstract class LYBaseAdapter<T> extends RecyclerView.Adapter<LYBaseHolder> {
    /**
     * Backing list, never null after construction or setNewData, since a null argument is replaced
     * with an empty ArrayList.
     */
    protected List<T> mData;
    /**
     * Layout inflated for every row. It stays 0 when the adapter is built from a list alone, so
     * such a subclass must set it before onCreateViewHolder runs.
     */
    protected int mItemLayoutRes;
    private LYBaseHolder.OnItemClickListener<T> mOnItemClickListener;

    public LYBaseAdapter(int itemLayoutRes) {
        this(itemLayoutRes, null);
    }

    public LYBaseAdapter(int itemLayoutRes, List<T> data) {
        // A zero layout is skipped, leaving the field at its default 0 for subclasses that pick
        // the layout per view type.
        mData = data == null ? new ArrayList<T>() : data;
        // compatible 0
        if (itemLayoutRes != 0) {
            mItemLayoutRes = itemLayoutRes;
        }
    }

    public LYBaseAdapter(List<T> data) {
        this(0, data);
    }

    /**
     * Falls back to a full refresh when the list size now equals the count just changed. For
     * example, adding 3 items to an empty list leaves size 3 == 3, and removing the last item
     * leaves size 0 == 0; otherwise the range notification already sent stands alone.
     */
    private void compatibilityDataSizeChanged(int size) {
        final int dataSize = mData == null ? 0 : mData.size();
        if (dataSize == size) {
            notifyDataSetChanged();
        }
    }

    /**
     * add one new data in to certain location
     *
     */
    public void addData(int position, @NonNull T data) {
        mData.add(position, data);
        notifyItemInserted(position);
        compatibilityDataSizeChanged(1);
    }

    /**
     * add new data in to certain location
     *
     */
    public void addData(int position, @NonNull Collection<? extends T> newData) {
        mData.addAll(position, newData);
        notifyItemRangeInserted(position, newData.size());
        compatibilityDataSizeChanged(newData.size());
    }

    /**
     * add one new data
     */
    public void addData(@NonNull T data) {
        mData.add(data);
        notifyItemInserted(mData.size() - 1);
        compatibilityDataSizeChanged(1);
    }

    /**
     * add new data at the end
     *
     */
    public void addData(@NonNull Collection<? extends T> newData) {
        mData.addAll(newData);
        // The start index is computed after addAll: with 5 items and 2 added, size is 7 and the
        // range starts at 7 - 2 = 5.
        notifyItemRangeInserted(mData.size() - newData.size(), newData.size());
        compatibilityDataSizeChanged(newData.size());
    }

    public abstract void bind(LYBaseHolder helper, T item, int position);

    @NonNull
    public List<T> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(LYBaseHolder holder, int position) {
        T item = mData.get(position);
        // The listener is reattached on each bind so it captures this row's current position and
        // item.
        setOnItemClickListener(holder, item, position);
        bind(holder, item, position);
    }

    @NonNull
    @Override
    public LYBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the view itself, while
        // passing parent still applies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutRes, parent, false);
        return new LYBaseHolder(view);
    }

    /**
     * remove the item associated with the specified position of adapter
     *
     */
    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
        compatibilityDataSizeChanged(0);
        // Rows after the removed one shift up, so they are marked changed to rebind them and
        // refresh positions captured by click listeners. For example, removing index 2 of 6 leaves
        // 5 items and rebinds 3 rows starting at 2.
        notifyItemRangeChanged(position, mData.size() - position);
    }

    /**
     * replace all data with the given data
     *
     */
    public void replaceData(@NonNull Collection<? extends T> data) {
        // Without this guard, passing getData() itself would clear the list before copying it and
        // leave it empty.
        if (data != mData) {
            mData.clear();
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * change  one data in to certain location
     */
    public void setData(int index, @NonNull T data) {
        mData.set(index, data);
        notifyItemChanged(index);
    }

    /**
     * call {@link #notifyDataSetChanged()} after it
     *
     * @param data A new data list
     */
    public void setNewData(List<T> data) {
        // Keeps the caller's list by reference, so later changes the caller makes to it show up in
        // the adapter.
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /**
     * 设置ItemViewClick 监听
     */
    public void setOnItemClickListener(@NonNull LYBaseHolder.OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    protected void setOnItemClickListener(@NonNull LYBaseHolder viewHolder, @NonNull final T itemData, final int position) {
        // A listener is attached only if one was registered before this bind; registering later
        // affects rows bound after that.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(viewHolder, position, itemData);
                }
            });

        }
    }
}
