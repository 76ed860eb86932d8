/*
 * Base for user-center pages shown in R.id.user_center_view through a FragmentManager supplied by
 * setFm. Navigation adds or reuses the next page by tag, hides the current one and records the
 * change on the back stack, so popping reverses it. The next page is handed the current page's
 * title id, which it restores when its view is destroyed. Each resume shows the page's own title
 * in the user-center dialog and hides the back icon on the main title. The soft keyboard is hidden
 * on stop.
 */
package com.beltevik.sdk.usercenter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.util.LanguageUtil;

public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;

    //上一个界面的标题
    private int TYPE_BACK_TITLE = R.string.center_title_main;

    /**
     * This is null until setFm is called. The jump methods dereference it, while backPage
     * tolerates null.
     */
    private FragmentManager fm;

    /**
     * function 跳转到下个fragment
     */
    public void jumpNextFragment(BaseFragment fragment, String fragTag) {
        Fragment target = fragment;
        fragment.setFm(fm);
        // The next page remembers this page's title so it can restore it in onDestroyView.
        fragment.TYPE_BACK_TITLE = getPageTitleId();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment mTabFragment = fm.findFragmentByTag(fragTag);
        // When a fragment with this tag already exists, it is shown instead, and the passed
        // instance is never added.
        if (mTabFragment == null) {
            ft.add(R.id.user_center_view, fragment, fragTag);
        } else {
            target = mTabFragment;
        }
        ft.hide(this);
        // The back-stack entry is named by the tag; popping it undoes both the hide and the show.
        ft.show(target).addToBackStack(fragTag);
        ft.commit();

    }

    /**
     * function 跳转到下个fragment, 携带数据
     */
    public void jumpNextFragmentWithData(BaseFragment fragment, String fragTag, Object sendData) {
        Fragment target = fragment;
        fragment.setFm(fm);
        fragment.TYPE_BACK_TITLE = getPageTitleId();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment mTabFragment = fm.findFragmentByTag(fragTag);
        if (mTabFragment == null) {
            ft.add(R.id.user_center_view, fragment, fragTag);
        } else {
            target = mTabFragment;
        }
        // Data goes to whichever fragment will be shown, including a reused one. In this class
        // sendData does nothing, so only subclasses that override it react.
        if (sendData != null) {
            ((BaseFragment) target).sendData(sendData);
        }
        ft.hide(this);
        ft.show(target).addToBackStack(fragTag);
        ft.commit();
    }


    /**
     * function
     * 操作返回
     */
    public void backPage() {
        if (null != fm) {
            if (fm.getBackStackEntryCount() > 0) {
                // Pops only the top entry, synchronously.
                fm.popBackStackImmediate(null, 0);
            }
        }
    }

    public void sendData(Object sendData) {

    }


    /**
     * 隐藏键盘
     */
    protected void hideInputWindow() {
        // mActivity comes from onAttach(Context). Without a decor view yet, nothing is hidden.
        View v = mActivity.getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager)
                    mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }


    /**
     * 得到标题id
     *
     * @return 资源id
     */
    public abstract int getPageTitleId();


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a fixed entry before the superclass saves, so the saved bundle always holds at
        // least one key.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity.
        mActivity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The SDK language is applied only when Constant.ALLOWS_LANGUAGE is false.
        if (!Constant.ALLOWS_LANGUAGE) {
            //处理语言切换
            LanguageUtil.applyLanguage(getActivity(), IlongSDK.getInstance().targetLanguage);
        }
        setTitleState(getPageTitleId());
    }

    /**
     * When this page's view goes away, such as after a pop, the title reverts to the page it was
     * opened from. The default is the main title.
     */
    @Override
    public void onDestroyView() {
        //回退上一个页面传入的标题
        setTitleState(TYPE_BACK_TITLE);
        super.onDestroyView();

    }

    @Override
    public void onStop() {
        super.onStop();
        hideInputWindow();
    }

    private void setBackIconVisiable(boolean isVisible) {
        // No dialog is registered while the user center is closed, and then the call does nothing.
        if (IlongSDK.getInstance().userCenterDialog == null) {
            return;
        }
        IlongSDK.getInstance().userCenterDialog.setBackIconVisiable(isVisible);
    }

    public void setFm(FragmentManager fm) {
        this.fm = fm;
    }

    private void setTitleState(int title) {
        setUserCenterTitle(title);
        // The back icon is hidden exactly when the main title is shown.
        setBackIconVisiable(R.string.center_title_main != title);
    }

    private void setUserCenterTitle(int titleId) {
        if (IlongSDK.getInstance().userCenterDialog == null) {
            return;
        }
        IlongSDK.getInstance().userCenterDialog.setHomeTitle(titleId);
    }
}
