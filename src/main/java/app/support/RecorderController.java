/*
 * Drives a sound recording session from the UI side: it starts, pauses and stops recording through
 * RecorderService's static methods, owns the output file, and reports state changes and errors to
 * a single OnStateChangedListener. saveTimingState persists the timing fields in the default
 * SharedPreferences, and the constructor reloads them, so elapsed time survives a new controller
 * instance. The sample path and length travel through a Bundle via saveState and restoreState.
 * State is an int: 1 while recording, 0 when idle, and 2 or 3 while the MediaPlayer position is
 * reported.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.fenvaro.soundrecorder.RecorderService;
import cn.fenvaro.soundrecorder.app.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * Controlador de serviço de gravação
 */
public class RecorderController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Resolved once at class load; every recording file is created in this folder.
     */
    public static final String recordingDir = MyApplication.getAppContext().getExternalFilesDir("sound_recorder").getPath();
    /**
     * Stays true until the first startRecording stamps the session start times.
     */
    public boolean firstSegment;
    /**
     * Set by pauseRecording; lets getElapsedSeconds show the frozen time while idle.
     */
    public boolean paused;
    private Context context;
    private OnStateChangedListener listener;
    private MediaPlayer player;
    private File recordingsFolder;
    private File sampleFile;
    private int sampleLength;
    /**
     * Wall-clock millis at which the current pause began; the next startRecording adds the gap
     * since then to sumPauseTime.
     */
    private long segmentStartTime;
    /**
     * Wall-clock millis of the latest start; sampleLength is measured from here.
     */
    private long recordStartTime;
    /**
     * Wall-clock millis at which the session's first segment began; 0 means no session has
     * started.
     */
    private long sampleStartTime;
    private int state;
    /**
     * Total paused millis, subtracted when computing elapsed time.
     */
    public long sumPauseTime;
    private SharedPreferences preferences;


    public RecorderController(Context context) {
        this.firstSegment = true;
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.sumPauseTime = this.preferences.getLong("sumPauseTime", 0);
        this.sampleStartTime = preferences.getLong("mSampleStartTime", 0);
        // Defaults to sampleStartTime, so a resume without a recorded pause adds no pause time.
        this.segmentStartTime = preferences.getLong("segmentStartTime", this.sampleStartTime);
        // A stored start time means a session is in progress, so the next startRecording must not
        // restamp it.
        if (this.sampleStartTime != 0)
            this.firstSegment = false;
        File recordingsFolder = new File(recordingDir);

        if (!recordingsFolder.exists()) {
            recordingsFolder.mkdirs();
        }

        this.recordingsFolder = recordingsFolder;

        // Picks up a recording the service is already running.
        this.restoreFromService();
    }



    private void notifyStateChanged(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public int getMaxAmplitude() {
        // Amplitude is polled from the service only in state 1; every other state reports 0.
        return this.state != 1 ? 0 : RecorderService.getAmplitude();
    }

    public File getSampleFile() {
        return this.sampleFile;
    }

    /**
     * Each edit is committed synchronously; the constructor reads back these same keys.
     */
    public void saveTimingState() {
        this.preferences.edit().putLong("sumPauseTime", this.sumPauseTime).commit();
        this.preferences.edit().putLong("mSampleStartTime", this.sampleStartTime).commit();
        this.preferences.edit().putLong("segmentStartTime", this.segmentStartTime).commit();
    }

    public void setState(int state) {
        if (state != this.state) {
            this.state = state;

            this.notifyStateChanged(this.state);
        }
    }

    /**
     * stopAll first ends any active recording or playback. A new temp file is created only when no
     * sample exists, so resuming after a pause reuses the same path. Example: a first start at
     * t=10000 sets both start times to 10000 and adds 0 pause; a pause at 15000 stamps
     * segmentStartTime; a resume at 18000 adds 3000, so elapsed time at 20000 is
     * (20000-10000-3000)/1000 = 7 s.
     */
    public void startRecording(int outputFormat, String filename, String extension, boolean highQuality, long maxFileSize) {
        this.stopAll();
        if (this.sampleFile == null) {
            try {
                this.sampleFile = File.createTempFile("recording", extension, this.recordingsFolder);
                // createTempFile gives a unique name; renameSample then tries to move the file to
                // filename plus the same extension, and the temp name stays if that is skipped or
                // fails.
                this.renameSample(filename);
            } catch (IOException e) {
                // The service is never started when the file cannot be created.
                this.notifyError(1);
                return;
            }
        }
        RecorderService.startRecording(this.context, outputFormat, this.sampleFile.getAbsolutePath(), highQuality, maxFileSize);

        recordStartTime = System.currentTimeMillis();

        if (this.firstSegment) {
            this.segmentStartTime = this.recordStartTime;
            this.sampleStartTime = this.recordStartTime;
            this.firstSegment = false;
        }

        this.sumPauseTime += recordStartTime - segmentStartTime;

    }

    /**
     * sampleFile must be set, because its path is read directly.
     */
    public void saveState(Bundle recorderState) {
        recorderState.putString("sample_path", this.sampleFile.getAbsolutePath());
        recorderState.putInt("sample_length", this.sampleLength);
    }

    /**
     * Renames only outside states 1 and 2 and keeps the text from the last dot; for example,
     * /dir/recording123.m4a renamed to talk becomes /dir/talk.m4a. sampleFile changes only when
     * the paths differ and renameTo succeeds.
     */
    public void renameSample(String newName) {
        if (this.sampleFile != null) {
            if (this.state != 1 && this.state != 2) {
                if (!TextUtils.isEmpty(newName)) {
                    String oldPath = this.sampleFile.getAbsolutePath();
                    File newFile = new File(this.sampleFile.getParent() + "/" + newName + oldPath.substring(oldPath.lastIndexOf('.')));
                    if (!TextUtils.equals(oldPath, newFile.getAbsolutePath()) && this.sampleFile.renameTo(newFile)) {
                        this.sampleFile = newFile;
                    }
                }
            }
        }
    }

    /**
     * While the service records, adopts its start time and output path and sets state 1 directly,
     * without notifying the listener. Returns false when the controller believes it is recording
     * but the service is not, or when it holds a sample of length 0.
     */
    public boolean restoreFromService() {
        boolean valid = true;
        if (RecorderService.isRecording()) {
            this.state = 1;
            this.recordStartTime = RecorderService.getStartTime();
            this.sampleFile = new File(RecorderService.getOutputPath());
        } else if (this.state == 1) {
            valid = false;
        } else if (this.sampleFile != null && this.sampleLength == 0) {
            valid = false;
        }
        return valid;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Tells the listener 0 but leaves the state field as it was.
     */
    public void deleteSample() {
        this.stopAll();
        if (this.sampleFile != null) {
            this.sampleFile.delete();
        }

        this.sampleFile = null;
        this.sampleLength = 0;

        this.notifyStateChanged(0);
    }

    public void notifyError(int code) {
        if (listener != null) {
            listener.onError(code);
        }
    }

    /**
     * Ignores the bundle when the path is missing, the length is missing (read as -1), the file is
     * gone, or it names the current sample. Otherwise it deletes the current sample and its file
     * before adopting the saved one.
     */
    public void restoreState(Bundle recorderState) {
        String samplePath = recorderState.getString("sample_path");
        if (samplePath == null) {
            return;
        }

        int sampleLength = recorderState.getInt("sample_length", -1);
        if (sampleLength == -1) {
            return;
        }

        File file = new File(samplePath);
        if (!file.exists()) {
            return;
        }
        if (this.sampleFile != null && this.sampleFile.getAbsolutePath().compareTo(file.getAbsolutePath()) == 0) {
            return;
        }

        deleteSample();
        this.sampleFile = file;
        this.sampleLength = sampleLength;

        notifyStateChanged(0);
    }

    /**
     * In state 1, wall time since session start minus pauses; in states 2 and 3, the player
     * position; when idle and paused, time up to the pause. For example, start 10000, pause at
     * 15000 and no earlier pauses give 5 s. Any other case clears the timing fields to 0.
     */
    public int getElapsedSeconds() {
        int seconds = 0;
        if (this.state == 1) {
            seconds = (int) ((System.currentTimeMillis() - sampleStartTime - sumPauseTime) / 1000);
        } else if ((this.state == 2 || this.state == 3) && this.player != null) {
            seconds = this.player.getCurrentPosition() / 1000;
        } else if (this.state == 0 && this.paused) {
            seconds = (int) ((segmentStartTime - sampleStartTime - sumPauseTime) / 1000);
        } else {
            this.sampleStartTime = 0;
            this.sumPauseTime = 0;
        }
        return seconds;
    }

    /**
     * Unlike deleteSample, leaves the file on disk, forces state 0, and recreates the folder if it
     * was removed.
     */
    public void reset() {
        this.stopAll();
        this.sampleLength = 0;
        this.sampleFile = null;
        this.state = 0;
        File recordingsFolder = new File(recordingDir);
        if (!recordingsFolder.exists()) {
            recordingsFolder.mkdirs();
        }
        this.recordingsFolder = recordingsFolder;
        this.notifyStateChanged(0);
    }

    public int getSampleLength() {
        return this.sampleLength;
    }

    /**
     * sampleLength is whole seconds since recordStartTime, rounded down and raised to at least 1,
     * so restoreFromService still sees a sub-second sample as non-empty.
     */
    public void stopRecording() {
        Log.d("recorder", "stopRecording");

        if (RecorderService.isRecording()) {
            RecorderService.stopRecording(this.context);
            this.sampleLength = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
            if (this.sampleLength == 0) {
                this.sampleLength = 1;
            }
        }
    }

    /**
     * Stamps segmentStartTime before pausing the service so the next start can add the pause gap;
     * sampleLength covers only the current segment.
     */
    public void pauseRecording() {
        if (RecorderService.isRecording()) {
            this.paused = true;
            this.segmentStartTime = System.currentTimeMillis();
            RecorderService.pauseRecording(this.context);
            this.sampleLength = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
            if (this.sampleLength == 0) {
                this.sampleLength = 1;
            }
        }
    }

    /**
     * setState(0) notifies the listener only if the state actually changes.
     */
    public void stopPlayback() {
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
            this.setState(0);
        }

    }

    public void stopAll() {
        this.stopRecording();
        this.stopPlayback();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.stopAll();
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so onCompletion is not called
     * afterwards.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.stopAll();

        this.notifyError(1);

        return true;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * This class itself reports only error code 1.
     */
    public interface OnStateChangedListener {
        void onError(int error);

        void onStateChanged(int state);
    }
}
