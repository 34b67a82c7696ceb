/*
 * Starts video recording on a worker thread. It sets continuous focus and the torch, picks a
 * CamcorderProfile, unlocks the camera and hands it to a new MediaRecorder that writes to a
 * temporary file. started turns true only after MediaRecorder.start returns, and a DurationTimer
 * then ticks for the recording. Whatever happens, the finally unmutes and posts
 * RecordingStartedNotifier, which reports success or rolls the start back on the handler thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;

import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraNumber;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.io.File;
import java.util.Date;

class VideoRecordingStarter implements Runnable {

	final CameraRecorder recorder;
	/**
	 * Read by RecordingStartedNotifier on the handler thread to choose between reporting and
	 * undoing the start.
	 */
	boolean started;

	VideoRecordingStarter(final CameraRecorder cameraRecorder) {
		recorder = cameraRecorder;
		started = false;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		try {
			recorder.muteShutter(true);

			recorder.vibrate();

			if (recorder.listener != null) {
				recorder.handler.post(new RecordingReadyTask(this));
			}

			recorder.camera = recorder.getCamera();

			// Foco contínuo para vídeo quando suportado
			try {
				// The focus change depends on supportsSceneMode, and a rejected parameter is only
				// logged, so recording still goes on.
				if (recorder.camera != null && CameraRecorder.supportsSceneMode(recorder.camera)) {
					final Camera.Parameters parameters = recorder.camera.getParameters();
					if (PhotoCryptUtils.getSdkVersion() > Build.VERSION_CODES.FROYO) {
						parameters.setFocusMode("continuous-video");
					} else {
						parameters.setFocusMode("infinity");
					}
					recorder.camera.setParameters(parameters);
				}
			} catch (Exception e) {
				LogUtil.error(e);
			}

			// Usar o torch quando o flash estiver em on ou auto
			try {
				if (recorder.camera != null && recorder.hasFlash()) {
					final String flashMode = recorder.configuration.getFlashMode();
					final Camera.Parameters parameters = recorder.camera.getParameters();
					// On and auto become torch so the light stays lit while recording; any other
					// mode passes through as is.
					if (!flashMode.equals("on") && !flashMode.equals("auto")) {
						parameters.setFlashMode(flashMode);
					} else {
						parameters.setFlashMode("torch");
					}
					recorder.camera.setParameters(parameters);
				}
			} catch (Exception e) {
				LogUtil.error(e);
			}

			CamcorderProfile profile;
			// Per CamcorderProfile, 0 is QUALITY_LOW and 1 is QUALITY_HIGH, so the demo version
			// records at the low one.
			int qualityDefaultLow = 0;
			if (AppPrefs.isDemoVersion(recorder.context)) {
				qualityDefaultLow = 0;
			} else {
				qualityDefaultLow = 1;
			}

			if (PhotoCryptUtils.getSdkVersion() > Build.VERSION_CODES.FROYO) {
				profile = CamcorderProfile.get(recorder.configuration.getCameraNumber().ordinal(), qualityDefaultLow);
			} else {
				profile = CamcorderProfile.get(qualityDefaultLow);
			}

			// Usar a resolução de vídeo configurada
			if (recorder.videoSize != null && (profile.videoFrameWidth != recorder.videoSize.width || profile.videoFrameHeight != recorder.videoSize.height)) {
				// The configured size replaces the profile size when its width or height differs.
				profile.videoFrameWidth = recorder.videoSize.width;
				profile.videoFrameHeight = recorder.videoSize.height;
			}

			// Resoluções acima de 640x480
			if (profile.videoFrameWidth * profile.videoFrameHeight > 307200) {

				// Reached only for frames above 307200 pixels: 1280x720 gives 921600 and sets
				// cam_mode to 1, while 640x480 equals the limit and skips it.
				Camera.Parameters parameters = recorder.camera.getParameters();

				parameters.set("cam_mode", 1);
				recorder.camera.setParameters(parameters);

			}

			// The camera must be unlocked before MediaRecorder.setCamera; releaseRecorder locks it
			// again afterwards.
			recorder.camera.unlock();

			recorder.mediaRecorder = new MediaRecorder();
			recorder.mediaRecorder.setCamera(recorder.camera);

			recorder.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

			recorder.mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			recorder.mediaRecorder.setProfile(profile);

			// Only the front camera gets an orientation hint; code 0, before any sensor reading,
			// sets none.
			if (PhotoCryptUtils.getSdkVersion() > Build.VERSION_CODES.FROYO && recorder.configuration.getCameraNumber().equals(CameraNumber.FRONT)) {
				// A camera frontal tem o seu orientation diferente
				if (recorder.orientation == 1) {
					recorder.mediaRecorder.setOrientationHint(270);

				} else if (recorder.orientation == 3) {
					recorder.mediaRecorder.setOrientationHint(0);

				} else if (recorder.orientation == 2) {
					recorder.mediaRecorder.setOrientationHint(90);
				} else if (recorder.orientation == 4) {
					recorder.mediaRecorder.setOrientationHint(180);
				}
			}

			// finalizeVideoFile later moves or encrypts this .mp4.tmp file from the temporary
			// folder and then deletes it.
			final String fileName = DateFormatUtil.format(new Date()) + ".mp4.tmp";
			recorder.videoFile = new File(PhotoCryptUtils.getTmpDir().getAbsolutePath() + File.separator + fileName);

			// Create the output file
			recorder.mediaRecorder.setOutputFile(recorder.videoFile.toString());
			recorder.mediaRecorder.setPreviewDisplay(recorder.surfaceHolder.getSurface());

			try {
				// A failed prepare is only logged; the error then surfaces from start, which
				// leaves started false.
				recorder.mediaRecorder.prepare();
			} catch (Exception e) {
				LogUtil.error(e);
			}

			recorder.mediaRecorder.start();

			started = true;

			recorder.sequenceController = new DurationTimer(recorder);

			recorder.sequenceController.startTicking();

		} catch (Exception e) {
			LogUtil.error(e);
		} finally {
			recorder.muteShutter(false);
			// Posted even on failure, so the notifier can undo the start when started is false.
			recorder.handler.post(new RecordingStartedNotifier(this));
		}
	}
}
