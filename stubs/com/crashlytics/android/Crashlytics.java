package com.crashlytics.android;

/**
 * Stand-in for the crash-report kit, which no registry serves: a plain kit object that reports
 * nothing.
 */
public class Crashlytics {
}
