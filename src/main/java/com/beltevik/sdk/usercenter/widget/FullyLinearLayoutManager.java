/*
 * Thin subclass of LinearLayoutManager that adds no behaviour; it only forwards the context to the
 * parent constructor.
 */
package com.beltevik.sdk.usercenter.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 用户中心列表用的 LinearLayoutManager：RecyclerView 为 wrap_content 时按全部条目测量高度
 * （LinearLayoutManager 默认开启自动测量）。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
