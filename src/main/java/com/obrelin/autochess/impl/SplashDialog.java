/*
 * Shows a full-screen, cancelable dialog that plays a series of splash images and videos, one
 * after another, from a '|'-separated string. The constructor parses that string into _showArray
 * and sets bitmasks for how many images and videos are left. doShowSplash shows the window, which
 * runs onCreate to bind the views, and then starts the series. DoShowNext moves _showIdx forward
 * and posts a message to mHandler, whose callback fills the image or video view. Image animation
 * callbacks and video completion or error call DoShowNext again, and stepping past the last entry
 * dismisses the dialog.
 */
package com.obrelin.autochess.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.VideoView;

import com.obrelin.autochess.R;

public class SplashDialog extends Dialog {

    /**
     * Entries split from _showContents; stays null when the contents are null or empty, and then
     * DoShowNext does nothing.
     */
    private String[] _showArray;

    private ImageView iv1;
    private Context _context;
    /**
     * Bitmask of splash images not yet shown, one FLAG_ bit per image; initShowData sets it and
     * SHOW_IMAGE clears the lowest set bit each time.
     */
    private int _imageFlag = 0;
    private int _videoFlag = 0;
    /**
     * Index of the entry now playing; starts at -1 so the first DoShowNext call moves it to 0.
     */
    private int _showIdx = -1;
    private String _showContents;
    private boolean _bNeedDismiss = false;
    /**
     * Set only when DoShowNext steps past the last entry; setAutoDismiss reads it.
     */
    private boolean _bShowFinish = false;

    private VideoView vv1;

    /**
     * One bit per slot, so 1 to 5 items of a kind map to 0x1, 0x3, 0x7, 0xF and 0x1F.
     */
    private static final int FLAG_001 = 0x0001;
    private static final int FLAG_002 = 0x0002;
    private static final int FLAG_003 = 0x0004;
    private static final int FLAG_004 = 0x0008;
    private static final int FLAG_005 = 0x0010;


    public static final int SHOW_HIDE_TIME = 1000;

    public static final int STOP_TIME = 2500;

    /**
     * Message codes that mHandler's callback switches on.
     */
    private static final int CLOSE = 0x28;
    private static final int SHOW_VIDEO = 0x3e8;
    private static final int SHOW_IMAGE = 0x7d0;


    public static final String TAG = "SplashDialog";


    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that builds the
     * dialog; the view changes in the callback need that to be the UI thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.e(TAG, "msg.WHAT " + msg.what);

