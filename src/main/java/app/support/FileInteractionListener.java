/*
 * Declares what the file list needs from its host. The host looks up views and items, is told of
 * selections and openings, runs work on the UI thread, and loads or refreshes the directory
 * listing.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.fenvaro.soundrecorder.filemanager.FileSortHelper;

/**
 * Contrato entre a lista de arquivos e o hub de interação
 */
public interface FileInteractionListener {
    View findViewById(int id);

    FileInfo getItem(int position);

    void onFileSelected(FileInfo file, int position);

    void onFileOpened(FileInfo file);

    void runOnUi(Runnable runnable);

    boolean loadDirectory(String path, FileSortHelper sortHelper);

    void refreshFiles();

    void notifyDataChanged();

    Context getContext();

    void startActivity(Intent intent);
}
