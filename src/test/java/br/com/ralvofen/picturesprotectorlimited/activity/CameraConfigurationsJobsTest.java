/*
 * Robolectric tests of the camera configurations screen. Before each test, setUp resets AppState
 * and fakes a device with two cameras and a flash. Each test then opens the screen, switches
 * profiles through configurationsSpinner and edits the fields. Saving goes through the menu, and
 * the results are read back from the "SHARED_PREF" preferences, where every key ends in the
 * profile's index. When the limited edition refuses a value, the screen starts an activity for
 * result with the GET_PROFESSIONAL_VERSION request code and a message that carries the cap, and
 * assertQuestion checks that request.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.receiver.TakePictureBackWidget;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import unnamed.PhotoCryptUtils;

/** Job 46: camera profiles, every field per configuration, and the limited edition's caps. */
@RunWith(RobolectricTestRunner.class)
public class CameraConfigurationsJobsTest {

    /**
     * Set by open(). Every helper but idle reads it, so a test must call open() before using them.
     */
    private CameraConfigurationsActivity screen;

    @Before
    public void setUp() {
        AppState.reset();
        // A back and a front camera with a flash; the shadow offers 800x600, 640x480 and 320x240 pictures.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
    }

    @Test
    public void everyProfileKeepsItsEditsAndSaveCommitsAllAndRefreshesWidgets() {
        // The widget is created before the screen opens, so that saving has a live widget to
        // refresh. Its id is used later to read back the label.
        int widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(TakePictureBackWidget.class, R.layout.widget_camera);
        open();
        // The back camera's pictures.
        check(R.id.flashOffButton);
        check(R.id.invisibleButton);
        screen.findViewById(R.id.vibrateCheckBox).performClick();
        edit(R.id.shotsEditText, "5");
        edit(R.id.durationEditText, "20");
        ((Spinner) screen.findViewById(R.id.resolutionsSpinner)).setSelection(2);
        idle();

        // Profile 4 is stored under keys ending in _4, and only this profile shows widgetLayout.
        select(4);
        // The back picture widget: its button label.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.widgetLayout).getVisibility());
        edit(R.id.buttonLabelEditText, "Snap");
        check(R.id.flashOnButton);

        // Coming back to profile 0 proves its edits stayed in memory while profile 4 was being
        // edited.
        select(0);
        assertTrue(((RadioButton) screen.findViewById(R.id.flashOffButton)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.invisibleButton)).isChecked());
        // A single click left the box unchecked, so vibration started out on for this profile.
        assertFalse(((CheckBox) screen.findViewById(R.id.vibrateCheckBox)).isChecked());
        assertEquals("5", text(R.id.shotsEditText));
        // In the limited edition a chosen resolution is not kept: back to the cap, 640x480.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.resolutionsSpinner)).getSelectedItemPosition());

        // One save writes every profile: keys ending in _0 and in _4 are both checked below.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals(screen.getString(R.string.description_commit_ok), AppState.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        SharedPreferences prefs = screen.getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE);
        assertEquals("off", prefs.getString("PREF_CAMERA_FLASH_0", null));
        assertTrue(prefs.getBoolean("PREF_CAMERA_INVISIBLE_0", false));
        assertFalse(prefs.getBoolean("PREF_CAMERA_PROTECTION_0", true));
        assertFalse(prefs.getBoolean("PREF_CAMERA_VIBRATE_0", true));
        assertEquals(5, prefs.getInt("PREF_CAMERA_NUMBER_SHOTS_0", 0));
        assertEquals(20, prefs.getInt("PREF_CAMERA_DURATION_NUMBER_0", 0));
        assertEquals("on", prefs.getString("PREF_CAMERA_FLASH_4", null));
        assertEquals("Snap", prefs.getString("PREF_CAMERA_BUTTON_LABEL_4", null));
        // The stored value is 0 while the spinner sits at position 1, so what is saved is not the
        // spinner position.
        assertEquals(0, prefs.getInt("PREF_CAMERA_RESOLUTION_0", -1));
        // The label is read from the RemoteViews that the widget manager shadow holds for this id,
        // which shows that saving pushed a widget update.
        TextView label = shadowOf(AppWidgetManager.getInstance(screen)).getViewFor(widget).findViewById(R.id.widget_text);
        assertEquals("Snap", label.getText().toString());
    }

    @Test
    public void limitedEditionCapsShotsDurationAndResolution() {
        open();
        // Above the cap, a switch is refused and the spinner stays.
        edit(R.id.shotsEditText, "11");
        // 11 shots is above the cap, so the switch is refused: the question names the cap of 10
        // and the spinner stays at 0.
        select(2);
        assertQuestion(R.string.alert_shots_demo, 10);
        assertEquals(0, ((Spinner) screen.findViewById(R.id.configurationsSpinner)).getSelectedItemPosition());
        // Zero is refused as well, on save and with the same message and cap.
        edit(R.id.shotsEditText, "0");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertQuestion(R.string.alert_shots_demo, 10);

        edit(R.id.shotsEditText, "10");
        edit(R.id.durationEditText, "1");
        ((Spinner) screen.findViewById(R.id.timeUnitSpinner)).setSelection(1);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // A duration of 1 in the unit at position 1 fails the interval check, whose message
        // carries 30.
        assertQuestion(R.string.alert_interval_picture_demo, 30);

        // 800x600 is above the cap: refused and put back to 640x480.
        ((Spinner) screen.findViewById(R.id.resolutionsSpinner)).setSelection(0);
        idle();
        // The resolution question is formatted with 0 as its argument.
        assertQuestion(R.string.alert_resolution_demo, 0);
        assertEquals(1, ((Spinner) screen.findViewById(R.id.resolutionsSpinner)).getSelectedItemPosition());

        edit(R.id.shotsEditText, "");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // An empty shot count gives the generic error. The screen stays open and nothing is
        // written, so a failed save leaves no partial keys behind.
        assertEquals(screen.getString(R.string.generic_error), AppState.toast());
        assertFalse(screen.isFinishing());
        assertFalse(screen.getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE).contains("PREF_CAMERA_NUMBER_SHOTS_0"));
    }

    private void open() {
        // setupActivity runs create, start and resume. idle() then flushes the callbacks that the
        // spinners posted on setup.
        screen = Robolectric.setupActivity(CameraConfigurationsActivity.class);
        idle();
    }

    private void select(int configuration) {
        ((Spinner) screen.findViewById(R.id.configurationsSpinner)).setSelection(configuration);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void check(int id) {
        // A click toggles a radio button or checkbox as a user tap would, so the screen's
        // listeners run.
        screen.findViewById(id).performClick();
    }

    private void edit(int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return AppState.text(screen, id);
    }

    /** The question asks for the professional version, with this text. */
    private void assertQuestion(int message, int limit) {
        // Each call takes the next activity started for result, so the questions must be checked
        // in the order they were asked. The expected text is the resource formatted with the cap
        // as its only argument.
        ShadowActivity.IntentForResult question = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Action.GET_PROFESSIONAL_VERSION.ordinal(), question.requestCode);
        assertEquals(PhotoCryptUtils.fromHtmlResource(screen, message, new Object[]{limit}).toString(),
                question.intent.getCharSequenceExtra("PARAM_MESSAGE").toString());
    }
}
