/*
 * Tests what the app does with a newly taken picture under Robolectric. A fake media provider
 * holds the image paths, and the receiver the manifest names for the new-picture broadcast reacts
 * to the stored event and action settings. The tests then check the screen that follows: its
 * buttons, the dialogs chained behind them and the action it can remember. setUp must run before
 * every helper, because the helpers read the media rows and the stored screen size it prepares.
 * Each assertion reads what the shadow activity or application recorded as started, posted or
 * toasted.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.receiver.OnAlarmReceiverMain;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.OnTakePictureAction;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.OnTakePictureEvent;
import unnamed.AppPrefs;
import unnamed.PhotoCryptUtils;

/** Jobs 36-39: a new camera picture, its screen, the remembered action and its settings. */
@RunWith(RobolectricTestRunner.class)
public class OnTakePictureJobsTest {

    /**
     * Context for preferences, the package manager lookup, the notification manager and the
     * receiver's onReceive call.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fake media provider that setUp registers; takePicture adds each picture's path to its images
     * list before it sends the broadcast.
     */
    private AppState.Media media;

    @Before
    public void setUp() {
        AppState.reset();
        // The launcher normally caches a screen size, as MainActivityTest checks after launch, so
        // it is stored here because these tests open the picture screens without the launcher.
        PhotoCryptUtils.saveScreenSize(800);
        media = Robolectric.setupContentProvider(AppState.Media.class, MediaStore.AUTHORITY);
    }

    private static File picture(String name) throws Exception {
        // Writes an 8x8 JPEG with the given name into DCIM under external storage and returns that
        // file; calling it again with the same name rewrites the same path.
        return AppState.write(new File(Environment.getExternalStorageDirectory(), "DCIM"), name, AppState.jpeg(8, 8));
    }

    /** Answers the screen's pending dialog with OK; returns what it starts next. */
    static Intent ok(Activity activity, Action request) {
        // Takes the oldest start-for-result the shadow still holds. Its request code must be the
        // Action ordinal the screen uses for that dialog, e.g. CONFIRM_DELETE after the delete
        // button.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(request.ordinal(), asked.requestCode);
        // Feeds RESULT_OK with an empty intent into the screen's result handling, which moves the
        // screen to its next step.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        // Returns whatever that handling started, e.g. PasswordActivity after
        // CONFIRM_CREATE_PASSWORD, or null if it started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Takes the picture: the camera's broadcast (typed by the system from the media row) goes to
     * the receiver the manifest names for it. Returns the screen it starts, if any.
     */
    private Intent takePicture(File jpg) throws Exception {
        // Index 0 puts this path ahead of any path added by earlier calls in the same test.
        media.images.add(0, jpg.getAbsolutePath());
        // The broadcast carries a content URI and the image/jpeg type, and both must match the
        // receiver's intent filter for queryBroadcastReceivers to return it.
        Intent broadcast = new Intent("android.hardware.action.NEW_PICTURE").setDataAndType(Uri.parse("content://media/external/images/media/1"), "image/jpeg");
        // Takes the first receiver the package manager matches, so the test follows whatever class
        // the manifest declares rather than a hard-coded one.
        String receiver = app.getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name;
        // Drops starts left over from earlier calls, so the value returned below comes from this
        // broadcast only.
        shadowOf(app).clearNextStartedActivities();
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, broadcast);
        // Null when the settings call for no screen, as with the default event or a stored IGNORE
        // action.
        return shadowOf(app).getNextStartedActivity();
    }

    private List<Notification> notifications() {
        // Every notification posted so far; the tests read index 0 as the one the receiver posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private OnTakePictureActivity screen(File jpg) {
        // Same shape as the notification's tap intent: the absolute path in PARAM_FILE.
        Intent intent = new Intent(app, OnTakePictureActivity.class).putExtra("PARAM_FILE", jpg.getAbsolutePath());
        // setup() runs create, start and resume, so any dialog the screen asks for on opening is
        // already pending.
        return Robolectric.buildActivity(OnTakePictureActivity.class, intent).setup().get();
    }

    private OnTakePictureActivity tap(File jpg, int button) {
        // A new screen per button means a click that finishes the screen or leaves a dialog
        // pending does not affect the next click.
        OnTakePictureActivity screen = screen(jpg);
        screen.findViewById(button).performClick();
        return screen;
    }

