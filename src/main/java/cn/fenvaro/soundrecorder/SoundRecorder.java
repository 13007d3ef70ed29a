package cn.fenvaro.soundrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaro.soundrecorder.util.MySpectrumView;

import com.audio.recorder.free.R;

import app.support.RecorderController;

import java.io.File;

/**
 * Recorder page: records, pauses, resumes, stops and discards through RecorderService, and shows
 * the name, the timer and the level bars of the recording.
 */
public class SoundRecorder extends Fragment implements View.OnClickListener,
        RecorderController.OnStateChangedListener {
    /**
     * Shared with RecorderService, which takes it as its controller when it is set.
     */
    public static RecorderController recorderController;
    /**
     * "audio/amr" or "audio/3gpp", set by the settings page; used by the next recording.
     */
    public String recordType;

    private SharedPreferences preferences;
    private RecordNameEditText nameEdit;
    private TextView timerView;
    private MySpectrumView spectrumView;
    private ImageButton recordButton;
    private Button stopButton;
    private Button discardButton;
    private boolean exiting = false;
    private final Handler handler = new Handler();

    /**
     * Ticks every 100 ms while the service records: the timer and one level bar.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateTimer();
            if (RecorderService.isRecording()) {
                spectrumView.addBar(recorderController.getMaxAmplitude() * spectrumView.getHeight() / 32768);
                handler.postDelayed(this, 100);
            }
        }
    };

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            updateViews();
        }
    };

    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int error = intent.getIntExtra("error_code", 0);
            if (error == 2) {
                Toast.makeText(context, R.string.error_recorder, Toast.LENGTH_SHORT).show();
            } else if (error == 3) {
                Toast.makeText(context, R.string.error_in_call, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity().getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        recordType = SettingFragment.getRecordType(context);
        // A recording in progress goes on with the controller that holds it, timing included.
        recorderController = RecorderService.state.equals("finished") ? new RecorderController(context)
                : RecorderService.controller;
        recorderController.setOnStateChangedListener(this);
        if (savedInstanceState != null) {
            recorderController.restoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recorder, container, false);
        nameEdit = (RecordNameEditText) rootView.findViewById(R.id.record_name);
        timerView = (TextView) rootView.findViewById(R.id.timer_view);
        spectrumView = (MySpectrumView) rootView.findViewById(R.id.spectrum_view);
        recordButton = (ImageButton) rootView.findViewById(R.id.record_button);
        stopButton = (Button) rootView.findViewById(R.id.stop_button);
        discardButton = (Button) rootView.findViewById(R.id.discard_button);
        recordButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
        nameEdit.setNameChangeListener(new RecordNameEditText.NameChangeListener() {
            @Override
            public void onNameChanged(String newName) {
                recorderController.renameSample(newName);
                // While paused, the service saves to its output path and the page shows
                // record_file_name: both follow the renamed sample.
                if (recorderController.getSampleFile() != null) {
                    RecorderService.outputPath = recorderController.getSampleFile().getAbsolutePath();
                    preferences.edit().putString("record_file_name", newName).commit();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(errorReceiver, new IntentFilter("com.android.soundrecorder.broadcast"));
        refreshViews();
        sendServiceAction(4);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(errorReceiver);
        handler.removeCallbacks(updater);
        handler.removeCallbacks(refresher);
        recorderController.saveTimingState();
        sendServiceAction(3);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recorderController.getSampleFile() != null) {
            recorderController.saveState(outState);
        }
    }

    /**
     * Actions 3 and 4 turn the remaining-time warnings on and off; they matter only while the
     * service records.
     */
    private void sendServiceAction(int action) {
        if (RecorderService.isRecording()) {
            Intent intent = new Intent(getActivity(), RecorderService.class);
            intent.putExtra("action_type", action);
            getActivity().startService(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == recordButton) {
            if (RecorderService.state.equals("recording")) {
                recorderController.pauseRecording();
            } else {
                startRecording();
            }
        } else if (v == stopButton) {
            stopRecording();
        } else if (v == discardButton) {
            preferences.edit().putBoolean("isDeleteRecord", true).commit();
            stopRecording();
        }
    }

    /**
     * Starts a new recording, or resumes a paused one as a new segment of the same file.
     */
    private void startRecording() {
        String name = nameEdit.getText().toString().trim();
        if (RecorderService.state.equals("finished")) {
            if (name.isEmpty()) {
                name = defaultName();
            }
            preferences.edit().putString("record_file_name", name).commit();
        }
        recorderController.paused = false;
        boolean highQuality = SettingFragment.isHighQualityEnabled(getActivity());
        if ("audio/3gpp".equals(recordType)) {
            recorderController.startRecording(MediaRecorder.OutputFormat.THREE_GPP, name, ".3gpp", highQuality, -1);
        } else {
            recorderController.startRecording(highQuality ? MediaRecorder.OutputFormat.AMR_WB
                    : MediaRecorder.OutputFormat.AMR_NB, name, ".amr", highQuality, -1);
        }
    }

    /**
     * The controller stops only a running recorder; otherwise the stop goes to the service, as
     * the widget's stop does.
     */
    private void stopRecording() {
        if (RecorderService.isRecording()) {
            recorderController.stopRecording();
        } else if (!RecorderService.state.equals("finished")) {
            RecorderService.stopRecording(getActivity());
        }
    }

    private String defaultName() {
        return "MyRecord (" + (((MainActivity) getActivity()).getMaxNumberInFiles() + 1) + ")";
    }

    /**
     * Shares the latest recording.
     */
    public void shareRecording() {
        String path = RecorderService.getOutputPath();
        if (path == null || !new File(path).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(intent);
    }

    /**
     * The service has started or resumed recording.
     */
    public void updateRecordingState(boolean recording) {
        recorderController.setState(recording ? 1 : 0);
        refreshViews();
    }

    public void onRecordingPaused() {
        recorderController.setState(0);
        recorderController.saveTimingState();
        handler.removeCallbacks(updater);
        refreshViews();
    }

    /**
     * The service has stopped: the timing starts again from zero, the toolbar gets Share and
     * Play, and the library reloads when it is shown.
     */
    public void onRecordingStopped() {
        handler.removeCallbacks(updater);
        recorderController.paused = false;
        recorderController.firstSegment = true;
        recorderController.reset();
        recorderController.getElapsedSeconds();
        recorderController.saveTimingState();
        if (spectrumView != null) {
            spectrumView.clear();
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setMode(1);
            mainActivity.invalidateOptionsMenu();
            mainActivity.setPendingRefresh(true);
            mainActivity.scheduleDelayedAd();
        }
    }

    /**
     * Posted, so it follows the service's save and the library page exists to count the
     * recordings for the default name.
     */
    public void refreshViews() {
        handler.removeCallbacks(refresher);
        handler.post(refresher);
    }

    /**
     * Brings the name, timer and buttons up to date with the service's state; a recording in
     * progress, from here or from a widget, shows its stored name.
     */
    private void updateViews() {
        if (nameEdit == null || getActivity() == null) {
            return;
        }
        int recordState = preferences.getInt("record_state", 0);
        if (recordState != 0) {
            nameEdit.setText(preferences.getString("record_file_name", ""));
        } else if (!nameEdit.hasFocus()) {
            nameEdit.setText(defaultName());
        }
        nameEdit.setEnabled(recordState != 1);
        updateTimer();
        updateButtons();
        if (RecorderService.isRecording()) {
            handler.removeCallbacks(updater);
            handler.post(updater);
        }
    }

    private void updateTimer() {
        int seconds = recorderController.getElapsedSeconds();
        timerView.setText(String.format(getString(R.string.timer_format), seconds / 60, seconds % 60));
    }

    private void updateButtons() {
        int recordState = preferences.getInt("record_state", 0);
        if (recordState == 1) {
            recordButton.setImageResource(R.drawable.button_record_proceed);
        } else if (recordState == 2) {
            recordButton.setImageResource(R.drawable.button_record_suspend);
        } else {
            recordButton.setImageResource(R.drawable.button_record_normal);
        }
        stopButton.setEnabled(recordState != 0);
        discardButton.setEnabled(recordState != 0);
    }

    @Override
    public void onStateChanged(int state) {
        if (nameEdit != null) {
            updateButtons();
        }
    }

    @Override
    public void onError(int error) {
        Toast.makeText(getActivity(), R.string.error_recorder, Toast.LENGTH_SHORT).show();
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    /**
     * Stops the page's updates; when the app exits, the controller stops reporting to this page.
     */
    public void releaseResources() {
        handler.removeCallbacksAndMessages(null);
        if (exiting) {
            recorderController.setOnStateChangedListener(null);
        }
    }
}
