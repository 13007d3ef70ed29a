/*
 * Drives the main screen through Robolectric: the launch itself, the reply to a refused microphone
 * permission, two drawer rows and the settings screen they lead to. Each test starts a fresh
 * activity through start(), which idles the main looper so work posted during launch has run
 * before any assert. Dialogs and started activities are read back from Robolectric shadows.
 */
package cn.fenvaro.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.audio.recorder.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsTitleTabsAndBannerAndAsksForTheMicrophone() {
        MainActivity activity = start();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Sound Recorder", toolbar.getTitle().toString());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Recorder", tabs.getTabAt(0).getText().toString());
        assertEquals("Library", tabs.getTabAt(1).getText().toString());
        // Passes if any EventTracker log entry ends with the open-app event; the order and number
        // of entries do not matter.
        boolean tracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            tracked |= item.msg.endsWith("InApp: Openapp");
        }
        assertTrue(tracked);
        // The microphone must be the first permission in the last request the activity made.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The banner only shows up after looper time passes; one second later it is expected as
        // the decor view's last child, a RelativeLayout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof RelativeLayout);
    }

    @Test
    public void deniedMicrophoneOffersExitOrAppSettings() {
        MainActivity activity = start();
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Clearing the queue first means the next started activity read below can only come from
        // the dialog's button, not from the launch.
        shadowOf(activity).clearNextStartedActivities();
        // Request code 1 with a denial raises the dialog that explains why the microphone is
        // needed.
        activity.onRequestPermissionsResult(1, permissions, denied);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The recorder needs the microphone permission to record.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens this app's details in Settings and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        MainActivity other = start();
        shadowOf(other).clearNextStartedActivities();
        other.onRequestPermissionsResult(1, permissions, denied);
        dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only finishes the activity; no other activity is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void drawerRecorderAndRateRows() {
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_main_view_pager);
        // Moving to page 1 first shows that the recorder row really switches the pager back to
        // page 0.
        pager.setCurrentItem(1);
        activity.findViewById(R.id.recorder_menu_layout).performClick();
        assertEquals(0, pager.getCurrentItem());
        // The rate row opens the store page for this package through a view intent.
        activity.findViewById(R.id.rate_menu_layout).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.audio.recorder.free"), market.getData());
    }

    @Test
    public void drawerSettingsOpensTheSettingsScreen() {
        MainActivity activity = start();
        activity.findViewById(R.id.setting_menu_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // The intent that was started is fed to a new SettingActivity, as Android would start it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);

        CheckBox highQuality = (CheckBox) settings.findViewById(R.id.hight_quality_check);
        assertTrue(highQuality.isChecked());
        // Clicking the row toggles both the box and the stored preference; clicking the box itself
        // toggles back and writes true under pref_key_enable_high_quality.
        settings.findViewById(R.id.hight_quality_layout).performClick();
        assertFalse(highQuality.isChecked());
        assertFalse(SettingFragment.isHighQualityEnabled(settings));
        highQuality.performClick();
        assertTrue(highQuality.isChecked());
        assertTrue(preferences.getBoolean("pref_key_enable_high_quality", false));

        // The 3gpp radio stores the MIME type and also reaches the live recorder page held by
        // MainActivity.getFragment(0), so the running page sees the new type.
        settings.findViewById(R.id.radio_3gpp).performClick();
        assertEquals("audio/3gpp", preferences.getString("pref_key_record_type", null));
        assertEquals("audio/3gpp", ((SoundRecorder) MainActivity.getFragment(0)).recordType);

        // The opensource row opens an about dialog with the app name and version.
        settings.findViewById(R.id.opensource).performClick();
        android.support.v7.app.AlertDialog about = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sound Recorder\nVersion:1.0",
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());

        // The return button closes the settings screen.
        settings.findViewById(R.id.activity_setting_btn_return).performClick();
        assertTrue(settings.isFinishing());
    }
}
