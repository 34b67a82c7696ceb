/*
 * Robolectric tests of the album screen. Each test starts from reset state: a stored password, the
 * key loaded and the busy flag set, as after the login. Each writes files with rising modification
 * times, opens the album and waits for it to settle. It then checks the result through the grid's
 * views and the album's static file list. The checks cover the storage list, filters, sorting,
 * selection, the options menu and the viewer round trip. settle() is the shared wait: it idles the
 * main looper until no dialog field is set and no visible progress bar remains.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortOrder;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortType;
import unnamed.AesCipher;
import unnamed.AppPrefs;
import unnamed.ListEntry;
import unnamed.PhotoCryptUtils;
import unnamed.StorageItem;

/** Jobs 15-20: the album, entered with the login already answered. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {

    /**
     * Static and advanced one second per file, so files written later in a test are newer.
     * unlocked() sets it back before each test.
     */
    private static long time;
    private AlbumActivity album;

    /** As the start and the login leave it: screen size, camera folder, the key loaded, unlocked. */
    @Before
    public void unlocked() {
        // Must run first, so the calls below start from default statics.
        AppState.reset();
        PhotoCryptUtils.saveScreenSize(800);
        // Called for its effect of setting up the camera folder that getCameraDir returns later.
        PhotoCryptUtils.getSavedCameraDir(RuntimeEnvironment.getApplication());
        // The password file is written before the key is loaded.
        AppState.storePassword("pw");
        PhotoCryptUtils.loadKey(RuntimeEnvironment.getApplication());
        // True is the unlocked state; job 17 shows that finishing the album clears it.
        AbstractActivity.busy = true;
        time = 1000000000000L;
    }

    /** A file in dir, newer than the last: size < 0 gives a 400x300 picture, else that many zeros; ".ptc" ones are encrypted. */
    static File file(File dir, String name, int size) throws Exception {
        File file = AppState.write(dir, name, size < 0 ? AppState.jpeg(400, 300) : new byte[size]);
        // Each file is one second newer than the last. The first file gets 1000000001000 and the
        // second 1000000002000.
        file.setLastModified(time += 1000);
        return file;
    }

    static File root() {
        return PhotoCryptUtils.getRootDir();
    }

    static AlbumActivity openAlbum() {
        // setup drives the activity through create, start and resume; settle then waits for its
        // loading to end.
        return settle(Robolectric.buildActivity(AlbumActivity.class).setup().get());
    }

    /** Runs the main looper and waits for the workers until no dialog and no spinning bar is left (at most 30 s). */
    static <T extends Activity> T settle(T activity) {
        // quiet counts busy-free rounds in a row and drops to 0 on any busy round, so the wait
        // ends after five quiet rounds in a row.
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 30000; quiet < 5 && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Advances the paused main looper's clock by 20 ms, running the messages due by then,
            // delayed ones included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            AbstractActivity a = (AbstractActivity) activity;
            boolean busy = a.progressDialog != null || a.loadingDialog != null || spinning(a.getWindow().getDecorView());
            quiet = busy ? 0 : quiet + 1;
        }
        // Returns on timeout as well, leaving the following asserts to fail.
        return activity;
    }

    private static boolean spinning(View view) {
        // A hidden view hides its children, so a progress bar under a gone parent does not count.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        boolean result = view instanceof ProgressBar;
        // Every child is visited even after a match; the results are ORed.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            result |= spinning(((ViewGroup) view).getChildAt(i));
        }
        return result;
    }

    static void touch(Activity activity, long time, int action, float x, float y) {
        // One pointer, with the same down time and event time, and meta state 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** A fast horizontal stroke on the viewer: to the left (dx > 0) shows the next file. */
    static void swipe(Activity viewer, int dx) {
        long time = SystemClock.uptimeMillis();
        // The stroke runs from x = 160 + dx/2 to 160 - dx/2 at y 200 within 20 ms. With dx 200 it
        // moves from 260 to 60, leftward.
        touch(viewer, time, MotionEvent.ACTION_DOWN, 160 + dx / 2, 200);
        touch(viewer, time + 10, MotionEvent.ACTION_MOVE, 160, 200);
        touch(viewer, time + 20, MotionEvent.ACTION_UP, 160 - dx / 2, 200);
        settle(viewer);
    }

    static List<String> names() {
        List<String> names = new ArrayList<String>();
        // Reads the album's static list, so the names come in the order the album's sort and
        // filter left them.
        for (AlbumFile file : AbstractAlbumActivity.getAllFiles()) {
            names.add(file.getName());
        }
        return names;
    }

    private View tile(int index, int id) {
        // getChildAt counts visible children, so index equals the grid position only while the
        // grid is unscrolled.
        return ((GridView) album.findViewById(R.id.gridview)).getChildAt(index).findViewById(id);
    }

    private String text(int id) {
        return AppState.text(album, id);
    }

    static int resId(Drawable drawable) {
        // The resource id the drawable was created from, as Robolectric records it.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private int icon(int index, int id) {
        return resId(((ImageView) tile(index, id)).getDrawable());
    }

    /** Taps a button of the album's bar, then a row of the dialog it opens. */
    private void pick(int button, int row) {
        album.findViewById(button).performClick();
        // Takes the latest alert dialog shown, which must be the one the button opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        settle(album);
    }

    static List<String> menu(AlertDialog dialog) {
        // The dialog title comes first, then the title of each row, whose items are ListEntry
        // objects.
        List<String> titles = new ArrayList<String>(Arrays.asList(shadowOf(dialog).getTitle().toString()));
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            titles.add(((ListEntry) dialog.getListView().getAdapter().getItem(i)).title.toString());
        }
        return titles;
    }

    @Test
    public void job15ListsTheStoragesAndTheChosenStoragesFilesWithTheirIcons() throws Exception {
        file(root(), "a.jpg", -1);
        file(root(), ".b.mp4.ptc", 10);
        File camera = PhotoCryptUtils.getCameraDir();
        file(camera, "c.png", 5);
        // d.jpg.ptc is encrypted with another password's key. Clearing the cached key and loading
        // again brings back the key of "pw", so d cannot be decrypted.
        AesCipher.init("another password");
        file(root(), "d.jpg.ptc", -1);
        PhotoCryptUtils.setCachedKey(null);
        PhotoCryptUtils.loadKey(RuntimeEnvironment.getApplication());
        album = openAlbum();

        assertEquals(Arrays.asList(StorageItem.getInternalStorage(album), StorageItem.getExternalStorage(album),
                StorageItem.getSdCardStorage(album), StorageItem.getMediaStorage(album)), AbstractAlbumActivity.storageRoots);
        // Index 1 of the storage roots is the external storage, the one preselected.
        assertEquals(1, album.getSupportActionBar().getSelectedNavigationIndex());
        // Newest first: d was written last and a first. c lies in the camera folder, not on this
        // storage.
        assertEquals(Arrays.asList("d.jpg.ptc", ".b.mp4.ptc", "a.jpg"), names());
        assertEquals("3 files", text(R.id.itemCount));
        assertEquals(View.GONE, album.findViewById(R.id.emptyView).getVisibility());
        // The protected picture of another key: a warning; the video: its type icon, locked, hidden.
        assertEquals(R.drawable.warn, icon(0, R.id.album_grid_item_layout_linearlayout_thumbnail));
        assertEquals(R.drawable.lock, icon(1, R.id.album_grid_item_layout_relativelayout_encrypted));
        assertEquals(R.drawable.eye_blocked, icon(1, R.id.album_grid_item_layout_relativelayout_visibility));
        assertEquals(View.VISIBLE, tile(1, R.id.album_grid_item_layout_relativelayout_type).getVisibility());
        assertEquals(R.drawable.empty_photo, icon(1, R.id.album_grid_item_layout_linearlayout_thumbnail));
        assertEquals(R.drawable.unlock, icon(2, R.id.album_grid_item_layout_relativelayout_encrypted));
        assertEquals(R.drawable.eye, icon(2, R.id.album_grid_item_layout_relativelayout_visibility));
        assertEquals(View.GONE, tile(2, R.id.album_grid_item_layout_relativelayout_type).getVisibility());
        assertTrue(((ImageView) tile(2, R.id.album_grid_item_layout_linearlayout_thumbnail)).getDrawable() instanceof BitmapDrawable);

        // Index 3 is the media storage, which lists only the camera folder's file.
        album.getSupportActionBar().setSelectedNavigationItem(3);
        settle(album);
        assertEquals(Arrays.asList("c.png"), names());
        assertEquals("1 file", text(R.id.itemCount));
        // Index 0 is the internal storage, which lists all four files, still newest first.
        album.getSupportActionBar().setSelectedNavigationItem(0);
        settle(album);
        assertEquals(Arrays.asList("d.jpg.ptc", "c.png", ".b.mp4.ptc", "a.jpg"), names());
    }

    @Test
    public void job16FiltersByStateAndTheIconFollows() throws Exception {
        file(root(), "a.jpg", 1);
        file(root(), "b.jpg.ptc", 1);
        album = openAlbum();
        int[] icons = {R.drawable.ic_action_filter_all, R.drawable.ic_action_filter_encrypted,
                R.drawable.ic_action_filter_invisible, R.drawable.ic_action_filter_visible};
        List<?>[] lists = {Arrays.asList("b.jpg.ptc", "a.jpg"), Arrays.asList("b.jpg.ptc"), Arrays.asList(), Arrays.asList("a.jpg")};
        // Rows are picked in the order 1, 2, 3, then 0, so the last pick goes back to the all
        // filter. Row i expects icons[i] and lists[i].
        for (int row : new int[] {1, 2, 3, 0}) {
            pick(R.id.imageEncryption, row);
            assertEquals(lists[row], names());
            assertEquals(icons[row], resId(((TextView) album.findViewById(R.id.imageEncryption)).getCompoundDrawables()[1]));
            // Only row 2, the invisible filter, has no files and so shows the empty view.
            assertEquals(row == 2 ? View.VISIBLE : View.GONE, album.findViewById(R.id.emptyView).getVisibility());
            // Rows 1 and 3 each leave one file, hence the singular "file"; rows 0 and 2 leave two
            // and zero.
            assertEquals(lists[row].size() + (row % 2 == 1 ? " file" : " files"), text(R.id.itemCount));
        }
    }

    @Test
    public void job17SortsAscendingThenDescendingAndTheAlbumKeepsTheSort() throws Exception {
        // Sizes are 30, 10 and 20 bytes, in writing order, so date order and size order differ.
        file(root(), "a.jpg", 30);
        file(root(), "b.jpg", 10);
        file(root(), "c.mp4", 20);
        album = openAlbum();
        // By date, newest first, until a row is tapped: date, name, size, type.
        assertEquals(Arrays.asList("c.mp4", "b.jpg", "a.jpg"), names());
        pick(R.id.imageSort, 3);
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.mp4"), names());
        // With type now the top row, row 3 is size. Ascending size gives b (10), c (20), a (30).
        pick(R.id.imageSort, 3);
        assertEquals(Arrays.asList("b.jpg", "c.mp4", "a.jpg"), names());
        assertEquals(SortType.SIZE, AppPrefs.getSortType(album));
        assertEquals(SortOrder.ASC, AppPrefs.getSortOrder(album));
        // The current sort is the top row; tapping it again turns the order.
        pick(R.id.imageSort, 0);
        assertEquals(Arrays.asList("a.jpg", "c.mp4", "b.jpg"), names());
        assertEquals(SortOrder.DESC, AppPrefs.getSortOrder(album));
        album.finish();
        // Closing the album locks it; the login unlocks it again.
        assertFalse(AbstractActivity.busy);
        AbstractActivity.busy = true;
        // The reopened album reads the stored sort, so the order stays size descending and that
        // row stays on top.
        album = openAlbum();
        assertEquals(Arrays.asList("a.jpg", "c.mp4", "b.jpg"), names());
        assertSame(album.sortSizeDesc, album.sortMenu.adapter.getItem(0));
    }

    @Test
    public void job18SelectsByCheckboxAndAllOrNone() throws Exception {
        file(root(), "a.jpg", 1);
        file(root(), "b.jpg", 1);
        album = openAlbum();
        CheckBox box = (CheckBox) tile(1, R.id.album_grid_item_layout_checkbox);
        // One click toggles both the checkbox and the file's selected flag.
        box.performClick();
        assertTrue(box.isChecked() && AbstractAlbumActivity.getAllFiles().get(1).isSelected());
        assertFalse(AbstractAlbumActivity.getAllFiles().get(0).isSelected());
        box.performClick();
        assertFalse(box.isChecked() || AbstractAlbumActivity.getAllFiles().get(1).isSelected());

        // Row 0 selects all and row 1 selects none; the check is on every file and every checkbox.
        for (int row = 0; row < 2; row++) {
            pick(R.id.imageSelect, row);
            for (int i = 0; i < 2; i++) {
                assertEquals(row == 0, AbstractAlbumActivity.getAllFiles().get(i).isSelected());
                assertEquals(row == 0, ((CheckBox) tile(i, R.id.album_grid_item_layout_checkbox)).isChecked());
            }
        }
    }

    @Test
    public void job19OffersTheActionsThatApplyWarnsWithoutSelectionAndShowsHelp() throws Exception {
        file(root(), ".a.jpg.ptc", 1);
        file(root(), "b.jpg", 1);
        album = openAlbum();
        // With nothing selected, the options button only shows a warning toast.
        album.findViewById(R.id.imageOptionsMenu).performClick();
        assertEquals(album.getString(R.string.warning_selected_empty), AppState.toast());

        // Tile 0 is b.jpg, the newer file. With one file selected, the title is its name and the
        // rows fit its state.
        tile(0, R.id.album_grid_item_layout_checkbox).performClick();
        album.findViewById(R.id.imageOptionsMenu).performClick();
        assertEquals(Arrays.asList("b.jpg", "View", "Protect", "Make invisible", "Delete", "Share"), menu(ShadowAlertDialog.getLatestAlertDialog()));
        tile(1, R.id.album_grid_item_layout_checkbox).performClick();
        // With a protected hidden file and a plain visible file selected, the rows for both states
        // appear and the title gives the count.
        album.findViewById(R.id.imageOptionsMenu).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("2 file(s) selected", "Protect", "Unprotect", "Make visible", "Make invisible", "Delete", "Share"), menu(dialog));

        ListView list = dialog.getListView();
        // The row is built straight from the adapter. The first child of its first child is tapped
        // as the help button, which opens DialogActivity with that row's help text. Row 1 is
        // Unprotect, whose help is the decrypt text.
        View row = list.getAdapter().getView(1, null, list);
        ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0).performClick();
        Intent help = shadowOf(album).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(album.getString(R.string.menu_help_decrypt), help.getCharSequenceExtra("PARAM_MESSAGE").toString());
    }

    @Test
    public void job20OpensTheTappedFileInTheViewerAndComesBackToIt() throws Exception {
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) {
            file(root(), name, 1);
        }
        album = openAlbum();
        // Newest first, the grid shows d, c, b, a, so tile 2 is b.jpg, shown as position 3 of 4.
        tile(2, R.id.album_grid_item_layout_linearlayout_thumbnail).performClick();
        ShadowActivity.IntentForResult started = shadowOf(album).getNextStartedActivityForResult();
        // The viewer is built from the intent the album started, as the system would do.
        ViewAlbumFileActivity viewer = settle(Robolectric.buildActivity(ViewAlbumFileActivity.class, started.intent).setup().get());
        assertEquals("3 / 4", ((TextView) viewer.findViewById(R.id.viewalbumfile_position)).getText().toString());
        assertEquals("b.jpg", ((TextView) viewer.findViewById(R.id.viewalbumfile_filename)).getText().toString());
        // Back to the grid, at the file last viewed.
        swipe(viewer, 200);
        viewer.onBackPressed();
        // The result is delivered by hand, and the album then scrolls the grid to index 3.
        shadowOf(album).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, shadowOf((GridView) album.findViewById(R.id.gridview)).getSmoothScrolledPosition());

        // A long press opens the file's menu; its View opens the viewer there.
        tile(1, R.id.album_grid_item_layout_linearlayout_thumbnail).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("c.jpg", menu(dialog).get(0));
        shadowOf(dialog).clickOnItem(0);
        assertEquals(Action.VIEW_ALBUM_FILE.ordinal(), shadowOf(album).getNextStartedActivityForResult().requestCode);
        // The viewer starts at the long-pressed tile, index 1.
        assertEquals(1, AbstractAlbumActivity.currentIndex);
    }
}
