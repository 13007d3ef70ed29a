/*
 * Runs whole recordings end to end: MainActivity and its recorder page, RecorderService, the
 * home-screen widgets and the files left in the recording folder. Robolectric only queues started
 * services, so runService replays each queued start intent into one service instance, and click
 * chains a view click, a looper idle and that replay. The WritingMediaRecorder shadow writes
 * segment files whose text shows how they were joined: segments holding "#!AMR-WB\n1" and
 * "#!AMR-WB\n2" become one file "#!AMR-WB\n12", with the header kept once. ProviderWidgetManager
 * lets updates sent by provider name reach the widgets.
 */
package cn.fenvaro.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.fenvaro.soundrecorder.util.SmallRecordWidget;

import com.audio.recorder.free.R;

import app.support.RecorderController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WritingMediaRecorder.class, ProviderWidgetManager.class})
public class RecorderTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SoundRecorder page;
    // Built from the first replayed intent and then kept, so every later command reaches the same
    // service, as on a device; null until a service is started.
    private ServiceController<RecorderService> service;
    private File folder;

    @Before
    public void setUp() {
        // RecorderService and WritingMediaRecorder keep their state in static fields, so they are
        // reset here, or an earlier test's recording would carry over.
        RecorderService.state = "finished";
        RecorderService.outputPath = null;
        WritingMediaRecorder.segments = 0;
        WritingMediaRecorder.busy = false;
        // The folder is emptied because several tests compare its full, sorted listing.
        folder = new File(RecorderController.recordingDir);
        folder.mkdirs();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // The recorder page is the pager's first fragment.
        page = (SoundRecorder) MainActivity.getFragment(0);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs RecorderService with every intent that the app has started, as Android would. */
    private void runService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // A command may start the service again, so the loop runs until the queue is empty, idling
        // after each command so that posted UI updates land.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(RecorderService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
            idle();
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
        runService();
    }

    private String contentOf(String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder, name).toPath()));
    }

    private String notificationText() {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the text extra of the first notification posted.
        return shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text");
    }

    private String[] folderNames() {
        String[] names = folder.list();
        // File.list gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void recordPauseResumeStopJoinsSegments() throws Exception {
        TextView name = (TextView) activity.findViewById(R.id.record_name);
        // The default name numbers recordings, starting at 1.
        assertEquals("MyRecord (1)", name.getText().toString());
        click(R.id.record_button);
        assertEquals("recording", RecorderService.state);
        assertTrue(activity.findViewById(R.id.stop_button).isEnabled());
        assertEquals("Recording…", notificationText());
        // The timer is checked against real time passing, so the test sleeps for real; the looper
        // idle then runs the posted refresh, showing 00:01 after 1.1 s.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.timer_view)).getText().toString());

        // Pause then resume starts a second segment; stop joins both, hence the body 12 after a
        // single header, and the next default name moves on to 2.
        click(R.id.record_button);
        assertEquals("paused", RecorderService.state);
        click(R.id.record_button);
        assertEquals("recording", RecorderService.state);
        click(R.id.stop_button);
        assertEquals("finished", RecorderService.state);

        assertEquals("[MyRecord (1).amr]", Arrays.toString(folderNames()));
        assertEquals("#!AMR-WB\n12", contentOf("MyRecord (1).amr"));
        assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.ml_menu_share).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.ml_menu_play).isVisible());
        assertEquals("MyRecord (2)", name.getText().toString());
        // Destroying the service must leave its wake lock released.
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void anEmptyFirstSegmentStillSaves() throws Exception {
        click(R.id.record_button);
        // The encoder had written nothing yet when the pause came.
        Files.write(new File(folder, "AudioRecorderTemporaryFile.amr").toPath(), new byte[0]);
        click(R.id.record_button);
        click(R.id.record_button);
        click(R.id.stop_button);
        // The zero-byte first segment is joined without error, and the recording is still saved
        // under its name.
        assertEquals("[MyRecord (1).amr]", Arrays.toString(folderNames()));
        assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOutputThatCannotBeWrittenKeepsItsSegments() throws Exception {
        click(R.id.record_button);
        click(R.id.record_button);
        click(R.id.record_button);
        // A directory with a file in it now stands where the joined file should go, so saving
        // fails; both are removed after the stop.
        File output = new File(folder, "MyRecord (1).amr");
        File inside = new File(output, "inside");
        output.delete();
        output.mkdir();
        inside.createNewFile();
        click(R.id.stop_button);
        inside.delete();
        output.delete();
        assertEquals("Recording could not be saved", ShadowToast.getTextOfLatestToast());
        // On failure both segment files are kept, the second with a (2) suffix, each holding its
        // own header and body.
        assertEquals("#!AMR-WB\n1", contentOf("AudioRecorderTemporaryFile.amr"));
        assertEquals("#!AMR-WB\n2", contentOf("AudioRecorderTemporaryFile(2).amr"));
    }

    @Test
    public void aRecorderThatCannotStartLeavesTheStateAsItWas() throws Exception {
        // With busy set the start fails: the state stays finished and the user sees a toast.
        WritingMediaRecorder.busy = true;
        click(R.id.record_button);
        assertEquals("finished", RecorderService.state);
        assertEquals("The recorder could not start", ShadowToast.getTextOfLatestToast());
        WritingMediaRecorder.busy = false;
        click(R.id.record_button);
        assertEquals("recording", RecorderService.state);
        click(R.id.stop_button);
        // The file holds only segment 1, so the failed start left no segment behind.
        assertEquals("#!AMR-WB\n1", contentOf("MyRecord (1).amr"));
    }

    @Test
    public void discardWhilePausedAfterAResumeDeletesTheRecording() {
        // Record, pause, resume, pause: discard then removes both segments, and no file is saved.
        click(R.id.record_button);
        click(R.id.record_button);
        click(R.id.record_button);
        click(R.id.record_button);
        click(R.id.discard_button);
        assertEquals(0, folder.list().length);
        assertEquals("Recording deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Recording stopped", notificationText());
    }

    @Test
    public void nameChangedWhilePausedNamesTheRecording() throws Exception {
        RecordNameEditText name = (RecordNameEditText) activity.findViewById(R.id.record_name);
        click(R.id.record_button);
        click(R.id.record_button);
        name.requestFocus();
        // A blank name is refused: losing focus puts the previous name back.
        name.setText("   ");
        name.clearFocus();
        assertEquals("MyRecord (1)", name.getText().toString());
        name.requestFocus();
        name.setText(" Meeting ");
        // Enter trims the spaces around the typed name.
        name.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("Meeting", name.getText().toString());
        click(R.id.record_button);
        assertEquals("Meeting", name.getText().toString());
        click(R.id.record_button);
        // A second rename while paused still counts, and the file takes the last name given.
        name.requestFocus();
        name.setText("Meeting notes");
        name.clearFocus();
        click(R.id.stop_button);
        assertEquals("[Meeting notes.amr]", Arrays.toString(folderNames()));
        assertEquals("#!AMR-WB\n12", contentOf("Meeting notes.amr"));
    }

    /** Commits a setting, opens the app again and records two segments. */
    private void recordTwoSegmentsAfter(SharedPreferences.Editor setting) {
        // Finishing first and then running setUp gives a new activity that reads the committed
        // setting, with statics and folder reset as well; two segments are then recorded and
        // joined.
        activity.finish();
        setting.commit();
        setUp();
        click(R.id.record_button);
        click(R.id.record_button);
        click(R.id.record_button);
        click(R.id.stop_button);
    }

    private SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    @Test
    public void threeGppSettingRecordsA3gppFile() throws Exception {
        recordTwoSegmentsAfter(settings().putString("pref_key_record_type", "audio/3gpp"));
        assertEquals("[MyRecord (1).3gpp]", Arrays.toString(folderNames()));
        // The 3gpp header written by the shadow shows the output format changed with the setting.
        assertEquals("3gpp\n12", contentOf("MyRecord (1).3gpp"));
    }

    @Test
    public void lowQualityJoinsNarrowbandSegments() throws Exception {
        recordTwoSegmentsAfter(settings().putBoolean("pref_key_enable_high_quality", false));
        // Low quality switches the joined file to the narrowband header #!AMR.
        assertEquals("#!AMR\n12", contentOf("MyRecord (1).amr"));
    }

    @Test
    public void errorBroadcastsReachTheUser() {
        // Error codes arrive by broadcast, and codes 3 and 2 each map to their own toast.
        activity.sendBroadcast(new Intent("com.android.soundrecorder.broadcast").putExtra("error_code", 3));
        idle();
        assertEquals("A call is on: recording is not possible", ShadowToast.getTextOfLatestToast());
        activity.sendBroadcast(new Intent("com.android.soundrecorder.broadcast").putExtra("error_code", 2));
        idle();
        assertEquals("The recorder could not start", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneCallAndLowMemoryStopAndSave() {
        click(R.id.record_button);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call stops and saves the recording; runService delivers any service intents
        // this queued, and the name field is editable again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        runService();
        assertEquals("finished", RecorderService.state);
        assertEquals("[MyRecord (1).amr]", Arrays.toString(folderNames()));
        assertTrue(activity.findViewById(R.id.record_name).isEnabled());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The clock moves two seconds forward before recording starts again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        idle();
        click(R.id.record_button);
        assertEquals("recording", RecorderService.state);
        // Low memory on the running service likewise stops and saves, giving the second numbered
        // file.
        service.get().onLowMemory();
        idle();
        runService();
        assertEquals("finished", RecorderService.state);
        assertEquals("[MyRecord (1).amr, MyRecord (2).amr]", Arrays.toString(folderNames()));
    }

    @Test
    public void shareAndPlayTheLatestRecording() {
        click(R.id.record_button);
        click(R.id.stop_button);
        String path = new File(folder, "MyRecord (1).amr").getAbsolutePath();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.menuItemClickListener.onMenuItemClick(toolbar.getMenu().findItem(R.id.ml_menu_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // ShadowMediaPlayer needs media info for the path before it can prepare it; the 5000 ms
        // duration is why the total time reads 00:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        activity.menuItemClickListener.onMenuItemClick(toolbar.getMenu().findItem(R.id.ml_menu_play));
        // After 400 ms the play action has moved the pager to the library page, index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.activity_main_view_pager)).getCurrentItem());
        assertEquals("00:05", ((TextView) activity.findViewById(R.id.totaltime)).getText().toString());
    }

    @Test
    public void pausedRecordingSurvivesARestart() {
        click(R.id.record_button);
        click(R.id.record_button);
        Bundle state = new Bundle();
        // The page's saved state is fed into a fresh RecorderController, as after a restart;
        // restoring it brings back the same sample file.
        page.onSaveInstanceState(state);
        RecorderController restarted = new RecorderController(RuntimeEnvironment.getApplication());
        // A new controller does not start with firstSegment set.
        assertFalse(restarted.firstSegment);
        restarted.restoreState(state);
        assertEquals(SoundRecorder.recorderController.getSampleFile(), restarted.getSampleFile());
        restarted.startRecording(MediaRecorder.OutputFormat.AMR_WB, "MyRecord (1)", ".amr", true, -1);
        // The restored controller can start again onto the restored file, and its elapsed count
        // reads 0 right after.
        restarted.setState(1);
        assertEquals(0, restarted.getElapsedSeconds());
    }

    @Test
    public void reopeningWhilePausedKeepsTheTimer() throws Exception {
        click(R.id.record_button);
        Thread.sleep(1100);
        click(R.id.record_button);
        // The activity is torn down while paused and a new one is built; the timer must still show
        // the 1.1 s recorded before, then count on to 00:02 after resuming.
        controller.pause().stop().destroy();
        runService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        TextView timer = (TextView) activity.findViewById(R.id.timer_view);
        assertEquals("00:01", timer.getText().toString());
        click(R.id.record_button);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:02", timer.getText().toString());
        click(R.id.stop_button);
    }

    @Test
    public void turningThePhoneKeepsThePagesAndTheRecording() {
        click(R.id.record_button);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // assertSame shows the activity is kept through the orientation change, and so is the
        // recorder page with its running recording.
        controller.configurationChange(landscape);
        idle();
        assertSame(activity, controller.get());
        assertSame(page, MainActivity.getFragment(0));
        click(R.id.stop_button);
        assertEquals("[MyRecord (1).amr]", Arrays.toString(folderNames()));
        assertEquals("MyRecord (2)", ((TextView) activity.findViewById(R.id.record_name)).getText().toString());
    }

    @Test
    public void warningsAreOnWhileThePageIsOutOfSight() {
        click(R.id.record_button);
        controller.pause();
        // The service intents are read straight from the queue, before any runService: pausing the
        // activity sends action_type 3 and resuming sends 4.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(3, intent.getIntExtra("action_type", 0));
        controller.resume();
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(4, intent.getIntExtra("action_type", 0));
        click(R.id.stop_button);
    }

    @Test
    public void leavingTheAppClearsNotifications() {
        click(R.id.record_button);
        click(R.id.stop_button);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Recording stopped", notificationText());
        controller.pause().stop().destroy();
        // Once the activity is destroyed and the queued intents run, no notification is left,
        // including "Recording stopped".
        runService();
        assertEquals(0, shadowOf(notifications).size());
    }

    private View widgetClick(int widgetId, int viewId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        // Clicks inside the widget's rendered views; the view is fetched again afterwards because
        // updates may rebuild it.
        shadowOf(manager).getViewFor(widgetId).findViewById(viewId).performClick();
        idle();
        runService();
        return shadowOf(manager).getViewFor(widgetId);
    }

    private int imageOf(View widget, int viewId) {
        // Gives the resource id that the image's drawable was made from.
        return shadowOf(((ImageView) widget.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    /** A new process has lost the widget's views; the home screen replaces its views on each update. */
    private void restartProcessFor(Class<?> widget) throws Exception {
        // Nulling the static field by reflection drops the cached views; with the manager
        // recreating views on every update, the finished broadcast makes the widget build and push
        // a full set before any click.
        Field views = widget.getDeclaredField("remoteViews");
        views.setAccessible(true);
        views.set(null, null);
        shadowOf(AppWidgetManager.getInstance(activity)).setAlwaysRecreateViewsDuringUpdate(true);
        activity.sendBroadcast(new Intent("update_record_widget").putExtra("status", "finished"));
        idle();
    }

    @Test
    public void bigWidgetStartsPausesAndStops() throws Exception {
        int id = shadowOf(AppWidgetManager.getInstance(activity)).createWidget(RecordWidget.class, R.layout.widget_layout);
        restartProcessFor(RecordWidget.class);
        // Each click moves the service state and switches the pressed button's image to its off
        // drawable; stop leaves one saved file.
        View widget = widgetClick(id, R.id.widget_start_img);
        assertEquals("recording", RecorderService.state);
        assertEquals(R.drawable.widget_button_start_off, imageOf(widget, R.id.widget_start_img));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_mikefeng_img_recording).getVisibility());
        widget = widgetClick(id, R.id.widget_pause_img);
        assertEquals("paused", RecorderService.state);
        assertEquals(R.drawable.widget_button_pause_off, imageOf(widget, R.id.widget_pause_img));
        widget = widgetClick(id, R.id.widget_stop_img);
        assertEquals("finished", RecorderService.state);
        assertEquals(R.drawable.widget_button_stop_off, imageOf(widget, R.id.widget_stop_img));
        assertEquals("[MyRecord (1).amr]", Arrays.toString(folderNames()));
    }

    @Test
    public void smallWidgetStartsAndStops() throws Exception {
        int id = shadowOf(AppWidgetManager.getInstance(activity)).createWidget(SmallRecordWidget.class, R.layout.small_widget_layout);
        restartProcessFor(SmallRecordWidget.class);
        View widget = widgetClick(id, R.id.small_widget_start_img);
        assertEquals("recording", RecorderService.state);
        // The small widget hides its start image while recording and shows it again once finished.
        assertEquals(View.GONE, widget.findViewById(R.id.small_widget_start_img).getVisibility());
        widget = widgetClick(id, R.id.small_widget_stop_img);
        assertEquals("finished", RecorderService.state);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.small_widget_start_img).getVisibility());
        assertEquals("[MyRecord (1).amr]", Arrays.toString(folderNames()));
    }
}
