/*
 * Rollover appender that writes each file gzip-compressed. It changes only how a file's output
 * stream is opened and leaves rollover handling to RollOverAppender.
 */
package app.support;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Acrescentador de logs em arquivo com controle de rollovers por GZIP
 */
public class GzipRollOverAppender extends RollOverAppender {

    public GzipRollOverAppender(Context context, File directory, String fileExtension, String rolloverSuffix) throws IOException {
        super(context, directory, fileExtension, rolloverSuffix);
    }

    /**
     * Closing the returned stream writes the gzip trailer and also closes the underlying file
     * stream.
     */
    @Override
    public OutputStream createOutputStream(File file) throws IOException {
        return new GZIPOutputStream(new FileOutputStream(file));
    }

}