            switch (msg.what) {
                case SplashDialog.SHOW_IMAGE:

                    // Drawables are chosen by mask bit, not by the entry text, so images always
                    // appear as splash001, splash002 and so on in that order.
                    vv1.setVisibility(View.INVISIBLE);
                    if ((_imageFlag & FLAG_001) != 0) {
                        iv1.setImageResource(R.drawable.splash001);
                        _imageFlag = _imageFlag & ~FLAG_001;
                    } else if ((_imageFlag & FLAG_002) != 0) {
                        iv1.setImageResource(R.drawable.splash002);
                        _imageFlag = _imageFlag & ~FLAG_002;
                    } else if ((_imageFlag & FLAG_003) != 0) {
                        iv1.setImageResource(R.drawable.splash003);
                        _imageFlag = _imageFlag & ~FLAG_003;
                    } else if ((_imageFlag & FLAG_004) != 0) {
                        iv1.setImageResource(R.drawable.splash004);
                        _imageFlag = _imageFlag & ~FLAG_004;
                    } else if ((_imageFlag & FLAG_005) != 0) {
                        iv1.setImageResource(R.drawable.splash005);
                        _imageFlag = _imageFlag & ~FLAG_005;
                    }

                    // The last entry keeps its image on screen with no fade-out. It calls back
                    // after 3500 ms (1000 fade-in plus 2500 hold) instead of 4500 ms, and the next
                    // DoShowNext then dismisses.
                    boolean endWithFadeOut = (_showIdx == (_showArray.length - 1)) ? false : true;
                    showImage(iv1, true, endWithFadeOut, new AnimationCallBack() {
                        @Override
                        public void onFinish() {
                            DoShowNext();
                        }
                    });
                    break;

                case SplashDialog.SHOW_VIDEO:

                    vv1.setVisibility(View.VISIBLE);
                    Uri uri;
                    // Once the first two bits are cleared, or if the mask is zero, the else branch
                    // runs, so any third or later video plays logo_wt.
                    if ((_videoFlag & FLAG_001) != 0) {
                        uri = Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.logo_fq);
                        _videoFlag = _videoFlag & ~FLAG_001;
                    } else if ((_videoFlag & FLAG_002) != 0) {
                        uri = Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.logo_jc);
                        _videoFlag = _videoFlag & ~FLAG_002;
                    } else {
                        uri = Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.logo_wt);
                        _videoFlag = _videoFlag & ~FLAG_004;
                    }

                    // The callback passed here is never invoked by playVideo; the sequence moves
                    // on through vv1's completion and error listeners set in initDialogView.
                    playVideo(vv1, uri, new AnimationCallBack() {
                        @Override
                        public void onFinish() {
                        }
                    });
                    break;

                case SplashDialog.CLOSE:
                    // The isShowing check makes a late CLOSE message harmless after the dialog is
                    // already gone.
                    if (SplashDialog.this.isShowing())
                        SplashDialog.this.dismiss();
                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    public SplashDialog(Context context, String contents) {
        super(context, R.style.ilong_dialog_fullscreen);
        this._context = context;
        this._showContents = contents;
        initShowData();
    }


    /**
     * Moves to the next entry and posts the matching message. Entries starting with "s" are
     * images, and every other entry is treated as a video. Example "s1|v1|s2": image, then video,
     * then the final image, then dismiss.
     */
    private void DoShowNext() {
        if (_showArray == null) {
            return;
        }

        _showIdx++;
        // Past the end means the series is over; the dialog dismisses itself here whatever
        // setAutoDismiss was given.
        if ((_showIdx < 0) || (_showIdx >= _showArray.length)) {
            _bShowFinish = true;
            Log.e("-Splash-", "-------Auto Splash Dismiss----------");
            dismiss();
            return;
        }
        Log.e("--DoShowNext--", _showArray[_showIdx]);

        if (_showArray[_showIdx].startsWith("s")) {
            mHandler.sendEmptyMessage(SplashDialog.SHOW_IMAGE);
        } else {
            mHandler.sendEmptyMessage(SplashDialog.SHOW_VIDEO);
        }

    }

    /**
     * Needs setContentView to have run first, or findViewById returns null. Both views start
     * hidden until a message makes one visible.
     */
    private void initDialogView() {
        iv1 = findViewById(R.id.iv1);
        vv1 = findViewById(R.id.vv1);

        iv1.setVisibility(View.INVISIBLE);

        vv1.setVisibility(View.INVISIBLE);

        vv1.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("Splash Video", "onError:" + what + " " + extra);
                // A failed video is skipped so the sequence still advances. Returning true marks the
                // error handled, so VideoView shows no error alert whose button would advance again.
                DoShowNext();
                return true;
            }
        });

        vv1.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.e("Splash Video", "onInfo " + what + " " + extra);
                return false;
            }
        });
        vv1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e("Splash Video", "onPrepared");
            }
        });
        vv1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e("Splash Video", "onCompletion");
                DoShowNext();
            }
        });

        // With these set, touching outside the window cancels the splash even mid-sequence.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private void initListener() {
        // Any back event with repeat count zero is consumed, so a single press, both its down and
        // up events, never reaches the dialog's default back handling. Repeated events from a held
        // key are not consumed.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getRepeatCount() == 0) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Counts images by the "s" prefix and videos only by the "v" prefix, then turns each count
     * into a bitmask. For example, "s1|v1|s2" gives img 2 and video 1, so flags 0x3 and 0x1.
     */
    private void initShowData() {

        if ((_showContents == null) || (_showContents.length() == 0)) {
            return;
        }

        _showArray = _showContents.split("\\|");

        int img = 0;
        int video = 0;

        for (int i = 0; i < _showArray.length; i++) {
            if (_showArray[i].startsWith("s")) {
                img++;
            } else if (_showArray[i].startsWith("v")) {
                video++;
            }
        }

        _imageFlag = initShowDataFlag(_imageFlag, img);
        _videoFlag = initShowDataFlag(_videoFlag, video);

        Log.e("--FLAG--", "img " + _imageFlag + " video " + _videoFlag);
    }


    /**
     * Counts 1 to 5 set that many low bits. Any other count, such as 0 or 6, returns the flag
     * passed in unchanged.
     */
    private int initShowDataFlag(int flag, int type) {
        switch (type) {
            case 1:
                flag = FLAG_001;
                break;
            case 2:
                flag = FLAG_001 | FLAG_002;
                break;
            case 3:
                flag = FLAG_001 | FLAG_002 | FLAG_003;
                break;
            case 4:
                flag = FLAG_001 | FLAG_002 | FLAG_003 | FLAG_004;
                break;
            case 5:
                flag = FLAG_001 | FLAG_002 | FLAG_003 | FLAG_004 | FLAG_005;
                break;
        }
        return flag;
    }

    /**
     * show() triggers onCreate the first time, binding iv1 and vv1 before the posted message is
     * handled.
     */
    public void doShowSplash() {
        show();
        DoShowNext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilong_dialog_splash);

        // Window size and decor setup come after setContentView so the black, padding-free
        // background covers the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Window window = getWindow();
        if (window == null) {
            return;
        }
        // FLAG_FULLSCREEN hides the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackgroundColor(Color.BLACK);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        int version = Build.VERSION.SDK_INT;
        // From API 28 the window may draw into the display cutout area, and the layout flags let
        // content extend under the system bars.
        if (version >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            View decorView = window.getDecorView();
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(flag);
        }
        window.setAttributes(attributes);

        // Must follow setContentView, since both calls use the inflated layout.
        initDialogView();
        initListener();
    }

    public void playVideo(VideoView _ownerView, Uri _ownerUri, AnimationCallBack _owerCallBack) {
        // Stops any clip still playing before switching the URI.
        if (_ownerView.isPlaying()) {
            _ownerView.stopPlayback();
        }
        _ownerView.setVideoURI(_ownerUri);
        _ownerView.start();
    }

    /**
     * Dismisses at once only when dismissal is requested and the series has already finished;
     * otherwise it only records the request.
     */
    public void setAutoDismiss(boolean _bDismiss) {
        _bNeedDismiss = _bDismiss;
        if (_bNeedDismiss && (_bShowFinish)) {
            dismiss();
        }
    }

    /**
     * Fades the view from opaque to clear over SHOW_HIDE_TIME, then sets it GONE and calls
     * callBack if there is one.
     */
    public void setHideAnimation(final View view, final AnimationCallBack callBack) {
        if (view == null) {
            return;
        }
        AnimationSet animationSet = new AnimationSet(true);
        Animation animation = new AlphaAnimation(1.0f, 0f);
        animation.setDuration(SHOW_HIDE_TIME);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                if (callBack != null) {
                    callBack.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationSet.addAnimation(animation);
        view.startAnimation(animationSet);
    }

    /**
     * Makes the view visible when the fade-in starts. callBack is called with no null check at the
     * end, so it must not be null.
     */
    public void setShowAnimation(final View view, final AnimationCallBack callBack) {
        if (view == null) {
            return;
        }
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(SHOW_HIDE_TIME);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callBack.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Runs three alpha steps on one timeline: fade-in from 0 to 1000 ms, hold from 1000 to 3500
     * ms, and, when bHide is true, fade-out from 3500 to 4500 ms. Exactly one listener calls
     * callBack: the hold's end when bHide is false, or the fade-out's end when it is true.
     */
    public void showImage(final ImageView iv, boolean bFadein, final boolean bHide, final AnimationCallBack callBack) {
        if (iv == null) {
            return;
        }

        // Cancels the previous entry's animation still attached to the reused view before a new
        // one starts.
        iv.clearAnimation();
        iv.setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);
        if (bFadein) {
            Animation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(SHOW_HIDE_TIME);
            animation.setFillAfter(true);
            animationSet.addAnimation(animation);
        }

        Animation animationStop = new AlphaAnimation(1.0f, 1f);
        animationStop.setDuration(STOP_TIME);
        animationStop.setFillAfter(true);
        animationStop.setStartOffset(SHOW_HIDE_TIME);
        animationStop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!bHide) {
                    callBack.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(animationStop);

        if (bHide) {
            int offset = 0;
            Animation animationHide = new AlphaAnimation(1.0f, 0f);
            animationHide.setDuration(SHOW_HIDE_TIME);
            animationHide.setFillAfter(true);
            offset = SHOW_HIDE_TIME + STOP_TIME;
            animationHide.setStartOffset(offset);
            animationHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The image is hidden when the fade-out ends so it doesn't stay on screen
                    // while a following video plays.
                    iv.setVisibility(View.INVISIBLE);
                    callBack.onFinish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animationSet.addAnimation(animationHide);
        }
        iv.startAnimation(animationSet);
    }


    /**
     * Single completion hook used to chain steps of the series.
     */
    private interface AnimationCallBack {
        void onFinish();
    }
}
