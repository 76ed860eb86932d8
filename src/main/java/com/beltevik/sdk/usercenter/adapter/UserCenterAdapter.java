/*
 * Drives a list of user-center entries with two row kinds chosen by each model's type. Type 3002
 * gets a header layout with an avatar, info text and an optional bind link; every other type gets
 * a compact cell with an icon and a name. getItemViewType returns the model type,
 * onCreateViewHolder sets the inherited layout field from it before the base inflates, and bind
 * branches on the same type. updateAvatar and updateInfo edit models with id 4001 in place and
 * refresh a row, and refreshIfAllSetData rewrites the info of id 4007 from account-binding flags.
 */
package com.beltevik.sdk.usercenter.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.support.ThemeUtils;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.image.ImageLoader;
import com.beltevik.sdk.usercenter.model.SafeHomeModel;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.beltevik.util.BaseUtil;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.LanguageUtil;
import com.beltevik.util.LogUtil;

import java.util.List;

public class UserCenterAdapter extends LYBaseAdapter<UserCenterModel> {

    /**
     * Created on the first http avatar and then reused, with the theme's default header set once
     * as its placeholder.
     */
    private ImageLoader mImageLoader;
    private OnClickItemChild mClickItemChild;

    public UserCenterAdapter(List<UserCenterModel> data) {
        super(data);
    }

    @Override
    public void bind(LYBaseHolder helper, UserCenterModel item, int position) {
        if (item.getType() == 3002) {

            TextView changeTv = helper.getView(R.id.ly_center_bind_tv);
            // The bind link is visible only when the icon id is non-zero and the info text is
            // empty.
            changeTv.setVisibility(item.getIconId() == 0 ||
                    !TextUtils.isEmpty(item.getInfo()) ? View.GONE : View.VISIBLE);
            // The click handler is set only on a visible link and reports child position 1 to the
            // registered callback, if any.
            if(changeTv.getVisibility() == View.VISIBLE){
                changeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mClickItemChild != null){
                            mClickItemChild.onClickItemChild(v , 1);
                        }
                    }
                });
            }

            TextView titleTv = helper.getView(R.id.ly_center_info_tv);
            // With the link visible, the title shows a smaller prompt in the secondary color: the
            // mail prompt when Constant.Is_Overseas is set, the phone prompt otherwise. With the
            // link hidden, it shows the stored info larger, passed through BaseUtil.formatPhone
            // unless overseas.
            if(changeTv.getVisibility() == View.VISIBLE){
                // The dimension is read in pixels and converted to sp because one-argument
                // setTextSize expects sp.
                titleTv.setTextSize(DeviceUtil.px2sp(IlongSDK.getActivity() , IlongSDK.getActivity().getResources().getDimension(R.dimen.ly_dp_15)));
                titleTv.setTextColor(IlongSDK.getActivity().getResources().getColor(ThemeUtils.resolveThemeResourceId(titleTv.getContext() , R.attr.ly_sdk_second_text_tip_color)));
                titleTv.setText(LanguageUtil.getString(Constant.Is_Overseas ? R.string.ly_sdk_bind_mail_tips_text :R.string.ly_sdk_bind_phone_tips_text));
            }else{
                titleTv.setTextSize(DeviceUtil.px2sp(IlongSDK.getActivity() , IlongSDK.getActivity().getResources().getDimension(R.dimen.ly_dp_20)));
                titleTv.setTextColor(IlongSDK.getActivity().getResources().getColor(ThemeUtils.resolveThemeResourceId(titleTv.getContext() , R.attr.ly_sdk_show_text_color)));
                titleTv.setText(!TextUtils.isEmpty(item.getInfo()) ? Constant.Is_Overseas ? item.getInfo() : BaseUtil.formatPhone( item.getInfo()) : "");
            }

            ImageView headView = helper.getView(R.id.riv_center_head);
            // Only values starting with http are loaded remotely; null or any other value shows
            // the theme's default header.
            if (item.getImgUrl() != null && item.getImgUrl().startsWith("http")) {
                if (mImageLoader == null) {
                    mImageLoader = new ImageLoader();
                    mImageLoader.setPlaceholderResId(ThemeUtils.resolveThemeResourceId(headView.getContext() , R.attr.ly_sdk_default_header));
                }
                mImageLoader.displayImage(item.getImgUrl(), headView);
            } else {
                headView.setImageResource(ThemeUtils.resolveThemeResourceId(headView.getContext() , R.attr.ly_sdk_default_header));
            }
        } else {
            // An icon id of -1 hides the icon and blanks the name; updateInfo sets -1 on the
            // entries it edits.
            if (item.getIconId() == -1) {
                helper.setGone(R.id.center_item_img, false)
                        .setText(R.id.center_item_name, "");
            } else {
                helper.setText(R.id.center_item_name, item.getName())
                        .setGone(R.id.center_item_img, true)
                        .setImageResource(R.id.center_item_img, item.getIconId());
            }
            //4000为单独分组，除外其他都是双分组,双分组的item根据下标显示或隐藏右边
            boolean isVisable = position % 2 == 0 && item.getId() != 4000;
            // The divider shows on even positions unless the id is 4000, and it is hidden on odd
            // positions. For example, position 4 shows it and position 5 hides it.
            helper.setGone(R.id.view_center_vertical_line, isVisable);
        }
    }

    public void updateAvatar(String url) {
        // Every model with id 4001 is updated, but only the index of the last match is refreshed,
        // and row 0 is refreshed when none match.
        int position = 0;
        for (int i = 0; i < mData.size(); i++) {
            UserCenterModel item = mData.get(i);
            if (item.getId() == 4001) {
                item.setImgUrl(url);
                position = i;
            }
        }
        notifyItemChanged(position);
    }

    public void updateInfo(String info) {
        int position = 0;
        for (int i = 0; i < mData.size(); i++) {
            UserCenterModel item = mData.get(i);
            if (item.getId() == 4001) {
                item.setInfo(info);
                // On a 3002 row, a non-zero icon id together with non-empty info hides the bind
                // link, so the title shows the info instead of the prompt.
                item.setIconId(-1);
                position = i;
            }
        }
        notifyItemChanged(position);
    }


    @Override
    public int getItemViewType(int position) {
        // Using the model type as the view type makes rows share recycled holders only with rows
        // of the same type.
        return mData.get(position).getType();
    }

    @NonNull
    @Override
    public LYBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must run before super, because the base inflates whatever mItemLayoutRes holds and this
        // adapter was built with layout 0.
        mItemLayoutRes = viewType == 3002 ?
                R.layout.ilong_center_home_item : R.layout.ilong_center_home_item_normal;
        return super.onCreateViewHolder(parent, viewType);
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void setClickItemChild(OnClickItemChild clickItemChild) {
        mClickItemChild = clickItemChild;
    }

    public interface OnClickItemChild{
        void onClickItemChild(View view , int position);
    }

    public void refreshIfAllSetData(SafeHomeModel model){
        try{
            for(UserCenterModel item : mData) {
                if(item.getId() == 4007) {
                    // The first 4007 entry gets empty info when a question, email or mobile is
                    // bound or the user's verify value is the string "1"; otherwise it gets the
                    // localized unset text.
                    item.setInfo(model.isBindQuestion() || model.isBindEmail() || model.isBindMobile() || IlongSDK.mUserInfo.getVerify().equals("1") ? "" : LanguageUtil.getString(R.string.text_unsetting));
                    break;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogUtil.logError("CenterMainAdapter refreshIfAllSetData Exception");
        }
        // A full refresh runs whether or not the catch branch was taken.
        notifyDataSetChanged();
    }

}
