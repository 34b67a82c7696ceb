/*
 * Lets the user edit a list of stored camera configurations, choosing one at a time from a
 * spinner. Each selection first copies the form back into the configuration being left, using
 * updateConfiguration. It then opens that configuration's camera briefly to learn its flash,
 * scene-mode and size support, fills the form, and releases the camera. If the copy is rejected by
 * a demo limit, the spinner is moved back, and the ignoreSelection flag makes the handler skip the
 * callback that move causes. Saving commits every configuration in the shared list. Views are
 * looked up lazily by getters that cache them in fields.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.model.CameraConfiguration;
import br.com.ralvofen.picturesprotectorlimited.model.Interval;
import br.com.ralvofen.picturesprotectorlimited.util.Domain;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraRecordType;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraType;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.PhotoCryptUtils;
import unnamed.CameraRecorder;
import unnamed.NumberPickerDialog;
import unnamed.AppPrefs;
import unnamed.WidgetUpdater;

/**
 * Camera Configurations Activity
 * 
 */
public class CameraConfigurationsActivity extends AbstractActivity {

	/** Configurations Spinner */
	private Spinner configurationSpinner;
	/** Time Unit Spinner */
	private Spinner timeUnitSpinner;
	/** Resolution Spinner */
	private Spinner resolutionSpinner;
	/** Flash Mode Group */
	private RadioGroup flashModeGroup;
	/** Focus Mode Group */
	private RadioGroup focusModeGroup;
	/** Visibility Group */
	private RadioGroup visibilityGroup;
	/** Flash On Radio Button */
	RadioButton flashOnButton;
	/** Flash Off Radio Button */
	RadioButton flashOffButton;
	/** Flash Auto Radio Button */
	private RadioButton flashAutoButton;
	/** Focus Auto Radio Button */
	RadioButton focusAutoButton;
	/** Focus Fixed Radio Button */
	RadioButton focusFixedButton;
	/** Vibrate Check Box */
	private CheckBox vibrateCheckBox;
	/** Button Label Edit Text */
	private EditText buttonLabelEditText;
	/** Shots Edit Text */
	EditText shotsEditText;
	/** Duration Edit Text */
	EditText durationEditText;
	/** List of Camera Configurations */
	List<CameraConfiguration> configurations;
	/** Selected Camera Configuration */
	CameraConfiguration configuration;
	/** Camera Device */
	Camera camera;
	/** Ignore Item Selection */
	boolean ignoreSelection;
	/** Action Label */
	private TextView actionLabel;
	/** Mode Label */
	private TextView modeLabel;
	/** Camera Layout */
	private LinearLayout cameraLayout;
	/** Focus Layout */
	private LinearLayout focusLayout;
	/** Widget Layout */
	private LinearLayout widgetLayout;
	/** Resolution Layout */
	private LinearLayout resolutionLayout;
	/** Picture Layout */
	private LinearLayout pictureLayout;

    /**
     * Finds the checkbox on the first call and keeps it in the field, so later calls skip
     * findViewById; the other view getters below follow the same pattern.
     */
    @SuppressLint("CutPasteId")
	final CheckBox getVibrateCheckBox() {
    	if (vibrateCheckBox == null) {
    		vibrateCheckBox = (CheckBox) findViewById(R.id.vibrateCheckBox);
    	}
		return vibrateCheckBox;
	}

	final EditText getButtonLabelEditText() {
    	if (buttonLabelEditText == null) {
    		buttonLabelEditText = (EditText) findViewById(R.id.buttonLabelEditText);
    	}
		return buttonLabelEditText;
	}

	final RadioButton getFlashAutoButton() {
    	if (flashAutoButton == null) {
    		flashAutoButton = (RadioButton) findViewById(R.id.flashAutoButton);
    	}
		return flashAutoButton;
	}

