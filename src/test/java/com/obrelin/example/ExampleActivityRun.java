/*
 * Drives ExampleActivity through one scripted session and prints each stage, so the output reads
 * as a log of the game and its SDKs. A local HTTP server, whose address goes into the example.web
 * system property, answers the bridge's request; the test waits on UnityBridgeCalls.httpAnswered
 * before stopping it. The example parts then run in a fixed order, with ExampleSdk.run before each
 * account SDK part, followed by a permission grant, a location, a rotation and a pause and resume.
 * The only assertion is that some message reached Unity.
 */
package com.obrelin.example;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.VideoView;

import com.game.unity.tool.SDKMark;
import com.obrelin.autochess.R;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example under Robolectric and plays the system and the player around it: the location
 * permission is granted, the splash video ends, a web server answers, the screen turns, the game goes to the background and back. Not part of the
 * default test set (the name matches none of surefire's includes). Run it with
 * mvn -q test-compile exec:exec@run-example
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityRun {

    @Test
    public void runExample() throws Exception {
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", ex -> {
            // The reply embeds the request body as the asked field, so the printed answer shows
            // what was posted; the reply stays valid JSON only if that body is JSON.
            byte[] reply = ("{\"notice\":\"ok\",\"asked\":" + new String(ex.getRequestBody().readAllBytes(), "UTF-8") + "}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        web.start();
        // Set before the activity is built, because onCreate already runs UnityBridgeCalls.
        System.setProperty("example.web", "http://127.0.0.1:" + web.getAddress().getPort() + "/");
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // Prints the activity that onCreate asked the system to start, or null if there was none.
        System.out.println("-- the system gets " + shadowOf(activity).getNextStartedActivity());
        // Up to 100 rounds of 20 ms, idling the main looper so the answer can be delivered; the
        // server is stopped after the loop whether or not it answered.
        for (int i = 0; i < 100 && !UnityBridgeCalls.httpAnswered; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        web.stop(0);

        System.out.println("-- the splash video ends");
        Dialog splash = ShadowDialog.getLatestDialog();
        VideoView video = splash.findViewById(R.id.vv1);
        // The splash is the latest dialog; calling its completion listener ends the video as
        // playback would, and the dialog dismisses itself.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        System.out.println("splash showing: " + splash.isShowing());

        System.out.println("-- the game explains its permissions and traces the route to 127.0.0.1");
        ExampleKotlinParts.run(activity);

        System.out.println("-- the game logs in through the account SDK");
        ExampleSdk.run(activity);
        System.out.println("-- the user centre, e-mail binding and the floating menu");
        ExampleSdkCenter.run(activity);
        System.out.println("-- the player uses the login dialogs");
        ExampleSdk.run(activity);
        ExampleSdkLogin.run(activity);
        System.out.println("-- the player registers, recovers a password and reads the agreement");
        ExampleSdk.run(activity);
        ExampleSdkRegister.run(activity);
        System.out.println("-- the login gates, the minor limits and the session");
        ExampleSdk.run(activity);
        ExampleSdkSession.run(activity);
        System.out.println("-- the game asks for payments and the guest upgrades");
        ExampleSdk.run(activity);
        ExampleSdkPay.run(activity);

        System.out.println("-- the player grants the location permission");
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(activity.getApplication()).grantPermissions(location);
        // Calling the callback directly does what the system would do after the grant;
        // ExampleActivity passes it on to SDKMark, the platform and analytics.
        activity.onRequestPermissionsResult(1100, location, new int[]{PackageManager.PERMISSION_GRANTED});

        System.out.println("-- the game asks for the location");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(21.03);
        here.setLongitude(105.85);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A network fix with an enabled provider gives androidGetlocation something to read;
        // idling lets any posted result run.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        SDKMark.androidGetlocation(activity);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("-- the screen turns to landscape");
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);

        System.out.println("-- the game goes to the background and back");
        // pause().resume() runs ExampleAnalytics.onPause, which waits for the online event, and
        // then onResume; the last chain reaches onDestroy.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();

        System.out.println(UnityPlayer.messages.size() + " messages sent to Unity");
        assertFalse(UnityPlayer.messages.isEmpty());
    }
}
