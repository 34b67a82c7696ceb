/*
 * Stops recording on a worker thread: it turns the torch off, releases the media recorder, then
 * turns the temporary file into the album file. The finally always clears recording and the timer
 * and posts RecordingStopNotifier, even after the error return.
 */
package unnamed;

import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;

class VideoRecordingStopper implements Runnable {

	final CameraRecorder recorder;

	VideoRecordingStopper(final CameraRecorder recorderValue) {
		recorder = recorderValue;
	}

	AlbumFile savedFile;

	@Override
	public void run() {

		try {
			// Vibrar novamente
			recorder.vibrate();

			// Unmuted again by RecordingStopNotifier.
			recorder.muteShutter(true);
			CameraRecorder.turnTorchOff(recorder);
			CameraRecorder.releaseRecorder(recorder);

			// finish the file to be saved
			savedFile = recorder.finalizeVideoFile();

		} catch (Exception pRecordFileException) {

			recorder.handler.post(new RecordingStopErrorTask(this, pRecordFileException));
			return;
		} finally {
			recorder.recording = false;
			recorder.sequenceController = null;

			recorder.handler.post(new RecordingStopNotifier(this));
		}
	}
}
