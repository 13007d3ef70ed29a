package com.smartads;

import android.content.Context;
import android.view.View;

import com.smartads.ads.AdType;

import app.support.AdStateListener;

/**
 * Stand-in for the ad SDK's entry point, which no registry serves: it shows no ads. Loading an ad
 * tells the listener at once that an ad of that type has loaded; the banner is an empty view.
 */
public class Plugins {
    private static Context context;
    private static AdStateListener listener;

    public static void onEnter(String page, Context context) {
        Plugins.context = context;
    }

    public static void onResume(String page, Context context) {
    }

    public static void onPause(String page, Context context) {
    }

    public static void onDestroy(String page) {
    }

    public static void initBannerAd(String page) {
    }

    public static void initNgsAd(String page) {
    }

    public static void setPluginAdListener(AdStateListener adStateListener) {
        listener = adStateListener;
    }

    public static void loadNewBannerAd(String page) {
        loaded(page, AdType.Banner);
    }

    public static void loadNewNgsAd(String page) {
        loaded(page, AdType.Ngs);
    }

    private static void loaded(String page, AdType type) {
        if (listener != null) {
            listener.onAdLoaded(page, type);
        }
    }

    public static View adBanner(String page) {
        return new View(context);
    }

    public static void adNgs(String page, int position) {
    }
}