    @Test
    public void newPictureFollowsTheSettings() throws Exception {
        File jpg = picture("IMG_1.jpg");
        // Out of the box only the services are scheduled.
        assertNull(takePicture(jpg));
        // Nothing is posted either, so the default event neither notifies nor opens the screen.
        assertTrue(notifications().isEmpty());
        // The alarm for OnAlarmReceiverMain under request code 2 is pending, the same check
        // MainActivityTest makes after launch.
        assertTrue(PhotoCryptUtils.hasPendingBroadcast(app, OnAlarmReceiverMain.class, 2));

        // With notify and screen both on, the broadcast starts nothing directly; the screen is
        // reached through the notification's content intent instead.
        AppPrefs.setOnTakePictureEvent(app, OnTakePictureEvent.NOTIFY_TRUE_SCREEN_TRUE_MEMORIZE_FALSE);
        assertNull(takePicture(jpg));
        Notification notification = notifications().get(0);
        // The notification text is the bare file name, and the tap intent carries the full path.
        assertEquals(jpg.getName(), shadowOf(notification).getContentText());
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OnTakePictureActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(jpg.getAbsolutePath(), tapped.getStringExtra("PARAM_FILE"));

        // With notify off and screen on, the receiver starts OnTakePictureActivity itself, with
        // the same path extra.
        AppPrefs.setOnTakePictureEvent(app, OnTakePictureEvent.NOTIFY_FALSE_SCREEN_TRUE_MEMORIZE_FALSE);
        Intent started = takePicture(jpg);
        assertEquals(OnTakePictureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(jpg.getAbsolutePath(), started.getStringExtra("PARAM_FILE"));
    }

    @Test
    public void screenButtonsStartTheirActions() throws Exception {
        File jpg = picture("IMG_2.jpg");
        AppPrefs.setOnTakePictureEvent(app, OnTakePictureEvent.NOTIFY_FALSE_SCREEN_TRUE_MEMORIZE_FALSE);
        // PROTECT is stored, yet with this MEMORIZE_FALSE event the screen still shows its name
        // and preview; compare rememberedActionRunsAlone, where the stored action runs without
        // them.
        AppPrefs.setOnTakePictureAction(app, OnTakePictureAction.PROTECT);
        OnTakePictureActivity screen = screen(jpg);
        assertEquals(jpg.getName(), ((TextView) screen.findViewById(R.id.on_take_picture_fileName)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.on_take_picture_preview)).getDrawable());
        // The tip, answered "don't show again".
        ShadowActivity.IntentForResult tip = shadowOf(screen).getNextStartedActivityForResult();
        // The screen's first dialog is the camera tip, under request code SHOW_INFO_CAMERA.
        assertEquals(Action.SHOW_INFO_CAMERA.ordinal(), tip.requestCode);
        shadowOf(screen).receiveResult(tip.intent, Activity.RESULT_OK, new Intent().putExtra("PARAM_NOT_SHOW_AGAIN", true));
        // The stored show-info flag turns off only because PARAM_NOT_SHOW_AGAIN was true;
        // screenRefusesWhatItCannotTake checks that a cancelled tip leaves it on.
        assertFalse(AppPrefs.isShowInfoOnTakePicture(app));

        // Protect with no password yet: create one, choose for namesakes, then encryption starts.
        screen.findViewById(R.id.on_take_picture_layout_protect).performClick();
        // Each ok call answers one dialog and returns the next start, so the request codes must
        // come in this order: CONFIRM_CREATE_PASSWORD, then PASSWORD, then NAMESAKE.
        assertEquals(PasswordActivity.class.getName(), ok(screen, Action.CONFIRM_CREATE_PASSWORD).getComponent().getClassName());
        assertEquals(NamesakeActivity.class.getName(), ok(screen, Action.PASSWORD).getComponent().getClassName());
        Intent process = ok(screen, Action.NAMESAKE);
        assertEquals(ProcessActivity.class.getName(), process.getComponent().getClassName());
        // The process screen learns its job from the int extra "action", here ENCRYPT; the hide
        // and delete buttons are checked the same way below.
        assertEquals(Action.ENCRYPT.ordinal(), process.getIntExtra("action", -1));

        screen = tap(jpg, R.id.on_take_picture_layout_hide);
        // Hide starts its process directly with action INVISIBLE, with no dialog first.
        assertEquals(Action.INVISIBLE.ordinal(), shadowOf(screen).getNextStartedActivity().getIntExtra("action", -1));
        assertTrue(screen.isFinishing());
        screen = tap(jpg, R.id.on_take_picture_layout_view);
        assertEquals(ViewAlbumFileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        screen = tap(jpg, R.id.on_take_picture_layout_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.fromFile(jpg), chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(screen.isFinishing());
        screen = tap(jpg, R.id.on_take_picture_layout_delete);
        // Delete asks CONFIRM_DELETE first, and only the OK answer starts the process with action
        // DELETE.
        assertEquals(Action.DELETE.ordinal(), ok(screen, Action.CONFIRM_DELETE).getIntExtra("action", -1));
        screen = tap(jpg, R.id.on_take_picture_layout_cancel);
        // Cancel closes the screen with RESULT_OK, not RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        screen = tap(jpg, R.id.on_take_picture_help);
        // Help shows the info_explanation HTML resource as the dialog message; both sides go
        // through toString, so only the plain text is compared.
        assertEquals(PhotoCryptUtils.fromHtmlResource(app, R.string.info_explanation).toString(), shadowOf(screen).getNextStartedActivity().getCharSequenceExtra("PARAM_MESSAGE").toString());
        screen = tap(jpg, R.id.onTakePicture_settings_animatedImage);
        assertEquals(OnTakePictureConfigurationsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Ignore: stored, so the next picture opens nothing.
        screen = tap(jpg, R.id.on_take_picture_layout_ignore);
        // Ignore toasts a warning and closes the screen.
        assertEquals(app.getString(R.string.warn_ignore_detected_understand_string), AppState.toast());
        assertTrue(screen.isFinishing());
        assertEquals(OnTakePictureAction.IGNORE, AppPrefs.getOnTakePictureAction(app));
        // The stored IGNORE outweighs the event still set to show the screen: the broadcast starts
        // nothing.
        assertNull(takePicture(jpg));
    }

    @Test
    public void rememberedActionRunsAlone() throws Exception {
        File jpg = picture("IMG_3.jpg");
        AppPrefs.setOnTakePictureAction(app, OnTakePictureAction.VIEW);
        // Only an action is stored here, with the default event, and that is enough for the
        // broadcast to start the screen, unlike the first check of newPictureFollowsTheSettings.
        OnTakePictureActivity screen = Robolectric.buildActivity(OnTakePictureActivity.class, takePicture(jpg)).setup().get();
        // The screen does not inflate its preview layout when a remembered action runs alone.
        assertNull(screen.findViewById(R.id.on_take_picture_preview));
        assertEquals(ViewAlbumFileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Viewing puts the picture first in AbstractAlbumActivity's static file list, which the
        // album viewer reads.
        assertEquals(jpg, AbstractAlbumActivity.getAllFiles().get(0).getFile());
        assertTrue(screen.isFinishing());

        AppPrefs.setOnTakePictureAction(app, OnTakePictureAction.SHARE);
        // Opened directly rather than by broadcast, the screen still runs the stored SHARE at once
        // and finishes.
        screen = screen(jpg);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.fromFile(jpg), chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(screen.isFinishing());

        // Protect after the notification is tapped: encryption asks for a password first.
        AppPrefs.setOnTakePictureAction(app, OnTakePictureAction.PROTECT);
        // Notify plus memorize: the broadcast only posts a notification, and the stored PROTECT
        // runs when its tap intent opens the screen.
        AppPrefs.setOnTakePictureEvent(app, OnTakePictureEvent.NOTIFY_TRUE_SCREEN_FALSE_MEMORIZE_TRUE);
        takePicture(jpg);
        Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        screen = Robolectric.buildActivity(OnTakePictureActivity.class, tapped).setup().get();
        // No password is stored in this test, so protecting begins with the create-password
        // confirmation.
        assertEquals(PasswordActivity.class.getName(), ok(screen, Action.CONFIRM_CREATE_PASSWORD).getComponent().getClassName());
    }

    @Test
    public void configurationStoresEventAndAction() {
        // Loads the stored event and action into the radio groups on creation.
        OnTakePictureConfigurationsActivity settings = Robolectric.setupActivity(OnTakePictureConfigurationsActivity.class);
        RadioButton share = settings.findViewById(R.id.onTakePictureActionShare);
        assertTrue(share.isEnabled());
        settings.findViewById(R.id.onTakePictureNotifyFalseScreenTrueMemorizeFalse).performClick();
        // Choosing the screen-only event disables the Share action.
        assertFalse(share.isEnabled());
        settings.findViewById(R.id.onTakePictureNotifyTrueScreenFalseMemorizeTrue).performClick();
        // Choosing notify with memorize enables Share again.
        assertTrue(share.isEnabled());
        share.performClick();
        // OK stores both choices, toasts success and closes.
        shadowOf(settings).clickMenuItem(R.id.action_ok);
        assertEquals(OnTakePictureAction.SHARE, AppPrefs.getOnTakePictureAction(app));
        assertEquals(OnTakePictureEvent.NOTIFY_TRUE_SCREEN_FALSE_MEMORIZE_TRUE, AppPrefs.getOnTakePictureEvent(app));
        assertEquals(app.getString(R.string.onTakePictureConfigurationsSuccessMessage), AppState.toast());
        assertTrue(settings.isFinishing());

        // Cancel keeps what was stored.
        settings = Robolectric.setupActivity(OnTakePictureConfigurationsActivity.class);
        // The reopened settings check the stored SHARE action.
        assertTrue(((RadioButton) settings.findViewById(R.id.onTakePictureActionShare)).isChecked());
        settings.findViewById(R.id.onTakePictureNotifyFalseScreenTrueMemorizeFalse).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_cancel);
        // Cancel discards the event clicked just before, so the event saved earlier stays.
        assertEquals(OnTakePictureEvent.NOTIFY_TRUE_SCREEN_FALSE_MEMORIZE_TRUE, AppPrefs.getOnTakePictureEvent(app));
    }

    @Test
    public void screenRefusesWhatItCannotTake() throws Exception {
        AppPrefs.setOnTakePictureEvent(app, OnTakePictureEvent.NOTIFY_FALSE_SCREEN_TRUE_MEMORIZE_FALSE);
        // The second picture() call rewrites VID_1.jpg before the rename; the first call only
        // supplies the folder path.
        File video = new File(picture("VID_1.jpg").getParent(), "VID_1.mp4");
        picture("VID_1.jpg").renameTo(video);
        // The .ptc file is created in the same DCIM folder.
        File protectedFile = new File(video.getParent(), "IMG_4.jpg.ptc");
        picture("IMG_4.jpg").renameTo(protectedFile);
        // Each case pairs a PARAM_FILE value with the toast expected: an empty path gets the
        // no-files warning, while a missing file, an existing .mp4 and an existing .ptc file all
        // get the not-exist warning.
        Object[][] cases = {{"", R.string.warn_no_files_to_process}, {video.getParent() + "/gone.jpg", R.string.warn_file_not_exist},
                {video.getPath(), R.string.warn_file_not_exist}, {protectedFile.getPath(), R.string.warn_file_not_exist}};
        for (Object[] c : cases) {
            Intent intent = new Intent(app, OnTakePictureActivity.class).putExtra("PARAM_FILE", (String) c[0]);
            OnTakePictureActivity screen = Robolectric.buildActivity(OnTakePictureActivity.class, intent).setup().get();
            // Each refusal toasts its message and finishes the screen before any dialog.
            assertEquals(app.getString((Integer) c[1]), AppState.toast());
            assertTrue(screen.isFinishing());
        }
        // No extras at all: the error is shown and the screen closes.
        assertTrue(Robolectric.buildActivity(OnTakePictureActivity.class, new Intent(app, OnTakePictureActivity.class)).setup().get().isFinishing());
        // The tip closed with no answer changes nothing.
        OnTakePictureActivity screen = screen(picture("IMG_5.jpg"));
        // The tip is answered with RESULT_CANCELED and null data.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(AppPrefs.isShowInfoOnTakePicture(app));
        // The show-info flag stays on and the screen stays open, waiting for a button.
        assertFalse(screen.isFinishing());
    }
}
