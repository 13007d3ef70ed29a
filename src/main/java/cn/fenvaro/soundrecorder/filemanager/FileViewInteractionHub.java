/*
 * Connects a file list view to file actions. It routes list clicks to the listener, keeps the set
 * of selected files, and runs rename, delete, share and set-as-ringtone through dialogs.
 * updateSelection fills selectedFiles from the adapter's static checked-state map, and the actions
 * then read that list. FileOperator does the file work and reports back through onComplete and
 * onScanned. onComplete closes the progress dialog and, through runOnUi, clears the selection and
 * reloads the directory at currentPath with sortHelper. setCurrentPath must be called before
 * refreshList, because the reload uses that path.
 */
package cn.fenvaro.soundrecorder.filemanager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.fenvaro.soundrecorder.MainActivity;
import cn.fenvaro.soundrecorder.app.MyApplication;

import com.audio.recorder.free.R;

import app.support.FileInfo;
import app.support.FileOperator;
import app.support.FileInteractionListener;
import app.support.IntentHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileViewInteractionHub implements FileOperator.Callback {
    private FileInteractionListener fileView;
    private Context context;

    private FileSortHelper sortHelper;

    private FileOperator fileOperator;

    /**
     * Stays null until setMode is called, and handleItemClick treats null like View, so taps open
     * the item.
     */
    private Mode mode;

    /**
     * Directory that refreshList reloads. Only setCurrentPath sets it.
     */
    private String currentPath;

    public static enum Mode {
        View, Pick
    }

    private ListView fileListView;
    /**
     * getSelectedFiles returns this same list rather than a copy, so callers see later clears made
     * by resetSelection and clearSelection.
     */
    private ArrayList<FileInfo> selectedFiles = new ArrayList<FileInfo>();
    /**
     * Both dialogs are kept in fields so the button handlers in their inflated layouts can dismiss
     * them.
     */
    private Dialog renameDialog = null;
    private Dialog deleteDialog = null;
    private ProgressDialog progressDialog;
    private FileViewFragment fragment;

    /**
     * initListView runs first and needs fileView's findViewById. context is read only after that.
     * The assert is checked only when Java assertions are enabled.
     */
    public FileViewInteractionHub(FileInteractionListener fileView) {
        assert (fileView != null);
        this.fileView = fileView;

        initListView();

        fileOperator = new FileOperator(this);

        sortHelper = new FileSortHelper();
        context = this.fileView.getContext();
    }

    /**
     * Toggles the soft keyboard with SHOW_FORCED so it appears for the rename field. If the
     * keyboard is already up, a toggle hides it instead.
     */
    private void toggleInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void openItem(FileInfo item, int pos) {
        fileView.onFileSelected(item, pos);
    }

    private void showDeleteDialog(final ArrayList<FileInfo> list) {
        // Copies the list, so clearing selectedFiles before the user confirms cannot empty the set
        // to delete.
        final ArrayList<FileInfo> delFiles = new ArrayList<FileInfo>(list);
        // Takes the fragment at pager position 1. Its selection state is reset after confirming,
        // whether or not the delete started.
        fragment = (FileViewFragment) MainActivity.pagerAdapter.getItem(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        final View view = LayoutInflater.from(
                context).inflate(R.layout.delete_dialog_layout, null);
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // The progress dialog appears only if the operator accepted the delete. onComplete
                // dismisses it later.
                if (fileOperator.delete(delFiles)) {
                    showProgressDialog(context.getString(R.string.operation_deleting));
                    fileView.refreshFiles();
                }
                fragment.resetSelectionState();
            }
        });
        builder.setView(view);
        deleteDialog = builder.create();
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
    }

    /**
     * An empty name returns false and shows no message. On success the item's name is updated in
     * place, the list is notified and the directory reloads. On failure an alert is shown and
     * false is returned.
     */
    private boolean renameFile(FileInfo item, String name) {
        if (!TextUtils.isEmpty(name)) {
            if (fileOperator.rename(item, name)) {

                item.name = name;

                fileView.notifyDataChanged();

                refreshList();
                return true;
            } else {
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
                alertDialog.setMessage(context.getString(R.string.fail_to_rename))
                        .setPositiveButton(R.string.confirm, null)
                        .create()
                        .show();
            }
        }
        return false;
    }

    private boolean isAmrFile(String path) {
        // Compares the last three characters case-sensitively, so "a.amr" matches and "a.AMR" does
        // not.
        String fileType = path.substring(path.length() - 3, path.length());
        return fileType.equals("amr");
    }

    private void showProgressDialog(String title) {
        // Each call replaces the field. Because the dialog cannot be cancelled, it stays up until
        // onComplete dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(title);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void scanFile(String path) {
        if (path != null) {
            // Asks the media scanner to index the path so the media store reflects the change. The
            // result is only logged.
            MediaScannerConnection.scanFile(context,
                    new String[]{path},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String scanPath, Uri uri) {
                            Log.i("TAG", "Finished scanning " + scanPath);
                        }
                    }
            );
        }
    }

    private void initListView() {
        fileListView = (ListView) fileView.findViewById(R.id.file_path_list);
        fileListView.setLongClickable(false);

        fileListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                handleItemClick(parent, v, position, id);
            }
        });
    }

    public FileInfo getFileItem(int index) {
        return fileView.getItem(index);
    }

    public ArrayList<FileInfo> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * The dialog is dismissed directly, and the list work is posted through runOnUi.
     * resetSelection runs here, and refreshList then resets again before it reloads.
     */
    @Override
    public void onComplete() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        fileView.runOnUi(new Runnable() {
            public void run() {
                resetSelection();
                refreshList();
            }
        });
    }

    /**
     * Uses only the first selected file. It inserts a media-store audio row flagged as ringtone,
     * sets that row as the default ringtone, and opens the system ringtone picker with it
     * preselected.
     */
    public void setAsRingtone(Activity activity) {
        if (activity == null || getSelectedFiles() == null || getSelectedFiles().size() == 0) {
            return;
        }
        File file = new File(selectedFiles.get(0).path);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, selectedFiles.get(0).name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        Uri newUri = MyApplication.getAppContext().getContentResolver().insert(uri, values);
        // A file set before already has its row, so the insert gives nothing: that row is used.
        if (newUri == null) {
            Cursor cursor = MyApplication.getAppContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                newUri = ContentUris.withAppendedId(uri, cursor.getLong(0));
                MyApplication.getAppContext().getContentResolver().update(newUri, values, null, null);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        RingtoneManager.setActualDefaultRingtoneUri(MyApplication.getAppContext(), RingtoneManager.TYPE_RINGTONE, newUri);

        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, newUri);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Set the ringing tone");

        activity.startActivityForResult(intent, 0);
    }

    /**
     * A null item is logged and ignored, and folders are ignored too. In Pick mode the file goes
     * to onFileOpened. Otherwise it goes to onFileSelected with its position.
     */
    public void handleItemClick(AdapterView<?> l, View v, int position, long id) {
        FileInfo item = fileView.getItem(position);
        if (item == null) {
            Log.e("FileViewInteractionHub", "file does not exist on position:" + position);
            return;
        }
        if (item.isFolder) {
            return;
        }
        if (mode == Mode.Pick) {
            fileView.onFileOpened(item);
        } else {
            openItem(item, position);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public void onScanned(String fileName) {
        scanFile(fileName);
    }

    public boolean isOperationPending() {
        // True while the operator is running or still has queued work.
        return fileOperator.isBusy() || fileOperator.hasPending();
    }
    public boolean isPending(String path) {
        return fileOperator.isPending(path);
    }
    /**
     * Walks keys 0 to size-1 of the static checked map and sets each true entry to false. This
     * relies on the keys being list positions counted from 0.
     */
    public void clearSelection() {
        selectedFiles.clear();
        HashMap<Integer, Boolean> mCheckedStates = FileViewFragment.FileListAdapter.getCheckedStates();
        for (int i = 0; i < mCheckedStates.size(); i++) {
            if (mCheckedStates.get(i)) {
                mCheckedStates.put(i, false);
            }
        }
    }

    public void setCurrentPath(String path) {
        currentPath = path;
    }
    /**
     * Rebuilds the selection from the checked map by position. For example, {0:false, 1:true,
     * 2:true} selects the items at positions 1 and 2.
     */
    public void updateSelection() {
        selectedFiles.clear();
        HashMap<Integer, Boolean> mCheckedStates = FileViewFragment.FileListAdapter.getCheckedStates();
        for (int i = 0; i < mCheckedStates.size(); i++) {
            if(mCheckedStates.get(i)){
                selectedFiles.add(fileView.getItem(i));
            }
        }
    }

    /**
     * The selection is cleared first so selected flags do not carry over to the reloaded items.
     */
    public void refreshList() {
        resetSelection();
        fileView.loadDirectory(currentPath, sortHelper);
    }

    /**
     * Refuses with an alert if any selected entry is a folder. A null share intent does nothing,
     * and a missing handling app is only logged.
     */
    public void shareFiles() {
        ArrayList<FileInfo> selectedFileList = getSelectedFiles();
        boolean containDir = false;
        for (FileInfo fileItem : selectedFileList) {
            if (fileItem.isFolder) {
                containDir = true;
                break;
            }
        }
        if (containDir) {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
            alertDialog.setMessage(R.string.error_info_cant_send_folder)
                    .setPositiveButton(R.string.confirm, null)
                    .create()
                    .show();
            return;
        }
        Intent intent = IntentHelper.createShareIntent(selectedFileList);
        if (intent != null) {
            try {
                fileView.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("FileViewInteractionHub", "fail to view file: " + e.toString());
            }
        }
    }
    /**
     * Only the first selected file is renamed. The user edits the base name and the original
     * extension is added back on confirm.
     */
    public void showRenameDialog() {
        if (getSelectedFiles().size() == 0) {
            return;
        }
        final FileInfo item = getSelectedFiles().get(0);
        String itemName = "";
        final String type;
        // Split the name into base name and extension (".amr" or a 5-char extension)
        if(isAmrFile(item.name)){
            // "memo.amr" splits into "memo" and ".amr".
            itemName = item.name.substring(0,item.name.length() - 4);
            type = item.name.substring(item.name.length() - 4, item.name.length());
        }else{
            // "memo.3gpp" splits into "memo" and ".3gpp".
            itemName = item.name.substring(0,item.name.length() - 5);
            type = item.name.substring(item.name.length() - 5, item.name.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        final View view = LayoutInflater.from(context).inflate(R.layout.rename_dialog_layout, null);
        final AppCompatEditText editText = (AppCompatEditText) view.findViewById(R.id.edittext);
        editText.setHint(R.string.operation_rename_message);

        editText.setText(itemName);
        editText.selectAll();
        editText.requestFocus();
        toggleInput(editText.getContext());

        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput(editText);
                renameDialog.dismiss();
            }
        });
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput(editText);
                // Empty text closes the dialog without renaming. Text that is only spaces is not
                // treated as empty.
                if(editText.getText().toString().equals("")){
                    hideInput(editText);
                    renameDialog.dismiss();
                }else{
                    hideInput(editText);
                    renameFile(item, editText.getText().toString() + type);
                    renameDialog.dismiss();

                }
            }
        });
        builder.setView(view);
        renameDialog = builder.create();
        renameDialog.setCanceledOnTouchOutside(true);
        renameDialog.show();
    }

    public void deleteSelected() {
        // Passes the live list. showDeleteDialog copies it before the dialog opens.
        showDeleteDialog(getSelectedFiles());
    }

    /**
     * Clears the selected flag on each FileInfo and notifies the view only if anything was
     * selected. The adapter's checked map is left alone, and clearSelection resets that.
     */
    public void resetSelection() {
        if(selectedFiles.size() > 0){
            for (FileInfo fileItem : selectedFiles) {
                if(fileItem != null){
                    fileItem.selected = false;
                }
            }
            selectedFiles.clear();
            fileView.notifyDataChanged();
        }
    }
}
