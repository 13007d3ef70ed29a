package app.support;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Utilitários de arquivos de gravação
 */
public class FileUtil {
    /**
     * The formats the recorder writes.
     */
    public static boolean isSupportedFile(String path) {
        return path.endsWith(".amr") || path.endsWith(".3gpp");
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Null for a file that is gone, unreadable, hidden while hidden files are not shown, or
     * refused by the filter. The length of play comes from the file's media data, 0 when it has
     * none.
     */
    public static FileInfo createItem(File file, FilenameFilter filter, SettingsManager.Settings settings) {
        if (!file.exists() || !file.canRead()
                || (!settings.showHiddenFiles && file.getName().startsWith("."))
                || (filter != null && !filter.accept(file.getParentFile(), file.getName()))) {
            return null;
        }
        FileInfo item = new FileInfo();
        item.name = file.getName();
        item.path = file.getAbsolutePath();
        item.size = file.length();
        item.date = file.lastModified();
        item.isFolder = file.isDirectory();
        item.duration = readDuration(item.path);
        return item;
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
