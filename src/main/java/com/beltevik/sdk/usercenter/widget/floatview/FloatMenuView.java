/*
 * Horizontal LinearLayout that FloatLogoMenu fills through setItems: each FloatItem becomes a
 * vertical cell holding an icon box, an optional red badge and a title. A click reports the cell's
 * position and title to the stored listener. The listener accessors and setItems are
 * package-private, so only classes in this package configure the view.
 */
package com.beltevik.sdk.usercenter.widget.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 浮标展开后的菜单条：每项一个图标加标题，点击通过 OnMenuClickListener 回报序号和标题。
 */
public class FloatMenuView extends LinearLayout {

    private OnMenuClickListener mListener;

    public interface OnMenuClickListener {
        /**
         * 菜单收起
         */
        void dismiss();

        void onItemClick(int index, String itemText);
    }

    public FloatMenuView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    void setOnMenuClickListener(OnMenuClickListener listener) {
        mListener = listener;
    }

    OnMenuClickListener getOnMenuClickListener() {
        return mListener;
    }

    /**
     * 按条目重建菜单；drawRedPointNum 为 true 时红点里写 dotNum，否则只画一个小红点
     */
    void setItems(List<FloatItem> items, boolean drawRedPointNum) {
        // Old cells are dropped first, so each call fully replaces the strip; a null list leaves
        // it empty.
        removeAllViews();
        if (items == null) {
            return;
        }
        Context context = getContext();
        int pad = dp(6);
        for (int i = 0; i < items.size(); i++) {
            final FloatItem item = items.get(i);
            // The loop index is copied into a final local so the click handler keeps this cell's
            // position.
            final int index = i;
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // Vertical padding is half the horizontal; pad is 12px at density 2, giving 12px sides
            // and 6px top and bottom.
            cell.setPadding(pad, pad / 2, pad, pad / 2);
            cell.setBackgroundColor(item.bgColor);

            FrameLayout iconBox = new FrameLayout(context);
            ImageView icon = new ImageView(context);
            icon.setImageBitmap(item.icon);
            iconBox.addView(icon, new FrameLayout.LayoutParams(dp(28), dp(28)));
            // A badge appears only for a non-empty dotNum other than "0"; TextUtils.isEmpty also
            // treats null as empty.
            if (!TextUtils.isEmpty(item.dotNum) && !"0".equals(item.dotNum)) {
                TextView dot = new TextView(context);
                GradientDrawable red = new GradientDrawable();
                red.setShape(GradientDrawable.OVAL);
                red.setColor(Color.RED);
                dot.setBackground(red);
                dot.setGravity(Gravity.CENTER);
                dot.setTextColor(Color.WHITE);
                dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                // The plain dot is 8dp; with drawRedPointNum the number is shown and the circle
                // grows to 14dp to fit it.
                int size = dp(8);
                if (drawRedPointNum) {
                    dot.setText(item.dotNum);
                    size = dp(14);
                }
                FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(size, size);
                // Anchored to the top end corner of the icon box, over the 28dp icon placed at top
                // start.
                dotParams.gravity = Gravity.TOP | Gravity.END;
                iconBox.addView(dot, dotParams);
            }
            // The icon box is 4dp larger than the icon, leaving room for the badge at its corner.
            cell.addView(iconBox, new LayoutParams(dp(32), dp(32)));

            TextView title = new TextView(context);
            title.setText(item.title);
            title.setTextColor(item.titleColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            cell.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is read at click time, so a listener set after setItems still gets
                    // the click.
                    if (mListener != null) {
                        // item.title is also read at click time, so a later change to that field
                        // is reported even though the cell's text stays as built.
                        mListener.onItemClick(index, item.title);
                    }
                }
            });
            addView(cell, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private int dp(float value) {
        // Same rounding as in FloatLogoMenu: add 0.5 to the pixel value and truncate.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
