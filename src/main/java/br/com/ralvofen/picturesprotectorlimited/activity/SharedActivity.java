/*
 * Receives images or videos shared from other apps, or a single path passed in the "PARAM_FILE"
 * extra, and turns them into the album selection. onCreate picks the source: PARAM_FILE if
 * present, otherwise the intent's stream extras via collectSharedFiles. It then stores the result
 * as both selectedItems and allFiles. A path from PARAM_FILE is opened for viewing right away,
 * while shared files get the menu dialog. An empty selection opens AlbumActivity and finishes with
 * a cancel result, and the share, view, change and cancel callbacks all finish with an OK result.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.PhotoCryptUtils;
import unnamed.StringUtil;

public class SharedActivity extends AbstractAlbumActivity {

    /**
     * The MIME type is checked before the action. An action other than SEND or SEND_MULTIPLE
     * leaves files empty, so it ends in the warning after the action branches. An early return
     * leaves selectedItems as the empty list that onCreate set.
     */
    private void collectSharedFiles(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        List<File> files = new ArrayList<File>();
        if (type == null || !(type.startsWith("image/") || type.startsWith("video/")))
            DialogActivity.showWarningResource(this, R.string.title_error_compatible_file);
        else {
            if (Intent.ACTION_SEND.equals(action)) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                if (imageUri == null) {
                    DialogActivity.showWarningResource(this, R.string.title_error_compatible_file);
                    return;
                } else {
                    files.add(PhotoCryptUtils.getFileFromUri(this, imageUri));
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                if (imageUris == null) {
                    DialogActivity.showWarningResource(this, R.string.title_error_compatible_file);
                    return;
                } else {
                    // One null entry aborts the whole batch, and any files already converted are
                    // discarded with it.
                    for (Uri imageUri : imageUris) {
                        if (imageUri == null) {
                            DialogActivity.showWarningResource(this, R.string.title_error_compatible_file);
                            return;
                        } else
                            files.add(PhotoCryptUtils.getFileFromUri(this, imageUri));
                    }
                }
            }
            if (files.isEmpty())
                DialogActivity.showWarningResource(this, R.string.title_error_compatible_file);
            else {
                selectedItems = new ArrayList<AlbumFile>();

                // Shared folders expand one level only: their non-hidden regular files are added,
                // and their subfolders are skipped.
                for (File selectedFile : files) {
                    if (!selectedFile.exists())
                        continue;

                    if (selectedFile.isDirectory()) {
                        // A folder that cannot be listed adds nothing.
                        File[] listed = selectedFile.listFiles();
                        for (File file : listed == null ? new File[0] : listed) {
                            if (file.isFile()) {
                                if (!file.isHidden())
                                    selectedItems.add(new AlbumFile(file));
                            }
                        }
                    } else
                        selectedItems.add(new AlbumFile(selectedFile));

                }
                // i only advances when an item is kept, because remove(i) shifts the next item
                // into slot i. With [a, b, c] and b rejected, i=1 removes b, and c is then checked
                // at i=1. Missing, non-media, already encrypted and directory entries are dropped.
                for (int i = 0; i < selectedItems.size(); ) {
                    AlbumFile file = selectedItems.get(i);
                    if (!file.getFile().exists() || !file.getType().isMedia() || file.isEncrypted() || file.getFile().isDirectory())
                        selectedItems.remove(i);
                    else
                        i++;
                }


                // After this warning, onCreate still falls back to AlbumActivity because the list
                // is empty.
                if (selectedItems.isEmpty())
                    DialogActivity.showWarningResource(this, R.string.message_album_nothing_selected);

            }
        }
    }

    @Override
    protected final void shareSelected() {
        super.shareSelected();
        finishWithOk();
    }

    @Override
    protected final void viewSelected() {
        super.viewSelected();
        finishWithOk();
    }

    /**
     * There is nothing to load here; the data comes only from the intent.
     */
    @Override
    protected final void onDataReady() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            super.setContentLayout(0);
            hideActionBar();
            selectedItems = new ArrayList<AlbumFile>();
            // Having PARAM_FILE skips the stream extras entirely.
            boolean fromParam = getIntent().getExtras() != null && !getIntent().getExtras().isEmpty() && getIntent().getExtras().containsKey("PARAM_FILE");
            if (fromParam) {
                String paramFile = getIntent().getExtras().getString("PARAM_FILE");
                if (!StringUtil.isNullOrEmpty(paramFile)) {
                    File file = new File(paramFile);
                    // Unlike shared files, this path is not filtered by media type or encryption
                    // state.
                    if (file.exists())
                        selectedItems.add(new AlbumFile(file));
                }
                if (selectedItems.isEmpty())
                    DialogActivity.showWarningResource(this, R.string.title_error_compatible_file);
            } else
                collectSharedFiles(getIntent());
            // If nothing usable was found, the user is sent to the main album screen.
            if (selectedItems.isEmpty()) {
                startActivity(new Intent(this, AlbumActivity.class));
                finishWithCancel();
            } else {
                allFiles = selectedItems;
                // currentFile is set only when exactly one item was selected.
                if (selectedItems.size() == 1)
                    currentFile = selectedItems.get(0);
                // A given path is viewed directly, while shared files let the user choose an
                // action from the menu.
                if (fromParam)
                    viewSelected();
                else
                    showMenuDialog();
            }
        } catch (Exception ex) {
            // Any failure during setup shows the exception, cancels, and returns to the album
            // screen.
            DialogActivity.showException(this, ex);
            finishWithCancel();
            startActivity(new Intent(this, AlbumActivity.class));
        }
    }


    @Override
    protected final void onSelectionCleared() {
        //nada a fazer
    }

    /**
     * Any change to the files ends this activity with an OK result.
     */
    @Override
    protected final void onFilesChanged() {
        finishWithOk();
    }

    /**
     * Cancelling the action still returns an OK result, not a cancel result.
     */
    @Override
    protected final void onActionCancelled() {
        finishWithOk();
    }
}
