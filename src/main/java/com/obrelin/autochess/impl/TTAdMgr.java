/*
 * Keeps two pieces of state in a lazily created singleton: an inited flag set by initAd, and a set
 * of ad types marked as loaded. preloadAds adds a type only after initAd, playAd consumes it, and
 * disposeAds empties the set while leaving inited true.
 */
package com.obrelin.autochess.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashSet;

/**
 * 广告管理（单例）。广告 SDK 本身不在本工程内：这里只记录调用方询问的状态——是否已初始化、哪些广告位已预加载。
 */
public class TTAdMgr {
    private static final String TAG = "TTAdMgr";
    private static TTAdMgr instance;

    private boolean inited = false;
    /**
     * Keyed by ad type alone; placementId is only logged, so two placements of one type share one
     * entry.
     */
    private final HashSet<String> loadedAds = new HashSet<String>();

    public static synchronized TTAdMgr getInstance() {
        if (instance == null) {
            instance = new TTAdMgr();
        }
        return instance;
    }

    public void initAd(String clsName, Context ctx, Activity act) {
        Log.d(TAG, "initAd " + clsName);
        inited = true;
    }

    /**
     * 未初始化时不预加载
     */
    public void preloadAds(String adType, String placementId) {
        Log.d(TAG, "preloadAds " + adType + " " + placementId + " inited=" + inited);
        if (inited) {
            loadedAds.add(adType);
        }
    }

    /**
     * 播放后该广告位需要重新预加载
     */
    public void playAd(String adType, String placementId) {
        // remove reports whether the type was present, so a second playAd without a new preload
        // logs loaded=false.
        boolean loaded = loadedAds.remove(adType);
        Log.d(TAG, "playAd " + adType + " " + placementId + " loaded=" + loaded);
    }

    public void disposeAds() {
        Log.d(TAG, "disposeAds");
        loadedAds.clear();
    }

    public boolean hasAdLoaded(String adType) {
        return loadedAds.contains(adType);
    }

    public boolean hasInitedAd() {
        return inited;
    }
}
