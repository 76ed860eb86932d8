/*
 * Builds a draggable floating logo with a collapsible menu strip inside the Activity's content
 * view. The Builder collects options and showWithListener constructs the menu and calls show;
 * initView then creates a horizontal LinearLayout holding the logo ImageView and a FloatMenuView,
 * ordered by the docking side. Position lives in the shared fields mTop and isLeft, and
 * applyPosition rewrites the root's FrameLayout params from them. LogoTouchListener moves the root
 * while dragging and on release either docks to the nearer side or toggles the menu on a tap;
 * every collapse through toggleMenu notifies the listener's dismiss.
 */
package com.beltevik.sdk.usercenter.widget.floatview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮在 Activity 内容之上的浮标：可拖动，松手后贴到最近的左右边；点击浮标展开或收起菜单，
 * 菜单项的点击交给 FloatMenuView.OnMenuClickListener。
 */
public class FloatLogoMenu {

    /** 默认贴左边 */
    public static final int LEFT = 0;
    /** 默认贴右边 */
    public static final int RIGHT = 1;

    private final Activity mActivity;
    private final Bitmap mLogo;
    private final boolean mDrawCicleMenuBg;
    private final int mBackMenuColor;
    private final Drawable mBgDrawable;
    private final boolean mDrawRedPointNum;
    private final List<FloatItem> mFloatItems = new ArrayList<>();

    private LinearLayout mRootView;
    private ImageView mLogoView;
    private FloatMenuView mMenuView;
    /**
     * Current docking side; it decides child order in arrangeChildren and gravity in
     * applyPosition.
     */
    private boolean isLeft;
    private boolean isExpanded = false;
    /**
     * Vertical offset in pixels from the content top, shared by the touch listener and
     * applyPosition.
     */
    private int mTop;

    private FloatLogoMenu(Builder builder) {
        mActivity = builder.activity;
        mLogo = builder.logo;
        mDrawCicleMenuBg = builder.drawCicleMenuBg;
        mBackMenuColor = builder.backMenuColor;
        mBgDrawable = builder.bgDrawable;
        mDrawRedPointNum = builder.drawRedPointNum;
        // Any defaultLocation other than RIGHT, including unexpected values, docks left.
        isLeft = builder.defaultLocation != RIGHT;
        if (builder.floatItems != null) {
            // Copies the builder's list so later changes to the caller's list do not reach the
            // menu.
            mFloatItems.addAll(builder.floatItems);
        }
        // initView runs last because it reads every field assigned above.
        initView(builder.listener);
    }

    private void initView(FloatMenuView.OnMenuClickListener listener) {
        mRootView = new LinearLayout(mActivity);
        mRootView.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.setGravity(Gravity.CENTER_VERTICAL);

        // 48dp logo square; at density 2 dp(48) gives 96px.
        int logoSize = dp(48);
        mLogoView = new ImageView(mActivity);
        mLogoView.setImageBitmap(mLogo);
        mLogoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mLogoView.setOnTouchListener(new LogoTouchListener());
        mLogoView.setLayoutParams(new LinearLayout.LayoutParams(logoSize, logoSize));

        mMenuView = new FloatMenuView(mActivity);
        mMenuView.setOnMenuClickListener(listener);
        // A supplied background drawable wins; backMenuColor and drawCicleMenuBg apply only when
        // none was given.
        if (mBgDrawable != null) {
            mMenuView.setBackground(mBgDrawable);
        } else {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(mBackMenuColor);
            if (mDrawCicleMenuBg) {
                // Radius equals half the logo size, e.g. 48px at density 2.
                bg.setCornerRadius(logoSize / 2f);
            }
            mMenuView.setBackground(bg);
        }
        mMenuView.setItems(mFloatItems, mDrawRedPointNum);
        // The menu starts collapsed, matching isExpanded false.
        mMenuView.setVisibility(View.GONE);
        mMenuView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Initial vertical offset is a third of the screen height; e.g. 1920px tall gives 640px.
        mTop = mActivity.getResources().getDisplayMetrics().heightPixels / 3;
        arrangeChildren();
    }

