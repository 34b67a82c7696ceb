/*
 * Base activity that fixes how screens finish, how they set up their window, and how their
 * progress and loading dialogs survive pause and resume. Subclasses set their layout through
 * setContentLayout or setupWindow, end with finishWithOk or finishWithCancel, and leave the dialog
 * fields set while a dialog should keep showing. Back, the up arrow and a pro-version result are
 * handled the same way for every subclass.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;

import unnamed.PhotoCryptUtils;
import unnamed.LoadingDialog;

public abstract class AbstractActivity extends AppCompatActivity {
    protected static boolean busy = false;
    public Handler handler = new Handler();
    /**
     * Both dialog fields stay set while their dialog should be visible, so onResume can show it
     * again after a pause.
     */
    protected LoadingDialog loadingDialog;
    public ProgressDialog progressDialog;

    protected final void setupWindow(int contentLayoutId, boolean hasProgress) {
        // Android only accepts a window feature request before content is added, so this must run
        // ahead of setContentView.
        if (hasProgress) {
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }
        // Zero means no layout, which lets a caller apply only the window settings.
        if (contentLayoutId != 0) {
            setContentView(contentLayoutId);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    protected void setContentLayout(int contentLayoutId) {
        setupWindow(contentLayoutId, false);
    }

    protected final void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    protected void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The null check keeps repeated calls from stacking several loading dialogs on screen.
     */
    protected final void ensureLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialog.showLoading(this, "");
        }
    }

    /**
     * Clearing the references, not just dismissing the dialogs, stops onResume from bringing them
     * back.
     */
    public final void dismissDialogs() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    protected final void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 equals RESULT_OK, so the store page opens only when the pro-version step returns a
        // positive answer.
        if (requestCode == Action.GET_PROFESSIONAL_VERSION.ordinal() && resultCode == -1) {
            PhotoCryptUtils.openPlayStorePage(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also sets RESULT_CANCELED, so a caller waiting for a result sees the screen as
        // cancelled.
        finishWithCancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                finishWithCancel();
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception ex) {
            DialogActivity.showException(this, ex);
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialogs are dismissed but their references are kept, so onResume shows them again.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
        if (this.loadingDialog != null) {
            this.loadingDialog.show();
        }
    }
}
