/*
 * Shows a translucent dialog holding a spinning progress bar with the given message as its title,
 * and returns it so the caller can dismiss it later.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import br.com.ralvofen.picturesprotectorlimited.R;

/**
 * Criando Popup Para Aviso
 *
 */
public final class LoadingDialog
        extends Dialog {
    private LoadingDialog(Context context) {
        super(context, R.style.Theme_Dialog_Translucent);
    }

    public static LoadingDialog showLoading(Context context, CharSequence message) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(message);
        // Back presses do not close it, so the caller must dismiss the returned dialog.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ProgressBar progressBar = new ProgressBar(context);
        dialog.addContentView(progressBar, params);

        dialog.show();

        return dialog;
    }
}
