package app.support;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Operações de arquivo da lista: apagar e renomear
 */
public class FileOperator {
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FileInfo> pending = new ArrayList<FileInfo>();
    private volatile boolean busy;

    public FileOperator(Callback callback) {
        this.callback = callback;
    }

    /**
     * Takes the files and deletes them off the UI thread, reporting each deleted path. onComplete
     * is posted to the main thread, so it always runs after this call has returned. False when
     * another operation is under way or there is nothing to delete.
     */
    public boolean delete(List<FileInfo> files) {
        if (busy || files.isEmpty()) {
            return false;
        }
        busy = true;
        final List<FileInfo> taken = new ArrayList<FileInfo>(files);
        synchronized (pending) {
            pending.addAll(taken);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (FileInfo file : taken) {
                    if (new File(file.path).delete()) {
                        callback.onScanned(file.path);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            pending.clear();
                        }
                        busy = false;
                        callback.onComplete();
                    }
                });
            }
        }).start();
        return true;
    }

    /**
     * Renames the file in its folder. False when the target exists or the rename fails.
     */
    public boolean rename(FileInfo file, String newName) {
        File source = new File(file.path);
        File target = new File(source.getParentFile(), newName);
        if (target.exists() || !source.renameTo(target)) {
            return false;
        }
        file.path = target.getAbsolutePath();
        return true;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean hasPending() {
        synchronized (pending) {
            return !pending.isEmpty();
        }
    }

    /**
     * True for a path among the files of the operation under way.
     */
    public boolean isPending(String path) {
        synchronized (pending) {
            for (FileInfo file : pending) {
                if (file.path.equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface Callback {
        void onComplete();

        void onScanned(String path);
    }
}
