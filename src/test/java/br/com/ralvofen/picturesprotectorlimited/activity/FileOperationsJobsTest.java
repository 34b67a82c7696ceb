/*
 * Drives the album's actions menu end to end on real files in the root directory. Each test writes
 * files, opens AlbumActivity, ticks files and picks a menu entry, then walks the screens the album
 * starts for a result. Questions are answered by handing RESULT_OK straight back without building
 * DialogActivity. Password, namesake and process screens are built from the album's started
 * intent, and their results go back through back. The helpers share the album, pending and screen
 * fields, so open must come before back, and the confirm and open calls must follow the order in
 * which the album started its screens. Batches run on worker threads, so finish polls isFinishing
 * before handing the result back.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import unnamed.AesCipher;
import unnamed.AppPrefs;
import unnamed.FileExtensions;
import unnamed.ListEntry;
import unnamed.PhotoCryptUtils;

/**
 * Jobs 21-28: the album's actions menu on files the test makes, through the confirm, password and
 * namesake screens to ProcessActivity and its tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsJobsTest {

    /**
     * The album screen of the current test, set by openAlbum; menu, open and confirm all read what
     * it started.
     */
    private AlbumActivity album;

    @Before
    public void setUp() {
        AppState.reset();
        AbstractActivity.busy = true;
    }

    @Test
    public void protectAsksConfirmPasswordAndNamesakeThenWritesPtcFiles() throws Exception {
        byte[] jpg = Files.readAllBytes(write("a.jpg", "picture").toPath());
        byte[] mp4 = Files.readAllBytes(write("b.mp4", "video").toPath());
        // The orientation is saved before protecting, to check that it moves with the file to its
        // .ptc.
        new AlbumFile(file("a.jpg")).saveOrientation(6);
        // An already protected file is selected too; it must be left out of the count and left
        // untouched.
        write("c.jpg.ptc", "already");
        openAlbum();
        menu("Protect", "a.jpg", "b.mp4", "c.jpg.ptc");
        // The protected file is left out: the question counts two files.
        assertEquals("Protect (encrypt) the 2 selected files?", confirm());
        // With no password stored, a second question follows, and confirming it opens
        // PasswordActivity.
        assertTrue(confirm().startsWith("No password is set yet."));
        PasswordActivity password = open(PasswordActivity.class);
        ((EditText) password.findViewById(R.id.password)).setText("secret");
        ((EditText) password.findViewById(R.id.confirmPassword)).setText("secret");
        shadowOf(password).clickMenuItem(R.id.action_ok);
        back(password);
        // Until a namesake choice is remembered, the album asks for one before the batch, whether
        // or not names clash.
        confirmNamesake();
        ProcessActivity process = runBatch();

        assertEquals(Activity.RESULT_OK, shadowOf(process).getResultCode());
        assertEquals("Protecting (encrypting)", AppState.text(process, R.id.processActionText));
        assertEquals("2/2", AppState.text(process, R.id.processFileCounter));
        assertEquals("100.00%", AppState.text(process, R.id.totalPercentText));
        assertFalse(file("a.jpg").exists() || file("b.mp4").exists());
        // restored decrypts with the key loaded from the password set above, so equal bytes prove
        // a round trip.
        assertArrayEquals(jpg, restored("a.jpg.ptc"));
        assertEquals(6, new AlbumFile(file("a.jpg.ptc")).getOrientation());
        assertArrayEquals(mp4, restored("b.mp4.ptc"));
        assertEquals("already", content("c.jpg.ptc"));
        // The album list shows only the protected names afterwards.
        assertEquals("[a.jpg.ptc, b.mp4.ptc, c.jpg.ptc]", names());
    }

    @Test
    public void restoreWritesTheOriginalsBackAndAWrongPasswordFails() throws Exception {
        // Stores "secret" and loads its key, so files protected next use it.
        setPassword();
        protect("a.jpg", "picture");
        write("a.jpg", "older");
        // Switching the key makes b.jpg.ptc undecryptable with the user's password; the key is
        // switched back before the album opens.
        AesCipher.init("other");
        protect("b.jpg", "under another password");
        AesCipher.init("secret");
        openAlbum();
        // The plain a.jpg is selected too, but only the two protected files are counted.
        menu("Unprotect", "a.jpg.ptc", "b.jpg.ptc", "a.jpg");
        assertEquals("Unprotect (decrypt) the 2 selected files?", confirm());
        confirmNamesake();
        ProcessActivity process = runBatch();

        // The namesake a.jpg is overwritten; b.jpg.ptc stays, and no half-written b.jpg is left.
        assertEquals(Activity.RESULT_OK, shadowOf(process).getResultCode());
        assertEquals("Unprotecting (decrypting)", AppState.text(process, R.id.processActionText));
        assertEquals("picture", content("a.jpg"));
        assertFalse(file("a.jpg.ptc").exists() || file("b.jpg").exists());
        assertTrue(file("b.jpg.ptc").exists());
        // One failed file among several gives a toast, but the batch still ends with RESULT_OK.
        assertEquals("One file could not be processed.", AppState.toast());
        assertTrue(names().contains("b.jpg.ptc") && !names().contains("a.jpg.ptc"));

        // Alone, the wrong password ends the batch as failed (the namesake choice is remembered).
        menu("Unprotect", "b.jpg.ptc");
        // No namesake screen comes this time: confirming leads straight to the process screen.
        confirm();
        process = runBatch();
        // When the only file fails, the batch ends as canceled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(process).getResultCode());
        assertEquals("Wrong password.", AppState.toast());
        assertFalse(file("b.jpg").exists());
    }

    @Test
    public void invisibleAndVisibleRenameTheFilesAndFollowTheFilter() throws Exception {
        write("a.jpg", "a");
        write("b.jpg", "b");
        // .c.jpg is already hidden, so only one file counts for the question.
        write(".c.jpg", "c");
        openAlbum();
        menu("Make invisible", "a.jpg", ".c.jpg");
        assertEquals("Make the selected file invisible?", confirm());
        confirmNamesake();
        assertEquals(Activity.RESULT_OK, shadowOf(runBatch()).getResultCode());
        assertEquals("a", content(".a.jpg"));
        assertFalse(file("a.jpg").exists());
        assertEquals("[.a.jpg, .c.jpg, b.jpg]", names());

        // The Invisible filter lists the hidden files; made visible, they leave that list.
        album.findViewById(R.id.imageEncryption).performClick();
        // The adapter is cleared first so that waitForList waits for the reload the filter starts,
        // not for the old adapter.
        album.albumAdapter = null;
        // The third entry of the filter dialog is the Invisible filter.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitForList();
        assertEquals("[.a.jpg, .c.jpg]", names());
        menu("Make visible", ".a.jpg", ".c.jpg");
        assertEquals("Make the 2 selected files visible?", confirm());
        assertEquals(Activity.RESULT_OK, shadowOf(runBatch()).getResultCode());
        assertTrue(file("a.jpg").exists() && file("c.jpg").exists());
        assertFalse(file(".a.jpg").exists() || file(".c.jpg").exists());
        // Once both files are visible again, the Invisible filter lists nothing.
        assertEquals("[]", names());
    }

    @Test
    public void deleteRemovesTheFilesFromDiskAndAlbum() throws Exception {
        // A process screen opened without its action fails alone: later runs still start.
        Robolectric.buildActivity(ProcessActivity.class).setup();
        // Built without an intent the screen fails, and running must be false after it so that
        // later batches can start.
        assertFalse(ProcessActivity.running);
        write("a.jpg", "a");
        write("b.mp4", "b");
        write("c.jpg", "c");
        openAlbum();
        menu("Delete", "a.jpg", "b.mp4");
        assertEquals("Delete the 2 selected files for good?", confirm());
        assertEquals(Activity.RESULT_OK, shadowOf(runBatch()).getResultCode());
        assertFalse(file("a.jpg").exists() || file("b.mp4").exists());
        assertEquals("[c.jpg]", names());
        // The album's count label follows the deletion.
        assertEquals("1 file", AppState.text(album, R.id.itemCount));
        // One file is deleted on its own thread.
        menu("Delete", "c.jpg");
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(runBatch()).getResultCode());
        assertFalse(file("c.jpg").exists());
        assertEquals("[]", names());
    }

    @Test
    public void shareSendsOneOrSeveralFilesWithTheirType() throws Exception {
        write("a.jpg", "a");
        write("b.mp4", "b");
        write("c.jpg.ptc", "c");
        openAlbum();
        menu("Share", "a.jpg");
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(album).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(file("a.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // With one file the chooser title is its name; with several it gives their count.
        assertEquals("a.jpg", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());

        menu("Share", "a.jpg", "b.mp4", "c.jpg.ptc");
        chooser = shadowOf(album).getNextStartedActivity();
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("Share 3 file(s) with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
    }

    @Test
    public void namesakeChoiceIgnoresOrRenamesAndIsRemembered() throws Exception {
        setPassword();
        // The same name now exists both protected and plain, so protecting a.jpg clashes.
        protect("a.jpg", "old");
        write("a.jpg", "new");
        openAlbum();
        // Cancel on the namesake screen cancels the action.
        menu("Protect", "a.jpg");
        confirm();
        NamesakeActivity namesake = open(NamesakeActivity.class);
        shadowOf(namesake).clickMenuItem(R.id.action_cancel);
        back(namesake);
        assertEquals("Choose what to do with files of the same name first (Settings).", AppState.toast());
        // Canceling on the namesake screen starts no process screen.
        assertNull(shadowOf(album).getNextStartedActivityForResult());

        menu("Protect", "a.jpg");
        confirm();
        namesake = open(NamesakeActivity.class);
        // The remember box is already ticked when the screen shows, so the confirmed choice is
        // kept.
        assertTrue(((CheckBox) namesake.findViewById(R.id.namesake_checkbox)).isChecked());
        namesake.findViewById(R.id.namesake_radio_ignore).performClick();
        shadowOf(namesake).clickMenuItem(R.id.action_confirm);
        back(namesake);
        assertEquals(Activity.RESULT_OK, shadowOf(runBatch()).getResultCode());
        // Ignore skips the clashing file: the plain file stays and the .ptc keeps its old content.
        assertEquals("One file was skipped.", AppState.toast());
        assertTrue(file("a.jpg").exists());
        assertEquals("old", new String(restored("a.jpg.ptc"), "UTF-8"));

        // Changed in the settings, the remembered choice applies without a question.
        namesake = Robolectric.buildActivity(NamesakeActivity.class).setup().get();
        namesake.findViewById(R.id.namesake_radio_rename).performClick();
        shadowOf(namesake).clickMenuItem(R.id.action_confirm);
        menu("Protect", "a.jpg");
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(runBatch()).getResultCode());
        assertEquals("old", new String(restored("a.jpg.ptc"), "UTF-8"));
        // Rename protects the new file under the next free name, adding " (1)" before the
        // extension.
        assertEquals("new", new String(restored("a (1).jpg.ptc"), "UTF-8"));
    }

    /** Job 63 on a batch: the limited edition's cap and the professional version's store page. */
    @Test
    public void batchCapsTheLimitedEditionRunsAloneAndBackCancelsIt() throws Exception {
        setPassword();
        String[] names = {"1.jpg", "2.jpg", "3.jpg", "4.jpg", "5.jpg", "6.jpg"};
        for (String name : names) {
            write(name, name);
        }
        // A remembered namesake choice means no namesake screen appears in this test.
        AppPrefs.setNamesakeRememberMe(RuntimeEnvironment.getApplication(), true);
        openAlbum();
        // Six files: the professional version is offered, and nothing is done.
        menu("Delete", names);
        // The first confirm answers the delete question; the second returns the text of the limit
        // question that follows.
        confirm();
        assertEquals("The limited edition handles at most 5 files at a time. Open the professional version?",
                confirm());
        // Confirming the limit question opens the store page, and nothing else is started after
        // it.
        assertEquals("market://details?id=com.example.picturesprotectorlimited",
                shadowOf(album).getNextStartedActivityForResult().intent.getDataString());
        assertNull(shadowOf(album).getNextStartedActivityForResult());
        // The app stays the limited edition: nothing on the way wrote the flag.
        assertFalse(album.getSharedPreferences("SHARED_PREF", 0).contains("PREF_IS_DEMO_VERSION"));
        for (String name : names) {
            assertTrue(file(name).exists());
        }

        // A protection held before its first file; another batch is refused meanwhile.
        List<Runnable> tasks = new ArrayList<Runnable>();
        // AsyncTask work is collected here instead of run, so the protection waits until its task
        // is run by hand.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        menu("Protect", "1.jpg");
        confirm();
        ProcessActivity process = open(ProcessActivity.class);
        menu("Delete", "2.jpg");
        confirm();
        // While that batch is held, a second batch is refused with a toast and starts no screen.
        assertEquals("Another task is still running.", AppState.toast());
        assertNull(shadowOf(album).getNextStartedActivityForResult());
        // The screen turned off and on again goes on with its run.
        screen.pause().resume();
        assertFalse(process.isFinishing());
        // Back cancels it: the partly written file is removed and the original stays.
        process.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The held task runs only after the cancel flag is set, so it meets the cancel before its
        // first file.
        AppState.waitFor(() -> process.canceled);
        tasks.get(0).run();
        finish(process);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(process).getResultCode());
        assertEquals("Canceled.", AppState.toast());
        assertTrue(file("1.jpg").exists() && file("2.jpg").exists());
        assertFalse(file("1.jpg.ptc").exists());
    }

    // ---------------------------------------------------------------- helpers

    private static File file(String name) {
        // Every test file lives in the app's root directory.
        return new File(PhotoCryptUtils.getRootDir(), name);
    }

    private static File write(String name, String content) throws Exception {
        // Writes the plain bytes and returns the written file.
        return FileExtensions.writeFile(PhotoCryptUtils.getRootDir().getPath(), name, content.getBytes("UTF-8"));
    }

    /** Writes the file name.ptc holding content, encrypted with the current key. */
    private static void protect(String name, String content) throws Exception {
        AppState.write(PhotoCryptUtils.getRootDir(), name + ".ptc", content.getBytes("UTF-8"));
    }

    private static void setPassword() {
        // Loading the key after storing the password makes the cipher use "secret".
        AppState.storePassword("secret");
        PhotoCryptUtils.loadKey(RuntimeEnvironment.getApplication());
    }

    /** The file decrypted with the user's key. */
    private static byte[] restored(String name) throws Exception {
        return AesCipher.instance.decryptBytes(Files.readAllBytes(file(name).toPath()));
    }

    /** The album's files, by name. */
    private static String names() {
        List<String> names = new ArrayList<String>();
        // Reads the album's static file list and sorts the names, so comparisons don't depend on
        // load order.
        for (AlbumFile f : AbstractAlbumActivity.getAllFiles()) {
            names.add(f.getName());
        }
        java.util.Collections.sort(names);
        return names.toString();
    }

    private static String content(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()), "UTF-8");
    }

    private void openAlbum() throws Exception {
        album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        waitForList();
    }

    private void waitForList() throws Exception {
        // The list loads asynchronously; a non-null adapter marks the load as done.
        AppState.waitFor(() -> album.albumAdapter != null);
    }

    /** Ticks the named files as their checkboxes do, opens the actions menu and picks an entry. */
    private void menu(String entry, String... names) {
        for (AlbumFile f : AbstractAlbumActivity.getAllFiles()) {
            // Every file's selection is set, so ticks from an earlier menu call are cleared.
            f.setSelected(Arrays.asList(names).contains(f.getName()));
        }
        album.findViewById(R.id.imageOptionsMenu).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((ListEntry) items.getItem(i)).title.toString().equals(entry)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // A missing entry fails the test with its title rather than clicking the wrong item.
        throw new AssertionError("no menu entry " + entry);
    }

    /**
     * The intent of the screen opened last, kept so back can return its result against the same
     * request.
     */
    private Intent pending;
    /**
     * The controller of the screen opened last, kept so a test can pause and resume it.
     */
    private ActivityController<? extends Activity> screen;

    /** Starts the screen the album started last, as Android would. */
    private <T extends Activity> T open(Class<T> type) {
        // Each call takes the next started activity, so calls must follow the album's order.
        ShadowActivity.IntentForResult next = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        pending = next.intent;
        ActivityController<T> opened = Robolectric.buildActivity(type, next.intent).setup();
        screen = opened;
        return opened.get();
    }

    /** Hands the screen's result back to the album. */
    private void back(Activity screen) {
        shadowOf(album).receiveResult(pending, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Confirms the namesake screen the album opened, with the choice it shows. */
    private void confirmNamesake() {
        NamesakeActivity namesake = open(NamesakeActivity.class);
        shadowOf(namesake).clickMenuItem(R.id.action_confirm);
        back(namesake);
    }

    /** Runs the batch the album started to its end and hands its result back. */
    private ProcessActivity runBatch() throws Exception {
        return finish(open(ProcessActivity.class));
    }

    private ProcessActivity finish(ProcessActivity process) throws Exception {
        AppState.waitFor(process::isFinishing);
        back(process);
        return process;
    }

    /** Confirms the question the album asked last and returns its text. */
    private String confirm() {
        ShadowActivity.IntentForResult next = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(DialogActivity.class.getName(), next.intent.getComponent().getClassName());
        // The question is answered with RESULT_OK and no data, without building DialogActivity.
        shadowOf(album).receiveResult(next.intent, Activity.RESULT_OK, null);
        // The question text travels in the PARAM_MESSAGE extra.
        return next.intent.getCharSequenceExtra("PARAM_MESSAGE").toString();
    }
}
