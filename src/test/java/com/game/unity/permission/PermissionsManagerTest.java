/*
 * Checks PermissionsManager's request bookkeeping against Robolectric's shadow activity. A
 * permission that is not held is requested with the caller's code and marked pending. A result for
 * another code is ignored. The matching result reaches the listener once and clears the pending
 * mark. A permission already held is answered at once, with no pending request.
 */
package com.game.unity.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {

    @Test
    public void checksAndRequestsWithOnePendingRequestPerCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the singleton field keeps pending codes from another test from carrying over.
        PermissionsManager.mananger = null;
        PermissionsManager manager = PermissionsManager.getInstance();
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION};
        List<String> results = new ArrayList<>();
        PermissionReslutListener listener = new PermissionReslutListener() {
            @Override
            public void onFinish(String[] permissions, int[] grantResults) {
                // Records each result as "permission=result". PERMISSION_GRANTED is 0, so a grant
                // shows as "=0".
                results.add(permissions[0] + "=" + grantResults[0]);
            }
        };

        assertFalse(manager.hadAllPermissions(perms, activity));
        manager.requestPermissionsIfNecessaryForResult(activity, perms, listener, 7);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(manager.requestPermissioning(7));
        // Code 8 has no pending request, so the listener is not called.
        manager.onRequestPermissionsResult(8, perms, new int[]{PackageManager.PERMISSION_GRANTED}); // not ours
        assertTrue(results.isEmpty());
        manager.onRequestPermissionsResult(7, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(perms[0] + "=0"), results);
        // The matching result clears code 7's pending mark.
        assertFalse(manager.requestPermissioning(7));

        shadowOf(activity.getApplication()).grantPermissions(perms);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, manager.getPermissionStatus(perms, activity));
        // With the permission granted, the listener is called straight away, which makes two
        // results, and code 9 is never marked pending.
        manager.requestPermissionsIfNecessaryForResult(activity, perms, listener, 9); // held: answered at once
        assertEquals(2, results.size());
        assertFalse(manager.requestPermissioning(9));
    }
}
