/*
 * Appends records to one working file in a directory. On demand it copies that file's content into
 * a new, uniquely named finished file and empties the working file. Callers check shouldRollOver,
 * with a size limit and an item-count limit, to decide when to call rollFileOver. Finished files
 * are then listed oldest first, taken in batches and deleted. writeBytes, rollFileOver and
 * shouldRollOver synchronize on the instance, so a roll-over cannot interleave with a write.
 */
package app.support;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acrescentador de registros em arquivo com rollover
 */
public class RollOverAppender implements FileManager {
    private final File directory;
    private final String rolloverSuffix;
    private final File workingFile;
    /**
     * Counts the writes since the last roll-over. It starts at 0 for each instance even when the
     * working file already holds data, so after a restart only the size limit accounts for
     * existing content.
     */
    private int itemsInFile;

    /**
     * Records go to one working file in directory that ends in fileExtension; finished files end
     * in rolloverSuffix.
     */
    public RollOverAppender(Context context, File directory, String fileExtension, String rolloverSuffix) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        this.directory = directory;
        this.rolloverSuffix = rolloverSuffix;
        this.workingFile = new File(directory, "current" + fileExtension);
        // createNewFile leaves an existing working file as it is, so records from an earlier run
        // stay and are rolled over later.
        this.workingFile.createNewFile();
    }

    /**
     * Finished files are written through this stream.
     */
    public OutputStream createOutputStream(File file) throws IOException {
        return new FileOutputStream(file);
    }

    @Override
    public void writeText(String text) throws IOException {
        writeBytes((text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public synchronized void writeBytes(byte[] data) throws IOException {
        // The stream is opened in append mode and closed after every write. If the write throws,
        // the exception propagates and itemsInFile is not incremented.
        OutputStream out = new FileOutputStream(workingFile, true);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        itemsInFile++;
    }

    /**
     * Moves the working file's content into a new finished file and starts an empty working file.
     * False when there is nothing to roll over.
     */
    public synchronized boolean rollFileOver() throws IOException {
        if (workingFile.length() == 0) {
            return false;
        }
        // createTempFile puts a unique part between the "log" prefix and the suffix, so repeated
        // roll-overs never overwrite each other. The suffix is also what lets getFiles find the
        // file.
        File finished = File.createTempFile("log", rolloverSuffix, directory);
        InputStream in = new FileInputStream(workingFile);
        OutputStream out = createOutputStream(finished);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        // Opening the file without append truncates it to empty, and this happens only after the
        // copy has been closed.
        new FileOutputStream(workingFile).close();
        itemsInFile = 0;
        return true;
    }

    @Override
    public synchronized boolean shouldRollOver(int maxFileSize, int maxItemsInFile) {
        // Either limit is enough. For example, with maxFileSize 1000 and maxItemsInFile 50, a
        // 400-byte file holding 50 records rolls over.
        return workingFile.length() >= maxFileSize || itemsInFile >= maxItemsInFile;
    }

    @Override
    public boolean hasPendingFiles() {
        return getFileCount() > 0;
    }

    /**
     * Finished files, oldest first.
     */
    @Override
    public List<File> getFiles() {
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(rolloverSuffix);
            }
        });
        // The list is copied into a new ArrayList so it can be sorted and changed, and a null
        // listing becomes an empty list.
        List<File> list = new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        return list;
    }

    @Override
    public List<File> getFiles(int maxNumFiles) {
        List<File> files = getFiles();
        // subList is a view on the sorted list. With maxNumFiles 3 and five files it returns the
        // oldest three; with 10 it returns all five.
        return files.subList(0, Math.min(maxNumFiles, files.size()));
    }

    @Override
    public int getFileCount() {
        return getFiles().size();
    }

    @Override
    public void clearAll() {
        deleteFiles(getFiles());
    }

    @Override
    public void deleteFiles(List<File> files) {
        for (File file : files) {
            // The result of delete is ignored, so a file that cannot be removed stays and is
            // listed again.
            file.delete();
        }
    }
}
