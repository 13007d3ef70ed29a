/*
 * Robolectric tests that drive the recordings page of MainActivity (view pager page 1) through its
 * list, toolbar menu, dialogs and player, and check both the views and the recording folder on
 * disk. Before each test, setUp empties that folder and writes three recordings plus
 * AudioRecorderTemporaryFile.amr, each with a set size, modification time and duration registered
 * with the Robolectric media shadows, and then builds the activity. Helpers click rows, checkboxes
 * and menu items and then idle the main looper, so posted work runs before the assertions. A
 * nested content provider stands in for the media store in the ringtone test.
 */
package cn.fenvaro.soundrecorder.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvaro.soundrecorder.MainActivity;
import cn.fenvaro.soundrecorder.util.PlayPauseButton;

import com.audio.recorder.free.R;

import app.support.FileInfo;
import app.support.RecorderController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Base modification time for the fixtures. The others are offset by 1000000 and 2000000 ms, so
     * Alpha is oldest, Gamma middle and Beta newest, and the default order asserted below is
     * oldest first.
     */
    private static final long JAN_15_2020_NOON = 1579089600000L;
    private File folder;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FileViewFragment library;

    @Before
    public void setUp() throws Exception {
        folder = new File(RecorderController.recordingDir);
        folder.mkdirs();
        // Files left by an earlier test would otherwise appear in the list and break the exact
        // name assertions.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        recording("Alpha (1).amr", 2, JAN_15_2020_NOON, 65000);
        recording("Beta (2).amr", 3, JAN_15_2020_NOON + 2000000, 5000);
        recording("Gamma (3).3gpp", 1, JAN_15_2020_NOON + 1000000, 125000);
        // The list assertions expect only three names, so this file must be left out of the list
        // even though it sits in the same folder.
        recording("AudioRecorderTemporaryFile.amr", 1, JAN_15_2020_NOON, 1000);
        // missingSdCardShowsItsPage switches this state to removed and expects the list to be
        // hidden.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.activity_main_view_pager)).setCurrentItem(1);
        idle();
        library = (FileViewFragment) MainActivity.getFragment(1);
    }

    private void recording(String name, int kilobytes, long modified, int durationMillis) throws Exception {
        File file = new File(folder, name);
        // Sizes are counted in units of 1000 bytes, so 2 writes 2000 bytes, which the row shows as
        // "2KB".
        Files.write(file.toPath(), new byte[kilobytes * 1000]);
        file.setLastModified(modified);
        // Durations must be registered for both the metadata retriever and the media player: the
        // row shows 65000 ms as "01:05", and the player's total time and seek bar max come from
        // the player info.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMillis));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (FileInfo item : library.fileItems) {
            names.add(item.name);
        }
        return names;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private ListView list() {
        return library.fileListView;
    }

    /**
     * Calls the activity's menu listener directly with the toolbar's item rather than clicking a
     * view, then idles so the handler's posted work lands.
     */
    private void menu(int id) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.menuItemClickListener.onMenuItemClick(toolbar.getMenu().findItem(id));
        idle();
    }

    /**
     * The position is a ListView child index, so it matches the fileItems order only while every
     * row is laid out as a child.
     */
    private void check(int position) {
        list().getChildAt(position).findViewById(R.id.file_checkbox).performClick();
        idle();
    }

    @Test
    public void listShowsRecordingsAndEmptyView() {
        // The default order is by modification time, oldest first, with the temporary file
        // excluded.
        assertEquals("[Alpha (1).amr, Gamma (3).3gpp, Beta (2).amr]", names().toString());
        View row = list().getChildAt(0);
        assertEquals("Alpha (1).amr", text(row, R.id.file_name));
        assertEquals("01:05", text(row, R.id.file_time_length));
        assertTrue(text(row, R.id.modified_time).startsWith("2020/01/15"));
        assertEquals("2KB", text(row, R.id.file_size));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

        for (File file : folder.listFiles()) {
            file.delete();
        }
        // After the folder is emptied, a refresh must empty fileItems and show the empty view.
        library.refreshFiles();
        idle();
        assertEquals(0, library.fileItems.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void tapPlaysAndButtonsMoveThePlayer() {
        // Row 2 is Beta (5000 ms), so the total reads "00:05" and the seek bar max is 5000.
        list().performItemClick(list().getChildAt(2), 2, 2);
        TextView total = (TextView) activity.findViewById(R.id.totaltime);
        assertEquals("00:05", total.getText().toString());
        assertEquals(5000, ((SeekBar) activity.findViewById(R.id.play_seek_bar)).getMax());

        PlayPauseButton button = (PlayPauseButton) activity.findViewById(R.id.mPlayPauseButton);
        assertTrue(button.isPlayed());
        activity.findViewById(R.id.mPlayPauseButton_layout).performClick();
        assertFalse(button.isPlayed());
        activity.findViewById(R.id.mPlayPauseButton_layout).performClick();
        assertTrue(button.isPlayed());
        // Trace from Beta, the last row: next wraps to Alpha ("01:05"). Forward then goes to Beta
        // ("00:05") and then to Gamma ("02:05"), so forward steps back through the list Alpha,
        // Gamma, Beta with wraparound.
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals("01:05", total.getText().toString());
        activity.findViewById(R.id.forwardButton).performClick();
        assertEquals("00:05", total.getText().toString());
        activity.findViewById(R.id.forwardButton).performClick();
        assertEquals("02:05", total.getText().toString());
    }

    @Test
    public void thePlayerKeepsToItsButton() {
        list().performItemClick(list().getChildAt(2), 2, 2);
        PlayPauseButton button = (PlayPauseButton) activity.findViewById(R.id.mPlayPauseButton);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.play_seek_bar);
        // Pauses first, so the drag below is checked against a paused player.
        activity.findViewById(R.id.mPlayPauseButton_layout).performClick();
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(1000);
        drag.onProgressChanged(seekBar, 1000, true);
        drag.onStopTrackingTouch(seekBar);
        // After a one second wait the progress must still be 1000 and the button still paused, so
        // seeking must not resume playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1000, seekBar.getProgress());
        assertFalse(button.isPlayed());

        activity.findViewById(R.id.mPlayPauseButton_layout).performClick();
        // From 1000 ms, Beta's remaining 4000 ms ends within five seconds. Completion must reset
        // the button and the progress to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(button.isPlayed());
        assertEquals(0, seekBar.getProgress());
        activity.findViewById(R.id.mPlayPauseButton_layout).performClick();
        assertTrue(button.isPlayed());

        // Gamma's source now fails with an IOException. Clicking row 1 (Gamma) must leave the
        // button in its not-played state.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(folder, "Gamma (3).3gpp").getAbsolutePath()),
                new IOException("corrupt"));
        list().performItemClick(list().getChildAt(1), 1, 1);
        assertFalse(button.isPlayed());
        controller.pause();
    }

    private void sort(int which, int button) {
        menu(R.id.ml_menu_sort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's list item picks the sort key and the chosen button picks the direction. The
        // button click is what applies both.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(which), which, which);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void sortDialogOrdersBothWaysAndIsKept() {
        // Item 1 with the positive button gives sizes 3, 2, 1 KB (Beta, Alpha, Gamma). With the
        // negative button it gives the reverse, as asserted at the end.
        sort(1, AlertDialog.BUTTON_POSITIVE);
        assertEquals("[Beta (2).amr, Alpha (1).amr, Gamma (3).3gpp]", names().toString());
        // Item 2 with the negative button gives durations 5 s, 65 s, 125 s. With the positive
        // button it gives the reverse.
        sort(2, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[Beta (2).amr, Alpha (1).amr, Gamma (3).3gpp]", names().toString());
        sort(2, AlertDialog.BUTTON_POSITIVE);
        assertEquals("[Gamma (3).3gpp, Alpha (1).amr, Beta (2).amr]", names().toString());
        // Item 0 with the negative button gives newest modified first, which is the reverse of the
        // default order.
        sort(0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[Beta (2).amr, Gamma (3).3gpp, Alpha (1).amr]", names().toString());
        sort(1, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[Gamma (3).3gpp, Alpha (1).amr, Beta (2).amr]", names().toString());

        // The activity is torn down and rebuilt in the same process, so the last sort choice must
        // be stored outside the activity instance.
        controller.pause().stop().destroy();
        start();
        assertEquals("[Gamma (3).3gpp, Alpha (1).amr, Beta (2).amr]", names().toString());
    }

    @Test
    public void checkedRowsSetTheToolbarAndShare() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // One checked row shows the count in the title and offers rename and more. Sharing one row
        // sends a single audio stream.
        check(0);
        assertEquals("Selected(1)", toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.rename).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.more).isVisible());
        menu(R.id.ml_menu_share);
        Intent one = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("audio/*", one.getType());

        // With two rows checked, rename is hidden and sharing switches to SEND_MULTIPLE with one
        // stream per checked file.
        check(1);
        assertEquals("Selected(2)", toolbar.getTitle().toString());
        assertFalse(toolbar.getMenu().findItem(R.id.rename).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.ml_menu_delete).isVisible());
        menu(R.id.ml_menu_share);
        Intent two = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, two.getAction());
        assertEquals(2, two.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Unchecking both rows must restore the normal menu, including sort.
        check(0);
        check(1);
        assertTrue(toolbar.getMenu().findItem(R.id.ml_menu_sort).isVisible());
    }

    private void rename(String name) {
        // Always toggles row 0, which is Alpha in the default order.
        check(0);
        menu(R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edittext)).setText(name);
        dialog.findViewById(R.id.ok_btn).performClick();
        idle();
    }

    @Test
    public void renameRenamesOnDiskUnlessEmptyOrTaken() {
        // An empty name is tried first. Renaming to "Beta (2)" must then fail with the alert
        // message because Beta (2).amr already exists, leaving Alpha on disk.
        rename("");
        rename("Beta (2)");
        assertEquals("The file could not be renamed",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(new File(folder, "Alpha (1).amr").exists());
        // The extension is kept, so "Delta" becomes Delta.amr. Afterwards every checkbox must be
        // cleared and the toolbar restored.
        rename("Delta");
        assertFalse(new File(folder, "Alpha (1).amr").exists());
        assertTrue(new File(folder, "Delta.amr").exists());
        assertTrue(names().contains("Delta.amr"));
        for (int i = 0; i < list().getChildCount(); i++) {
            assertFalse(((CheckBox) list().getChildAt(i).findViewById(R.id.file_checkbox)).isChecked());
        }
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Sound Recorder", toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.ml_menu_sort).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.rename).isVisible());
    }

    @Test
    public void deleteRemovesTheFilesAndRows() throws Exception {
        check(0);
        // Rows 0 and 2 are Alpha and Beta in the default order, so only Gamma may remain.
        check(2);
        menu(R.id.ml_menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits up to 500 rounds of 10 ms (about five seconds) for the progress dialog to close.
        // The sleep gives time to any work that does not run on the main looper, and idle runs
        // whatever it posts back.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(progress.isShowing());
        assertFalse(new File(folder, "Alpha (1).amr").exists());
        assertFalse(new File(folder, "Beta (2).amr").exists());
        assertEquals("[Gamma (3).3gpp]", names().toString());
    }

    /**
     * The phone's media store, as far as the ringtone needs it: it keeps one inserted row, row 1,
     * and inserts nothing for a file that has its row.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Values of the last accepted insert, or null before any insert. The provider keeps just
         * this one row, always with id 1.
         */
        ContentValues inserted;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A second insert for the same file path returns null instead of a new uri.
            if (inserted != null && inserted.get(MediaStore.MediaColumns.DATA).equals(values.get(MediaStore.MediaColumns.DATA))) {
                return null;
            }
            inserted = values;
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public String getType(Uri uri) {
            return inserted.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            // Matches only a selection written exactly as the DATA column followed by "=?", with
            // the stored path as its argument. addRow needs one value per projected column, so the
            // single value fits only a one-column projection.
            if (inserted != null && (MediaStore.MediaColumns.DATA + "=?").equals(selection)
                    && inserted.get(MediaStore.MediaColumns.DATA).equals(args[0])) {
                rows.addRow(new Object[]{1});
            }
            return rows;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports no rows changed, so the provider's contents change only through insert.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void moreSetsAsRingtone() {
        // Registers the provider under the media store authority, so the app's inserts and queries
        // reach it.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        check(0);
        menu(R.id.more);
        // The inserted row must be flagged as a ringtone and titled with the full file name,
        // extension included.
        assertTrue(media.inserted.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals("Alpha (1).amr", media.inserted.getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, shadowOf(activity).getNextStartedActivity().getAction());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone must point at the provider's row 1.
        assertEquals(1, ContentUris.parseId(ringtone));
        // Running "more" again for the same file must leave the default ringtone uri unchanged.
        // The provider's query finds the stored path, and insert refuses the duplicate.
        menu(R.id.more);
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void missingSdCardShowsItsPage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, a refresh must show the SD card page and hide the list.
        library.refreshFiles();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sd_not_available_page).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }
}
