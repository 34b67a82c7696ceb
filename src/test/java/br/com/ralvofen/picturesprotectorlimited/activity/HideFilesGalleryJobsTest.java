/*
 * Checks the screen that hides media folders from galleries with a .nomedia file. Tests create
 * folders holding a picture under external storage, register top folders with
 * PhotoCryptUtils.addLocalFolder, start HideFilesGalleryActivity and work its list through row
 * views built straight from the adapter. Folders load on worker threads, so each step that changes
 * the rows is followed by waitForRows before any row is read. Confirming with the ok item writes
 * .nomedia into checked folders and removes it from unchecked ones.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import unnamed.FileExtensions;
import unnamed.PhotoCryptUtils;

/** Job 45: checked media folders get a .nomedia file, unchecked ones lose it. */
@RunWith(RobolectricTestRunner.class)
public class HideFilesGalleryJobsTest {

    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void checkedFoldersAreHiddenAndUncheckedShownAgain() throws Exception {
        File trips = folderWithPicture("Trips");
        File beach = folderWithPicture("Trips/Beach");
        File notes = folderWithPicture("Notes");
        // Notes gets .nomedia first so that it starts hidden.
        new File(notes, ".nomedia").createNewFile();
        // Only Trips and Notes are registered; Beach appears only once Trips is opened.
        PhotoCryptUtils.addLocalFolder(trips.getAbsolutePath());
        PhotoCryptUtils.addLocalFolder(notes.getAbsolutePath());

        HideFilesGalleryActivity screen = Robolectric.setupActivity(HideFilesGalleryActivity.class);
        ListView list = screen.findViewById(R.id.hideFilesGalleryListView);
        waitForRows(list, 2);
        // Sorted by name; Notes starts hidden.
        assertTrue(row(list, 0, R.id.select).isSelected());
        // Unticks Notes and ticks Trips.
        row(list, 0, R.id.select).performClick();
        row(list, 1, R.id.select).performClick();
        // Tapping Trips opens it, a second tap closes it, a third opens it again.
        row(list, 1, R.id.title).performClick();
        waitForRows(list, 3);
        row(list, 1, R.id.title).performClick();
        waitForRows(list, 2);
        row(list, 1, R.id.title).performClick();
        waitForRows(list, 3);
        assertEquals(View.VISIBLE, row(list, 2, R.id.expand).getVisibility());
        // Ticks Beach, the subfolder shown in row 2.
        row(list, 2, R.id.select).performClick();

        shadowOf(screen).clickMenuItem(R.id.action_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(new File(trips, ".nomedia").exists());
        assertTrue(new File(beach, ".nomedia").exists());
        assertFalse(new File(notes, ".nomedia").exists());
    }

    @Test
    public void openingAFolderChangesTheRowsOnlyWithTheListAndReusedRowsKeepTheirOwnButtons() throws Exception {
        File trips = folderWithPicture("Trips");
        folderWithPicture("Trips/Beach/Day1");
        folderWithPicture("Trips/City");
        PhotoCryptUtils.addLocalFolder(trips.getAbsolutePath());
        HideFilesGalleryActivity screen = Robolectric.setupActivity(HideFilesGalleryActivity.class);
        ListView list = screen.findViewById(R.id.hideFilesGalleryListView);
        waitForRows(list, 1);

        // The list view is told of every row the adapter holds.
        row(list, 0, R.id.title).performClick();
        // Gives the workers time to load, so the counts are compared while the folder is opening.
        Thread.sleep(300);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        waitForRows(list, 3);
        // Beach opens, City has no subfolders: a Beach row shown again as City loses the expand tap.
        View beach = list.getAdapter().getView(1, null, list);
        assertTrue(beach.findViewById(R.id.expand).hasOnClickListeners());
        list.getAdapter().getView(2, beach, list);
        assertFalse(beach.findViewById(R.id.expand).hasOnClickListeners());
    }

    private static File folderWithPicture(String path) throws Exception {
        // Writes an empty a.jpg and returns its folder.
        return FileExtensions.writeFile(Environment.getExternalStorageDirectory() + "/" + path, "a.jpg", new byte[0]).getParentFile();
    }

    private static View row(ListView list, int position, int id) {
        // Each call builds a fresh row with no view to reuse, so each click acts on that new view.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** The folders load on worker threads; the list changes on the main thread. */
    private static void waitForRows(ListView list, int rows) {
        // The progress bar must be hidden as well, so the count is not read in the middle of a
        // load.
        AppState.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows
                && list.getRootView().findViewById(R.id.hideFilesGalleryProgressBar).getVisibility() != View.VISIBLE);
    }
}
