/*
 * Background service that records from the microphone through MediaRecorder. It is driven by
 * intents whose action_type extra selects start, stop, pause, timer and widget commands in
 * onStartCommand. Pausing stops and releases the recorder, so each start writes a new temporary
 * segment. A recording is therefore the list tempFiles; stopping queues saveRecording, which
 * renames a single segment or concatenates several into outputPath, then stops the service. The
 * static fields recorder, state, outputPath and recordStartTime are read by the UI and the widget.
 * Each state change is mirrored to preferences, the widget broadcast, the open page and a
 * notification.
 */
package cn.fenvaro.soundrecorder;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.audio.recorder.free.R;

import app.support.NotificationHelper;
import app.support.RecordLimiter;
import app.support.RecorderController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecorderService extends Service implements MediaRecorder.OnErrorListener {
    /**
     * Taken from the page's controller when one exists, otherwise created in onCreate; widget
     * start and pause commands go through it.
     */
    public static RecorderController controller;
    /**
     * Final file path of the current recording, set at each segment start; its last three
     * characters choose the AMR or 3GPP handling.
     */
    public static String outputPath = null;
    /**
     * One of "recording", "paused" or "finished"; onStartCommand sets it after each command, and
     * the widget commands branch on it.
     */
    public static String state = "finished";
    public SharedPreferences preferences;
    /**
     * Set when each segment starts, so after a pause and resume it holds the resume time.
     */
    private static long recordStartTime = 0;
    /**
     * Non-null only while a segment is being written; isRecording and getAmplitude read it from
     * outside.
     */
    private static MediaRecorder recorder = null;
    private RecordLimiter limiter;
    /**
     * Set by code 3 to run duration checks; cleared by code 4, by pause, by stop and at each new
     * segment.
     */
    private boolean isTiming;
    private Notification notification;
    private NotificationManager notificationManager;
    private TelephonyManager telephonyManager;
    private KeyguardManager keyguardManager;
    private PowerManager.WakeLock wakeLock;
    private Intent statusIntent;

    // 停止录制延时任务
    private Runnable resetStoppingTask = new Runnable() {
        @Override
        public void run() {
            // Runs 1000 ms after a stop, letting interruptRecording act again.
            isStopping = false;
        }
    };
    /**
     * Created on the thread that creates the service, so saveTask, the reset and stopSelf run in
     * the order they were posted.
     */
    private Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopSelf();
        }
    };
    /**
     * Blocks interruptRecording from saving twice; resetStoppingTask clears it.
     */
    private boolean isStopping = false;
    // 计时开始
    private final Handler timerHandler = new Handler();
    // 接电话时，停止录音
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            // Ringing and off-hook both end the recording; only the idle state is ignored.
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                requestStop();
            }
        }
    };

    // 内部文件
    private List<String> tempFiles = new ArrayList<>();

    /**
     * Returns the peak amplitude that MediaRecorder reports since the previous call, or 0 while
     * paused or stopped.
     */
    public static int getAmplitude() {
        if (recorder == null) {
            return 0;
        } else {
            return recorder.getMaxAmplitude();
        }
    }

    public static long getStartTime() {
        return recordStartTime;
    }

    /**
     * Replaces any existing file with an empty one; a creation failure is only printed, and the
     * File object is still returned.
     */
    private File createFile(String filePath) {
        File recordFile = new File(filePath);
        if (recordFile.exists()) {
            recordFile.delete();
        }
        try {
            recordFile.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return recordFile;
    }

    public static String getOutputPath() {
        return outputPath;
    }

    /**
     * Appends (2), (3) and so on until no such name with the output's extension exists in
     * recordingDir. Example: with X.amr and X(2).amr present, the result is X(3).
     */
    private String uniqueFileName(String fileName) {
        if (fileExists(fileName)) {
            int i = 2;
            while (true) {
                String temp = fileName + "(" + i + ")";
                if (!fileExists(temp)) {
                    fileName = temp;
                    break;
                } else {
                    i++;
                }
            }
        }
        return fileName;
    }

    private boolean fileExists(String fileName) {
        // Looks under recordingDir with the extension chosen from outputPath, so outputPath must
        // already be set, as beginRecording does first.
        File file = new File(RecorderController.recordingDir + "/" + fileName.trim() + (isAmrFormat() ? ".amr" : ".3gpp"));
        return file.exists();
    }

    // 计时任务
    private Runnable durationTicker = new Runnable() {
        @Override
        public void run() {
            // Runs only while a recorder exists and timing is on; checkDuration reposts it, so
            // clearing either one ends the loop.
            if (recorder != null) {
                if (isTiming) {
                    checkDuration();
                }
            }
        }
    };

    // 合并临时文件并保存录音
    private void saveRecording() {
        // With no segments there is nothing to save; a failure toast is shown and stopSelf is not
        // requested.
        if (tempFiles.size() > 0) {
            File outputFile = createFile(outputPath);
            // A single segment is moved into place by renaming it onto outputPath.
            if (tempFiles.size() == 1) {
                File tempFile = new File(tempFiles.get(0));
                if (!tempFile.exists()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                    // On this failure and the next, the segment stays on disk and the service is
                    // not stopped.
                    return;
                }
                if (!tempFile.renameTo(outputFile)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (outputFile != null) {
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(outputFile);
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                        // The segments are kept, as when a single segment cannot be renamed.
                        Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (outputStream != null) {
                        for (int i = 0; i < tempFiles.size(); i++) {
                            try {
                                File tempFile = new File(tempFiles.get(i));
                                FileInputStream inputStream = null;
                                try {
                                    inputStream = new FileInputStream(tempFile);
                                } catch (FileNotFoundException ex) {
                                    continue;
                                }
                                try {
                                    int bufferLength;
                                    // The buffer is sized to the bytes available() reports for the
                                    // segment, and each write uses that full length.
                                    byte[] buffer = new byte[inputStream.available()];
                                    bufferLength = buffer.length;
                                    // The first segment is copied whole, header included, so the
                                    // output begins with exactly one header.
                                    if (i == 0) {
                                        while (inputStream.read(buffer) > 0) {
                                            outputStream.write(buffer, 0, bufferLength);
                                        }
                                    } else {
                                        // 后续片段跳过文件头
                                        while (inputStream.read(buffer) > 0) {
                                            // Drops the segment's own AMR header when the output
                                            // name ends in amr: "#!AMR\n" (narrowband) is 6 bytes,
                                            // "#!AMR-WB\n" 9. Otherwise drops 5 bytes.
                                            if (isAmrFormat()) {
                                                // For "#!AMR\n", index 5 holds '\n', giving 6; for
                                                // "#!AMR-WB\n", index 5 holds '-', giving 9.
                                                int header = buffer[5] == '\n' ? 6 : 9;
                                                outputStream.write(buffer, header, bufferLength - header);
                                            } else {
                                                outputStream.write(buffer, 5, bufferLength - 5);
                                            }
                                        }
                                    }
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                } catch (FileNotFoundException ex) {
                                } catch (IOException ex) {
                                }
                            } catch (Exception ex) {
                            }
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.flush();
                                outputStream.close();
                            } catch (IOException ex) {
                                Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }
            }
            // When the page has flagged the recording for deletion, the success toast is skipped
            // and deleteFiles also removes the output.
            if (!preferences.getBoolean("isDeleteRecord", false)) {
                Toast.makeText(getApplicationContext(), getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            }
            deleteFiles(tempFiles);
            // The service is asked to stop only when the save reaches this point; the failure
            // paths above return earlier.
            stopHandler.sendMessage(stopHandler.obtainMessage());
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            saveRecording();
        }
    };

    /**
     * Error codes used here are 2 for prepare, start or recorder failures, and 3 when start fails
     * during a call.
     */
    private void sendErrorBroadcast(int error) {
        Intent intent = new Intent("com.android.soundrecorder.broadcast");
        intent.putExtra("error_code", error);
        sendBroadcast(intent);
    }

    /**
     * Starts one segment. recordName is the final output path, and its suffix decides the
     * temporary file's extension. On a prepare or start failure, the segment is removed from
     * tempFiles and recorder is left null, which onStartCommand checks.
     */
    private void beginRecording(int outputFormat, String recordName, boolean highQuality, long maxFileSize) {
        outputPath = recordName;
        // The temporary name gets (2), (3) and so on when taken, so segments left from earlier
        // pauses are not overwritten.
        String recordFilePath = uniqueFileName("AudioRecorderTemporaryFile");
        if (isAmrFormat()) {
            recordFilePath = RecorderController.recordingDir + "/" + recordFilePath + ".amr";
        } else {
            recordFilePath = RecorderController.recordingDir + "/" + recordFilePath + ".3gpp";
        }
        tempFiles.add(recordFilePath);
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        // The limiter is reset for each segment; a size limit is set only when maxFileSize is not
        // -1, and widget starts pass -1.
        limiter.reset();
        if (maxFileSize != -1) {
            limiter.setLimit(new File(recordFilePath), maxFileSize);
        }
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (Exception ex) {
        }
        // 3GPP uses AAC at 44100 or 22050 Hz. Any other format uses AMR: wideband at 16000 Hz when
        // highQuality, narrowband at 8000 Hz otherwise. Each path gives the limiter its own bit
        // rate.
        if (outputFormat == MediaRecorder.OutputFormat.THREE_GPP) {
            limiter.setBitRate(163840);
            recorder.setAudioSamplingRate(highQuality ? 44100 : 22050);
            recorder.setOutputFormat(outputFormat);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } else {
            limiter.setBitRate(16384);
            recorder.setAudioSamplingRate(highQuality ? 16000 : 8000);
            recorder.setOutputFormat(outputFormat);
            recorder.setAudioEncoder(highQuality ? MediaRecorder.AudioEncoder.AMR_WB : MediaRecorder.AudioEncoder.AMR_NB);
        }
        recorder.setOutputFile(recordFilePath);
        recorder.setOnErrorListener(this);
        try {
            recorder.prepare();
        } catch (IOException e) {
            sendErrorBroadcast(2);
            tempFiles.remove(recordFilePath);
            recorder.reset();
            recorder.release();
            recorder = null;
            return;
        }
        try {
            recorder.start();
            // The start time, wake lock and notification are taken only after start succeeds;
            // isTiming stays false until the page sends code 3.
            recordStartTime = System.currentTimeMillis();
            wakeLock.acquire();
            isTiming = false;
            broadcastRecordingState();
            showRecordingNotification();
        } catch (RuntimeException exception) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // A start failure during a call is reported as 3, any other as 2.
            if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
                sendErrorBroadcast(3);
            } else {
                sendErrorBroadcast(2);
            }
            tempFiles.remove(recordFilePath);
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    // 开始录音
    public static void startRecording(Context context, int outputFormat, String filePath, boolean highQuality, long maxFileSize) {
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra("action_type", 1);
        intent.putExtra("format", outputFormat);
        intent.putExtra("path", filePath);
        intent.putExtra("high_quality", highQuality);
        intent.putExtra("max_file_size", maxFileSize);
        context.startService(intent);
    }

    // 停止录音
    public static void stopRecording(Context context) {
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra("action_type", 2);
        context.startService(intent);
    }

    /**
     * Compares the last three characters of outputPath, so "x.amr" gives true and "x.3gpp" gives
     * false; outputPath needs at least three characters.
     */
    private boolean isAmrFormat() {
        return outputPath.substring(outputPath.length() - 3, outputPath.length()).equals("amr");
    }

    /**
     * Deletes the segments and empties the list. If the isDeleteRecord preference is set, it also
     * deletes the saved output and resets the flag.
     */
    private void deleteFiles(List<String> paths) {
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        paths.clear();
        if (preferences.getBoolean("isDeleteRecord", false)) {
            File file = new File(outputPath);
            if (file.exists()) {
                file.delete();
            }
            preferences.edit().putBoolean("isDeleteRecord", false).commit();
            Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    // 暂停录音
    public static void pauseRecording(Context context) {
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra("action_type", 5);
        context.startService(intent);
    }

    // 获取录音状态
    public static boolean isRecording() {
        // Paused counts as not recording, because pausing releases the recorder.
        return recorder != null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("action_type")) {
                // A missing or non-int value reads as 0, which matches no case.
                switch (bundle.getInt("action_type", 0)) {
                    case 1:
                        try {
                            beginRecording(bundle.getInt("format"),
                                    bundle.getString("path"),
                                    bundle.getBoolean("high_quality"),
                                    bundle.getLong("max_file_size"));
                        } catch (Exception ex) {
                            // 捕获可能异常
                            ex.printStackTrace();
                            break;
                        }
                        // A recorder that could not prepare or start leaves the state as it was.
                        if (recorder == null) {
                            break;
                        }
                        // State, preferences, widget and page change only after a segment has
                        // actually started.
                        state = "recording";
                        // record_state stores 1 for recording, 0 for finished and 2 for paused.
                        preferences.edit().putInt("record_state", 1)
                                .commit();
                        statusIntent = new Intent("update_record_widget");
                        statusIntent.putExtra("status", "recording");
                        sendBroadcast(statusIntent);
                        if (MainActivity.getFragment(0) != null) {
                            ((SoundRecorder) MainActivity.getFragment(0)).updateRecordingState(true);
                        }
                        break;
                    case 2:
                        // The state switches to finished at once, while the save runs later on
                        // stopHandler.
                        interruptRecording();
                        state = "finished";
                        preferences.edit().putInt("record_state", 0)
                                .commit();
                        statusIntent = new Intent("update_record_widget");
                        statusIntent.putExtra("status", "finished");
                        sendBroadcast(statusIntent);
                        if (MainActivity.getFragment(0) != null) {
                            ((SoundRecorder) MainActivity.getFragment(0)).onRecordingStopped();
                            ((SoundRecorder) MainActivity.getFragment(0)).refreshViews();
                        }
                        break;
                    case 5:
                        // Pausing ends the current segment; the next start adds a new one, which
                        // is appended when saving.
                        pauseRecorder();
                        state = "paused";
                        preferences.edit().putInt("record_state", 2)
                                .commit();
                        statusIntent = new Intent("update_record_widget");
                        statusIntent.putExtra("status", "paused");
                        sendBroadcast(statusIntent);
                        if (MainActivity.getFragment(0) != null) {
                            ((SoundRecorder) MainActivity.getFragment(0)).onRecordingPaused();
                        }
                        break;
                    case 6:
                        // 录音已结束时清除通知
                        if (state.equals("finished")) {
                            notificationManager.cancelAll();
                        }
                        break;
                    // Starts the duration checks; ignored while no segment is active.
                    case 3:
                        if (recorder != null) {
                            isTiming = true;
                            timerHandler.post(durationTicker);
                        }
                        break;
                    case 4:
                        // With isTiming false, durationTicker skips checkDuration and does not
                        // repost, and the recording notification is shown again.
                        isTiming = false;
                        if (recorder != null) {
                            showRecordingNotification();
                        }
                        break;
                    case 100:
                        // From finished, a new name is numbered getMaxNumberSuffix() + 1 and
                        // stored, so with "(3)" the highest saved it is "MyRecord (4)". From paused,
                        // the highest number is reused for the recording in progress.
                        if (state.equals("finished") || state.equals("paused")) {
                            String nameTemp;
                            if (state.equals("finished")) {
                                nameTemp = "MyRecord (" + (MainActivity.getMaxNumberSuffix() + 1) + ")";
                                preferences.edit().putString("record_file_name", nameTemp).commit();
                            } else {
                                nameTemp = "MyRecord (" + MainActivity.getMaxNumberSuffix() + ")";
                            }
                            // Widget starts always use wideband AMR at high quality with no size
                            // limit.
                            controller.startRecording(MediaRecorder.OutputFormat.AMR_WB, nameTemp, ".amr", true, -1);
                        } else if (state.equals("recording")) {
                            // 录音中再次点击开始则暂停
                            controller.pauseRecording();
                        }
                        break;
                    case 110:
                        // A pause from the widget acts only while recording.
                        if (state.equals("recording")) {
                            controller.pauseRecording();
                        }
                        break;
                    case 120:
                        requestStop();
                        break;
                }
            } else {
                return super.onStartCommand(intent, flags, startId);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * While recording or paused, sends a stop intent to this service, which handles it later as
     * code 2.
     */
    private void requestStop() {
        if (state.equals("recording") || state.equals("paused")) {
            stopRecording(this);
        }
    }

    /**
     * A stop failure is ignored; the segment stays in tempFiles either way and is included in the
     * later save.
     */
    private void pauseRecorder() {
        if (recorder != null) {
            isTiming = false;
            try {
                recorder.stop();
            } catch (RuntimeException ex) {
                // 不用处理
            }
            recorder.release();
            recorder = null;
            broadcastRecordingState();
            showPausedNotification();
        }
    }

    @Override
    public void onDestroy() {
        // Call-state listening ends with the service; the wake lock is released only if held.
        telephonyManager.listen(phoneStateListener, 0);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Static fields outlive the service, so a new instance starts without a recorder.
        recorder = null;
        if (SoundRecorder.recorderController != null) {
            controller = SoundRecorder.recorderController;
        } else {
            controller = new RecorderController(this);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        notification = null;
        limiter = new RecordLimiter();
        isTiming = false;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SoundRecorder");
        // Each segment acquires it again; the one release in onDestroy must free it.
        wakeLock.setReferenceCounted(false);
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onError(MediaRecorder mp, int what, int extra) {
        sendErrorBroadcast(2);
        requestStop();
    }

    private void interruptRecording() {
        // Stop commands, from the page, a widget, a call, a recorder error or low memory, can
        // arrive close together. Only the first within one second saves.
        if (!isStopping) {
            isStopping = true;
            if (recorder != null) {
                isTiming = false;
                try {
                    recorder.stop();
                } catch (RuntimeException exception) {
                    exception.printStackTrace();
                }
                recorder.release();
                recorder = null;
                broadcastRecordingState();
            }
            // Even with no active recorder, as when paused, the collected segments are still
            // saved. The save is queued rather than run inline, so the caller's state update
            // finishes first.
            showStoppedNotification();
            stopHandler.post(saveTask);
            // The guard lifts after 1000 ms on the same handler, after saveTask has run.
            stopHandler.postDelayed(resetStoppingTask, 1000);
        }
    }

    private void showStoppedNotification() {
        // The stopped and paused notifications clear the notification field and use the
        // full-record icon; all four notifications pass the same id to NotificationHelper.
        notification = null;
        NotificationHelper.show(this, new Intent(this, MainActivity.class),
                getString(R.string.app_name), getString(R.string.notification_stopped),
                R.drawable.stat_sys_call_record_full, 62343234, notificationManager);
    }

    private void showPausedNotification() {
        notification = null;
        NotificationHelper.show(this, new Intent(this, MainActivity.class),
                getString(R.string.app_name), getString(R.string.notification_paused),
                R.drawable.stat_sys_call_record_full, 62343234, notificationManager);
    }

    private void showRecordingNotification() {
        NotificationHelper.show(this, new Intent(this, MainActivity.class),
                getString(R.string.app_name), getString(R.string.notification_recording),
                R.drawable.stat_sys_call_record, 62343234, notificationManager);
    }

    private void showWarningNotification(int minutes) {
        // The warning is shown only when the keyguard does not restrict input.
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            NotificationHelper.show(this, new Intent(this, MainActivity.class),
                    getString(R.string.app_name), getString(R.string.notification_warning),
                    R.drawable.stat_sys_call_record, 62343234, notificationManager);
        }
    }

    private void broadcastRecordingState() {
        Intent intent = new Intent("com.android.soundrecorder.broadcast");
        // Receivers get true after a segment starts and false after a pause or stop.
        intent.putExtra("is_recording", recorder != null);
        sendBroadcast(intent);
    }

    private void checkDuration() {
        // The remaining time comes from RecordLimiter, which was configured with the size limit
        // and bit rate in beginRecording.
        long remainingSeconds = limiter.getRemainingSeconds();
        if (remainingSeconds > 0) {
            // Warns once 1800 seconds or fewer remain and the size limit is not the nearer one.
            // Minutes round up, so 90 seconds gives 2. Checks repeat every 500 ms until time runs
            // out or timing stops.
            if (remainingSeconds <= 1800 && limiter.getFormat() != RecordLimiter.FORMAT_SIZE) {
                showWarningNotification((int) Math.ceil(remainingSeconds * 1.0 / 60));
            }
            if (recorder != null && isTiming) {
                timerHandler.postDelayed(durationTicker, 500);
            }
        } else {
            // The size limit or the free space is used up: the recording stops and is saved.
            requestStop();
        }
    }

    @Override
    public void onLowMemory() {
        requestStop();
        super.onLowMemory();
    }
}
