/*
 * Loads network images into ImageViews. displayImage shows the placeholder for non-http addresses,
 * sets a cached bitmap directly, or queues a LoadTask on a five-thread pool. urlByView records
 * each view's latest address, and LoadTask and DisplayTask check it before downloading, after
 * caching and on the main thread before setting the image. That way, a view rebound to another
 * address never receives an older result. Downloads that fail or cannot be decoded show the
 * placeholder.
 */
package com.beltevik.sdk.tools.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obrelin.sdk.common.R;
import com.beltevik.util.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    //默认占位图
    private int placeholderResId = R.mipmap.ly_theme_white_default_header;
    //缓存
    BitmapCache memoryCache = new BitmapCache();
    /**
     * Bound to the Looper of the thread that constructs the loader, so DisplayTask touches views
     * on that thread. The loader therefore has to be created on the main thread.
     */
    Handler mainHandler = new Handler();
    ExecutorService executor;
    /**
     * Weak keys let a view that nothing else references drop out. The latest put wins, which is
     * how a view's newest address supersedes earlier pending loads.
     */
    private final Map<ImageView, String> urlByView = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader() {
        //固定5个线程加载。
        executor = Executors.newFixedThreadPool(5);
    }

    //根据url下载图片资源。
    private Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            // 与 SDK 的 OkHttp 请求相同：连接和读取各 10 秒超时，停住的服务器不会一直占着线程。
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.connect();
            InputStream is = connection.getInputStream();
            // decodeStream yields null for data it cannot decode, and the caller treats that like
            // a failed download.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            LogUtil.debug("ILImageLoader", "getBitmap Connection code" + connection.getResponseCode());
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            // An OutOfMemoryError, thrown itself or arriving as the cause, clears the cache.
            if (e instanceof OutOfMemoryError || e.getCause() instanceof OutOfMemoryError) {
                clearCache();
            }
            LogUtil.error("ILImageLoader", "getBitmap Exception::" + e.getMessage());
            return null;
        } finally {
            //断开连接，同时关闭输入流。
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    //清理Bmp缓存。
    private void clearCache() {
        memoryCache.clear();
    }

    private void submitLoadTask(String url, ImageView imageView) {
        //再次包装。
        ImageRequest request = new ImageRequest(url, imageView);
        executor.submit(new LoadTask(request));
    }

    public void setPlaceholderResId(int id) {
        placeholderResId = id;
    }

    /**
     * 加载网络图片到 ImageView，非 http 地址显示占位图。
     */
    public void displayImage(String url, ImageView imageView) {
        // Null or empty input leaves the view and its pending request untouched.
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // Non-http addresses and addresses ending in "null" get the placeholder without any
        // download; the view's earlier address is dropped, so its pending download goes stale.
        if (!url.startsWith("http") || url.endsWith("null")) {
            urlByView.remove(imageView);
            imageView.setImageResource(placeholderResId);
            return;
        }
        // The mapping is recorded before the cache lookup, so even a cache hit makes older pending
        // tasks for this view stale.
        urlByView.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            submitLoadTask(url, imageView);
        }
    }

    //路径和View的包装类。
    private static class ImageRequest {

        public String url;
        public ImageView view;

        public ImageRequest(String url, ImageView view) {
            this.url = url;
            this.view = view;
        }
    }

    class LoadTask implements Runnable {
        ImageRequest request;

        public LoadTask(ImageRequest request) {
            this.request = request;
        }

        /**
         * A request is stale when the view has no mapping (the placeholder path removed it, or its
         * weak key was collected) or the mapping now names a different address.
         */
        private boolean isStale(ImageRequest request) {
            String url = urlByView.get(request.view);
            if (url == null || !url.equals(request.url)) {
                //view 已被回收或已绑定其它地址。
                return true;
            }
            return false;
        }

        @Override
        public void run() {

            // Checking here skips the download for views that moved on while the task waited in
            // the queue.
            if (isStale(request)) {
                //应该是View回收了，本身不存在。
                return;
            }
            Bitmap bitmap = downloadBitmap(request.url);
            // A failure posts a null bitmap, so the view gets the placeholder unless it has become
            // stale by then.
            if (bitmap == null) {
                //缓存没有，下载失败。
                mainHandler.post(new DisplayTask(null, request));
                return;
            }
            //保存到缓存
            memoryCache.put(request.url, bitmap);
            //准备展示
            if (isStale(request)) {
                //本身不存在了。
                return;
            }
            DisplayTask task = new DisplayTask(bitmap, request);
            mainHandler.post(task);
        }

        /**
         * Runs on mainHandler's thread. It checks again because the mapping can change between the
         * post and the run.
         */
        class DisplayTask implements Runnable {
            Bitmap bitmap;
            ImageRequest request;

            public DisplayTask(Bitmap bitmap, ImageRequest request) {
                this.bitmap = bitmap;
                this.request = request;
            }

            @Override
            public void run() {
                if (isStale(request)) {
                    //本身不存在了。
                    return;
                }
                if (bitmap != null) {
                    request.view.setImageBitmap(bitmap);
                } else {
                    request.view.setImageResource(placeholderResId);
                }

            }
        }
    }
}
