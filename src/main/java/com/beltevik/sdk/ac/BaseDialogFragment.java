/*
 * Base for the SDK's full-screen, non-cancelable dialogs. onCreate applies the SDK target language
 * unless Constant.ALLOWS_LANGUAGE is set, then picks LY_Theme and blocks cancelling. onStart
 * stretches the window, and onViewCreated sends the Back key to the overridable onBack hook only
 * when the SDK allows going back.
 */
package com.beltevik.sdk.ac;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.util.LanguageUtil;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before subclasses inflate their layouts in onCreateView, so their
        // strings resolve in the target language.
        if (!Constant.ALLOWS_LANGUAGE)
            LanguageUtil.applyLanguage(getActivity(), IlongSDK.getInstance().targetLanguage);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.LY_Theme);
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Done in onStart because the dialog window exists by then; MATCH_PARENT both ways
            // makes the dialog fill the screen.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only the first, unrepeated release of Back is handled; the press and held
                // repeats fall through as unhandled.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0 && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // When going back is allowed, onBack runs and the event is left unconsumed;
                    // otherwise returning true swallows it.
                    if (IlongSDK.getInstance().getBackEable()) {
                        onBack();
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Empty hook for subclasses; neither DialogBindPhone nor ExitSDKDialog overrides it.
     */
    public void onBack() {

    }
}