    /**
     * 贴左边时浮标在菜单左侧，贴右边时在右侧
     */
    private void arrangeChildren() {
        // Both children are removed first, because adding a view that already has a parent throws
        // IllegalStateException.
        mRootView.removeAllViews();
        if (isLeft) {
            mRootView.addView(mLogoView);
            mRootView.addView(mMenuView);
        } else {
            mRootView.addView(mMenuView);
            mRootView.addView(mLogoView);
        }
    }

    /**
     * A non-negative left pins the root at that x offset during a drag; a negative value such as
     * -1 docks it to the isLeft side with no horizontal margin.
     */
    private void applyPosition(int left) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (left >= 0) {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = left;
        } else {
            params.gravity = Gravity.TOP | (isLeft ? Gravity.LEFT : Gravity.RIGHT);
        }
        // The top offset comes from mTop in both cases, so a vertical drag persists after docking.
        params.topMargin = mTop;
        mRootView.setLayoutParams(params);
    }

    /**
     * 把浮标加到 Activity 的内容层上并显示
     */
    public void show() {
        // Nothing is attached for a missing or finishing Activity.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Only the first show, or one after hide, attaches the root; a repeat call just makes it
        // visible and raises it.
        if (mRootView.getParent() == null) {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            // Params are set before addView, so the root attaches already docked at mTop.
            applyPosition(-1);
            content.addView(mRootView);
        }
        mRootView.setVisibility(View.VISIBLE);
        // Raised above siblings already in the content view so they do not cover it.
        mRootView.bringToFront();
    }

    /**
     * 收起菜单并把浮标从 Activity 上移除
     */
    public void hide() {
        // Collapsing first makes the listener receive dismiss before the root is detached.
        if (isExpanded) {
            expendOrShrink();
        }
        // With no parent, hide only collapses the menu.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
    }

    /**
     * 收起展开着的菜单（并回调 dismiss）；菜单已收起时不变。SDK 打开个人中心等界面前调用
     */
    public void expendOrShrink() {
        if (isExpanded) {
            toggleMenu();
        }
    }

    /**
     * 点击浮标：菜单展开时收起（并回调 dismiss），收起时展开
     */
    private void toggleMenu() {
        // The flag and visibility change together, so within this class isExpanded mirrors whether
        // the menu is shown.
        isExpanded = !isExpanded;
        mMenuView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        // dismiss fires only on collapse, not on expand, and only if a listener was given.
        if (!isExpanded && mMenuView.getOnMenuClickListener() != null) {
            mMenuView.getOnMenuClickListener().dismiss();
        }
    }

    /**
     * 替换菜单项（如刷新红点）
     */
    public void setFloatItemList(List<FloatItem> floatItems) {
        // A null list is treated as empty, clearing the menu; copying first also keeps the call
        // correct when it is passed mFloatItems itself, which clear would otherwise empty before
        // addAll.
        List<FloatItem> items = new ArrayList<>();
        if (floatItems != null) {
            items.addAll(floatItems);
        }
        mFloatItems.clear();
        mFloatItems.addAll(items);
        // Rebuilds every cell, so an item changed in place shows its new badge only after this
        // call.
        mMenuView.setItems(mFloatItems, mDrawRedPointNum);
    }

    private int dp(float value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; 6dp at density 1.75 is 10.5
        // and becomes 11.
        return (int) (value * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 拖动浮标；移动不超过 touchSlop 时算作点击
     */
    private class LogoTouchListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates at ACTION_DOWN, so deltas stay correct while the view itself
         * moves.
         */
        private float downRawX, downRawY;
        /**
         * Root position at the press, the base that each move's total delta is added to.
         */
        private int downLeft, downTop;
        /**
         * Set once movement passes the slop; on release it decides between a drag and a tap.
         */
        private boolean isDragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Slop is read from the system configuration on every event, already scaled for screen
            // density.
            int slop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downLeft = mRootView.getLeft();
                    // Copies mTop, the value applyPosition writes as topMargin.
                    downTop = mTop;
                    isDragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // Below the slop on both axes the touch still counts as a tap and the root
                    // stays put; with a 24px slop, a 10px wobble changes nothing.
                    if (!isDragging && Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
                        return true;
                    }
                    if (!isDragging) {
                        isDragging = true;
                        // The menu collapses when a drag starts, so the dragged root shows only
                        // the logo.
                        if (isExpanded) {
                            expendOrShrink();
                        }
                    }
                    // Press position plus total delta, clamped at 0; e.g. downTop 640 and dy -700
                    // gives 0.
                    mTop = Math.max(0, downTop + (int) dy);
                    // A non-negative left switches applyPosition to absolute placement; only top
                    // and left are clamped, so the root can be dragged past the right or bottom
                    // edge.
                    applyPosition(Math.max(0, downLeft + (int) dx));
                    return true;
                case MotionEvent.ACTION_UP:
                    if (isDragging) {
                        // The side is chosen by the logo's centre x against half the parent width;
                        // parent 1080px, left 700 and a 96px logo give centre 748, which docks
                        // right. With no parent the width counts as 0 and the root docks right.
                        View parent = (View) mRootView.getParent();
                        int parentWidth = parent != null ? parent.getWidth() : 0;
                        int centerX = mRootView.getLeft() + mLogoView.getWidth() / 2;
                        boolean left = centerX < parentWidth / 2;
                        // Children are reordered only when the side changes, keeping the logo on
                        // the outer edge.
                        if (left != isLeft) {
                            isLeft = left;
                            arrangeChildren();
                        }
                        // -1 drops the drag's leftMargin and pins the root to the chosen side at
                        // the current mTop.
                        applyPosition(-1);
                    } else {
                        // A touch that never passed the slop toggles the menu on release.
                        toggleMenu();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled drag docks on the current isLeft side without checking which
                    // side is nearer.
                    if (isDragging) {
                        applyPosition(-1);
                    }
                    return true;
                default:
                    // Other actions return false and are left to default handling.
                    return false;
            }
        }
    }

    /**
     * Collects options; only showWithListener creates a FloatLogoMenu, since the constructor is
     * private.
     */
    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private boolean drawCicleMenuBg = false;
        /**
         * Default menu colour is black with alpha 0x99, about 60% opaque.
         */
        private int backMenuColor = 0x99000000;
        private Drawable bgDrawable;
        private List<FloatItem> floatItems;
        private int defaultLocation = LEFT;
        private boolean drawRedPointNum = false;
        private FloatMenuView.OnMenuClickListener listener;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public Builder drawCicleMenuBg(boolean drawCicleMenuBg) {
            this.drawCicleMenuBg = drawCicleMenuBg;
            return this;
        }

        public Builder backMenuColor(int backMenuColor) {
            this.backMenuColor = backMenuColor;
            return this;
        }

        public Builder setBgDrawable(Drawable bgDrawable) {
            this.bgDrawable = bgDrawable;
            return this;
        }

        public Builder setFloatItems(List<FloatItem> floatItems) {
            this.floatItems = floatItems;
            return this;
        }

        public Builder defaultLocation(int defaultLocation) {
            this.defaultLocation = defaultLocation;
            return this;
        }

        public Builder drawRedPointNum(boolean drawRedPointNum) {
            this.drawRedPointNum = drawRedPointNum;
            return this;
        }

        /**
         * 生成浮标并显示在 withActivity 给的 Activity 上
         */
        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            this.listener = listener;
            // Construction builds the views and show attaches them at once, so withActivity must
            // be set before this call; dp in initView dereferences the Activity.
            FloatLogoMenu menu = new FloatLogoMenu(this);
            menu.show();
            return menu;
        }
    }
}
