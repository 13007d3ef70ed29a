package cn.fenvaro.soundrecorder;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test shadow: Robolectric's MediaRecorder writes nothing, this one writes a header for the
 * encoder ("#!AMR\n", "#!AMR-WB\n", or 5 bytes for AAC) and one body byte per segment ('1' for
 * the first, '2' for the second...) on start.
 */
@Implements(MediaRecorder.class)
public class WritingMediaRecorder extends ShadowMediaRecorder {
    static int segments = 0;
    /** Set by a test: start fails, as when the microphone is busy. */
    static boolean busy = false;

    @Override
    @Implementation
    protected void start() {
        if (busy) {
            throw new IllegalStateException("microphone busy");
        }
        super.start();
        segments++;
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            int encoder = getAudioEncoder();
            String header = encoder == MediaRecorder.AudioEncoder.AMR_NB ? "#!AMR\n"
                    : encoder == MediaRecorder.AudioEncoder.AMR_WB ? "#!AMR-WB\n" : "3gpp\n";
            out.write((header + segments).getBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
