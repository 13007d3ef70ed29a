/*
 * On process start, keeps the application context in a static field for getAppContext, logs an
 * app-open event, starts the Crashlytics kit and initializes the Umeng game analytics agent.
 */
package cn.fenvaro.soundrecorder.app;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.smartads.plugin.GameApplication;
import com.umeng.analytics.game.UMGameAgent;

import app.support.EventTracker;
import app.support.KitLauncher;

public class MyApplication extends GameApplication {
	private static Context appContext;

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		EventTracker.getInstance(getApplicationContext()).trackEvent("InApp", "Openapp");

		Crashlytics crashlyticsKit = new Crashlytics();
		KitLauncher.start(new KitLauncher.Builder(this).kits(crashlyticsKit).build());

		UMGameAgent.init(this);
		UMGameAgent.setTraceSleepTime(false);
        // 1 * 60 * 1000 milliseconds is one minute, passed as the session-continue interval.
        UMGameAgent.setSessionContinueMillis(1 * 60 * 1000);
	}
}
