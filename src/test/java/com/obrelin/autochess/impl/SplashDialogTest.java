/*
 * Checks that SplashDialog walks a |-separated list of splash steps, images first and then a
 * video, and dismisses itself when the video completes.
 */
package com.obrelin.autochess.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.obrelin.autochess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashDialogTest {

    @Test
    public void stepsThroughImagesThenVideoAndDismissesItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two image steps then one video: after the idle, the ImageView holds the second image and
        // is hidden, and the VideoView plays the raw resource through an android.resource URI.
        SplashDialog dialog = new SplashDialog(activity, "s1|s2|v1");
        dialog.doShowSplash();
        // Robolectric runs the view animations at once: both images (fade in, hold, fade out) pass in
        // one go, and the video plays
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = dialog.findViewById(R.id.iv1);
        VideoView video = dialog.findViewById(R.id.vv1);
        assertEquals(R.drawable.splash002, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, image.getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("android.resource://" + activity.getPackageName() + "/" + R.raw.logo_fq,
                shadowOf(video).getVideoURIString());
        assertTrue(dialog.isShowing());

        // Calling the completion listener directly plays the end of the video, and that is what
        // dismisses the dialog.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertFalse(dialog.isShowing());
    }
}