	/**
	 * Copies the form into the selected configuration; returns false when a demo limit is exceeded.
	 */
	final boolean updateConfiguration() {
    	// Starts as true so that when no configuration is selected yet, as on the spinner's first
    	// callback, the method succeeds without reading the form.
    	boolean result = true;
		if (configuration != null) {
			// parseInt throws NumberFormatException on empty or non-numeric text; both callers
			// wrap this call in a try block that shows the exception in a dialog.
			int shots = Integer.parseInt(getShotsEditText().getText().toString());
			// In the demo version a shot count of 0 or above 10 is rejected, e.g. 11 fails and 10
			// passes; the limit 10 is also passed as the message's format argument.
			if (AppPrefs.isDemoVersion(this) && (shots>10 || shots==0)) {
				DialogActivity.showQuestionFormatted(this, R.string.alert_shots_demo, new Object[]{10}, Action.GET_PROFESSIONAL_VERSION.ordinal());
				getShotsEditText().requestFocus();
				result = false;
			} else {
				// Spinner position 0 maps to seconds, 1 to minutes and any other position to
				// hours, the same order used when the spinner is filled with setupSpinner in the
				// selection handler.
				Interval duration = new Interval(Integer.parseInt(getDurationEditText().getText().toString()),
						getTimeUnitSpinner().getSelectedItemPosition() == 0 ?
							Interval.TimeUnit.SECOND :
						getTimeUnitSpinner().getSelectedItemPosition() == 1 ?
							Interval.TimeUnit.MINUTE :
							Interval.TimeUnit.HOUR);

				// The demo check converts the duration to seconds before comparing, e.g. 2 MINUTE
				// becomes 120, which is above 30 and is rejected, while 30 SECOND passes.
				if (AppPrefs.isDemoVersion(this)) {
					int d = duration.number;
					if (duration.unit == Interval.TimeUnit.HOUR) {
						d *= 3600;
					} else if (duration.unit == Interval.TimeUnit.MINUTE) {
						d *= 60;
					}
					if (d > 30) {
						// The message differs for picture and video configurations; the early
						// return below leaves every field of the configuration unwritten.
						DialogActivity.showQuestionFormatted(this, configuration.getCameraRecordType().equals(CameraRecordType.TAKE_PICTURE)
								? R.string.alert_interval_picture_demo
								: R.string.alert_interval_video_demo, new Object[]{30}, Action.GET_PROFESSIONAL_VERSION.ordinal());
						getDurationEditText().requestFocus();
						result = false;
						return result;
					}
				}
				
				// Fields are written only after both demo checks pass, so a rejected form never
				// partly changes the configuration.
				configuration.setButtonLabel(getButtonLabelEditText().getText().toString());
				configuration.setVibrate(getVibrateCheckBox().isChecked());
				// Both flags come from the one checked id, so at most one is true; the public
				// button leaves both false.
				configuration.setProtected(getVisibilityGroup().getCheckedRadioButtonId() == R.id.secretaryVisibilityButton);
				configuration.setInvisible(getVisibilityGroup().getCheckedRadioButtonId() == R.id.invisibleButton);
				configuration.setNumberShots(shots);
				configuration.setDuration(duration);
				// When no button in the group is checked, getCheckedRadioButtonId matches no case
				// and the flash mode keeps its previous value.
				switch (getFlashModeGroup().getCheckedRadioButtonId()) {
					case R.id.flashOnButton:
						configuration.setFlashMode(Parameters.FLASH_MODE_ON);
						break;
					case R.id.flashOffButton:
						configuration.setFlashMode(Parameters.FLASH_MODE_OFF);
						break;
					case R.id.flashAutoButton:
						configuration.setFlashMode(Parameters.FLASH_MODE_AUTO);
						break;
				}

				// Same rule as flash: with no focus button checked, the focus mode is left
				// unchanged.
				switch (getFocusModeGroup().getCheckedRadioButtonId()) {
					case R.id.focusAutoButton:
						configuration.setFocusMode(Parameters.FOCUS_MODE_AUTO);
						break;
					case R.id.focusFixedButton:
						configuration.setFocusMode(Parameters.FOCUS_MODE_FIXED);
						break;
				}
			}
		}
		return result;
	}

