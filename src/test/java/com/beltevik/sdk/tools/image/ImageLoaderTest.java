/*
 * Checks ImageLoader against a local HttpServer whose answer the test holds back, and against a
 * socket that never answers. It also checks that ILRoundImageView can draw a colour drawable. The
 * network tests run the paused main looper by hand while the loader's request is under way, so
 * that the result it posts can reach the view.
 */
package com.beltevik.sdk.tools.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each pass sleeps 20 ms of real time to let the loader's threads work, then idles the main
     * looper for 100 ms of its clock to run what they posted; 1000 ms gives at most about 50
     * passes.
     */
    private void runMainLooper(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void viewReboundToANonHttpAddressKeepsThePlaceholder() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG, encoded once; its byte count is sent as the response length.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // release holds the HTTP answer back until the view has been rebound; served marks that
        // the body has been written.
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch served = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port, which the URL reads back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/head.png", ex -> {
            try {
                // Waits at most 10 s and then answers anyway, so a stuck test cannot hang the
                // server thread.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png.toByteArray());
            }
            served.countDown();
        });
        server.start();
        try {
            ImageLoader loader = new ImageLoader();
            ImageView view = new ImageView(activity);
            loader.displayImage("http://127.0.0.1:" + server.getAddress().getPort() + "/head.png", view);
            // The view is rebound before the first answer arrives, this time to an address with no
            // http scheme.
            loader.displayImage("avatar/null", view);
            // Whatever the view shows now counts as the placeholder that the late bitmap must not
            // replace.
            Drawable placeholder = view.getDrawable();
            release.countDown();
            served.await(10, TimeUnit.SECONDS);
            // Gives the loader a second to decode the late image and post it to the main thread.
            runMainLooper(1000);
            // assertSame requires the very same drawable object, not just an equal one.
            assertSame(placeholder, view.getDrawable());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverThatNeverAnswersEndsInThePlaceholder() throws Exception {
        // Connections are accepted into the backlog, but no byte is ever sent.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            ImageView view = new ImageView(activity);
            new ImageLoader().displayImage("http://127.0.0.1:" + silent.getLocalPort() + "/head.png", view);
            long end = System.currentTimeMillis() + 20_000;
            // Loops until something is set or 20 s have passed, so the test passes only if the
            // loader stops waiting on its own within that time.
            while (view.getDrawable() == null && System.currentTimeMillis() < end) {
                runMainLooper(100);
            }
            assertNotNull(view.getDrawable());
        }
    }

    @Test
    public void roundViewDrawsAColourDrawable() {
        // There is no assert: the test passes if measuring, laying out and drawing at 48 by 48
        // throw nothing for a drawable that is not a bitmap.
        ILRoundImageView view = new ILRoundImageView(activity);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 48, 48);
        view.draw(new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }
}
