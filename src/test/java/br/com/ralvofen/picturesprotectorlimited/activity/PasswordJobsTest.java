/*
 * Tests the password screens. An album opened from the camera asks SavePasswordActivity for a
 * login, and that screen accepts only the stored password. It closes at once when no readable
 * password is stored, and it shows the stored password while the app is unlocked. PasswordActivity
 * checks a new password and its confirmation before storing it for later encryption. Each child
 * screen's result reaches the album only when the test passes it on with receiveResult. The
 * helpers type into the fields, press the menu item and return the toast shown, so the assertions
 * compare messages.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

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
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.NamesakeAction;

import unnamed.FileExtensions;
import unnamed.PhotoCryptUtils;

/** Jobs 2-4: the login in front of the album, setting or changing the password, showing it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    /**
     * Application context, kept for string lookups, the files directory and key loading.
     */
    private Context context;

    @Before
    public void setUp() {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void job2TheLockedAlbumOpensWithTheStoredPasswordOnly() {
        // A stored password makes the album ask for a login before it opens.
        AppState.storePassword("secret");

        AlbumActivity album = openAlbum();
        IntentForResult login = shadowOf(album).getNextStartedActivityForResult();
        // The login is requested under Action.LOGIN, and the album reacts to its result.
        assertEquals(Action.LOGIN.ordinal(), login.requestCode);
        SavePasswordActivity screen = Robolectric.buildActivity(SavePasswordActivity.class, login.intent).setup().get();
        // An empty field and a wrong guess each get their own toast.
        assertEquals(message(R.string.msg_save_empty_pw), confirmLogin(screen, ""));
        assertEquals(message(R.string.wrong_password), confirmLogin(screen, "guess"));
        // After both, the login screen is still open for another try.
        assertFalse(screen.isFinishing());
        // Giving up leaves the album closed.
        shadowOf(screen).clickMenuItem(R.id.bestPwOption);
        // The screen's own result code, handed to the album, makes the album finish.
        shadowOf(album).receiveResult(login.intent, shadowOf(screen).getResultCode(), null);
        assertTrue(album.isFinishing());

        album = openAlbum();
        login = shadowOf(album).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(SavePasswordActivity.class, login.intent).setup().get();
        // The right password sets RESULT_OK, and that result lets the album build its controls.
        confirmLogin(screen, "secret");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(album).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertOpen(album);
    }

    @Test
    public void job2WithNoReadablePasswordStoredTheAlbumOpens() {
        // An unreadable password file counts as none, and is dropped.
        PhotoCryptUtils.writeFile(context, "uskltda", "not a key file!!".getBytes());
        AlbumActivity album = openAlbum();
        Intent login = shadowOf(album).getNextStartedActivityForResult().intent;
        SavePasswordActivity screen = Robolectric.buildActivity(SavePasswordActivity.class, login).setup().get();
        // The login screen finishes on its own without asking, and its result code still lets the
        // album open.
        assertTrue(screen.isFinishing());
        shadowOf(album).receiveResult(login, shadowOf(screen).getResultCode(), null);
        assertOpen(album);
        // Reading the file deleted it.
        assertFalse(new File(context.getFilesDir(), "uskltda").exists());
    }

    @Test
    public void job3ANewPasswordIsStoredAndKeysTheFilesProtectedAfterwards() throws Exception {
        AppState.storePassword("old");
        // Loading the key puts "old" in use before the screen opens, which is why the information
        // dialog appears.
        PhotoCryptUtils.loadKey(context);

        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // A password is in use already: the screen tells that old files keep the old one.
        assertEquals(message(R.string.passwordInformation),
                shadowOf(screen).getNextStartedActivity().getCharSequenceExtra("PARAM_MESSAGE").toString());
        // Validation order: empty password, then empty confirmation, then mismatch; each attempt
        // clears the toast first, so every message comes from its own press.
        assertEquals(message(R.string.informPassword), setPassword(screen, "", ""));
        assertEquals(message(R.string.informConfirmPassword), setPassword(screen, "new", ""));
        assertEquals(message(R.string.passwordConfirmPasswordMismatch), setPassword(screen, "new", "newer"));
        assertFalse(screen.isFinishing());
        // Matching fields store the password, toast success and set RESULT_OK.
        assertEquals(message(R.string.passwordUpdatedMessage), setPassword(screen, "new", "new"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The app is unlocked and a picture protected now restores with the new password, in a
        // later run that reads it back from the password file.
        assertTrue(AbstractActivity.busy);
        File picture = new File(PhotoCryptUtils.getRootDir(), "a.jpg");
        FileExtensions.writeText(picture, "picture");
        // Encrypts with RENAME for namesakes and keeps the returned AlbumFile so the same file can
        // be decrypted later.
        AlbumFile isProtected = new AlbumFile(picture).crypt(Action.ENCRYPT, NamesakeAction.RENAME, null);
        // After the reset, loadKey must read the password back from the file.
        AppState.reset();
        assertEquals("new", PhotoCryptUtils.loadKey(context));
        isProtected.crypt(Action.DECRYPT, NamesakeAction.RENAME, null);
        // Decryption restores the text "picture", so the file was keyed with the new password.
        assertEquals("picture", FileExtensions.readText(picture));
    }

    @Test
    public void job4WhileUnlockedTheScreenShowsTheStoredPassword() {
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // Setting a password here also leaves the app unlocked.
        setPassword(password, "shown", "shown");

        SavePasswordActivity screen = Robolectric.buildActivity(SavePasswordActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        // While unlocked, the login screen stays open with the stored password in its field.
        assertEquals("shown", screen.getPasswordField().getText().toString());
    }

    private AlbumActivity openAlbum() {
        // Every album in these tests is opened with PARAM_IS_ORIGIN_CAMERA_ACTIVITY set.
        return Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("PARAM_IS_ORIGIN_CAMERA_ACTIVITY", true)).setup().get();
    }

    /** The album is built: its controls answer. */
    private static void assertOpen(AlbumActivity album) {
        assertFalse(album.isFinishing());
        assertTrue(album.findViewById(R.id.imageSort).hasOnClickListeners());
    }

    private static String confirmLogin(SavePasswordActivity screen, String typed) {
        // Clears earlier toasts, so the value returned is this press's toast or whatever
        // AppState.toast gives when none was shown.
        ShadowToast.reset();
        screen.getPasswordField().setText(typed);
        // safePwOption is the confirm item on the login screen; bestPwOption above is the give-up
        // item.
        shadowOf(screen).clickMenuItem(R.id.safePwOption);
        return AppState.toast();
    }

    private static String setPassword(PasswordActivity screen, String password, String confirmation) {
        ShadowToast.reset();
        screen.getPasswordField().setText(password);
        screen.getConfirmField().setText(confirmation);
        // Fills both fields before pressing OK, because the screen checks them together.
        shadowOf(screen).clickMenuItem(R.id.action_ok);
        return AppState.toast();
    }

    private String message(int id) {
        return context.getString(id);
    }
}
