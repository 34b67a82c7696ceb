/*
 * Robolectric tests for ViewAlbumFileActivity as opened from the album grid. Setup borrows
 * AlbumJobsTest's unlock step, and that class's static helpers create files under the album root,
 * settle activities and deliver touches and swipes. view opens the album once per test, clicks the
 * chosen tile's thumbnail, and builds the viewer from the intent the album started, keeping the
 * controller so a test can pause and resume it. Because the album stays in a field, a test can go
 * back to the grid and open the viewer again on the same album.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import static br.com.ralvofen.picturesprotectorlimited.activity.AlbumJobsTest.file;
import static br.com.ralvofen.picturesprotectorlimited.activity.AlbumJobsTest.resId;
import static br.com.ralvofen.picturesprotectorlimited.activity.AlbumJobsTest.root;
import static br.com.ralvofen.picturesprotectorlimited.activity.AlbumJobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.imagezoom.ImageViewTouch;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import unnamed.AesCipher;

/** Jobs 29-33: the viewer, opened from a tile of the album. */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {

    /**
     * Set on the first view call and reused by later ones; JUnit makes a new instance per test, so
     * each test opens its own album.
     */
    private AlbumActivity album;
    /**
     * Kept so a test can drive the viewer's lifecycle, as the pause and resume in job 33.
     */
    private ActivityController<ViewAlbumFileActivity> controller;
    private ViewAlbumFileActivity viewer;

    @Before
    public void unlocked() {
        // Runs AlbumJobsTest's unlock setup on a throwaway instance, so both classes start from
        // the same unlocked state.
        new AlbumJobsTest().unlocked();
    }

    /** Opens the album, if not yet open, and taps the tile's picture. */
    private void view(int tile) {
        album = album == null ? AlbumJobsTest.openAlbum() : album;
        ((GridView) album.findViewById(R.id.gridview)).getChildAt(tile).findViewById(R.id.album_grid_item_layout_linearlayout_thumbnail).performClick();
        // The album only records the intent it would have started; building the viewer from that
        // exact intent carries whatever extras the tile click put into it.
        controller = Robolectric.buildActivity(ViewAlbumFileActivity.class, shadowOf(album).getNextStartedActivity()).setup();
        viewer = settle(controller.get());
    }

    /**
     * Joins the name and position labels with one space, giving strings such as p.jpg.ptc 2 / 3.
     */
    private String caption() {
        return ((TextView) viewer.findViewById(R.id.viewalbumfile_filename)).getText() + " "
                + ((TextView) viewer.findViewById(R.id.viewalbumfile_position)).getText();
    }

    private ImageViewTouch image() {
        return viewer.findViewById(R.id.viewalbumfile_imageviewtouch);
    }

    private Bitmap bitmap() {
        // Throws a ClassCastException if the image view holds anything other than a
        // BitmapDrawable, for example when nothing was loaded.
        return ((BitmapDrawable) image().getDrawable()).getBitmap();
    }

    private int icon(int id) {
        // Maps the icon's drawable back to its resource id, so tests compare ids rather than
        // images.
        return resId(((ImageView) viewer.findViewById(id)).getDrawable());
    }

    private void touch(long time, int action, float x, float y) {
        AlbumJobsTest.touch(viewer, time, action, x, y);
    }

    private void swipe(int dx) {
        AlbumJobsTest.swipe(viewer, dx);
    }

    /** A single tap on the view, given time to be told from a double tap. */
    private void tap(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        long time = SystemClock.uptimeMillis();
        // Aims at the view's centre, its window location plus half its width and height, with the
        // up event 50 ms after the down.
        touch(time, MotionEvent.ACTION_DOWN, xy[0] + view.getWidth() / 2, xy[1] + view.getHeight() / 2);
        touch(time + 50, MotionEvent.ACTION_UP, xy[0] + view.getWidth() / 2, xy[1] + view.getHeight() / 2);
        // Idling 500 ms lets any delayed single-tap handling run before the test reads the
        // caption.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(int button) {
        // Settling after the click lets work posted by the click finish before the caller asserts
        // anything.
        viewer.findViewById(button).performClick();
        settle(viewer);
    }

    @Test
    public void job29ShowsAProtectedPictureSwipesAroundAndOffersTheFileMenu() throws Exception {
        file(root(), "q.jpg", -1);
        file(root(), "p.jpg.ptc", -1);
        // x.jpg.ptc is written while a different password is set, then pw is restored, so the
        // current key cannot open x.jpg.ptc.
        AesCipher.init("another password");
        file(root(), "x.jpg.ptc", -1);
        AesCipher.init("pw");
        // The captions show the order x.jpg.ptc, p.jpg.ptc, q.jpg, so tile 1 is p.jpg.ptc at
        // position 2 of 3.
        view(1);
        assertEquals("p.jpg.ptc 2 / 3", caption());
        assertEquals(View.VISIBLE, image().getVisibility());
        assertEquals(400, bitmap().getWidth());
        assertEquals(R.drawable.lock, icon(R.id.viewalbumfile_encrypt_icon));
        assertEquals(R.drawable.eye, icon(R.id.viewalbumfile_visible_icon));

        // A swipe of 200 moves to the next file and -200 to the previous one; here p at 2 goes to
        // q at 3.
        swipe(200);
        assertEquals("q.jpg 3 / 3", caption());
        assertEquals(R.drawable.unlock, icon(R.id.viewalbumfile_encrypt_icon));
        // Two steps back go from q to p and then to x at position 1.
        swipe(-200);
        swipe(-200);
        // Before the first file comes the last; another key's picture shows that the key does not fit.
        swipe(-200);
        assertEquals("q.jpg 3 / 3", caption());
        // Likewise, forward from the last file wraps round to the first.
        swipe(200);
        assertEquals("x.jpg.ptc 1 / 3", caption());
        assertEquals(View.GONE, image().getVisibility());
        assertEquals(R.drawable.cancel_loading, icon(R.id.viewalbumfile_status_icon));

        // The menu's first row is the file name; Unprotect and Make invisible match the lock and
        // eye icons this protected, visible file showed.
        click(R.id.viewalbumfile_menu_button);
        assertEquals(Arrays.asList("x.jpg.ptc", "Unprotect", "Make invisible", "Delete", "Share"),
                AlbumJobsTest.menu(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void job30ZoomButtonsScaleThePictureAndAZoomedPictureDoesNotSwipe() throws Exception {
        file(root(), "a.jpg", -1);
        file(root(), "b.jpg", -1);
        view(0);
        click(R.id.viewalbumfile_zoom_in_button);
        click(R.id.viewalbumfile_zoom_in_button);
        assertEquals(1.21f, image().getScale(), 0.001f);
        click(R.id.viewalbumfile_zoom_out_button);
        // Zoom-in multiplies the scale by 1.1 and zoom-out by 0.9, so 1.1 × 1.1 = 1.21 and 1.21 ×
        // 0.9 = 1.089.
        assertEquals(1.089f, image().getScale(), 0.001f);
        // Still above the fit scale, the swipe is taken as a pan: the caption stays on b.jpg,
        // which tile 0 opened.
        swipe(200);
        assertEquals("b.jpg 1 / 2", caption());
        click(R.id.viewalbumfile_zoom_out_button);
        click(R.id.viewalbumfile_zoom_out_button);
        // Two zoom-outs from 1.089 would give about 0.88, yet the scale reads 1, so zoom-out stops
        // at the fit.
        assertEquals(1f, image().getScale(), 0.001f);
        click(R.id.viewalbumfile_zoom_in_button);
        click(R.id.viewalbumfile_reset_zoom_button);
        assertEquals(1f, image().getScale(), 0.001f);
        // Back at the fit scale, the same swipe now moves on to a.jpg.
        swipe(200);
        assertEquals("a.jpg 2 / 2", caption());
    }

    @Test
    public void job31RotateStepsTheStoredOrientationAndRebuildsTheThumbnail() throws Exception {
        File file = file(root(), "a.jpg", -1);
        view(0);
        Bitmap before = AbstractAlbumActivity.currentFile.getBitmapThumbnail();
        // One rotation stores orientation 6, swaps the shown bitmap's width from 400 to 300 and
        // drops the cached thumbnail.
        click(R.id.viewalbumfile_rotate_button);
        AlbumFile albumFile = AbstractAlbumActivity.currentFile;
        assertEquals(6, albumFile.getOrientation());
        assertEquals(300, bitmap().getWidth());
        assertNull(albumFile.getBitmapThumbnail());
        // Back in the album the tile's thumbnail is made again, with the new orientation.
        viewer.onBackPressed();
        // The album started the viewer for a result, so answering that request with
        // RESULT_CANCELED is what returns control to the grid.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settle(album);
        ImageView tile = ((GridView) album.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.album_grid_item_layout_linearlayout_thumbnail);
        Bitmap thumbnail = ((BitmapDrawable) tile.getDrawable()).getBitmap();
        // A different bitmap object proves the tile's thumbnail was made again, and the AlbumFile
        // holds a thumbnail once more.
        assertNotSame(before, thumbnail);
        assertNotNull(albumFile.getBitmapThumbnail());

        view(0);
        // Later rotations step the orientation 6, 3, 8, 1; reading a fresh AlbumFile from the file
        // each time shows the value is stored with the file, not only held in memory.
        for (int orientation : new int[] {3, 8, 1}) {
            click(R.id.viewalbumfile_rotate_button);
            assertEquals(orientation, new AlbumFile(file).getOrientation());
            // Orientation 8, like 6, gives a 300-wide bitmap, while 3 and 1 keep the width of 400.
            assertEquals(orientation == 8 ? 300 : 400, bitmap().getWidth());
        }
    }

    @Test
    public void job32PlaysAPlainVideoAndAProtectedOneFromATemporaryCopy() throws Exception {
        // b.mp4 is made with 0 where the other videos get 10, and playing it fails.
        File plain = file(root(), "a.mp4", 10);
        File empty = file(root(), "b.mp4", 0);
        file(root(), "c.mp4.ptc", 10);
        // Tile 2 is a.mp4, and stepping back reaches b.mp4 and then c.mp4.ptc.
        view(2);
        // A plain video goes straight to an ACTION_VIEW intent on its file URI, typed video/mp4.
        viewer.getPlayIcon().performClick();
        Intent player = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(Uri.fromFile(plain), player.getData());
        assertEquals("video/mp4", player.getType());

        swipe(-200);
        viewer.getPlayIcon().performClick();
        assertEquals(viewer.getString(R.string.error_do_not_able_open_file), AppState.toast());
        // Nothing starts after the error toast, and the failure leaves the file in place.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertTrue(empty.exists());

        swipe(-200);
        viewer.getPlayIcon().performClick();
        // A protected video starts ProcessActivity for a result instead, with the
        // DECRYPT_TEMPORARY ordinal as both request code and action extra, and the current file as
        // its only entry.
        ShadowActivity.IntentForResult batch = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(ProcessActivity.class.getName(), batch.intent.getComponent().getClassName());
        assertEquals(Action.DECRYPT_TEMPORARY.ordinal(), batch.requestCode);
        assertEquals(Action.DECRYPT_TEMPORARY.ordinal(), batch.intent.getIntExtra("action", -1));
        assertEquals(Arrays.asList(AbstractAlbumActivity.currentFile), ProcessActivity.getFileList());
        // The batch leaves the copy and answers OK: the copy opens.
        File copy = AbstractAlbumActivity.currentFile.getTempFile();
        // The test does the batch's work itself, decrypting into the file's temp copy, and then
        // answers RESULT_OK with the batch's own intent.
        AesCipher.instance.decryptFile(AbstractAlbumActivity.currentFile.getFile(), copy);
        shadowOf(viewer).receiveResult(batch.intent, Activity.RESULT_OK, null);
        player = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Uri.fromFile(copy), player.getData());
        assertEquals("video/mp4", player.getType());
        // It stays for the player while the viewer is open, and goes when the viewer closes.
        settle(viewer);
        assertTrue(copy.exists());
        viewer.finish();
        assertFalse(copy.exists());
    }

    @Test
    public void job33ATapShowsOrHidesTheCaptionButATapOnAButtonDoesNot() throws Exception {
        file(root(), "a.jpg", -1);
        view(0);
        View legend = viewer.findViewById(R.id.viewalbumfile_legend_menu_layout);
        // The first tap on the picture hides the legend and the second shows it again.
        tap(image());
        assertEquals(View.GONE, legend.getVisibility());
        tap(image());
        assertEquals(View.VISIBLE, legend.getVisibility());
        // A tap on the zoom-in button performs its click, scaling to 1.1, but does not toggle the
        // legend.
        tap(viewer.findViewById(R.id.viewalbumfile_zoom_in_button));
        assertEquals(View.VISIBLE, legend.getVisibility());
        assertEquals(1.1f, image().getScale(), 0.001f);
        tap(image());
        assertEquals(View.GONE, legend.getVisibility());
        // Coming back to the screen shows the caption again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, legend.getVisibility());
    }
}
