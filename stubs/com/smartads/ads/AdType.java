package com.smartads.ads;

/**
 * Stand-in for the ad SDK's ad types: a banner and an interstitial (Ngs).
 */
public enum AdType {
    Banner, Ngs
}
