package br.com.ralvofen.picturesprotectorlimited.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.receiver.OnAlarmReceiverMain;

import unnamed.PhotoCryptUtils;

/**
 * Job 1, and the README's start command: the launcher sets the program going and opens the
 * camera screen; what that first screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTheCameraScreen() throws Exception {
        AppState.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The data upgrade reports from its own thread; its status opens the camera.
        AppState.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Started on the way: the screen size and camera folder the pictures need, and the
        // housekeeping service's alarm, found where MainService looks for it.
        assertNotNull(PhotoCryptUtils.getCachedScreenSize());
        assertNotNull(PhotoCryptUtils.getCameraDir());
        assertTrue(PhotoCryptUtils.hasPendingBroadcast(main, OnAlarmReceiverMain.class, 2));

        // A device with a back camera.
        AppState.backCamera();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        // The surface appears: the preview starts on the camera's shadow.
        AppState.showSurface(camera.findViewById(R.id.surface_camera), 1280, 720);
        System.out.println("First screen: " + camera.getClass().getSimpleName());
        print(camera.getWindow().getDecorView(), "  ");
        // The first run also asks the camera's information dialog.
        Intent dialog = shadowOf(camera).getNextStartedActivity();
        System.out.println("Dialog over it: " + dialog.getCharSequenceExtra("PARAM_MESSAGE"));
    }

    /** The shown texts and controls, one a line. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + id + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && id != null) {
            System.out.println(indent + id + " [" + view.getClass().getSimpleName() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
