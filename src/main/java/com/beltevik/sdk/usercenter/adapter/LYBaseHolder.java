/*
 * Holds one inflated row and caches child-view lookups by id, so repeated binds avoid searching
 * the view tree. Each setter resolves its view through getView and returns the holder, so calls
 * can be chained. The nested interface is the callback that LYBaseAdapter invokes with the holder,
 * position and model.
 */
package com.beltevik.sdk.usercenter.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LYBaseHolder extends RecyclerView.ViewHolder {
    /**
     * Cache from view id to child view, filled lazily by getView.
     */
    private final SparseArray<View> views;

    public LYBaseHolder(View view) {
        super(view);
        this.views = new SparseArray<>();
    }

    /**
     * The cast is unchecked, so asking for the wrong view subtype fails with a ClassCastException
     * where the caller assigns the result.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // The tree is searched only when the cache has nothing for this id.
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置text内容
     */
    public LYBaseHolder setText(int viewId, int strRes) {
        TextView view = getView(viewId);
        view.setText(strRes);
        return this;
    }

    /**
     * 设置text内容
     */
    public LYBaseHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 设置text颜色
     */
    public LYBaseHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /**
     * 设置ImageView 资源
     */
    public LYBaseHolder setImageResource(int viewId, int imgRes) {
        ImageView view = getView(viewId);
        view.setImageResource(imgRes);
        return this;
    }


    /**
     * 设置是否显示
     */
    public LYBaseHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // INVISIBLE keeps the view's space in the layout, whereas setGone below uses GONE, which
        // removes it.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * 设置是否显示
     */
    public LYBaseHolder setGone(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(@NonNull LYBaseHolder helper, int position, @NonNull T itemData);
    }
}
