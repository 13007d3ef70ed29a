/*
 * Lists the audio files of a recording directory in a ListView, plays the chosen one with a
 * MediaPlayer and tracks checkbox selection for actions on several files. onCreateView builds a
 * FileViewInteractionHub, then initViews binds the FileListAdapter to the shared fileItems list,
 * which loadDirectory, sortFiles and sortBy fill and reorder in place. The track is chosen by
 * setting playingPath and currentIndex (onFileSelected, playPath, playPrevious, playNext,
 * playRandom) and calling startPlayback. playState (0 idle, 1 playing, 2 paused) decides whether
 * startPlayback resumes or reloads, and progressUpdater keeps the seek bar in step every 100 ms.
 * The static checkedStates map, keyed by list position, is shared between the fragment and its
 * static nested adapter.
 */
package cn.fenvaro.soundrecorder.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvaro.soundrecorder.MainActivity;
import cn.fenvaro.soundrecorder.RecorderService;
import cn.fenvaro.soundrecorder.app.MyApplication;
import cn.fenvaro.soundrecorder.util.PlayPauseButton;

import com.audio.recorder.free.R;

import app.support.RecorderController;
import app.support.FileInfo;
import app.support.FileInteractionListener;
import app.support.SettingsManager;
import app.support.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FileViewFragment extends Fragment implements
        MediaPlayer.OnCompletionListener, View.OnClickListener, FileInteractionListener {
    /**
     * Static so the static nested adapter can switch the activity's mode from checkbox clicks; it
     * stays null until onCreateView runs.
     */
    public static MainActivity mainActivity = null;

    /**
     * List position to checked flag. It is static so the static adapter and isNoneChecked share
     * it, and each new FileListAdapter replaces it, which drops all checks. Keys are positions,
     * not files, so a reorder leaves checks on whatever rows now sit at those positions.
     */
    private static HashMap<Integer, Boolean> checkedStates;

    /**
     * Index into fileItems of the current track, used by previous/next to step from it and by the
     * adapter to highlight it. Being static, it is shared by every instance of the fragment.
     */
    private static int currentIndex = 0;
    private AppCompatSeekBar seekBar;
    public ListView fileListView;
    private TextView totalTimeText;
    private FileListAdapter adapter;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageButton randomButton;
    private TextView startTimeText;
    /**
     * Path handed to MediaPlayer.setDataSource; startPlayback does nothing while it is null.
     */
    private String playingPath = null;
    Handler handler = new Handler();
    private boolean isRefreshing = false;
    private boolean isFlagSet = false;
    private boolean isSequentialPlay = true;
    /**
     * The same list object is given to the adapter, so clearing or sorting it in place changes the
     * rows once the adapter is notified.
     */
    public ArrayList<FileInfo> fileItems = new ArrayList<>();
    private View rootView;

    /**
     * Playback
     */
    private FrameLayout playPauseLayout;
    private PlayPauseButton playPauseButton;
    /**
     * Playback music
     */
    private MediaPlayer mediaPlayer = null;

    private String timerFormat;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Runs for every progress change, including the 100 ms updates from progressUpdater,
            // so the elapsed-time label always matches the bar.
            startTimeText.setText(formatTime(progress));
            // Only changes by the user seek, and they go on playing only while playing.
            // Programmatic updates from progressUpdater just refresh the time label.
            if (fromUser && mediaPlayer != null) {
                mediaPlayer.seekTo(progress);
                if (playState == 1) {
                    mediaPlayer.start();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback halts while the thumb is dragged; onStopTrackingTouch resumes it only if
            // the state is still playing.
            if (mediaPlayer != null)
                mediaPlayer.pause();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mediaPlayer != null) {
                // The final seek uses the thumb's resting position. In the paused state (2) the
                // player stays paused at the new position.
                mediaPlayer.seekTo(seekBar.getProgress());
                if (playState == 1) {
                    mediaPlayer.start();
                }
            }
        }

    };

    /**
     * 0 idle, 1 playing, 2 paused; only setPlayState changes it, and that also keeps the button
     * image in step.
     */
    private int playState = 0;
    protected SharedPreferences preferences = null;

    /**
     * Runnable timer task
     * Runnable 定时任务
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // 检查mediaPlayer是否有效
            if (mediaPlayer != null) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                // Re-posts itself every 100 ms. The chain ends only when mediaPlayer becomes null
                // (stopPlayback or a failed load), so it keeps polling while paused.
                handler.postDelayed(progressUpdater, 100);
            }
        }
    };
    private FileViewInteractionHub interactionHub;

    /**
     * Converts milliseconds to whole seconds and splits them into minutes and seconds for
     * timer_format, e.g. 125000 ms gives s = 125, formatted with 2 and 5. Minutes are not wrapped
     * at 60.
     */
    private String formatTime(long millisecond) {
        Log.d("test", String.valueOf(millisecond));

        int s = (int) (millisecond / 1000);
        return String.format(
                getResources().getString(R.string.timer_format), s / 60, s % 60);
    }

    /**
     * Builds a fresh, unsorted list from recordingDir. It applies no pending-operation filter and
     * no temporary-file exclusion, and returns an empty list when the directory is missing or
     * listFiles returns null.
     */
    public static ArrayList<FileInfo> listRecordings() {
        ArrayList<FileInfo> fileItems = new ArrayList<FileInfo>();
        File file = new File(RecorderController.recordingDir);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    if (FileUtil.isSupportedFile(subFile
                            .getAbsolutePath())) {
                        FileInfo item = FileUtil.createItem(
                                subFile, null,
                                SettingsManager.getInstance()
                                        .getSettings());
                        if (item != null) {
                            fileItems.add(item);
                        }
                    }
                }
            }
        }
        return fileItems;
    }

    /**
     * The empty view is looked up each time and skipped if the layout lacks it.
     */
    private void setEmptyViewVisible(boolean visible) {
        View emptyView = rootView.findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Walks keys 0 to size-1, which assumes positions were stored without gaps, as getView does.
     * An empty map counts as none checked.
     */
    private static boolean isNoneChecked() {
        if (checkedStates.size() > 0) {
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Needs rootView and interactionHub set first, because the adapter receives the hub. The
     * random button starts disabled and isSequentialPlay is true, so previous and next step
     * through the list in order.
     */
    private void initViews() {

        startTimeText = (TextView) rootView.findViewById(R.id.starttime);
        fileListView = (ListView) rootView.findViewById(R.id.file_path_list);
        adapter = new FileListAdapter(mainActivity, R.layout.file_browser_item, fileItems, interactionHub);
        fileListView.setAdapter(adapter);

        totalTimeText = (TextView) rootView.findViewById(R.id.totaltime);
        seekBar = (AppCompatSeekBar) rootView.findViewById(R.id.play_seek_bar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        timerFormat = getResources().getString(R.string.timer_format);

        playPauseButton = (PlayPauseButton) rootView.findViewById(R.id.mPlayPauseButton);
        playPauseLayout = (FrameLayout) rootView.findViewById(R.id.mPlayPauseButton_layout);
        previousButton = (ImageButton) rootView.findViewById(R.id.forwardButton);
        nextButton = (ImageButton) rootView.findViewById(R.id.nextButton);

        randomButton = (ImageButton) rootView.findViewById(R.id.randomButton);
        randomButton.setEnabled(false);

        playPauseLayout.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);

    }

    /**
     * Steps back one track and wraps from the first to the last, e.g. with 3 items index 0 becomes
     * 2. An empty list does nothing.
     */
    private void playPrevious() {
        if (fileItems.size() != 0) {
            if (!isSequentialPlay) {
                playRandom();
            } else {
                if (currentIndex > 0) {
                    currentIndex--;
                    playingPath = fileItems.get(currentIndex).path;
                    // Stopping first drops the state to idle, so startPlayback loads the new path
                    // instead of resuming a paused player on the old track.
                    stopPlayback();
                    startPlayback();

                    adapter.setSelectedPosition(currentIndex);
                    // Invalidating redraws every row so the highlight moves to currentIndex.
                    adapter.notifyDataSetInvalidated();
                } else {
                    currentIndex = fileItems.size() - 1;
                    playingPath = fileItems.get(currentIndex).path;
                    stopPlayback();
                    startPlayback();

                    adapter.setSelectedPosition(currentIndex);
                    adapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    private void playNext() {
        if (fileItems.size() != 0) {
            if (!isSequentialPlay) {
                playRandom();
            } else {
                // Advances one track and wraps from the last to the first, e.g. with 3 items index
                // 2 becomes 0. A negative index also restarts at 0.
                if (currentIndex < fileItems.size() - 1 && currentIndex >= 0) {
                    currentIndex++;
                    playingPath = fileItems.get(currentIndex).path;
                    stopPlayback();
                    startPlayback();

                    adapter.setSelectedPosition(currentIndex);
                    adapter.notifyDataSetInvalidated();
                } else {
                    currentIndex = 0;
                    playingPath = fileItems.get(currentIndex).path;
                    stopPlayback();
                    startPlayback();

                    adapter.setSelectedPosition(currentIndex);
                    adapter.notifyDataSetInvalidated();
                }

            }
        }
    }

    /**
     * Compares each item's path with the service's current output path. The last match wins, and 0
     * is returned when nothing matches, which looks the same as a match at 0.
     */
    public int getPlayingPosition() {
        int position = 0;
        for (int i = 0; i < fileItems.size(); i++) {
            if (fileItems.get(i).path.equals(RecorderService
                    .getOutputPath())) {// 对比listview集合中数据文件的路径 与 正在录音的数据文件的路径作比较，是同一个文件则记录其位置
                position = i;
            }
        }
        return position;
    }

    @Override
    public View findViewById(int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * Returns null for any position outside 0 to size-1 instead of throwing.
     */
    @Override
    public FileInfo getItem(int position) {
        if (position >= 0 && position <= fileItems.size() - 1) {
            return fileItems.get(position);
        } else {
            return null;
        }
    }

    public void shareSelected() {
        interactionHub.shareFiles();
    }

    /**
     * Does nothing when the state is unchanged, so the button toggles only on a real transition. A
     * value other than 0, 1 or 2 updates the field but leaves the button as it is.
     */
    public void setPlayState(int playState) {
        if (playState != this.playState) {
            this.playState = playState;
            switch (this.playState) {
                case 0:// idle
                    playPauseButton.setPlayed(false);
                    playPauseButton.toggle();
                    break;
                case 1:// playing
                    playPauseButton.setPlayed(true);
                    playPauseButton.toggle();
                    break;
                case 2:// paused
                    playPauseButton.setPlayed(false);
                    playPauseButton.toggle();
                    break;
            }
        }
    }

    /**
     * Sorts the shared list in place, then posts the adapter refresh to the UI thread through
     * notifyDataChanged.
     */
    public void sortFiles(FileSortHelper sort) {
        Collections.sort(fileItems, sort.getComparator());
        notifyDataChanged();
    }

    @Override
    public void onFileOpened(FileInfo f) {

    }

    @Override
    public void onFileSelected(FileInfo f, int index) {
        // Plays the tapped row: record its index and path, load it and move the highlight to it.
        currentIndex = index;
        playingPath = f.path;
        startPlayback();

        adapter.setSelectedPosition(currentIndex);
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void runOnUi(Runnable r) {
        mainActivity.runOnUiThread(r);
    }

    /**
     * Same sequence as onFileSelected, but for a caller that already has the path and index.
     */
    public void playPath(String path, int index) {
        currentIndex = index;
        playingPath = path;
        startPlayback();

        adapter.setSelectedPosition(currentIndex);
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Handles only the keys "duration", "size" and "date"; any other key leaves the order
     * unchanged. Ascending puts smaller values first, e.g. durations 5000 and 2000 become 2000,
     * 5000, while descending returns the opposite signs. Unlike sortFiles, it notifies the adapter
     * directly instead of through runOnUi.
     */
    public void sortBy(String key, final boolean ascending) {

        if (key.equals("duration")) {
            Collections.sort(fileItems, new Comparator<FileInfo>() {
                public int compare(FileInfo d1, FileInfo d2) {
                    if (ascending) {
                        if (d1.duration > d2.duration) {
                            return 1;
                        } else if (d1.duration == d2.duration) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else {
                        if (d1.duration < d2.duration) {
                            return 1;
                        }
                        if (d1.duration == d2.duration) {
                            return 0;
                        }
                        return -1;
                    }
                }
            });
            adapter.notifyDataSetChanged();
        }

        if (key.equals("size")) {
            Collections.sort(fileItems, new Comparator<FileInfo>() {
                public int compare(FileInfo d1, FileInfo d2) {
                    if (ascending) {
                        if (d1.size > d2.size) {
                            return 1;
                        } else if (d1.size == d2.size) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else {
                        if (d1.size < d2.size) {
                            return 1;
                        }
                        if (d1.size == d2.size) {
                            return 0;
                        }
                        return -1;
                    }
                }
            });
            adapter.notifyDataSetChanged();
        }

        if (key.equals("date")) {
            Collections.sort(fileItems, new Comparator<FileInfo>() {
                public int compare(FileInfo d1, FileInfo d2) {
                    if (ascending) {
                        if (d1.date > d2.date) {
                            return 1;
                        } else if (d1.date == d2.date) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else {
                        if (d1.date < d2.date) {
                            return 1;
                        }
                        if (d1.date == d2.date) {
                            return 0;
                        }
                        return -1;
                    }
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false only when rootDir is missing or not a directory, and then leaves fileItems
     * untouched. Otherwise the list is cleared first; if listFiles returns null it stays empty,
     * and the empty view is not updated.
     */
    @Override
    public boolean loadDirectory(String rootDir, FileSortHelper fileSortHelper) {

        File dir = new File(rootDir);
        boolean sdError = false;

        if (dir.exists() && dir.isDirectory()) {

            fileItems.clear();
            File[] files = dir.listFiles();

            if (files != null) {
                for (File file : files) {
                    // While an operation is under way, the paths it holds are left out of the
                    // listing.
                    if (interactionHub.isOperationPending()
                            && interactionHub.isPending(file.getPath())) {
                        continue;
                    }
                    if (FileUtil.isSupportedFile(file
                            .getAbsolutePath())) {
                        FileInfo item = FileUtil.createItem(file, null,
                                SettingsManager.getInstance().getSettings());
                        // createItem may reject a file, and such files are skipped.
                        if (item == null) {
                            continue;
                        }
                        // Files whose name contains this marker are kept out of the list.
                        if (!item.name.contains("AudioRecorderTemporaryFile")) {
                            fileItems.add(item);
                        }
                    }
                }
                // Sorting also notifies the adapter, so the rows refresh after every load.
                sortFiles(fileSortHelper);

                setEmptyViewVisible(fileItems.size() == 0);
            }
        } else {
            sdError = true;
        }
        return !sdError;
    }

    /**
     * The local list shadows the field, so fileItems is not changed. Unlike loadDirectory, it does
     * not exclude the temporary-file name and does not sort.
     */
    public ArrayList<FileInfo> scanFilteredFiles() {
        ArrayList<FileInfo> fileItems = new ArrayList<FileInfo>();
        File file = new File(
                RecorderController.recordingDir);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    if (interactionHub.isOperationPending()
                            && interactionHub.isPending(subFile
                            .getPath())) {
                        continue;
                    }

                    if (FileUtil.isSupportedFile(subFile
                            .getAbsolutePath())) {
                        FileInfo item = FileUtil.createItem(
                                subFile, null,
                                SettingsManager.getInstance()
                                        .getSettings());
                        if (item != null) {
                            fileItems.add(item);
                        }
                    }
                }
            }
        }
        return fileItems;
    }

    public void setSelectedAsRingtone() {
        interactionHub.setAsRingtone(getActivity());
    }

    public void renameSelected() {
        // Refreshes the hub's selection from the checkboxes before the dialog reads it.
        interactionHub.updateSelection();
        interactionHub.showRenameDialog();
        // The dialog has taken its file, so selection mode ends.
        resetSelectionState();
    }

    public void deleteSelected() {
        interactionHub.deleteSelected();
    }

    /**
     * Posted to the UI thread because it changes view visibility and notifies the adapter.
     */
    @Override
    public void refreshFiles() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                updateSdCardState();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The count is read after clearing, so the activity receives the size of whatever selection
     * the hub has left, then returns to mode 2 and rebuilds its menus.
     */
    public void resetSelectionState() {
        interactionHub.clearSelection();
        adapter.notifyDataSetChanged();

        mainActivity.setSelectedCount(interactionHub
                .getSelectedFiles().size());
        mainActivity.setMode(2);
        mainActivity.getWindow().invalidatePanelMenu(
                Window.FEATURE_OPTIONS_PANEL);
        mainActivity.invalidateOptionsMenu();
    }

    /**
     * Shows either the unavailable page or the list. The hub is asked to refresh only when storage
     * is mounted.
     */
    public void updateSdCardState() {
        boolean isSdMounted = FileUtil
                .isSdCardMounted();
        rootView.findViewById(R.id.sd_not_available_page).setVisibility(
                isSdMounted ? View.GONE : View.VISIBLE);
        fileListView.setVisibility(isSdMounted ? View.VISIBLE : View.GONE);

        if (isSdMounted) {
            interactionHub.refreshList();
        }
    }

    /**
     * Returns the static activity rather than the fragment's own host lookup, so it depends on
     * onCreateView having run.
     */
    @Override
    public Context getContext() {
        return mainActivity;
    }

    @Override
    public void notifyDataChanged() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Stops playback and releases the player.
     */
    public void stopPlayback() {
        // Runs only when a player exists and the state is not idle. It resets the bar, releases
        // the player and nulls it, which also ends the progressUpdater chain.
        if (mediaPlayer != null && playState != 0) {
            seekBar.setProgress(0);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            setPlayState(0);
        }
    }

    /**
     * Starts playback of the current path, or resumes it when paused.
     */
    public void startPlayback() {
        // In the paused state it resumes the existing player without reloading, even if
        // playingPath changed. In the playing state the old player is released first. In both the
        // playing and idle states a new player is prepared synchronously.
        if (playingPath != null) {
            if (playState == 2) {
                mediaPlayer.start();
            } else {
                if (playState == 1) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(playingPath);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.prepare();
                    // The duration is in milliseconds, so the bar's range is in milliseconds too,
                    // and the label uses whole seconds, e.g. 185000 ms gives 185 s, formatted as 3
                    // and 5.
                    int time = mediaPlayer.getDuration() / 1000;
                    seekBar.setMax(mediaPlayer.getDuration());
                    seekBar.setProgress(0);
                    totalTimeText
                            .setText(String.format(timerFormat, time / 60, time % 60));
                    mediaPlayer.start();
                    // Starts a new polling chain for the seek bar.
                    handler.post(progressUpdater);

                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    // The file could not be loaded: the player is dropped and nothing plays.
                    e.printStackTrace();
                    // Releases the half-built player and returns early, so setPlayState(1) below
                    // is skipped.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    setPlayState(0);
                    return;
                }
            }
            // Reached after either a resume or a successful fresh start.
            setPlayState(1);
        }
    }

    protected void playRandom() {
        // Picks floor(random × size), e.g. with 4 items and a random value of 0.6 it picks 2. With
        // an empty list it gives 0, but the check below then skips playback. The same track can be
        // picked again.
        currentIndex = (int) (Math.random() * fileItems.size());
        if (fileItems.size() != 0) {
            playingPath = fileItems.get(currentIndex).path;
            stopPlayback();
            startPlayback();

            adapter.setSelectedPosition(currentIndex);
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Pauses playback.
     */
    public void pausePlayback() {
        // The player is kept, so progressUpdater keeps polling and startPlayback can resume from
        // the same position.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            setPlayState(2);
        }
    }

    @Override
    public void onClick(View v) {
        // The forwardButton id is wired to playPrevious. The random button has no case here, so
        // its clicks do nothing.
        switch (v.getId()) {
            case R.id.forwardButton:
                playPrevious();
                break;
            case R.id.mPlayPauseButton_layout:
                if (playState == 1) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
                break;
            case R.id.nextButton:
                playNext();
                break;
        }
    }

    /**
     * Rows are drawn from hub.getFileItem(position), not from the ArrayAdapter's own list, though
     * that list fixes the row count.
     */
    public static class FileListAdapter extends ArrayAdapter<FileInfo> {
        private Context context;
        private LayoutInflater inflater;
        private FileViewInteractionHub hub;

        /**
         * -1 means no row is highlighted.
         */
        private int selectedPosition = -1;

        public FileListAdapter(Context context, int textViewResourceId, List<FileInfo> objects,
                               FileViewInteractionHub hub) {
            super(context, textViewResourceId, objects);
            inflater = LayoutInflater.from(context);
            // Replaces the shared map, so a new adapter starts with nothing checked.
            checkedStates = new HashMap<Integer, Boolean>();
            this.hub = hub;
            this.context = context;
        }

        /**
         * Uses decimal units and truncates, e.g. 1500000 bytes gives 1500, which is at least 1000,
         * so it becomes 1 and shows "1MB"; 999999 gives "999KB", and under 1000 bytes shows "0KB".
         */
        private String formatSize(long size) {
            int fileSize = (int) (size / 1000);
            if (fileSize < 1000) {
                return fileSize + "KB";
            }
            fileSize = fileSize / 1000;

            return fileSize + "MB";
        }

        public static HashMap<Integer, Boolean> getCheckedStates() {
            return checkedStates;
        }

        private String formatDate(long date) {
            // A new formatter per call, using the default locale and time zone.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(date));
        }

        private String formatDuration(long millisecond) {
            Log.d("test", String.valueOf(millisecond));

            int s = (int) (millisecond / 1000);
            return String.format(
                    context.getResources().getString(R.string.timer_format), s / 60, s % 60);
        }

        /**
         * Sets the highlighted position.
         *
         * @param value
         */
        public void setSelectedPosition(int value) {
            this.selectedPosition = value;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // The holder is reused when the list recycles a row, so the findViewById lookups
            // happen only once per inflated view.
            FileInfo fileItem = hub.getFileItem(position);
            ViewHolder h = null;
            if (convertView != null) {
                h = (ViewHolder) convertView.getTag();
            } else {
                h = new ViewHolder();

                convertView = inflater.inflate(R.layout.file_browser_item, parent,
                        false);
                h.checkboxArea = (FrameLayout) convertView
                        .findViewById(R.id.file_checkbox_area);
                h.nameText = (TextView) convertView.findViewById(R.id.file_name);
                h.countText = (TextView) convertView.findViewById(R.id.file_count);
                h.lengthText = (TextView) convertView.findViewById(R.id.file_time_length);
                h.modifiedTimeText = (TextView) convertView
                        .findViewById(R.id.modified_time);
                h.sizeText = (TextView) convertView.findViewById(R.id.file_size);

                h.checkBox = (AppCompatCheckBox) convertView
                        .findViewById(R.id.file_checkbox);
                h.itemLayout = (LinearLayout) convertView.findViewById(R.id.file_item_layout);
                convertView.setTag(h);
            }

            // Only the row at selectedPosition gets the pressed background; every other row gets
            // the selector again, so recycled views drop an old highlight.
            if (selectedPosition == position) {
                h.itemLayout.setBackgroundDrawable(MyApplication.getAppContext().getResources().getDrawable(R.drawable.background_list_press));
            } else {
                h.itemLayout.setBackgroundDrawable(MyApplication.getAppContext().getResources().getDrawable(R.drawable.flie_list_bg_selector));
            }

            h.nameText.setText(fileItem.name);
            h.countText.setText("");
            h.lengthText.setText(formatDuration(fileItem.duration));
            h.modifiedTimeText.setText(formatDate(fileItem.date));
            h.sizeText.setText(formatSize(fileItem.size));
            // The listener is rebuilt on every bind so it captures this row's position. A missing
            // or false entry becomes true, and true becomes false.
            h.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    if (checkedStates.get(position) == null) {
                        checkedStates.put(position, true);
                    } else if (checkedStates.get(position)) {
                        checkedStates.put(position, false);
                    } else {
                        checkedStates.put(position, true);
                    }

                    // Mode 2 when nothing is checked and mode 3 otherwise; either way the hub's
                    // selection and the count are refreshed before the menus are rebuilt.
                    if (isNoneChecked()) {
                        mainActivity.setMode(2);
                        hub.updateSelection();
                        mainActivity.setSelectedCount(hub
                                .getSelectedFiles().size());

                    } else {
                        mainActivity.setMode(3);

                        hub.updateSelection();
                        mainActivity.setSelectedCount(hub
                                .getSelectedFiles().size());

                    }
                    mainActivity.getWindow().invalidatePanelMenu(
                            Window.FEATURE_OPTIONS_PANEL);
                    mainActivity.invalidateOptionsMenu();
                }
            });


            // Restores the checkbox from the map. A row without an entry is recorded as false,
            // which keeps the keys without gaps for isNoneChecked.
            if (getCheckedStates().get(position) != null) {
                h.checkBox.setChecked(getCheckedStates().get(position));
            } else {
                h.checkBox.setChecked(false);
                checkedStates.put(position, false);
            }

            // The empty listener makes the area clickable, so taps on it are consumed there
            // without action.
            h.checkboxArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                }
            });

            return convertView;
        }

        class ViewHolder {
            FrameLayout checkboxArea;
            AppCompatCheckBox checkBox;
            LinearLayout itemLayout;
            TextView countText = null;
            TextView modifiedTimeText = null;
            TextView nameText = null;
            TextView sizeText = null;
            TextView lengthText = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A finished track is released and the state goes to idle; nothing moves on to the next
        // file.
        stopPlayback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The activity and rootView must be set before initViews builds the adapter and looks up
        // views.
        mainActivity = (MainActivity) getActivity();
        rootView = inflater.inflate(R.layout.file_explorer_list, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);

        interactionHub = new FileViewInteractionHub(this);
        // Any exception from setting the path is swallowed, and setup continues with whatever path
        // the hub has.
        try {
            interactionHub
                    .setCurrentPath(RecorderController.recordingDir);
        } catch (Exception e) {
        }
        interactionHub.setMode(FileViewInteractionHub.Mode.View);

        // initViews must come before updateSdCardState, which uses fileListView.
        initViews();
        updateSdCardState();
        // Applies the saved order, defaulting to date ascending.
        sortBy(preferences.getString("sort_mode", "date"),
                preferences.getBoolean("is_ascending", true));
        return rootView;
    }

    @Override
    public void onPause() {
        // Leaving the screen releases the player, so playback does not go on in the background.
        super.onPause();
        stopPlayback();
    }
}
