/*
 * Contract for appending text or bytes to log files, deciding when to roll over by size or item
 * count, and listing, counting and deleting the files produced.
 */
package app.support;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Contrato para gerenciamento de arquivos
 */
public interface FileManager {

    void writeText(String text) throws IOException;

    void writeBytes(byte[] data) throws IOException;

    boolean shouldRollOver(int maxFileSize, int maxItemsInFile);

    boolean hasPendingFiles();

    List<File> getFiles();

    List<File> getFiles(int maxNumFiles);

    int getFileCount();

    void clearAll();

    void deleteFiles(List<File> files);
}
