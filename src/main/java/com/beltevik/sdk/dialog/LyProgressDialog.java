/*
 * Modal progress dialog in the dialogStyle theme whose loading image spins endlessly about its
 * centre, one full turn every 1500 ms at constant speed. autoClose dismisses the dialog after a
 * delay.
 */
package com.beltevik.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.obrelin.sdk.common.R;

public class LyProgressDialog extends Dialog {
        public LyProgressDialog(Context context) {
            super(context, R.style.dialogStyle);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ilong_progress);
            ImageView imgView = findViewById(R.id.iv_loading);
            //加载动画
            Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // 使用ImageView显示动画
            // 设置匀速旋转
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1500);//设置动画持续时间毫秒
            animation.setRepeatCount(Animation.INFINITE);//一直重复
            imgView.startAnimation(animation);
        }

    //设置时间关闭显示
    public void autoClose(long time)
    {
        // A Handler built without a Looper binds to the calling thread's looper, so autoClose must
        // be called from a looper thread such as the main thread; time is in milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                dismiss();
            }
        },time);
    }
}
