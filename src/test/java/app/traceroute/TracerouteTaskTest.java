/*
 * Runs TracerouteTask against the loopback address from a Robolectric activity and waits for its
 * result callback. The loop polls up to 250 times, sleeping 20 ms and draining the main looper
 * each time so callbacks queued there can run. This gives the task about five seconds. The trace
 * must report the host as reached in exactly one hop whose text mentions Milliseconds.
 */
package app.traceroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracerouteTaskTest {

    @Test
    public void tracesToLocalhostWithTheSystemPing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Object[] result = new Object[2];
        TracerouteTask.start(activity, "127.0.0.1", 5, 5000, (host, reached, hops) -> {
            result[0] = reached;
            result[1] = hops;
        });
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.TRUE, result[0]);
        ArrayList<TracerouteTask.TracerouteHop> hops = (ArrayList<TracerouteTask.TracerouteHop>) result[1];
        assertEquals(1, hops.size());
        assertEquals("127.0.0.1", hops.get(0).getHost());
        assertTrue(hops.get(0).toString().contains("Milliseconds"));
    }
}
