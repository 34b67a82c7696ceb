package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import br.com.ralvofen.picturesprotectorlimited.exception.BusinessException;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.model.CameraConfiguration;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraNumber;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraRecordType;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.DialogType;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Drives one camera for preview, single pictures, picture sequences and video. Worker threads post
 * their results to the handler, and the listener hears of them on that thread. Without a listener,
 * errors are thrown as BusinessException instead of being reported.
 */
public final class CameraRecorder {

	/**The System context*/
	public Context context;

	/**The listener passed in the constructor*/
	CameraCallback listener;

	/**The progress listener passed in the constructor */
	private CryptProgressListener progressListener;

	/** The surface view to display the camera preview */
	public SurfaceView surfaceView;

	/** The camera surface holder */
	SurfaceHolder surfaceHolder;

	/** The reference to the current camera */
	public Camera camera;

	/** The current camera device parameters. Includes number of shots, duration, resolution, counter mode, etc */
	public CameraConfiguration configuration;

	/** True if is recording */
	public boolean recording;

	/** True if is capturing pictures */
	public boolean capturing;

	/**
	 * MediaRecorder reference This will be used to perform the MediaRecorder action. Initialized when we start the video
	 * recording by startRecording();
	 */
	MediaRecorder mediaRecorder;

	/** True if is taking a sequence of pictures */
	private boolean sequenceMode;

	/** This flag is set as true when cancel to take pictures */
	boolean cancelled;

	/** The current shot count */
	private int shotCount;

	/** The current resolution for photo */
	private Size pictureSize;

	/** The current resolution for video */
	Size videoSize;

	/** The preview surface width */
	public int previewWidth;

	/** The preview surface height */
	int previewHeight;

	/** The rotation angle in degrees of the current device orientation */
	public int rotation;

	/** The current display rotation */
	int displayRotation;

	/** The orientation of the device when the last picture was taken */
	int captureOrientation = 0;

	/** The View that detects the orientation changed */
	OrientationEventListener orientationListener;

	/** The current orientation of device */
	int orientation = 0;

	/** Indicates if now is processing any encryption procedure */
	public boolean encrypting;

	// ******************* Para Video **************************************
	/**The file used to store the video */
	File videoFile;

	/**
	 * Controller started for picture sequences and video recordings.
	 */
	DurationTimer sequenceController;

	// ******************* Para Foto **************************************

	/**
	 * The camera info descriptor General informations about the camera, like orientation to turn take the photo using
	 * the right way.
	 */
	private CameraInfo cameraInfo;

	/**
	 * Auto-focus callback This code will be executed when the auto-focus is completed. Takes the picture unless the
	 * capture was cancelled.
	 */

	private AutoFocusCallback autoFocusCallback = new AutoFocusHandler(this);

	/** Receives the image data captured by the camera */
	private PictureCallback pictureCallback = new PictureTakenHandler(this);

	/**
	 * Brings results from the picture, thumbnail and video worker threads back to one thread
	 * before they touch capture state or the listener.
	 */
	Handler handler;

	/**
	 * Picks a supported preview size for the surface. For video on API 11+, the device's preferred
	 * video preview size wins outright. Otherwise the first choice is a size whose ratio is within
	 * 0.1 of the target and whose height is closest. If none matches, the closest height is taken
	 * regardless of ratio. Any exception returns null.
	 */
	@SuppressLint("NewApi")
	private Size getBestPreviewSize(final int width, final int height) {
		Size result = null;
		try {
			final Parameters parameters = this.camera.getParameters();

			if (this.configuration.getCameraRecordType().equals(CameraRecordType.RECORD_VIDEO)) {
				// Utilizar o preferido somente para gravação de video.
				if (PhotoCryptUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
					result = parameters.getPreferredPreviewSizeForVideo();
					if (result != null) {
						return result;
					}
				}
			}

			final List<Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
			// A null or empty list returns null, and startPreview then requests the raw surface
			// size.
			if (supportedPreviewSizes == null) {
				return result;
			}
			if (supportedPreviewSizes.isEmpty()) {
				return result;
			}

			// Example: a 1080 x 1920 surface gives a target of 1920 / 1080 = 1.78. A 1920 x 1080
			// size has width / height = 1.78, so it passes the ratio test with a height difference
			// of 840.
			final double targetRatio = (double) height / width;
			double minDiff = Double.MAX_VALUE;

			for (final Size size : supportedPreviewSizes) {
				if (Math.abs((double) size.width / size.height - targetRatio) > 0.1) {
					continue;
				}
				final int heightDiff = Math.abs(size.height - height);
				// The strict comparison keeps the first of several sizes with the same height
				// difference, so list order breaks ties.
				if (heightDiff < minDiff) {
					result = size;
					minDiff = Math.abs(size.height - height);
				}

			}

			// No size had a close enough ratio, so only the height difference counts here.
			if (result == null) {
				minDiff = Double.MAX_VALUE;
				for (final Size size : supportedPreviewSizes) {
					if (Math.abs(size.height - height) < minDiff) {
						result = size;
						minDiff = Math.abs(size.height - height);
					}
				}
			}

			if (result == null) {
				// Deve selecionar o maior tamanho menor que width e height
				for (final Size size : supportedPreviewSizes) {

					if (size.width <= width && size.height <= height) {
						if (result == null) {
							result = size;
						} else {
							final int resultArea = CameraRecorder.getArea(result);
							final int newArea = CameraRecorder.getArea(size);
							if (newArea > resultArea) {
								result = size;
							}
						}
					}
				}

			}
		} catch (Exception e) {
			LogUtil.error(e);
			result = null;
		}

		return result;
	}

