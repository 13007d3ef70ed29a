/*
 * Builds a share intent that carries file URIs for the given recordings, typed as audio.
 */
package app.support;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Criação de intents de compartilhamento
 */
public class IntentHelper {
    /**
     * SEND for one file, SEND_MULTIPLE for several, null for none.
     */
    public static Intent createShareIntent(List<FileInfo> files) {
        if (files.isEmpty()) {
            return null;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (FileInfo file : files) {
            uris.add(Uri.fromFile(new File(file.path)));
        }
        Intent intent;
        // One file is sent as a single Uri in EXTRA_STREAM. Two or more go as a parcelable
        // ArrayList, which is the form SEND_MULTIPLE expects.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // The type is set the same way for both actions, whatever the files' extensions are.
        intent.setType("audio/*");
        return intent;
    }
}