    @SuppressLint("CutPasteId")
	final EditText getShotsEditText() {
    	if (shotsEditText == null) {
    		if (PhotoCryptUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
    			shotsEditText = (EditText) findViewById(R.id.shotsEditText);
    			shotsEditText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NumberPickerDialog.show(shotsEditText, getString(R.string.label_shots),
								CameraConfigurationsActivity.this, 0);
					}
    			});
    		} else {
        		shotsEditText = (EditText) findViewById(R.id.shotsEditText30);
    		}
    		shotsEditText.setVisibility(View.VISIBLE);
    	}
		return shotsEditText;
	}

    @SuppressLint("CutPasteId")
	final EditText getDurationEditText() {
    	if (durationEditText == null) {
    		if (PhotoCryptUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
    			durationEditText = (EditText) findViewById(R.id.durationEditText);
    			durationEditText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NumberPickerDialog.show(durationEditText, getString(R.string.label_duration),
								CameraConfigurationsActivity.this, 0);
					}
    			});
        	} else {
        		durationEditText = (EditText) findViewById(R.id.durationEditText30);
        	}
    		durationEditText.setVisibility(View.VISIBLE);
    	}
		return durationEditText;
	}

	final TextView getModeLabel() {
    	if (modeLabel == null) {
    		modeLabel = (TextView) findViewById(R.id.modeLabel);
    	}
		return modeLabel;
	}

	final TextView getActionLabel() {
    	if (actionLabel == null) {
    		actionLabel = (TextView) findViewById(R.id.actionTextView);
    	}
		return actionLabel;
	}

	final Spinner getTimeUnitSpinner() {
    	if (timeUnitSpinner == null) {
    		timeUnitSpinner = (Spinner) findViewById(R.id.timeUnitSpinner);
    	}
		return timeUnitSpinner;
	}

	final Spinner getConfigurationSpinner() {
    	if (configurationSpinner == null) {
    		configurationSpinner = (Spinner) findViewById(R.id.configurationsSpinner);
    	}
		return configurationSpinner;
	}

	final Spinner getResolutionSpinner() {
    	if (resolutionSpinner == null) {
    		resolutionSpinner = (Spinner) findViewById(R.id.resolutionsSpinner);
    	}
		return resolutionSpinner;
	}

	final LinearLayout getCameraLayout() {
    	if (cameraLayout == null) {
    		cameraLayout = (LinearLayout) findViewById(R.id.cameraLayout);
    	}
		return cameraLayout;
	}

	final LinearLayout getFocusLayout() {
    	if (focusLayout == null) {
    		focusLayout = (LinearLayout) findViewById(R.id.focusLayout);
    	}
		return focusLayout;
	}

	final LinearLayout getWidgetLayout() {
    	if (widgetLayout == null) {
    		widgetLayout = (LinearLayout) findViewById(R.id.widgetLayout);
    	}
		return widgetLayout;
	}

	final LinearLayout getResolutionLayout() {
    	if (resolutionLayout == null) {
    		resolutionLayout = (LinearLayout) findViewById(R.id.resolutionLayout);
    	}
		return resolutionLayout;
	}

	final LinearLayout getPictureLayout() {
    	if (pictureLayout == null) {
    		pictureLayout = (LinearLayout) findViewById(R.id.pictureLayout);
    	}
		return pictureLayout;
	}

	final RadioGroup getFlashModeGroup() {
    	if (flashModeGroup == null) {
    		flashModeGroup = (RadioGroup) findViewById(R.id.flashModeGroup);
    	}
		return flashModeGroup;
	}

	final RadioGroup getFocusModeGroup() {
    	if (focusModeGroup == null) {
    		focusModeGroup = (RadioGroup) findViewById(R.id.focusModeGroup);
    	}
		return focusModeGroup;
	}

	final RadioGroup getVisibilityGroup() {
    	if (visibilityGroup == null) {
    		visibilityGroup = (RadioGroup) findViewById(R.id.visibilityGroup);
    	}
		return visibilityGroup;
	}

	/**
	 * Releases a camera still held after finishing, e.g. one left open when an exception skipped
	 * the release in the selection handler; release errors are only logged.
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/*
	 * Lifecycle Functions
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentLayout(R.layout.activity_camera_configurations);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// This list is the one shared by the adapter, updateConfiguration and the save loop,
			// so edits copied in on each selection change persist until save commits them.
			configurations = CameraConfiguration.listCameraConfigurations(this);

			// Its ordinal is later used as the spinner position to select first.
			Domain.CameraType storedType = AppPrefs.getCameraType(this);

			ArrayAdapter<CameraConfiguration> adapter = new ArrayAdapter<CameraConfiguration>(this,
					R.layout.spinner_two_line_item, configurations);
			getConfigurationSpinner().setAdapter(adapter);
			getConfigurationSpinner().setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Skips the one callback caused by the programmatic revert below and
						// clears the flag so the next real selection is handled.
						if (ignoreSelection) {
							ignoreSelection = false;
						} else {
							// Saves the form into the configuration being left before switching;
							// on the first callback configuration is null, so this always
							// succeeds.
							if (updateConfiguration()) {
								configuration = configurations.get(position);
								try {
									if (camera != null) {
										camera.release();
										camera = null;
									}
									// Opens the selected configuration's camera only to query its
									// capabilities; it is released again once the form is filled.
									camera = CameraRecorder.openCamera(CameraConfigurationsActivity.this, configuration.getCameraNumber());

									// With no camera available the whole screen is cancelled
									// rather than showing an unusable form.
									if (camera == null) {
										finishWithCancel();
									} else {
										// Flash controls are hidden on cameras without flash; when
										// present, the auto option is hidden for video
										// configurations.
										if (!CameraRecorder.hasFlash(CameraConfigurationsActivity.this, camera)) {
											getCameraLayout().setVisibility(View.GONE);
										} else {
											getCameraLayout().setVisibility(View.VISIBLE);

											if (configuration.getCameraRecordType().equals(CameraRecordType.RECORD_VIDEO)) {
												getFlashAutoButton().setVisibility(View.GONE);
											} else {
												getFlashAutoButton().setVisibility(View.VISIBLE);
											}

											// The on and off buttons are looked up inline and
											// cached in their fields the first time they are
											// needed, then checked to match the stored mode.
											if (configuration.getFlashMode().equals(Parameters.FLASH_MODE_ON)) {
												getFlashModeGroup().check((flashOnButton == null ? (flashOnButton = (RadioButton) findViewById(R.id.flashOnButton)) : flashOnButton)
														.getId());
											} else if (configuration.getFlashMode().equals(Parameters.FLASH_MODE_OFF)) {
												getFlashModeGroup().check((flashOffButton == null ? (flashOffButton = (RadioButton) findViewById(R.id.flashOffButton)) : flashOffButton)
														.getId());
											} else if (configuration.getFlashMode().equals(Parameters.FLASH_MODE_AUTO)) {
												getFlashModeGroup().check(getFlashAutoButton().getId());
											}
										}

										// The focus section is shown only when the camera supports
										// scene modes and the configuration is not for video.
										if (CameraRecorder.supportsSceneMode(camera) && !configuration.getCameraRecordType().equals(CameraRecordType.RECORD_VIDEO)) {
											getFocusLayout().setVisibility(View.VISIBLE);

											if (configuration.getFocusMode().equals(Parameters.FOCUS_MODE_AUTO)) {
												getFocusModeGroup().check((focusAutoButton == null ? (focusAutoButton = (RadioButton) findViewById(R.id.focusAutoButton)) : focusAutoButton)
														.getId());
											} else if (configuration.getFocusMode().equals(Parameters.FOCUS_MODE_FIXED)) {
												getFocusModeGroup().check((focusFixedButton == null ? (focusFixedButton = (RadioButton) findViewById(R.id.focusFixedButton)) : focusFixedButton)
														.getId());
											}
										} else {
											getFocusLayout().setVisibility(View.GONE);
										}

										if (configuration.getCameraRecordType().equals(CameraRecordType.TAKE_PICTURE)) {
											getPictureLayout().setVisibility(View.VISIBLE);
											getModeLabel().setText(R.string.camera_mode_picture);
										} else {
											getPictureLayout().setVisibility(View.GONE);
											getModeLabel().setText(R.string.camera_mode_movie);
										}
										
										// Protected takes precedence: a configuration marked both
										// protected and invisible shows the protected button.
										if (configuration.isProtected()) {
											getVisibilityGroup().check(R.id.secretaryVisibilityButton);
										} else if (configuration.isInvisible()) {
											getVisibilityGroup().check(R.id.invisibleButton);
										} else {
											getVisibilityGroup().check(R.id.publicVisibilityButton);
										}
										getVibrateCheckBox().setChecked(configuration.isVibrate());
										// The button label field is shown and filled only for
										// widget configurations; otherwise its layout is hidden
										// and its text left as it was.
										if (configuration.isWidget()) {
											getWidgetLayout().setVisibility(View.VISIBLE);
											getButtonLabelEditText().setText(configuration.getButtonLabel());
										} else {
											getWidgetLayout().setVisibility(View.GONE);
										}
										if (configuration.getCameraRecordType().equals(CameraRecordType.TAKE_PICTURE)) {
											getActionLabel().setText(R.string.action_take_picture);
										} else {
											getActionLabel().setText(R.string.action_start_recording);
										}
										getShotsEditText().setText(String.valueOf(configuration.getNumberShots()));
										getDurationEditText().setText(String.valueOf(configuration.getDuration().number));
										// The last argument turns the duration unit into the
										// spinner position 0, 1 or 2, the reverse of the mapping
										// in updateConfiguration.
										PhotoCryptUtils.setupSpinner(CameraConfigurationsActivity.this, getTimeUnitSpinner(), true, R.array.array_time_units, configuration.getDuration().unit.equals(Interval.TimeUnit.SECOND)
												? 0 :configuration.getDuration().unit.equals(Interval.TimeUnit.MINUTE)
												? 1 : 2);
										// CAMERA_0 and CAMERA_2 use picture sizes; other camera
										// types use video sizes, which need Honeycomb or later, so
										// on older SDKs sizes stays null and the resolution layout
										// is hidden.
										List<Size> sizes = null;
										if (configuration.getCameraType().equals(CameraType.CAMERA_0) || configuration.getCameraType().equals(CameraType.CAMERA_2)) {
											sizes = camera.getParameters().getSupportedPictureSizes();
											getResolutionLayout().setVisibility(View.VISIBLE);
										} else if (PhotoCryptUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
											getResolutionLayout().setVisibility(View.GONE);
										} else {
											getResolutionLayout().setVisibility(View.VISIBLE);
											sizes = camera.getParameters().getSupportedVideoSizes();
										}

										if (sizes == null || sizes.isEmpty()) {
											getResolutionLayout().setVisibility(View.GONE);
										} else {
											// Sorted largest first, so lower positions are larger
											// sizes; each entry is shown as "width x height".
											CameraConfiguration.sortSizeDesc(sizes);
											// Final copy so the anonymous listener can read the
											// sorted list.
											final List<Size> supportedVideoSizes = sizes;

											List<String> dataSizes = new ArrayList<String>();
											for (Size size : sizes) {
												dataSizes.add(size.width + " x " + size.height);
											}

											ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(CameraConfigurationsActivity.this,
													android.R.layout.simple_spinner_item, dataSizes);
											sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
											getResolutionSpinner().setAdapter(sizeAdapter);
											getResolutionSpinner().setOnItemSelectedListener(new OnItemSelectedListener() {
												@Override
												public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
													if (AppPrefs.isDemoVersion(CameraConfigurationsActivity.this)) {
														// In the demo version positions below the demo
														// default index are refused; e.g. with default 2,
														// picking 0 shows the dialog and moves the selection
														// back to 2.
														int def = CameraConfiguration.getCameraResolutionDemoDefault(supportedVideoSizes);
														if (position < def) {
															DialogActivity.showQuestionResource(CameraConfigurationsActivity.this, R.string.alert_resolution_demo, Action.GET_PROFESSIONAL_VERSION.ordinal());
															getResolutionSpinner().setSelection(def);
														}
													} else {
														configuration.setPosResolution(position);
													}
												}

												@Override
												public void onNothingSelected(AdapterView<?> parent) {}
											});
											// Sets the initial resolution from the configuration;
											// this selection also runs the listener above.
											getResolutionSpinner().setSelection(configuration.getCameraResolutionPosition(CameraConfigurationsActivity.this, sizes));
										}
									}

									// Releases the camera as soon as the form is filled, so it is
									// not held while the user edits.
									if (camera != null) {
										camera.release();
										camera = null;
									}
								} catch (Exception e2) {
									DialogActivity.showException(CameraConfigurationsActivity.this, e2);
								}
							} else {
								// Sets the flag before moving the spinner back to the
								// configuration still being edited, so the resulting callback is
								// ignored and the form keeps the user's input.
								ignoreSelection = true;
								getConfigurationSpinner().setSelection(configurations.indexOf(configuration));
							}
						}
					} catch (Exception e) {
						DialogActivity.showException(CameraConfigurationsActivity.this, e);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}

			});

			// This initial selection fires onItemSelected, which fills the form for the first
			// time.
			getConfigurationSpinner().setSelection(storedType.ordinal());
		} catch (Exception e) {
			//On error, finish with cancel
			DialogActivity.showException(CameraConfigurationsActivity.this, e);
			// Any setup failure is shown and the activity ends cancelled.
			finishWithCancel();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.camera_configurations, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Cancel commits nothing, so edits copied into the list are discarded.
		if (item.getItemId() == R.id.action_cancel) {
			//Cancel Action
			finishWithCancel();
			result = true;
		} else if (item.getItemId() == R.id.action_save) {
			try {
				//Record Configuration Commit Action
				if (updateConfiguration()) {
					for (CameraConfiguration configuration : configurations) {
						configuration.commit(this);
						// Widgets are refreshed only for widget configurations of the picture
						// type.
						if (configuration.isWidget() && configuration.getCameraRecordType().equals(CameraRecordType.TAKE_PICTURE)) {
							WidgetUpdater.updateAllWidgets(this, configuration);
						}
					}

					DialogActivity.showSuccessResource(this, R.string.description_commit_ok);
					finishWithOk();
				}
			} catch (Exception e) {
				DialogActivity.showException(this, e);
			}
			// The item counts as handled even when validation or commit fails, in which case the
			// activity stays open.
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
