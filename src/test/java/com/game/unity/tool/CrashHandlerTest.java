/*
 * Checks that CrashHandler, once installed as the default uncaught-exception handler, first sends
 * the crash message and top stack frames to Unity through UnityPlayer.messages, and then hands the
 * throwable to the handler that was the default before it.
 */
package com.game.unity.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashTextGoesToUnityThenToThePreviousHandler() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // A recording handler is set as the default, so the handoff after the Unity message can be
        // counted.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        // INSTANCE is reset so that init installs again and takes the recording handler as its
        // predecessor.
        ReflectionHelpers.setStaticField(CrashHandler.class, "INSTANCE", null); // installed once per process
        try {
            CrashHandler.init(RuntimeEnvironment.getApplication());
            RuntimeException crash = new RuntimeException("boom");
            // The handler is called directly instead of throwing, so the test thread keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            String[] sent = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
            assertEquals("LyGame", sent[0]);
            assertEquals("onReceivedError", sent[1]);
            // The payload must start with the message, a newline, the top stack frame and a
            // newline.
            assertTrue(sent[2].startsWith("boom\n" + crash.getStackTrace()[0] + "\n"));
            assertEquals(1, passedOn.size());
        } finally {
            // The previous handler is restored so that later tests keep the runner's own handler.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
