package br.com.ralvofen.picturesprotectorlimited.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.SurfaceView;
import android.view.WindowManager;

import br.com.ralvofen.picturesprotectorlimited.activity.DialogActivity;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.model.CameraConfiguration;
import br.com.ralvofen.picturesprotectorlimited.model.Interval;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraRecordType;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraStatus;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraType;

import unnamed.CameraCallback;
import unnamed.CameraRecorder;
import unnamed.PhotoCryptUtils;
import unnamed.CryptProgressListener;
import unnamed.WidgetUpdater;

/**
 * Runs a capture with no screen for one camera configuration, started by a widget tap or by the
 * camera screen handing its capture over. A start while the capture runs stops it. Meanwhile the
 * configuration's status is ON, which the widgets show.
 */
public class WidgetService extends Service implements CameraCallback, CryptProgressListener {

	private Handler handler = new Handler();
	private CameraConfiguration configuration;
	CameraRecorder recorder;
	private SurfaceView surfaceView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (recorder == null) {
				configuration = CameraConfiguration.getCameraConfiguration(this, CameraType.values()[intent.getIntExtra("PARAM_CAMERA_TYPE", 0)]);
				// A protected capture is saved with the stored password's key, as the protection
				// service loads it: a widget tap may come before any screen has.
				PhotoCryptUtils.loadKey(this);
				recorder = new CameraRecorder(this, handler, this, this);
				recorder.configuration = configuration;
				// The preview needs a surface: a 1 x 1 overlay that takes no touches. Its
				// surfaceChanged starts the preview, and onReadyToCapture then starts the capture.
				surfaceView = new SurfaceView(this);
				recorder.setSurfaceView(surfaceView);
				getWindowManager().addView(surfaceView, new WindowManager.LayoutParams(1, 1, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT));
				setStatus(CameraStatus.ON);
			} else if (recorder.recording) {
				// A second tap stops the capture; its end callbacks release everything.
				recorder.stopRecording();
			} else if (recorder.capturing) {
				recorder.stopPictureSequence();
			} else {
				stopCapture();
			}
		} catch (Exception e) {
			DialogActivity.showException(this, e);
			stopCapture();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopped from outside, e.g. when the camera screen opens.
		if (recorder != null) {
			stopCapture();
		}
	}

	private WindowManager getWindowManager() {
		return (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	private void setStatus(CameraStatus status) {
		configuration.setStatus(status);
		// The camera screen's hand-over has no widget of its own to redraw.
		if (configuration.isWidget()) {
			WidgetUpdater.updateAllWidgets(this, configuration);
		}
	}

	/**
	 * Releases the camera and the overlay, sets the status back to OFF and ends the service.
	 */
	private void stopCapture() {
		if (recorder != null) {
			recorder.destroy();
			recorder = null;
		}
		if (surfaceView != null) {
			getWindowManager().removeView(surfaceView);
			surfaceView = null;
		}
		if (configuration != null) {
			setStatus(CameraStatus.OFF);
		}
		stopSelf();
	}

	/** The preview is ready: the configured capture starts, once. */
	@Override
	public void onReadyToCapture() {
		if (recorder != null && !recorder.recording && !recorder.capturing) {
			if (configuration.getCameraRecordType().equals(CameraRecordType.RECORD_VIDEO)) {
				recorder.startRecording();
			} else {
				recorder.startPictureSequence();
			}
		}
	}

	/** Preview setup ended; without a camera there is nothing to capture. */
	@Override
	public void onPreviewSetupEnded() {
		if (recorder != null && recorder.camera == null) {
			stopCapture();
		}
	}

	/** A picture capture ended. */
	@Override
	public void onFinished() {
		stopCapture();
	}

	/** A recording ended, saved or not. */
	@Override
	public void onFileSaved(AlbumFile albumFile) {
		stopCapture();
	}

	@Override
	public void showMessage(String message) {
		DialogActivity.showErrorText(this, message);
	}

	// Nothing to show for the other steps: there is no screen.
	@Override public void onStarted(int totalShots, Interval interval) { }
	@Override public void onShotTaken(boolean fileSaved, AlbumFile albumFile, boolean updateCounter, int shot, int totalShots, Interval interval) { }
	@Override public void onRecordingStarted(boolean started, Interval interval) { }
	@Override public void onRotationChanged() { }
	@Override public void onPreviewStarted() { }
	@Override public void onFlashModeApplied() { }
	@Override public void onFocusModeApplied() { }
	@Override public void onRecordingReady() { }
	@Override public void onPictureStarting() { }
	@Override public void onLoading() { }
	@Override public void onProgressStart(long total) { }
	@Override public boolean onProgress(long current, long total) { return true; }
	@Override public void onComplete(boolean completed) { }
}
