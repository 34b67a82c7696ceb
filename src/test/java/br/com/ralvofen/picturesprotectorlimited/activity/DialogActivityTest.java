/*
 * Checks the message toasts and the dialog screen under Robolectric. Toast checks call the static
 * show methods and read the latest toast's view for its text and icon resource. Dialog checks
 * build DialogActivity either with no intent or from the intent a real CameraActivity started for
 * a result, click its views and read the result code. The information check then hands that result
 * back to the camera screen, so the stored preference is read on both sides of the hand-back. Each
 * test starts with AppState.reset().
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.exception.BusinessException;
import br.com.ralvofen.picturesprotectorlimited.exception.CryptoException;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.DialogType;

import unnamed.AppPrefs;

/**
 * Job 59, the messages: toasts with their icons, and the dialog screen with its answers (a
 * question's: CameraJobsTest, job 13).
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    /**
     * The Robolectric application context, used for the static show calls and to resolve the
     * expected strings.
     */
    private Context context;

    @Before
    public void setUp() {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void job59ToastsShowTheirMessageAndIconAndErrorsTheirText() {
        DialogActivity.showSuccessResource(context, R.string.passwordUpdatedMessage);
        // The toast text is compared with the resolved string, not with the resource id.
        assertToast(context.getString(R.string.passwordUpdatedMessage), R.drawable.success);

        // A CryptoException shows the fixed cryptographic error text, not its cause's message.
        DialogActivity.showException(context, new CryptoException(new Exception("bad padding")));
        assertToast(context.getString(R.string.cryptographic_error), R.drawable.error);
        // A BusinessException's own message is shown as given.
        DialogActivity.showException(context, new BusinessException(DialogType.ERROR, "Own message"));
        assertToast("Own message", R.drawable.error);
        // Any other error: the generic text (CameraConfigurationsJobsTest).

        // With no message the screen closes as canceled.
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class).setup().get();
        // Built without any extras, the screen has nothing to show and finishes during setup.
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
    }

    @Test
    public void job59AnInformationIsConfirmedOnlyAndItsDontShowAgainIsStoredByTheCaller() {
        CameraActivity camera = camera();
        // The camera screen's first-run information, with the "don't show again" box.
        IntentForResult info = shadowOf(camera).getNextStartedActivityForResult();
        // The request code is the Action's ordinal, which lets the camera tell this result from
        // others.
        assertEquals(Action.SHOW_INFO_CAMERA.ordinal(), info.requestCode);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, info.intent).setup().get();
        // An information dialog offers only a confirm button, so the cancel button is gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.activity_dialog_cancel_button).getVisibility());
        assertIcon(dialog.getWindow().getDecorView(), R.drawable.information);
        CheckBox notAgain = dialog.findViewById(R.id.activity_dialog_not_show_again_checkbox);
        assertEquals(View.VISIBLE, notAgain.getVisibility());
        // The box is ticked before confirming, so the result intent carries the choice.
        notAgain.performClick();
        dialog.findViewById(R.id.activity_dialog_confirm_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // Until the camera receives the result the preference is unchanged; it clears only after
        // RESULT_OK and the dialog's result intent reach the camera, so the caller stores it.
        assertTrue(AppPrefs.isShowInfoCamera(camera));
        shadowOf(camera).receiveResult(info.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertFalse(AppPrefs.isShowInfoCamera(camera));
    }

    private CameraActivity camera() {
        AppState.backCamera();
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    private static void assertToast(String message, int icon) {
        // Only the most recent toast is read, so each assertToast must directly follow its show
        // call.
        View view = ShadowToast.getLatestToast().getView();
        assertEquals(message, ((TextView) view.findViewById(R.id.activity_dialog_message_text)).getText().toString());
        assertIcon(view, icon);
    }

    private static void assertIcon(View root, int icon) {
        ImageView view = root.findViewById(R.id.activity_dialog_icon_view);
        // The shadow reports which resource the drawable was created from, which is then compared
        // with the expected icon.
        assertEquals(icon, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
