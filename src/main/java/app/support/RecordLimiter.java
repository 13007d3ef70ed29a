package app.support;

import java.io.File;

/**
 * Limite de tempo restante de gravação
 */
public class RecordLimiter {
    /**
     * The size limit is the nearer one.
     */
    public static final int FORMAT_SIZE = 1;
    /**
     * The free space is the nearer one.
     */
    public static final int FORMAT_SPACE = 2;

    private File file;
    private long maxBytes;
    private long bytesPerSecond;

    public RecordLimiter() {
        reset();
    }

    /**
     * Drops the size limit; the free space of the recordings folder stays.
     */
    public void reset() {
        file = null;
        maxBytes = -1;
    }

    public void setLimit(File file, long maxBytes) {
        this.file = file;
        this.maxBytes = maxBytes;
    }

    public void setBitRate(int bitsPerSecond) {
        bytesPerSecond = bitsPerSecond / 8;
    }

    public long getRemainingSeconds() {
        return Math.min(spaceSeconds(), sizeSeconds());
    }

    public int getFormat() {
        return sizeSeconds() < spaceSeconds() ? FORMAT_SIZE : FORMAT_SPACE;
    }

    private long spaceSeconds() {
        File folder = file != null ? file.getAbsoluteFile().getParentFile() : new File(RecorderController.recordingDir);
        return folder.getUsableSpace() / bytesPerSecond;
    }

    private long sizeSeconds() {
        return maxBytes == -1 ? Long.MAX_VALUE : (maxBytes - file.length()) / bytesPerSecond;
    }
}
