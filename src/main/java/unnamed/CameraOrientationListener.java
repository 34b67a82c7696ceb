/*
 * Turns each sensor reading into the recorder's orientation code, relative to the current display
 * rotation. Any non-zero display rotation shifts the angle ranges by 90 degrees, so a reading of 0
 * gives code 1 instead of 3. Only a change of code calls CameraRecorder.setRotation.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

class CameraOrientationListener extends OrientationEventListener {

	private final CameraRecorder recorder;
	private final WindowManager windowManager;

	CameraOrientationListener(final CameraRecorder cameraRecorder, final Context context, final WindowManager windowManagerValue) {
		super(context, SensorManager.SENSOR_DELAY_NORMAL);
		recorder = cameraRecorder;
		windowManager = windowManagerValue;
	}

	@Override
	public void onOrientationChanged(final int orientation) {

		int previousOrientation = recorder.orientation;
		// Converte o ângulo do sensor no código de orientação (1 a 4)
		Display display = windowManager.getDefaultDisplay();

		// Stored for computeRotation, which uses it when choosing the EXIF value for a picture.
		recorder.displayRotation = display.getRotation();

		if (display.getRotation() == Surface.ROTATION_0) {
			// For example, 270 gives code 2, which setRotation turns into 90 degrees. A reading of
			// 315 and up, below 45, or the unknown value -1 gives code 3. A reading of exactly 45
			// matches no inner branch and keeps the old code.
			if (orientation < 315 && orientation >= 45) {
				if (orientation < 315 && orientation >= 225) {
					recorder.orientation = 2;
				} else if (orientation < 225 && orientation >= 135) {
					recorder.orientation = 4;
				} else if (orientation < 135 && orientation > 45) {
					recorder.orientation = 1;
				}
			} else {
				recorder.orientation = 3;
			}

		} else {

			if (orientation < 315 && orientation >= 45) {
				if (orientation < 315 && orientation >= 225) {
					recorder.orientation = 3;
				} else if (orientation < 225 && orientation >= 135) {
					recorder.orientation = 2;
				} else if (orientation < 135 && orientation > 45) {
					recorder.orientation = 4;
				}
			} else {
				recorder.orientation = 1;
			}
		}

		if (previousOrientation != recorder.orientation) {
			CameraRecorder.setRotation(recorder, recorder.orientation);
		}
	}
}
