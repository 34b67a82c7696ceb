/*
 * Runs one action (encrypt, decrypt, temporary decrypt, delete, make visible or invisible) over a
 * list of album files and shows its progress. startProcess copies the selection into a static list
 * and launches the activity with the action's ordinal. onCreate reads the action back and marks
 * every file CANCELED, and the first onResume sets the static running flag and starts the work on
 * a thread or task. The progress methods drive a per-file bar and a total bar from a table of file
 * sizes, and a cancel request sets a volatile flag. postCompletion counts the final file statuses
 * on the handler, shows the outcome, clears running and finishes the activity.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.util.Domain;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.DeleteAllTask;
import unnamed.FileExtensions;
import unnamed.NumberFormats;
import unnamed.PhotoCryptUtils;
import unnamed.ProcessAlbumTask;
import unnamed.ProcessAllTask;
import unnamed.StorageItem;

public class ProcessActivity extends AbstractAlbumActivity {

    /**
     * Static, so it is shared by every instance; startProcess replaces it with a new list before
     * each launch, and the index positions passed to the progress methods refer to it.
     */
    private static List<AlbumFile> fileList;
    /**
     * Volatile because cancelProcessing writes it from its own thread while other threads read it
     * through isCanceled.
     */
    volatile boolean canceled = false;
    private Domain.Action action;
    private Domain.NamesakeAction namesakeAction;
    /**
     * Set in onResume and cleared by postCompletion, or by onResume when the start fails. Until
     * then, every new start is refused with the in-progress warning.
     */
    static boolean running = false;
    private ProgressBar totalProgressBar;
    private ProgressBar currentProgressBar;
    private TextView totalPercentText;
    private TextView totalSizeText;
    private TextView currentPercentText;
    private TextView currentSizeText;
    private ImageView iconView;
    private TextView actionLabel;
    private TextView fileNameView;
    private TextView counterText;
    /**
     * Formatted form of totalBytes, computed once per run and reused as the right-hand side of
     * each "done/total" label.
     */
    private String totalSize;
    private long totalBytes;
    /**
     * Bytes of the files already passed to markFileDone; updateFileProgress adds the current
     * file's bytes on top of this, so the current file must not be counted here yet.
     */
    private long doneBytes;
    /**
     * Parallel to fileList by index: fileSizes[i] is the size of fileList.get(i), filled in
     * onResume before ProcessAlbumTask starts.
     */
    private long[] fileSizes;
    private String currentFileSize;
    private TextView secondaryText;
    private TextView tertiaryText;
    /**
     * Reset to "" at each start; postCompletion calls length() on it, so it must not be null when
     * a run ends.
     */
    String statusMessage;
    /**
     * True only until the first onResume that gets past the running check; later resumes return at
     * once, so the work is never started twice by one instance.
     */
    private boolean autoStart = true;

    /**
     * Each view getter looks its view up on first use and caches it; a null result is not cached,
     * so the lookup is retried on the next call.
     */
    private ProgressBar getTotalProgressBar() {
        if (totalProgressBar == null) {
            totalProgressBar = (ProgressBar) findViewById(R.id.totalProgressBar);
        }

        return totalProgressBar;
    }

    private ProgressBar getCurrentProgressBar() {
        if (currentProgressBar == null) {
            currentProgressBar = (ProgressBar) findViewById(R.id.currentProgressBar);
        }

        return currentProgressBar;
    }

    private TextView getTotalPercentText() {
        if (totalPercentText == null) {
            totalPercentText = (TextView) findViewById(R.id.totalPercentText);
        }

        return totalPercentText;
    }

    private TextView getTotalSizeText() {
        if (totalSizeText == null) {
            totalSizeText = (TextView) findViewById(R.id.totalSizeText);
        }

        return totalSizeText;
    }

    private TextView getCurrentPercentText() {
        if (currentPercentText == null) {
            currentPercentText = (TextView) findViewById(R.id.currentPercentText);
        }

        return currentPercentText;
    }

    private ImageView getIconView() {
        if (iconView == null) {
            iconView = (ImageView) findViewById(R.id.processActionIcon);
        }

        return iconView;
    }

    private TextView getCurrentSizeText() {
        if (currentSizeText == null) {
            currentSizeText = (TextView) findViewById(R.id.currentSizeText);
        }

        return currentSizeText;
    }

    private TextView getActionLabel() {
        if (actionLabel == null) {
            actionLabel = (TextView) findViewById(R.id.processActionText);
        }

        return actionLabel;
    }

    /**
     * The four album callbacks below do nothing here and are final, so subclasses cannot hook
     * them.
     */
    @Override
    protected final void onDataReady() {
    }

    @Override
    protected final void onSelectionCleared() {
    }

    @Override
    protected final void onFilesChanged() {
    }

    @Override
    protected final void onActionCancelled() {
    }

    /**
     * Reports RESULT_CANCELED with an empty Intent to the activity that started this one.
     */
    @Override
    protected final void finishWithCancel() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Runs on a new thread; the isCanceled check makes repeated requests do nothing after the
     * first. The current file is marked CANCELED before the flag is raised, so postCompletion
     * finds it. Any exception is posted to the handler.
     */
    private void cancelProcessing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isCanceled(ProcessActivity.this)) {
                        if (currentFile != null) {
                            currentFile.setProcessStatus(AlbumFile.ProcessStatus.CANCELED);
                        }
                        canceled = true;
                    }
                } catch (Exception e) {
                    DialogActivity.postException(handler, ProcessActivity.this, e);
                }
            }
        }).start();
    }

    /**
     * Returns the message it stores, so a caller can store and use it in one expression.
     */
    public static String setStatusMessage(final ProcessActivity activity, String statusMessage) {
        activity.statusMessage = statusMessage;
        return statusMessage;
    }

    /**
     * Wraps a single file in a one-element list so it goes through the same checks as a multi-file
     * selection.
     */
    public static void startProcessForFile(AbstractAlbumActivity activity, Domain.Action action, AlbumFile file) {
        List<AlbumFile> fileList = new ArrayList<AlbumFile>();
        fileList.add(file);

        startProcess(activity, action, fileList);
    }

    /**
     * Checks in order: a run already active, an empty or null list, then the demo limit. Only when
     * all pass is the selection cleared in the caller and the activity launched. Any exception is
     * shown as a dialog.
     */
    public static void startProcess(AbstractAlbumActivity activity, Domain.Action action, List<AlbumFile> fileList) {
        try {
            if (running) {
                DialogActivity.showWarningResource(activity, R.string.msg_in_progress);
            } else if (fileList == null || fileList.isEmpty()) {
                DialogActivity.showWarningResource(activity, R.string.msg_nothing_selected);
            } else if (AppPrefs.isDemoVersion(activity) && fileList.size() > 5) {
                DialogActivity.showQuestionFormatted(activity, R.string.msg_full_version_encrypt, new Object[]{5}, Domain.Action.GET_PROFESSIONAL_VERSION.ordinal());
            } else {
                activity.onSelectionCleared();
                // Copies the references into a new list, so later changes to the caller's list do
                // not alter the running batch.
                ProcessActivity.fileList = new ArrayList<AlbumFile>();
                ProcessActivity.fileList.addAll(fileList);

                // The action ordinal is both the "action" extra read by onCreate and the request
                // code that comes back with the result.
                activity.startActivityForResult(new Intent(activity, ProcessActivity.class).putExtra("action", action.ordinal()), action.ordinal());
            }
        } catch (Exception e) {
            DialogActivity.showException(activity, e);
        }
    }

    /**
     * Resets the per-file display for a new file and sets currentFileSize, which
     * updateFileProgress and markFileDone reuse. The counter is one-based: position 0 of 3 files
     * shows "1/3".
     */
    public static void showFileStarted(final ProcessActivity activity, int position) {
        AlbumFile file = fileList.get(position);
        activity.currentFileSize = FileExtensions.formatSize(activity.fileSizes[position]);

        if (activity.counterText == null) {
            activity.counterText = (TextView) activity.findViewById(R.id.processFileCounter);
        }

        activity.counterText.setText((position + 1) + "/" + fileList.size());
        activity.getCurrentProgressBar().setProgress(0);
        activity.getCurrentPercentText().setText(NumberFormats.percentFormat.format(0) + "%");
        activity.getCurrentSizeText().setText(FileExtensions.formatSize(0) + "/" + activity.currentFileSize);

        if (activity.fileNameView == null) {
            activity.fileNameView = (TextView) activity.findViewById(R.id.processFileName);
        }

        activity.fileNameView.setText(file.getName());
    }

    /**
     * Example: a 2048-byte file at 512 bytes gives 25%. The total then adds doneBytes: with 4096
     * bytes already done out of 8192, 4608/8192 gives 56.25%. Only the file percentage is capped
     * at 100.
     */
    public static void updateFileProgress(final ProcessActivity activity, int position, Long processedBytes) {
        // With a zero-byte file this gives Infinity when some bytes were processed, which the cap
        // turns into 100, or NaN for zero bytes, which casts to 0.
        double filePct = (processedBytes * 100D) / activity.fileSizes[position];

        if (filePct > 100D) {
            filePct = 100D;
        }

        activity.getCurrentProgressBar().setProgress((int) filePct);
        activity.getCurrentPercentText().setText(NumberFormats.percentFormat.format(filePct) + "%");
        activity.getCurrentSizeText().setText(FileExtensions.formatSize(processedBytes) + "/" + activity.currentFileSize);

        // From here processedBytes holds the running total, not the file's bytes.
        processedBytes += activity.doneBytes;
        activity.getTotalSizeText().setText(FileExtensions.formatSize(processedBytes) + "/" + activity.totalSize);

        double pct = (processedBytes * 100D) / activity.totalBytes;
        activity.getTotalProgressBar().setProgress((int) pct);
        activity.getTotalPercentText().setText(NumberFormats.percentFormat.format(pct) + "%");
    }

    public static boolean isCanceled(ProcessActivity activity) {
        return activity.canceled;
    }

    /**
     * Static wrappers such as this one expose private state and behavior through an explicit
     * activity argument.
     */
    public static boolean deleteAlbumFile(ProcessActivity activity, AlbumFile file) {
        return activity.deleteFile(file);
    }

    /**
     * Removes the file from the album list only when delete reports success; an exception is
     * logged and treated as a failure, so the result is false either way.
     */
    private boolean deleteFile(AlbumFile file) {
        try {
            if (file.delete(this, handler)) {
                getAllFiles().remove(file);
                return true;
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }

        return false;
    }

    /**
     * Adds the whole recorded size of the file to doneBytes, whatever the last progress update
     * showed, and caps the total at 100%. Calling it twice for the same position counts that file
     * twice.
     */
    public static void markFileDone(final ProcessActivity activity, int position) {
        activity.getCurrentProgressBar().setProgress(100);
        activity.getCurrentPercentText().setText(NumberFormats.percentFormat.format(100) + "%");
        activity.getCurrentSizeText().setText(activity.currentFileSize + "/" + activity.currentFileSize);

        activity.doneBytes += activity.fileSizes[position];
        activity.getTotalSizeText().setText(FileExtensions.formatSize(activity.doneBytes) + "/" + activity.totalSize);

        double pct = (activity.doneBytes * 100D) / activity.totalBytes;

        if (pct > 100D) {
            pct = 100D;
        }

        activity.getTotalProgressBar().setProgress((int) pct);
        activity.getTotalPercentText().setText(NumberFormats.percentFormat.format(pct) + "%");
    }

    public static boolean applyVisibility(ProcessActivity activity, AlbumFile file) {
        return activity.changeVisibility(file);
    }

    /**
     * Passes true when the action is VISIBLE and false for any other action, together with the
     * namesake policy read in onResume. On success the file's folder is rescanned, and under the
     * NORMAL, INVISIBLE_DECRYPTED or INVISIBLE_ENCRYPTED filters the file leaves the current album
     * list. An exception is logged and returns false.
     */
    private boolean changeVisibility(AlbumFile file) {
        try {
            if (file.markAsVisible(action.equals(Domain.Action.VISIBLE), namesakeAction)) {
                PhotoCryptUtils.scanFolderAsync(this, handler, file.getFile());

                if (Domain.EncryptationType.NORMAL.equals(encryptationFilter) || Domain.EncryptationType.INVISIBLE_DECRYPTED.equals(encryptationFilter) || Domain.EncryptationType.INVISIBLE_ENCRYPTED.equals(encryptationFilter)) {
                    getAllFiles().remove(file);
                }

                return true;
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }

        return false;
    }

    public static Domain.Action getAction(ProcessActivity activity) {
        return activity.action;
    }

    public static Domain.NamesakeAction getNamesakeAction(ProcessActivity activity) {
        return activity.namesakeAction;
    }

    public static void requestCancel(ProcessActivity activity) {
        activity.cancelProcessing();
    }

    /**
     * Does nothing unless running is set. Otherwise the wrap-up is posted to the handler, so all
     * dialog and finish calls run there.
     */
    public static void postCompletion(final ProcessActivity activity) {
        if (running) {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Set when the run was canceled or every file failed; the activity then finishes as canceled
                    boolean finishCanceled = false;

                    try {
                        activity.dismissDialogs();

                        PhotoCryptUtils.scanStorage(activity);

                        // Every file in the batch is marked selected again before the statuses are
                        // counted.
                        for (AlbumFile file : getFileList()) {
                            file.setSelected(true);
                        }

                        int ignored = 0;
                        int success = 0;
                        int fails = 0;

                        // Files are scanned in list order, and the first CANCELED one ends the
                        // count at once. Because onCreate starts each file as CANCELED, any file
                        // whose status was never changed also ends the run as canceled.
                        for (AlbumFile file : getFileList()) {
                            if (file.getProcessStatus().equals(AlbumFile.ProcessStatus.CANCELED)) {
                                setStatusMessage(activity, activity.statusMessage.length() == 0 ? activity.getString(R.string.msg_canceled) : activity.statusMessage);
                                DialogActivity.showWarningText(activity, activity.statusMessage);

                                finishCanceled = true;
                                // The returns inside try still pass through finally, so running is
                                // cleared and the activity finishes in every case.
                                return;
                            } else if (file.getProcessStatus().equals(AlbumFile.ProcessStatus.FAIL)) {
                                fails++;
                                // Only the first failure supplies the default message; an existing
                                // message, such as one the work set, is kept.
                                setStatusMessage(activity, activity.statusMessage.length() == 0 ? activity.getString(R.string.msg_unknown_error) : activity.statusMessage);
                            } else if (file.getProcessStatus().equals(AlbumFile.ProcessStatus.IGNORED)) {
                                ignored++;
                            } else {
                                success++;
                            }
                        }

                        // Example: 3 files all FAIL gives fails == 3 == size, so an error is shown
                        // and the activity finishes as canceled. With 2 of 3 failing it goes on
                        // and reports the two failures.
                        if (fails == getFileList().size()) {
                            DialogActivity.showErrorText(activity, activity.statusMessage);

                            finishCanceled = true;
                            return;
                        }

                        String titleMsg = "";
                        String contentMsg = "";

                        if (getAction(activity).equals(Domain.Action.ENCRYPT)) {
                            titleMsg = activity.getString(R.string.msg_completed_encryption);
                            contentMsg = activity.getString(R.string.msg_files_encrypted, success);
                        } else if (getAction(activity).equals(Domain.Action.DECRYPT)) {
                            titleMsg = activity.getString(R.string.msg_completed_decryption);
                            contentMsg = activity.getString(R.string.msg_files_decrypted, success);
                        } else if (getAction(activity).equals(Domain.Action.DELETE)) {
                            titleMsg = activity.getString(R.string.msg_completed_exclusion);
                            contentMsg = activity.getString(R.string.msg_files_excluded, success);
                        } else if (getAction(activity).equals(Domain.Action.VISIBLE)) {
                            titleMsg = activity.getString(R.string.msg_completed_visibility);
                            contentMsg = activity.getString(R.string.msg_files_visible, success);
                        } else if (getAction(activity).equals(Domain.Action.INVISIBLE)) {
                            titleMsg = activity.getString(R.string.msg_completed_invisibility);
                            contentMsg = activity.getString(R.string.msg_files_invisible, success);
                        }

                        // One ignored file gets the default information dialog; more than one gets
                        // a formatted one with the count.
                        if (ignored == 1) {
                            DialogActivity.showDefaultInformation(activity);
                        } else if (ignored > 1) {
                            DialogActivity.showInformationFormatted(activity, new Object[]{ignored});
                        }

                        if (fails == 1) {
                            DialogActivity.showErrorResource(activity, R.string.msg_operation_error);
                        } else if (fails > 1) {
                            DialogActivity.showErrorFormatted(activity, new Object[]{fails});
                        }
                    } catch (Exception e) {
                        DialogActivity.showException(activity, e);
                    } finally {
                        // Cleared before finishing, so a new startProcess is accepted as soon as
                        // this run is wrapped up, even after an exception.
                        ProcessActivity.clearRunning();

                        // The temp file of currentFile is kept only when a DECRYPT_TEMPORARY run
                        // ends normally; a canceled run, or any other action, deletes it when
                        // there is a current file.
                        if ((finishCanceled || !getAction(activity).equals(Domain.Action.DECRYPT_TEMPORARY)) && currentFile != null) {
                            currentFile.deleteTempFile();
                        }

                        if (finishCanceled) {
                            activity.finishWithCancel();
                        } else {
                            activity.finishWithOk();
                        }
                    }
                }
            });
        }
    }

    public static List<AlbumFile> getFileList() {
        return fileList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Another instance's run is active: warn and finish at once, without reading the
            // extras or touching the shared file list.
            if (running) {
                DialogActivity.showWarningResource(this, R.string.msg_in_progress);
                finishWithCancel();
            } else {
                hideActionBar();
                Bundle extras = getIntent().getExtras();

                if (extras == null) {
                    throw new RuntimeException("Bundle null");
                }

                // A missing extra reads as 0, the first action; an index past the enum's end
                // throws and is shown by the catch below.
                action = Domain.Action.values()[extras.getInt("action")];

                // Uses the parent folder of the first file, which relies on startProcess having
                // filled fileList with at least one file.
                if (storage == null) {
                    storage = new StorageItem(this, fileList.get(0).getFile().getParentFile());
                }

                for (AlbumFile file : fileList) {
                    file.setProcessStatus(AlbumFile.ProcessStatus.CANCELED);
                }
            }
        } catch (Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    private static boolean clearRunning() {
        return running = false;
    }

    /**
     * Back is always consumed: during a run it only requests cancellation and the activity stays
     * until postCompletion finishes it; otherwise it closes as canceled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (running) {
                cancelProcessing();
            } else {
                finishWithCancel();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // running stays true until postCompletion clears it. A resume of another instance
            // before then warns and finishes as canceled; this instance's own run goes on.
            if (!autoStart) {
                return;
            } else if (running) {
                DialogActivity.showWarningResource(this, R.string.msg_in_progress);
                finishWithCancel();
            } else {
                statusMessage = "";
                running = true;
                autoStart = false;
                canceled = false;
                // Read once per run, so a change to the preference during the run does not affect
                // it.
                namesakeAction = AppPrefs.getNamesakeAction(this);

                if (action.equals(Domain.Action.DELETE)) {
                    // A single delete runs on a plain thread behind a non-cancelable dialog.
                    // Several files go to DeleteAllTask instead.
                    if (fileList.size() == 1) {
                        final AlbumFile file = fileList.get(0);

                        progressDialog = new ProgressDialog(this);
                        progressDialog.setTitle(R.string.menu_item_delete);
                        progressDialog.setMessage(getString(R.string.msg_excluding));
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // The delete runs in try/finally so that postCompletion is posted even
                        // when the delete throws.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    deleteAlbumFile(ProcessActivity.this, file);
                                } finally {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            postCompletion(ProcessActivity.this);
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        new DeleteAllTask(this).execute();
                    }

                    return;
                } else if (action.equals(Domain.Action.VISIBLE) || action.equals(Domain.Action.INVISIBLE)) {
                    // Like the single delete, one file runs on a plain thread behind a
                    // non-cancelable dialog, and several files go to ProcessAllTask.
                    if (fileList.size() == 1) {
                        final AlbumFile file = fileList.get(0);
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setTitle(action.equals(Domain.Action.VISIBLE) ? R.string.export_files_error : R.string.encrypting_files_progress);
                        // The dialog title follows the action, while the message follows the
                        // file's visibility before the change.
                        if(file.isVisible()) {
                            progressDialog.setMessage(getString(R.string.msg_undecrypting));
                        }
                        else {
                            progressDialog.setMessage(getString(R.string.msg_making_visible));
                        }

                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    applyVisibility(ProcessActivity.this, file);
                                }
                                finally {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            postCompletion(ProcessActivity.this);
                                        }
                                    });
                                }
                            }
                        }).start();

                        return;
                    } else {
                        new ProcessAllTask(this).execute();
                    }

                    return;
                }

                // Only the remaining actions reach this point and get the progress layout; the
                // delete and visibility paths have returned above.
                setContentView(R.layout.activity_process);

                if (Domain.Action.ENCRYPT.equals(action)) {
                    getIconView().setImageResource(R.drawable.lock);
                    getActionLabel().setText(getResources().getString(R.string.msg_encrypting));
                } else if (Domain.Action.DECRYPT.equals(action)) {
                    getActionLabel().setText(getResources().getString(R.string.msg_decrypting));
                    getIconView().setImageResource(R.drawable.unlock);
                } else if (Domain.Action.DECRYPT_TEMPORARY.equals(action)) {
                    getActionLabel().setText(getResources().getString(R.string.msg_decrypting_temporary));
                    getIconView().setImageResource(R.drawable.tunlock);
                }

                // Rebuilt from the file sizes at each start. Example: files of 100 and 300 bytes
                // give fileSizes {100, 300} and totalBytes 400.
                doneBytes = 0;
                totalBytes = 0;
                fileSizes = new long[fileList.size()];

                int i = 0;

                for (AlbumFile file : fileList) {
                    totalBytes += file.getSize();
                    fileSizes[i++] = file.getSize();
                }

                totalSize = FileExtensions.formatSize(totalBytes);
                getTotalSizeText().setText("0/" + totalSize);

                getCurrentProgressBar().setMax(100);
                getTotalProgressBar().setMax(100);
                getTotalProgressBar().setProgress(0);
                getTotalPercentText().setText(NumberFormats.percentFormat.format(0) + "%");

                // Started last, after the counters and views are ready, with 0 as its second
                // argument.
                new ProcessAlbumTask(this, 0).execute();
            }
        } catch (Exception e) {
            // Each path starts its work last, so a run this instance began has not started:
            // later runs must not be refused.
            if (!autoStart) {
                clearRunning();
            }
            DialogActivity.showException(this, e);
        }
    }

    /**
     * Public lazy getters like the private ones above, with the same retry when the view is not
     * found.
     */
    public final TextView getSecondaryText() {
        if (secondaryText == null) {
            secondaryText = (TextView) findViewById(R.id.ProcessSecondaryText);
        }

        return secondaryText;
    }

    public final TextView getTertiaryText() {
        if (tertiaryText == null) {
            tertiaryText = (TextView) findViewById(R.id.ProcessTertiaryText);
        }

        return tertiaryText;
    }
}
