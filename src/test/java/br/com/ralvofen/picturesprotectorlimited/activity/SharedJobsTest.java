/*
 * Robolectric tests for SharedActivity, which is reached either through a share intent
 * (ACTION_SEND or ACTION_SEND_MULTIPLE with EXTRA_STREAM URIs) or through an intent that names it
 * directly and carries a PARAM_FILE path. Each test resets AppState, writes empty files under a
 * Shared folder in external storage and builds an intent. share then checks that the package
 * manager resolves that intent to SharedActivity before starting it. Assertions read what the
 * screen left behind: its selected items, the latest alert dialog, the next started activity, the
 * toast recorded by AppState and whether it is finishing.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import unnamed.FileExtensions;
import unnamed.ListEntry;

/** Jobs 34 and 35: pictures shared from another app, and a file handed on by a notification. */
@RunWith(RobolectricTestRunner.class)
public class SharedJobsTest {

    /**
     * The package manager of this application is what share resolves intents against, so the
     * manifest's intent filters are part of what is checked.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test so a toast or other state kept in AppState by an earlier test
        // cannot satisfy or break a later assertion.
        AppState.reset();
    }

    /**
     * Every file is empty and goes under the Shared folder of external storage; a name such as
     * trip/c.jpg puts it in a subfolder, which the tests later share as a folder.
     */
    private static File file(String name) throws Exception {
        return FileExtensions.writeFile(Environment.getExternalStorageDirectory() + "/Shared", name, new byte[0]);
    }

    private static ArrayList<Uri> uris(Object... files) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (Object file : files) {
            uris.add(file instanceof File ? Uri.fromFile((File) file) : (Uri) file);
        }
        return uris;
    }

    /** Starts the screen the system picks for the intent. */
    private SharedActivity share(Intent intent) {
        // Resolving first proves the manifest routes this intent to SharedActivity, rather than
        // only showing that the activity accepts the intent when built directly.
        String target = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(SharedActivity.class.getName(), target);
        return Robolectric.buildActivity(SharedActivity.class, intent).setup().get();
    }

    /**
     * The fallback path: the given message string was toasted, the album screen was started in
     * place of any other, and the shared screen is closing.
     */
    private static void assertAlbumInstead(SharedActivity shared, int message) {
        assertEquals(shared.getString(message), AppState.toast());
        assertEquals(AlbumActivity.class.getName(), shadowOf(shared).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shared.isFinishing());
    }

    @Test
    public void sharedFilesGetTheActionsMenu() throws Exception {
        File jpg = file("a.jpg");
        File mp4 = file("b.mp4");
        // The folder holds c.jpg and the dot-prefixed .d.jpg; only c.jpg is expected below, so a
        // hidden name inside a shared folder is left out.
        file("trip/c.jpg");
        file("trip/.d.jpg");
        // A fake MediaStore provider under the media authority; once e.jpg's path is added, the
        // content URI in the intent resolves to that file.
        AppState.Media media = Robolectric.setupContentProvider(AppState.Media.class, MediaStore.AUTHORITY);
        media.images.add(file("e.jpg").getPath());
        // Seven streams go in: two plain files, a folder, a text file, a .ptc file, a path that
        // was never written and a media URI. Only a.jpg, b.mp4, the folder's c.jpg and the URI's
        // e.jpg come out, in that order.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                uris(jpg, mp4, new File(jpg.getParent(), "trip"),
                        file("f.txt"), file("g.jpg.ptc"), new File(jpg.getParent(), "gone.jpg"), Uri.parse("content://media/external/images/media/5")));
        SharedActivity shared = share(intent);
        ArrayList<String> names = new ArrayList<String>();
        for (AlbumFile item : shared.selectedItems) {
            names.add(item.getName());
        }
        assertEquals(Arrays.asList("a.jpg", "b.mp4", "c.jpg", "e.jpg"), names);

        // The menu: Share hands the files on and the screen closes.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        ListAdapter rows = menu.getListView().getAdapter();
        // Every row is checked against the Share title, so the test does not depend on where Share
        // sits in the menu.
        for (int i = 0; i < rows.getCount(); i++) {
            if (((ListEntry) rows.getItem(i)).title.equals(shared.getString(R.string.menu_share))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        Intent chooser = shadowOf(shared).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, and that intent's stream list holds the same four
        // selected files.
        assertEquals(4, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(shared.isFinishing());
    }

    @Test
    public void notificationFileOpensInTheViewer() throws Exception {
        File jpg = file("h.jpg");
        // Although the intent has the launcher action and category, the PARAM_FILE path decides
        // the outcome: the viewer starts on that file.
        Intent tapped = new Intent(app, SharedActivity.class).putExtra("PARAM_FILE", jpg.getPath())
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SharedActivity shared = Robolectric.buildActivity(SharedActivity.class, tapped).setup().get();
        assertEquals(ViewAlbumFileActivity.class.getName(), shadowOf(shared).getNextStartedActivity().getComponent().getClassName());
        // The viewer's file comes from the static list in AbstractAlbumActivity, whose first entry
        // is the file from the extra.
        assertEquals(jpg, AbstractAlbumActivity.getAllFiles().get(0).getFile());
        assertTrue(shared.isFinishing());
    }

    @Test
    public void nothingUsableOpensTheAlbum() throws Exception {
        // A send with no EXTRA_STREAM at all gives the incompatible-file message.
        assertAlbumInstead(share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")), R.string.title_error_compatible_file);
        // A stream holding only a .ptc file passes the send but leaves nothing selected, which
        // gives a different message.
        Intent unusable = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("i.mp4.ptc")));
        assertAlbumInstead(share(unusable), R.string.message_album_nothing_selected);
        // A notification whose file is gone.
        Intent tapped = new Intent(app, SharedActivity.class).putExtra("PARAM_FILE", file("j.jpg").getPath() + "x");
        // Appending x to the path names a file that was never written, so this falls back with the
        // incompatible-file message.
        assertAlbumInstead(Robolectric.buildActivity(SharedActivity.class, tapped).setup().get(), R.string.title_error_compatible_file);
    }
}
