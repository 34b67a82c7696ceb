/*
 * Tests the settings screen and the screens it opens. They cover ConfigurationsActivity's status
 * texts, check boxes and rows, and the two setup screens with their intervals, counts and folder
 * trees. The namesake choice and the about screen's intents are covered too. Screens share state
 * only through AppPrefs and the shared preferences file read by prefs(), and a child's result
 * reaches its parent when the test passes it on with receiveResult. Leaving ConfigurationsActivity
 * schedules the services, so the alarm checks come after finish(). Helpers open setup screens as
 * enabled, fill fields, press Save, read toasts and click folder rows by name.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.receiver.OnAlarmReceiverInvisible;
import br.com.ralvofen.picturesprotectorlimited.receiver.OnAlarmReceiverProtection;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.NamesakeAction;
import unnamed.AppPrefs;
import unnamed.PhotoCryptUtils;
import unnamed.StorageItem;

/** Jobs 40-44 and 47: the settings screen, its automatic services, namesake and about screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void settingsShowStatusOpenEachScreenAndRescheduleOnLeaving() {
        // Protection on and namesake IGNORE are stored first, so the screen should show them.
        AppPrefs.setServiceEnabledProtection(app(), true);
        AppPrefs.setNamesakeAction(app(), NamesakeAction.IGNORE);
        ConfigurationsActivity settings = Robolectric.setupActivity(ConfigurationsActivity.class);

        assertEquals("Status: enabled", AppState.text(settings, R.id.activity_configurations_protection_status_text));
        assertTrue(settings.getAutomaticProtectionCheckBox().isChecked());
        assertFalse(settings.getAutomaticInvisibleCheckBox().isChecked());
        assertEquals(settings.getString(R.string.namesake_option_ignore), AppState.text(settings, R.id.configurations_namesake_text));
        // The version row text includes the app's version name, 1.0.2 here; the about test reads
        // the same number.
        assertEquals("Version - 1.0.2", AppState.text(settings, R.id.activity_configurations_version_text));

        // rows[i] must open screens[i], so a new row needs its screen at the same index in the
        // second array.
        int[] rows = {R.id.activity_configurations_password_layout, R.id.activity_configurations_automatic_protection_layout,
                R.id.activity_configurations_automatic_invisible_layout, R.id.activity_configurations_hide_files_gallery_layout,
                R.id.activity_configurations_namesake_layout, R.id.activity_configurations_camera_layout,
                R.id.activity_configurations_on_take_picture_layout, R.id.activity_configurations_about_layout};
        Class<?>[] screens = {PasswordActivity.class, AutomaticProtectionActivity.class, AutomaticInvisibleActivity.class,
                HideFilesGalleryActivity.class, NamesakeActivity.class, CameraConfigurationsActivity.class,
                OnTakePictureConfigurationsActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // These rows start their screens with no result expected; each start is taken off the
            // shadow's queue in turn.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        // Finishing the screen schedules the enabled services; protection's alarm is pending under
        // request code 4.
        settings.finish();
        assertTrue(PhotoCryptUtils.hasPendingBroadcast(settings, OnAlarmReceiverProtection.class, 4));
    }

    @Test
    public void uncheckingAServiceSwitchesItOffAndCheckingOpensItsSetup() {
        AppPrefs.setServiceEnabledProtection(app(), true);
        ConfigurationsActivity settings = Robolectric.setupActivity(ConfigurationsActivity.class);

        // Unchecking clears the stored flag at once, with no setup screen.
        settings.getAutomaticProtectionCheckBox().performClick();
        assertFalse(AppPrefs.isServiceEnabledProtection(settings));

        // Checking opens the setup; cancelling it puts the box back as stored.
        settings.getAutomaticInvisibleCheckBox().performClick();
        Intent setup = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(AutomaticInvisibleActivity.class.getName(), setup.getComponent().getClassName());
        // Checking opens the setup with PARAM_IS_ENABLED true.
        assertTrue(setup.getBooleanExtra("PARAM_IS_ENABLED", false));
        shadowOf(settings).receiveResult(setup, Activity.RESULT_CANCELED, null);
        // A cancelled setup unchecks the box again, because nothing was stored.
        assertFalse(settings.getAutomaticInvisibleCheckBox().isChecked());

        settings.finish();
        // With protection now off, leaving schedules no protection alarm.
        assertFalse(PhotoCryptUtils.hasPendingBroadcast(settings, OnAlarmReceiverProtection.class, 4));
    }

    @Test
    public void automaticProtectionSavesItsSettings() {
        AutomaticProtectionActivity screen = openSetup(AutomaticProtectionActivity.class);
        // The interval is picked in the number dialog.
        screen.findViewById(R.id.protectionIntervalEditText).performClick();
        // Clicking the interval field opens a number picker dialog rather than the keyboard.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's button queued on the main looper before the screen is used
        // further.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.protectionUnitSpinner)).setSelection(1);
        // This option box is what sets the notify flag checked after Save.
        screen.findViewById(R.id.protectionOptionCheckBox).performClick();
        edit(screen, R.id.protectionCountEditText, "20");
        clickFolder(screen, R.id.protectionListView, StorageItem.getExternalStorage(screen).name);

        // Save checks the fields, stores them, toasts restartServices and returns RESULT_OK.
        shadowOf(screen).clickMenuItem(R.id.menu_save);

        assertEquals(screen.getString(R.string.restartServices), AppState.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(AppPrefs.isServiceEnabledProtection(screen));
        assertTrue(AppPrefs.isNotifyProtection(screen));
        assertEquals(20, AppPrefs.getSizeLimitProtection(screen));
        // With spinner position 1, the value 30 is stored as a run interval of 30 * 60 = 1800; the
        // invisible test gets 48 * 60 the same way.
        assertEquals(30 * 60, AppPrefs.getProtectionInterval(screen).getRunInterval());
        // The stored origins string is a number, a semicolon and the chosen folder's name: 2 here
        // with external storage, 3 in the invisible test with the SD card.
        assertEquals("2;" + StorageItem.getExternalStorage(screen).name,
                prefs().getString("PREF_PATHS_ORIGINS_PROTECTION", null));
    }

    @Test
    public void automaticProtectionWarnsOfEachBadValue() {
        // The invisible service covers the SD card, so it is shown expanded here; it is also a saved origin.
        AppPrefs.setServiceEnabledInvisible(app(), true);
        // The SD card root is marked checked before the root list is saved as origins for both
        // services.
        StorageItem.getSdCardStorage(app()).checked = true;
        AppPrefs.setInvisibleOrigins(app(), StorageItem.listRoots(app()));
        AppPrefs.setProtectionOrigins(app(), StorageItem.listRoots(app()));
        // The reset comes after the preferences are written; the screen opened next still reads
        // them as stored origins.
        AppState.reset();
        AutomaticProtectionActivity screen = openSetup(AutomaticProtectionActivity.class);

        // Each warning needs its field bad and the field checked before it valid, so this order
        // follows the screen's checks: interval, then count.
        assertWarning(screen, R.id.protectionIntervalEditText, "", R.string.intervalEmpty);
        assertWarning(screen, R.id.protectionIntervalEditText, "0", R.string.intervalGreatZero);
        edit(screen, R.id.protectionIntervalEditText, "24");
        assertWarning(screen, R.id.protectionCountEditText, "", R.string.maxCountEmpty);
        assertWarning(screen, R.id.protectionCountEditText, "-1", R.string.invalidMaxCount);
        // A count of 0 passes, so Save reaches the folder check.
        edit(screen, R.id.protectionCountEditText, "0");
        shadowOf(screen).clickMenuItem(R.id.menu_save);
        // With valid numbers, Save stops at the expanded item.
        assertEquals(screen.getString(R.string.itemExpanded), AppState.toast());
        // The expanded SD card's row, shown again for the first folder, names and taps that folder.
        ListView list = screen.findViewById(R.id.protectionListView);
        // Scans up from the last row to the nearest expanded row, which is the SD card.
        int sdCardRow = list.getCount() - 1;
        while (!((StorageItem) list.getAdapter().getItem(sdCardRow)).expanded) {
            sdCardRow--;
        }
        // Builds the SD card's row view and then rebinds that same view to row 0, as a recycled
        // list view would be.
        View row = list.getAdapter().getView(sdCardRow, null, list);
        list.getAdapter().getView(0, row, list);
        TextView label = row.findViewById(R.id.tree_element_text);
        assertEquals(((StorageItem) list.getAdapter().getItem(0)).name, label.getText().toString());
        assertEquals(0, label.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // Name, strike-through flag and checkbox tag must all be reset for row 0, or a recycled
        // view would keep the SD card's state.
        assertEquals(0, row.findViewById(R.id.tree_element_checkbox).getTag(R.id.tree_element_id));
        // Unchecked, the expanded SD card cannot be checked again; then nothing is checked.
        String sdCard = StorageItem.getSdCardStorage(screen).name;
        // The first click unchecks the SD card, and the second is refused with a toast.
        clickFolder(screen, R.id.protectionListView, sdCard);
        clickFolder(screen, R.id.protectionListView, sdCard);
        assertEquals(screen.getString(R.string.ti_restore_from_de_err), AppState.toast());
        shadowOf(screen).clickMenuItem(R.id.menu_save);
        // With nothing checked, Save toasts itemNotSelected and leaves the screen open.
        assertEquals(screen.getString(R.string.itemNotSelected), AppState.toast());
        assertFalse(screen.isFinishing());
        // No failed save has stored the service as enabled.
        assertFalse(AppPrefs.isServiceEnabledProtection(screen));

        // Switched off, Save stores only the flag.
        screen.findViewById(R.id.protectionEnabledCheckBox).performClick();
        shadowOf(screen).clickMenuItem(R.id.menu_save);
        assertEquals(screen.getString(R.string.restartServices), AppState.toast());
        assertTrue(prefs().contains("PREF_SERVICE_ENABLED_PROTECTION"));
        // Saving with the service switched off writes the enabled flag but not the size limit.
        assertFalse(prefs().contains("PREF_SIZE_LIMIT_PROTECTION"));
    }

    @Test
    public void automaticInvisibleSavesAndTheLimitedEditionRefusesLessThanADay() {
        AutomaticInvisibleActivity screen = openSetup(AutomaticInvisibleActivity.class);
        // This option box sets the notify flag checked after Save.
        screen.findViewById(R.id.invisibleOptionCheckBox).performClick();
        clickFolder(screen, R.id.invisibleListView, StorageItem.getSdCardStorage(screen).name);
        edit(screen, R.id.invisibleIntervalEditText, "23");
        ((Spinner) screen.findViewById(R.id.invisibleUnitSpinner)).setSelection(1);

        shadowOf(screen).clickMenuItem(R.id.menu_save);
        // Saving 23 at spinner position 1 asks a question under the demoVersionUnableMinute
        // message instead of storing.
        Intent question = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(screen.getString(R.string.demoVersionUnableMinute), question.getCharSequenceExtra("PARAM_MESSAGE").toString());
        assertFalse(AppPrefs.isServiceEnabledInvisible(screen));
        // Yes opens the professional version's store page.
        shadowOf(screen).receiveResult(question, Activity.RESULT_OK, null);
        assertEquals("market://details?id=com.example.picturesprotectorlimited",
                shadowOf(screen).getNextStartedActivity().getDataString());

        edit(screen, R.id.invisibleIntervalEditText, "48");
        shadowOf(screen).clickMenuItem(R.id.menu_save);
        // With 48, the same fields save and the screen returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(AppPrefs.isServiceEnabledInvisible(screen));
        assertTrue(AppPrefs.isNotifyInvisible(screen));
        assertEquals(48 * 60, AppPrefs.getInvisibleInterval(screen).getRunInterval());
        assertEquals("3;" + StorageItem.getSdCardStorage(screen).name,
                prefs().getString("PREF_PATHS_ORIGINS_INVISIBLE", null));
        // Back on the settings screen the box follows the stored flag, and leaving schedules the service.
        ConfigurationsActivity settings = Robolectric.setupActivity(ConfigurationsActivity.class);
        // The settings box follows the stored flag, so a new screen shows it checked.
        assertTrue(settings.getAutomaticInvisibleCheckBox().isChecked());
        settings.finish();
        // Leaving the settings schedules the invisible service's alarm under request code 3.
        assertTrue(PhotoCryptUtils.hasPendingBroadcast(settings, OnAlarmReceiverInvisible.class, 3));
    }

    @Test
    public void namesakeChoiceIsStoredAndShownOnSettings() {
        ConfigurationsActivity settings = Robolectric.setupActivity(ConfigurationsActivity.class);
        settings.findViewById(R.id.activity_configurations_namesake_layout).performClick();
        Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
        NamesakeActivity namesake = Robolectric.buildActivity(NamesakeActivity.class, open).setup().get();
        namesake.findViewById(R.id.namesake_radio_ignore).performClick();
        // Each radio button swaps in its own description text.
        assertEquals(namesake.getString(R.string.namesake_info_ignore), AppState.text(namesake, R.id.namesake_description));
        namesake.findViewById(R.id.namesake_checkbox).performClick();
        // Confirm stores the choice and, through the check box, the remember-me flag.
        shadowOf(namesake).clickMenuItem(R.id.action_confirm);

        assertEquals(NamesakeAction.IGNORE, AppPrefs.getNamesakeAction(namesake));
        assertTrue(AppPrefs.isNamesakeRememberMe(namesake));
        shadowOf(settings).receiveResult(open, shadowOf(namesake).getResultCode(), null);
        // The settings text is refreshed from the namesake screen's result.
        assertEquals(settings.getString(R.string.namesake_option_ignore), AppState.text(settings, R.id.configurations_namesake_text));
        // The refreshed text also starts an animation.
        assertNotNull(settings.findViewById(R.id.configurations_namesake_text).getAnimation());
    }

    @Test
    public void aboutShowsVersionStoresNoticeAndSendsItsIntents() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The version text is the version name, a dash and the build_version string.
        assertEquals("1.0.2 - " + about.getString(R.string.build_version), AppState.text(about, R.id.textVersion));
        about.findViewById(R.id.checkBox).performClick();
        // The check box stores the version-notice flag, equal to its checked state.
        assertEquals(((CheckBox) about.findViewById(R.id.checkBox)).isChecked(), AppPrefs.isNotifyVersionApp(about));

        about.findViewById(R.id.layoutEmail).performClick();
        // The email row starts a chooser whose wrapped intent is the SENDTO.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto address is the company string.
        assertEquals(about.getString(R.string.company), mail.getData().getSchemeSpecificPart());
        // The license and privacy rows both open this package's own market details page.
        String ownPage = "market://details?id=" + about.getPackageName();
        about.findViewById(R.id.layoutLicense).performClick();
        assertEquals(ownPage, shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.layoutPrivacyPolicy).performClick();
        assertEquals(ownPage, shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.layoutShareFriends).performClick();
        Intent share = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share-with-friends sends text ending in this package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(about.getPackageName()));
        // The limited edition shows the professional version's row.
        about.findViewById(R.id.extraLayout).performClick();
        assertEquals("market://details?id=com.example.picturesprotectorlimited",
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // The preferences file holding the raw keys the tests check, such as
        // PREF_PATHS_ORIGINS_PROTECTION.
        return app().getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE);
    }

    /** Opens a setup screen as its settings row does: enabled, since the service is meant to run. */
    private static <T extends Activity> T openSetup(Class<T> type) {
        // Opened enabled, so Save goes through every field check rather than storing only the
        // flag.
        return Robolectric.buildActivity(type, new Intent(app(), type).putExtra("PARAM_IS_ENABLED", true)).setup().get();
    }

    private static void edit(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Sets one field, presses Save and expects the given warning as the toast.
     */
    private static void assertWarning(Activity screen, int field, String value, int warning) {
        edit(screen, field, value);
        shadowOf(screen).clickMenuItem(R.id.menu_save);
        assertEquals(screen.getString(warning), AppState.toast());
    }

    /** Taps the check mark of the folder row with this name. */
    private static void clickFolder(Activity screen, int list, String name) {
        // Binds a fresh view per row through the adapter instead of reading the visible children.
        ListView listView = screen.findViewById(list);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // The first row whose name matches is clicked.
            if (name.equals(((StorageItem) listView.getAdapter().getItem(i)).name)) {
                listView.getAdapter().getView(i, null, listView).findViewById(R.id.tree_element_checkbox).performClick();
                return;
            }
        }
        // A name missing from the list fails the test.
        throw new AssertionError("no folder " + name);
    }
}
