/*
 * Deletes each file in ProcessActivity's file list on a background thread while a horizontal
 * progress dialog counts the files done. onPreExecute builds and shows the dialog on the UI
 * thread, doInBackground deletes the files in list order and publishes the running count,
 * onProgressUpdate moves the bar, and onPostExecute hands over to ProcessActivity.postCompletion.
 * Cancelling the dialog only sets the shared cancelled flag, which the loop reads before each
 * deletion.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.ProcessActivity;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;

/**
 * Remover todos os arquivos Selecionados
 *
 */
public final class DeleteAllTask
        extends AsyncTask<Void, Integer, Void> {
    /**
     * Volatile because the dialog's cancel listener writes it on the UI thread while
     * doInBackground reads it on the worker thread.
     */
    volatile boolean cancelled = false;
    final ProcessActivity activity;

    public DeleteAllTask(ProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        int progress = 0;

        do {
            AlbumFile albumFile = ProcessActivity.getFileList().get(progress);

            // Checked before each deletion, so cancelling lets the deletion in progress finish;
            // this early return still leads to onPostExecute and postCompletion.
            if (cancelled) {
                return null;
            }

            ProcessActivity.deleteAlbumFile(activity, albumFile);

            progress++;
            // With three files the published counts are 1, 2 and 3, so the bar ends at the maximum
            // set in onPreExecute.
            publishProgress(Integer.valueOf(progress));
        } while (progress < ProcessActivity.getFileList().size());

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        ProcessActivity.postCompletion(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setTitle(activity.getResources().getString(R.string.decrypting_files_progress));
        activity.progressDialog.setProgress(0);
        activity.progressDialog.setMax(ProcessActivity.getFileList().size());
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.progressDialog.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_image));
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.setCanceledOnTouchOutside(true);
        activity.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;

                activity.dismissDialogs();

                // The cancellable dialog is replaced by a wait dialog that cannot be cancelled.
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setTitle(R.string.title_dialog_wait);
                activity.progressDialog.setMessage(activity.getString(R.string.decrypting_files_wait));
                activity.progressDialog.setIndeterminate(false);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.show();
            }
        });


        activity.progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        activity.progressDialog.setProgress(values[0]);
    }
}