	/**
	 * @return the area of the size, or 0 when there is no size
	 */
	private static int getArea(final Size size) {
		return size == null ? 0 : size.height * size.width;
	}

	/**
	 * Draws the watermark text over a copy of the bitmap.
	 * @param cameraRecorder - The current CameraRecorder reference
	 * @param bitmap - The source image
	 * @return - The new image with the watermark
	 */
	static Bitmap addWatermark(final CameraRecorder cameraRecorder, final Bitmap bitmap) {
		// Draws onto a new bitmap of the same size and config, so the source bitmap is left
		// unchanged and the caller holds both.
		final Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		final Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);

		final Paint shadowPaint = new Paint();
		shadowPaint.setColor(-1);
		shadowPaint.setTextSize(18.0F);
		shadowPaint.setAntiAlias(true);
		shadowPaint.setTypeface(Typeface.DEFAULT_BOLD);
		shadowPaint.setStyle(Paint.Style.STROKE);
		shadowPaint.setShadowLayer(5.0F, 10.0F, 10.0F, -16777216);

		// Contorno preto do texto
		final Paint strokePaint = new Paint();
		strokePaint.setARGB(255, 0, 0, 0);
		strokePaint.setTextAlign(Paint.Align.CENTER);
		strokePaint.setTextSize(16.0F);
		strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2.0F);

		// Preenchimento branco do texto
		final Paint textPaint = new Paint();
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16.0F);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);

		final String text = "PhotoCrypt - " + cameraRecorder.context.getString(2131034241);
		// The outline is drawn first and the fill second at the same point; in the other order the
		// black stroke would cover the white fill.
		canvas.drawText(text, 175.0F, 15.0F, strokePaint);
		canvas.drawText(text, 175.0F, 15.0F, textPaint);
		return result;
	}

	static long sequenceCounter = 0L;
	private AudioManager audioManager;
	private Vibrator vibrator;

	/**
	 * Opens the given camera.
	 * @param context - The context used to report errors.
	 * @param cameraNumber - The camera to open.
	 * @return The opened camera, or null when it could not be opened.
	 */
	public static Camera openCamera(final Context context, final CameraNumber cameraNumber) {
		// With no listener, an exception while opening goes to reportError, which throws
		// BusinessException instead of returning null.
		return CameraRecorder.openCameraNotifying(context, cameraNumber, null);
	}

	/**
	 * Opens the given camera, notifying the listener when it fails.
	 * @param context - The context used to report errors.
	 * @param cameraNumber - The camera to open.
	 * @param listener - An listener to notify the calls back.
	 * @return The opened camera, or null when it could not be opened.
	 */
	private static Camera openCameraNotifying(final Context context, final CameraNumber cameraNumber, final CameraCallback listener) {
		Camera result = null;
		try {

			// From API 9 the ordinal of CameraNumber is used as the camera id, so the declaration
			// order of its values must match the device camera ids. Older versions always open the
			// default camera.
			if (PhotoCryptUtils.getSdkVersion() > Build.VERSION_CODES.FROYO) {
				result = Camera.open(cameraNumber.ordinal());
			} else {
				result = Camera.open();
			}

		} catch (Exception e) {
			// Every failure to open maps to the same message resource, whatever the cause.
			CameraRecorder.reportError(context, listener, 2131034356);
			result = null;
		}

		return result;
	}

	void notifyError(final int resourceId) {
		CameraRecorder.reportError(this.context, this.listener, resourceId);
	}

	/**
	 * Just report error
	 * @param context
	 * @param listener
	 * @param resourceId
	 */
	private static void reportError(final Context context, final CameraCallback listener, final int resourceId) {
		// Without a listener this throws on the caller's thread; with one, the resolved string is
		// passed on and execution continues.
		if (listener == null) {
			throw new BusinessException(DialogType.ERROR, context.getString(resourceId));
		} else {
			listener.showMessage(context.getString(resourceId));
		}
	}

	/**
	 * The configuration and surface are not set here. The configuration must be assigned before
	 * startPreview or any capture, because most methods use it without a null check.
	 */
	public CameraRecorder(final Context context, final Handler handler, final CameraCallback listener, final CryptProgressListener progressListener) {
		this.context = context;
		this.handler = handler;
		this.listener = listener;
		this.progressListener = progressListener;
		this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Mutes the shutter sound, using the camera API when it can disable the sound or the system stream otherwise
	 * @param mute
	 */
	@SuppressLint("NewApi")
	public void muteShutter(final boolean mute) {
		try {

			// The per-camera shutter switch is used only on API 17+ when the camera reports it can
			// be disabled. Otherwise the whole system stream is muted, and it stays muted until
			// muteShutter(false). Failures are only logged, so a capture never stops because of
			// muting.
			if (PhotoCryptUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1 && this.camera != null && this.cameraInfo.canDisableShutterSound) {
				this.camera.enableShutterSound(!mute);
			} else {
				this.audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, mute);
			}

		} catch (final Exception e) {
			LogUtil.error(e);
		}
	}

	/**
	 * Stores "fixed" whenever the stored mode is not "auto" or the camera lacks auto focus, and
	 * persists that choice. onFocusModeApplied fires on every path, even with no camera.
	 */
	public void applyFocusMode() {
		try {
			if (this.camera == null) {
				return;
			}

			if (this.configuration.getFocusMode().equals("auto") && this.hasAutoFocus()) {
				this.configuration.setFocusMode("auto");
			} else {
				this.configuration.setFocusMode("fixed");
			}
			this.configuration.commit(this.context);

			final Parameters parameters = this.camera.getParameters();
			parameters.setFocusMode(this.configuration.getFocusMode());

			this.camera.setParameters(parameters);
		} catch (Exception e) {
			LogUtil.error(e);
		} finally {
			if (this.listener != null) {
				this.listener.onFocusModeApplied();
			}
		}
	}

	/**
	 * Takes a single picture. Because sequenceMode is false, onTakePictureCompleted finishes the
	 * capture after the first result. The call is ignored while a capture is running.
	 */
	public void takeSinglePicture(final boolean autoFocus) {
		if (this.capturing) {
			return;
		}
		this.cancelled = false;

		if (this.camera == null) {
			this.notifyError(2131034356);
			return;
		}

		if (this.listener != null) {
			this.listener.onPictureStarting();
		}

		// Reset for each run; onTakePictureCompleted counts up from here and reports the count to
		// the listener.
		this.shotCount = 0;
		// Flag that indicates processing a sequence of steps
		this.sequenceMode = false;

		// The shutter stays muted until finishCapture restores it.
		this.muteShutter(true);
		this.focusAndCapture(autoFocus);
	}

	/**
	 * Focuses on the focus areas the caller set. Its one caller (a tap on the preview, with the
	 * camera open) passes false: no picture is taken.
	 */
	public void autoFocus(final boolean capture) {
		this.camera.autoFocus(null);
	}

	public void configurePictureSize() {

		try {
			if (this.camera == null) {
				return;
			}
			final Parameters parameters = this.camera.getParameters();

			final List<Size> options = parameters.getSupportedPictureSizes();

			if (options != null && !options.isEmpty()) {

				// Only sizes the camera lists are offered to the configuration, and the chosen one
				// is kept in pictureSize.
				this.pictureSize = this.configuration.getCameraResolution(this.context, options);

				parameters.setPictureSize(this.pictureSize.width, this.pictureSize.height);
				this.camera.setParameters(parameters);

			}

		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	@SuppressLint("NewApi")
	public void configureVideoSize() {
		try {
			if (this.camera == null) {
				return;
			}

			// Supported video sizes exist only from API 11. Below that, videoSize keeps its
			// previous value, and recording uses the profile's own frame size while it is null.
			if (PhotoCryptUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				final Parameters parameters = this.camera.getParameters();
				final List<Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
				if (supportedVideoSizes != null && !supportedVideoSizes.isEmpty()) {
					// Only videoSize is set here. It is applied to the CamcorderProfile when
					// recording starts, not to the camera parameters.
					this.videoSize = this.configuration.getCameraResolution(this.context, supportedVideoSizes);
				}
			}
		} catch (final Exception e) {
			LogUtil.error(e);
		}
	}

	/**
	 * There is no catch here, so errors reach the caller; onFlashModeApplied still fires through
	 * finally.
	 */
	public void applyFlashMode() {
		try {
			if (this.camera == null) {
				return;
			}
			if (!this.hasFlash()) {
				return;
			}
			String flashMode;

			// Torch deve funcionar como ON
			flashMode = this.configuration.getFlashMode();
			// A stored "torch" is rewritten and persisted as "on"; torch is applied only while
			// recording.
			if (flashMode.equals("torch")) {
				flashMode = "on";
				this.configuration.setFlashMode("on");
				this.configuration.commit(this.context);
			}

			final Parameters parameters = this.camera.getParameters();

			// durante a gravação, usar o torch quando on ou auto
			if (this.recording && (flashMode.equals("on") || flashMode.equals("auto"))) {
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
			} else {
				parameters.setFlashMode(flashMode);
			}

			this.camera.setParameters(parameters);

		} finally {
			if (this.listener != null) {
				this.listener.onFlashModeApplied();
			}
		}
	}

	/**
	 * Método para checar se a câmera atual possui foco automático
	 * @return
	 */
	public boolean hasAutoFocus() {
		boolean result = false;
		// True only when the system feature exists and the open camera lists FOCUS_MODE_AUTO. It
		// is false before the camera is opened.
		if (this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
			if (this.camera != null) {
				final List<String> focusModes = this.camera.getParameters().getSupportedFocusModes();
				if (focusModes != null) {
					result = focusModes.contains(Parameters.FOCUS_MODE_AUTO);
				}
			}
		}
		return result;
	}

	/**
	 * @return
	 */
	public boolean hasFlash() {
		return CameraRecorder.hasFlash(this.context, this.camera);
	}

	/**
	 * Método para checar se possui câmera
	 * @param context
	 * @return
	 */
	public static boolean hasCamera(final Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Método para checar se possuí algum tipo de flash
	 * @param camera
	 * @return
	 */
	public static boolean hasFlash(final Context context, final Camera camera) {
		// False with no camera. A camera without flash reports a null flash mode.
		boolean result = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (result) {
			if (camera != null) {
				result = camera.getParameters().getFlashMode() != null;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * @param camera
	 * @return
	 */
	public static boolean supportsSceneMode(final Camera camera) {
		boolean result = false;
		if (camera != null) {
			// True only for a non-null camera that lists at least one scene mode.
			// VideoRecordingStarter uses this to decide whether to change the focus mode.
			if (camera.getParameters().getFocusMode() != null) {
				final List<String> sceneModes = camera.getParameters().getSupportedSceneModes();
				result = sceneModes != null && !sceneModes.isEmpty();
			}
		}
		return result;
	}

	/**
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean hasFrontCamera(final Context context) {
		// getNumberOfCameras exists only from API 9, so the SDK check must stay first for the
		// short-circuit to protect it.
		return PhotoCryptUtils.getSdkVersion() > Build.VERSION_CODES.FROYO && (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) || Camera.getNumberOfCameras() > 1);
	}

	/**
	 * Opens the configured camera lazily. A failure is reported through the listener, or thrown
	 * without one. cameraInfo is refreshed only when opening, so switching cameras needs release()
	 * first so that camera is null.
	 */
	public Camera getCamera() {
		if (this.camera == null) {
			this.camera = CameraRecorder.openCameraNotifying(this.context, this.configuration.getCameraNumber(), this.listener);
			this.cameraInfo = new CameraInfo();
			Camera.getCameraInfo(this.configuration.getCameraNumber().ordinal(), this.cameraInfo);
		}
		return this.camera;
	}

	/**
	 * This method attaches this helper to surface view existing screen, without that is not possible to navigate over
	 * real time content generated by the camera.
	 * @param surfaceView - SurfaceView widget to attach to
	 */
	public void setSurfaceView(final SurfaceView surfaceView) {
		if (surfaceView != null) {
			this.surfaceView = surfaceView;
			this.surfaceHolder = surfaceView.getHolder();
			// The callback makes surfaceChanged drive startPreview and surfaceCreated start
			// orientation tracking. Push buffers are required for camera preview on pre-3.0
			// Android.
			this.surfaceHolder.addCallback(this.surfaceCallback);
			this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * Configures the camera parameters for the current surface size and starts the preview.
	 */
	@SuppressLint("NewApi")
	public void startPreview() {
		// Each step has its own try, so one rejected parameter does not stop the rest. The camera
		// is opened on demand, and onPreviewSetupEnded fires in finally even when no camera
		// could be opened.
		try {
			if (this.getCamera() == null) {
				return;
			}

			try {
				// Skipped while the surface does not exist yet; surfaceChanged calls startPreview
				// again once it does.
				if (this.surfaceHolder != null && this.surfaceHolder.getSurface() != null) {
					this.camera.setPreviewDisplay(this.surfaceHolder);
				}
			} catch (Throwable e) {
				// falha ao definir o display, continua com a configuração
			}

			try {
				final int width = this.previewWidth;
				final int height = this.previewHeight;
				try {
					if (this.camera != null) {
						final Size size = this.getBestPreviewSize(width, height);
						final Parameters parameters = this.camera.getParameters();
						if (size == null) {
							// With no suitable size, the surface size is requested as is; a
							// rejection is only logged and setup continues.
							parameters.setPreviewSize(width, height);
						} else {
							parameters.setPreviewSize(size.width, size.height);
						}
						this.camera.setParameters(parameters);
					}
				} catch (Exception e) {
					LogUtil.error(e);
				}

				this.applyFlashMode();

				// Photo mode sets picture size, focus and scene mode. Any other type sets the
				// video size and the recording hint.
				if (this.configuration.getCameraRecordType().equals(CameraRecordType.TAKE_PICTURE)) {
					this.configurePictureSize();
					this.applyFocusMode();
					try {
						if (this.camera != null) {
							final Parameters parameters = this.camera.getParameters();
							parameters.setSceneMode("auto");
							this.camera.setParameters(parameters);
						}
					} catch (Exception e) {
						LogUtil.error(e);
					}
				} else {
					this.configureVideoSize();
					if (this.camera != null && PhotoCryptUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						final Parameters parameters = this.camera.getParameters();
						// The hint is true only for RECORD_VIDEO.
						parameters.setRecordingHint(this.configuration.getCameraRecordType().equals(CameraRecordType.RECORD_VIDEO));
						this.camera.setParameters(parameters);
					}
				}

				try {
					if (this.camera != null) {
						final Parameters parameters = this.camera.getParameters();
						parameters.setWhiteBalance("auto");
						this.camera.setParameters(parameters);
					}
				} catch (Exception e) {
					LogUtil.error(e);
				}
			} catch (Exception e) {
				LogUtil.error(e);
			}

			try {
				this.camera.startPreview();
				if (this.listener != null) {
					// Posted rather than called. When this runs on the handler's thread, the
					// listener therefore sees onPreviewSetupEnded before onPreviewStarted and
					// onReadyToCapture.
					this.handler.post(new PreviewReadyTask(this));
				}
			} catch (Exception e) {
				LogUtil.error(e);
			}
		} finally {
			if (this.listener != null) {
				this.listener.onPreviewSetupEnded();
			}
		}
	}

	/**
	 * Called when a picture was saved, or when the capture failed or was cancelled.
	 * @param success - True if the picture was saved
	 * @param file - The saved file
	 */
	void onTakePictureCompleted(final boolean success, final AlbumFile file) {
		// Called on the handler thread by ThumbnailDoneTask and PictureSaveErrorTask, and directly
		// on a cancel or a failure. Results that arrive after finishCapture are dropped.
		if (!this.capturing) {
			// chamou cancelar
			return;
		}

		// Failed shots are counted too.
		this.shotCount++;

		if (this.listener != null) {
			this.listener.onShotTaken(success, file, this.sequenceMode, this.shotCount, this.configuration.getNumberShots(), this.configuration.getDuration());
		}

		if (this.sequenceMode) {
			if (!success) {
				// deu erro, indicar que deve cancelar a sequência
				this.cancelled = true;
			}

			// && binds tighter than ||, so a sequence ends on a cancel or failure, or after
			// getNumberShots shots when more than one is set. Example: with 5 shots it ends when
			// shotCount reaches 5. With one shot and a nonzero duration it ends only by cancel.
			if (this.cancelled || this.configuration.getNumberShots() > 1 && this.shotCount >= this.configuration.getNumberShots()) {

				this.sequenceMode = false;

				this.finishCapture();

			} else {
				if (this.camera != null) {
					// The preview stops after takePicture, so it is restarted before the next
					// shot.
					this.camera.startPreview();
				}

				this.focusAndCapture(this.configuration.getFocusMode().equals("auto"));
			}

		} else {
			this.finishCapture();
		}
	}

	/**
	 * Takes the next picture, focusing first if requested.
	 * @param autoFocus - True to use the auto focus before taking the picture
	 */
	private void focusAndCapture(final boolean autoFocus) {

		// capturing is set before the camera calls so that a failure routed through
		// onTakePictureCompleted is still counted and finishes the capture. A null camera lands in
		// the catch.
		try {
			this.capturing = true;

			if (autoFocus) {
				this.camera.autoFocus(this.autoFocusCallback);
			} else {
				// process without focus
				this.takePicture();
			}

		} catch (Exception e) {
			this.onTakePictureCompleted(false, null);
			this.onError(e);
		}
	}

	/**
	 * Gets the orientation value to be stored with the picture (0, 3, 6 or 8) from the orientation at capture time.
	 * @param cameraRecorder - The current CameraRecorder reference
	 * @return - The orientation value, 0 when no rotation is needed.
	 */
	static int computeRotation(final CameraRecorder cameraRecorder) {
		// Maps the code saved at shutter time (1 to 4) to the stored value. The result depends on
		// whether the display rotation is 0 and on back or front camera. Example: display 0 with
		// code 3 gives 6 on the back camera and 8 on the front. Unknown codes give 0.
		int deviceOrientation = 0;

		if (cameraRecorder.displayRotation == Surface.ROTATION_0) {

			if (cameraRecorder.configuration.getCameraNumber().equals(CameraNumber.BACK)) {
				switch (cameraRecorder.captureOrientation) {
				case 1:
					deviceOrientation = ExifInterface.ORIENTATION_ROTATE_180;
					break;
				case 2:
					deviceOrientation = 0;
					break;
				case 3:
					deviceOrientation = ExifInterface.ORIENTATION_ROTATE_90;
					break;
				case 4:
					deviceOrientation = ExifInterface.ORIENTATION_ROTATE_270;
					break;
				case -1:
				case 0:
				default:
					deviceOrientation = 0;
					break;
				}
			} else {

				switch (cameraRecorder.captureOrientation) {
				case 1:
					deviceOrientation = ExifInterface.ORIENTATION_ROTATE_180;
					break;
				case 2:
					deviceOrientation = 0;
					break;
				case 3:
					deviceOrientation = ExifInterface.ORIENTATION_ROTATE_270;
					break;
				case 4:
					deviceOrientation = ExifInterface.ORIENTATION_ROTATE_90;
					break;
				case -1:
				case 0:
				default:
					deviceOrientation = 0;
					break;
				}
			}

		} else {

			if (cameraRecorder.configuration.getCameraNumber().equals(CameraNumber.BACK)) {
				switch (cameraRecorder.captureOrientation) {
				case 1:
					deviceOrientation = ExifInterface.ORIENTATION_ROTATE_90;
					break;
				case 2:
					deviceOrientation = ExifInterface.ORIENTATION_ROTATE_270;
					break;
				case 3:
					deviceOrientation = 0;
					break;
				case 4:
					deviceOrientation = ExifInterface.ORIENTATION_ROTATE_180;
					break;
				case -1:
				case 0:
				default:
					deviceOrientation = 0;
					break;
				}
			} else {
				switch (cameraRecorder.captureOrientation) {
				case 1:
					deviceOrientation = ExifInterface.ORIENTATION_ROTATE_270;
					break;
				case 2:
					deviceOrientation = ExifInterface.ORIENTATION_ROTATE_90;
					break;
				case 3:
					deviceOrientation = 0;
					break;
				case 4:
					deviceOrientation = ExifInterface.ORIENTATION_ROTATE_180;
					break;
				case -1:
				case 0:
				default:
					deviceOrientation = 0;
					break;
				}
			}
		}

		return deviceOrientation;
	}

	/**
	 * Reports the error to the listener, or throws it when there is no listener.
	 * @param e
	 */
	void onError(final Exception e) {
		// Without a listener this throws, on the handler thread when called from a posted task.
		// Every exception maps to the same message resource; the detail is only logged.
		if (this.listener == null) {
			throw new BusinessException(DialogType.ERROR, e);
		} else {
			LogUtil.error(e);
			this.listener.showMessage(this.context.getString(2131034355));
		}
	}

	/**
	 * Converts the orientation code (1 to 4) into the rotation angle in degrees and applies it
	 * @param cameraRecorder
	 * @param orientation
	 */
	static void setRotation(final CameraRecorder cameraRecorder, final int orientation) {
		// Example: code 2 gives 90 degrees. Codes outside 1 to 4 leave the rotation at 0. The
		// listener is notified on every call.
		cameraRecorder.rotation = 0;
		switch (orientation) {
		case 1:
			cameraRecorder.rotation = 270;
			break;
		case 2:
			cameraRecorder.rotation = 90;
			break;
		case 3:
			cameraRecorder.rotation = 0;
			break;
		case 4:
			cameraRecorder.rotation = 180;
			break;
		}

		if (cameraRecorder.listener != null) {
			cameraRecorder.listener.onRotationChanged();
		}
	}

	/**
	 * Takes the picture, keeping the orientation of the device at capture time.
	 */
	final void takePicture() {

		// fazer vibrar se necessário
		this.vibrate();
		// The code is copied at shutter time because PictureSaver reads it later on another
		// thread, when the device may have turned.
		this.captureOrientation = this.orientation;
		this.camera.takePicture(null, null, this.pictureCallback);
	}

	/**
	 * A torch mode becomes FLASH_MODE_ON; any other mode is left as is.
	 */
	static void turnTorchOff(final CameraRecorder cameraRecorder) {
		try {
			if (cameraRecorder.camera != null && cameraRecorder.hasFlash()) {
				final Parameters parameters = cameraRecorder.camera.getParameters();

				if (parameters.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
					parameters.setFlashMode(Parameters.FLASH_MODE_ON);
					cameraRecorder.camera.setParameters(parameters);
				}
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/**
	 * Finishes the capture of pictures, restoring the shutter sound and the preview.
	 */
	private void finishCapture() {

		// Cleared first so that any result arriving afterwards is ignored by
		// onTakePictureCompleted.
		this.capturing = false;

		this.muteShutter(false);

		// Widget captures do not restart the preview.
		if (this.camera != null && !this.configuration.isWidget()) {
			this.camera.startPreview();
		}

		if (this.listener != null) {
			this.listener.onFinished();
		}
	}

	/**
	 * Make a vibration if the option is activated.
	 */
	final void vibrate() {
		try {
			if (this.configuration.isVibrate()) {
				// Vibrates for 500 ms.
				this.vibrator.vibrate(500L);
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/**
	 * Stops and releases the media recorder, then locks the camera again.
	 */
	static void releaseRecorder(final CameraRecorder cameraRecorder) {
		// The reference is cleared in finally even when stop fails.
		try {
			if (cameraRecorder.mediaRecorder != null) {
				cameraRecorder.mediaRecorder.stop();
				cameraRecorder.mediaRecorder.reset();
				cameraRecorder.mediaRecorder.release();
			}
		} catch (Exception e) {
			LogUtil.error(e);
		} finally {
			cameraRecorder.mediaRecorder = null;
		}

		// Takes the camera back after the recorder is released; the camera was unlocked for
		// MediaRecorder.
		try {
			if (cameraRecorder.camera != null) {
				// lock camera for later use
				cameraRecorder.camera.lock();
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/**
	 * Finalize video file with save thumbnails.
	 * @throws IOException
	 */
	final AlbumFile finalizeVideoFile() throws IOException {
		// Runs on the stopper thread and returns null when there is no video file or the write
		// fails. Protected videos are encrypted into the root dir with ".ptc" added to the name
		// without its temp extension. Others are renamed there, with a leading dot when invisible,
		// and only visible files are scanned.
		AlbumFile result = null;

		if (this.videoFile == null) {
			result = null;
		} else {

			final String fileName = this.videoFile.getName();

			// The thumbnail is built first, while the temp file still exists; both branches below
			// move or delete it.
			final Bitmap mediaThumbnail = BitmapRotator.createVideoThumbnail(this.videoFile.getAbsolutePath());

			// Removendo a extensão do arquivo temporário
			final String fileNameWithoutExtension = FileExtensions.removeExtension(fileName);

			boolean successWrite = false;

			if (this.configuration.isProtected()) {
				// encrypting is true only while encryption runs; finally clears it even on an
				// exception.
				this.encrypting = true;

				final String fileNameCrypt = fileNameWithoutExtension + ".ptc";
				result = new AlbumFile(new File(PhotoCryptUtils.getRootDir() + File.separator + fileNameCrypt));

				try {
					// funcao que encriptografa o video usando o cipher
					successWrite = AesCipher.instance.encryptFileWithProgress(this.videoFile, result.getFile(), this.progressListener);

				} finally {
					this.encrypting = false;
				}

			} else {

				String fileNameSuccess;

				if (this.configuration.isInvisible()) {
					fileNameSuccess = "." + fileNameWithoutExtension;
				} else {
					fileNameSuccess = fileNameWithoutExtension;
				}

				result = new AlbumFile(new File(PhotoCryptUtils.getRootDir().getAbsolutePath() + File.separator + fileNameSuccess));

				successWrite = this.videoFile.renameTo(result.getFile());

				if (!this.configuration.isInvisible()) {
					//atualizar a media store
					PhotoCryptUtils.scanFileAsync(this.context, this.handler, result.getFile());
				}
			}

			// video file not necessary anymore at this point
			this.videoFile.delete();
			// Cleared so that a second call returns null.
			this.videoFile = null;

			if (!successWrite) {
				result = null;
			} else {

				// Salvar a imagem em tela somente se não estiver muito pequeno
				if (this.configuration.isProtected() && !result.isSmallFileSize()) {
					try {
						result.saveScreenFile(mediaThumbnail);
						result.setBitmapScreen(mediaThumbnail);

					} catch (Exception e) {
						// Não é um erro crucial de se lidar não tem problema, continua.
						LogUtil.error(e);
					}
				}

				try {
					final Bitmap thumbnailImage = BitmapRotator.createThumbnail(mediaThumbnail);
					result.saveThumbnail(thumbnailImage);
					result.setBitmapThumbnail(thumbnailImage);
				} catch (Exception e) {
					// Não é um erro crucial de se lidar não tem problema, continua.
					LogUtil.error(e);
				}
			}
		}
		return result;
	}

	/**
	 * This method should be called by the owner of this instance, to release all surface references existing in this
	 * object.
	 */
	public void destroy() {
		// Releases the camera before dropping the view references.
		this.release();
		// Wipe out references
		this.orientationListener = null;
		this.surfaceView = null;
		this.surfaceHolder = null;
	}

	/**
	 * Callback to receive changes in the screen surface.
	 */
	SurfaceHolder.Callback surfaceCallback = new PreviewSurfaceCallback(this);

	/**
	 * Creates the listener once and enables it only when the sensor can detect orientation. The
	 * display rotation (0 to 3) is then passed as the device angle in degrees that it stands for
	 * (rotation 1 is 270), which gives code 3 for a device held the way the display shows.
	 */
	static void enableOrientation(CameraRecorder cameraRecorder) {

		WindowManager windowManager = (WindowManager) cameraRecorder.context.getSystemService(Context.WINDOW_SERVICE);

		if (cameraRecorder.orientationListener == null) {

			cameraRecorder.orientationListener = new CameraOrientationListener(cameraRecorder, cameraRecorder.context, windowManager);
		}

		if (cameraRecorder.orientationListener.canDetectOrientation()) {
			cameraRecorder.orientationListener.enable();
		}

		cameraRecorder.orientationListener.onOrientationChanged((360 - windowManager.getDefaultDisplay().getRotation() * 90) % 360);
	}

	/**
	 * Release all the references inside helper.
	 */
	public void release() {

		// Recording and sequence are stopped before the camera is released. Exceptions are logged,
		// so release always returns.
		try {

			this.stopRecording();
			this.stopPictureSequence();

			if (this.camera != null) {
				this.camera.stopPreview();
				this.camera.lock();
				this.camera.release();
				this.camera = null;
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/**
	 * One shot with zero duration is handled as a single picture. Otherwise a DurationTimer
	 * ticks while the shots are taken. The call is ignored while a capture is running.
	 */
	public void startPictureSequence() {

		if (this.capturing) {
			return;
		}
		this.cancelled = false;

		if (this.configuration.getNumberShots() == 1 && this.configuration.getDuration().number == 0) {
			// Quando é uma única shot e duração igual a zero, deve processar como foto simples
			this.takeSinglePicture(this.configuration.getFocusMode().equals("auto"));
		} else {

			if (this.camera == null) {
				this.notifyError(2131034356);
				return;
			}

			// Reset for each sequence; onTakePictureCompleted compares it with getNumberShots.
			this.shotCount = 0;
			// Flag that indicates processing a sequence of steps
			this.sequenceMode = true;

			if (this.listener != null) {
				this.listener.onStarted(this.configuration.getNumberShots(), this.configuration.getDuration());
			}

			this.sequenceController = new DurationTimer(this);

			this.sequenceController.startTicking();

			// Silenciar o som do obturador
			this.muteShutter(true);

			this.focusAndCapture(this.configuration.getFocusMode().equals("auto"));
		}
	}

	/**
	 * Stop the sequence of pictures.
	 */
	public void stopPictureSequence() {
		// Acts only while capturing. Setting cancelled routes the completion below to
		// finishCapture in both modes, and it also counts one more shot.
		if (this.capturing) {
			// Discard the sequence controller
			this.sequenceController = null;
			this.cancelled = true;
			this.onTakePictureCompleted(false, null);
		}
	}

	/**
	 * Method that starts a video recording
	 */
	public void startRecording() {

		// recording is set on the calling thread before the worker starts, so a second call
		// returns early. The recorder itself is prepared on the VideoRecordingStarter thread.
		if (this.recording) {
			return;
		}

		if (this.camera == null) {
			this.notifyError(2131034356);
			return;
		}

		this.recording = true;

		this.videoFile = null;

		new Thread(new VideoRecordingStarter(this)).start();
	}

	/**
	 * Methods to finish video recording and make all releases
	 */
	public void stopRecording() {

		// recording stays true until the stopper thread finishes.
		if (this.recording) {
			if (this.listener != null) {
				this.listener.onLoading();
			}

			new Thread(new VideoRecordingStopper(this)).start();
		}

	}

}
