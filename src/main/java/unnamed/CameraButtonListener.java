/*
 * Runs the action for a tapped camera panel button once its click animation ends. The caller
 * stores the tapped view in clickedView, and onAnimationEnd branches on that view's id. The
 * branches open other activities, ask a question dialog, or call a CameraActivity toggle and then
 * show the resulting setting in a status line. Any exception is passed to
 * DialogActivity.showException.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.AlbumActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.CameraActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.CameraConfigurationsActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.ConfigurationsActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.DialogActivity;
import br.com.ralvofen.picturesprotectorlimited.util.Domain;

public final class CameraButtonListener implements Animation.AnimationListener {
	final CameraActivity activity;

	/**
	 * Must be set before the animation ends; it is read once per onAnimationEnd, and its id
	 * selects the branch.
	 */
	public View clickedView;

	public CameraButtonListener(CameraActivity activity) {
		this.activity = activity;
	}

	public final void onAnimationEnd(Animation animation) {
		// A null clickedView, or any failure in a branch, is caught below and reported through
		// showException.
		try {
			int id = this.clickedView.getId();
			if (id == R.id.camera_panel_layout_imagebutton_getProfessionalVersion || id == R.id.camera_panel_layout_imagebutton_getProfessionalVersionText) {
				// The action ordinal is passed as an Integer, so the dialog can tell which
				// question was answered.
				DialogActivity.showQuestionResource(this.activity, 2131034437, Integer.valueOf(Domain.Action.GET_PROFESSIONAL_VERSION.ordinal()));
			} else if (id == R.id.camera_panel_layout_imagebutton_configurations) {
				// Action ordinals serve as request codes, so each launched screen's result comes
				// back tagged with its action.
				this.activity.startActivityForResult(new Intent(this.activity, ConfigurationsActivity.class), Domain.Action.CONFIGURATIONS.ordinal());
			} else if (id == R.id.camera_panel_layout_imagebutton_album) {
				// The extra marks the album as opened from the camera screen.
				this.activity.startActivityForResult(new Intent(this.activity, AlbumActivity.class).putExtra("PARAM_IS_ORIGIN_CAMERA_ACTIVITY", true), Domain.Action.ALBUM.ordinal());
			} else if (id == R.id.camera_panel_layout_imagebutton_flashMode) {
				// Each toggle runs before the configuration is read, so the status reports the new
				// setting. Reading it first would report the old one.
				CameraActivity.toggleFlashMode(this.activity);
				// Flash modes "on" and "torch" share one message, "off" has its own, and any other
				// mode string falls to the third.
				if (CameraActivity.getController(this.activity).configuration.getFlashMode().equals("on") || CameraActivity.getController(this.activity).configuration.getFlashMode().equals("torch")) {
					// Status text is the configuration name, a line break, "> " and the message,
					// so the name shows above the new setting.
					CameraActivity.showStatus(this.activity, CameraActivity.getController(this.activity).configuration.getName() + "\n> " + this.activity.getString(2131034403));
				} else if (CameraActivity.getController(this.activity).configuration.getFlashMode().equals("off")) {
					CameraActivity.showStatus(this.activity, CameraActivity.getController(this.activity).configuration.getName() + "\n> " + this.activity.getString(2131034402));
				} else {
					CameraActivity.showStatus(this.activity, CameraActivity.getController(this.activity).configuration.getName() + "\n> " + this.activity.getString(2131034401));
				}
			} else if (id == R.id.camera_panel_layout_imagebutton_protectionMode) {
				CameraActivity.toggleProtected(this.activity);
				// Protected is tested first, so a configuration that is both protected and
				// invisible shows the protected message.
				if (CameraActivity.getController(this.activity).configuration.isProtected()) {
					CameraActivity.showStatus(this.activity, CameraActivity.getController(this.activity).configuration.getName() + "\n> " + this.activity.getString(2131034396));
				} else if (CameraActivity.getController(this.activity).configuration.isInvisible()) {
					CameraActivity.showStatus(this.activity, CameraActivity.getController(this.activity).configuration.getName() + "\n> " + this.activity.getString(2131034395));
				} else {
					CameraActivity.showStatus(this.activity, CameraActivity.getController(this.activity).configuration.getName() + "\n> " + this.activity.getString(2131034397));
				}
			} else if (id == R.id.camera_panel_layout_imagebutton_camConfigurations) {
				// Started without a request code, so no result comes back to this screen.
				this.activity.startActivity(new Intent(this.activity, CameraConfigurationsActivity.class));
			} else if (id == R.id.camera_panel_layout_imagebutton_cameraNumber) {
				CameraActivity.switchCamera(this.activity);
				// BACK gets one message; any other camera number gets the second.
				if (CameraActivity.getController(this.activity).configuration.getCameraNumber().equals(Domain.CameraNumber.BACK)) {
					CameraActivity.showStatus(this.activity, CameraActivity.getController(this.activity).configuration.getName() + "\n> " + this.activity.getString(2131034218));
				} else {
					CameraActivity.showStatus(this.activity, CameraActivity.getController(this.activity).configuration.getName() + "\n> " + this.activity.getString(2131034219));
				}
			} else if (id == R.id.camera_panel_layout_imagebutton_cameraRecordType) {
				CameraActivity.toggleRecordType(this.activity);
				if (CameraActivity.getController(this.activity).configuration.getCameraRecordType().equals(Domain.CameraRecordType.TAKE_PICTURE)) {
					CameraActivity.showStatus(this.activity, CameraActivity.getController(this.activity).configuration.getName() + "\n> " + this.activity.getString(2131034189));
				} else {
					CameraActivity.showStatus(this.activity, CameraActivity.getController(this.activity).configuration.getName() + "\n> " + this.activity.getString(2131034161));
				}
			} else if (id == R.id.camera_panel_layout_imagebutton_focusMode) {
				CameraActivity.toggleFocusMode(this.activity);
				// Only "auto" gets the first message; every other focus mode gets the second.
				if (CameraActivity.getController(this.activity).configuration.getFocusMode().equals("auto")) {
					CameraActivity.showStatus(this.activity, CameraActivity.getController(this.activity).configuration.getName() + "\n> " + this.activity.getString(2131034208));
				} else {
					CameraActivity.showStatus(this.activity, CameraActivity.getController(this.activity).configuration.getName() + "\n> " + this.activity.getString(2131034209));
				}
			} else if (id == R.id.camera_panel_layout_imagebutton_backgroundMode) {
				// The background mode toggle shows no status message.
				CameraActivity.toggleBackgroundMode(this.activity);
			}
		} catch (Exception e) {
			DialogActivity.showException(this.activity, e);
		}
	}

	public final void onAnimationStart(Animation animation) {
	}

	public final void onAnimationRepeat(Animation animation) {
	}
}
