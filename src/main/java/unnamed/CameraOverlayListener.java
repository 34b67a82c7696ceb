/*
 * Shows the camera info panel when an animation starts and hides it again when the animation ends.
 * A failure in either step is reported through DialogActivity.showException.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import br.com.ralvofen.picturesprotectorlimited.activity.CameraActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.DialogActivity;

public final class CameraOverlayListener implements Animation.AnimationListener {
	final CameraActivity activity;

	public CameraOverlayListener(CameraActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs last, so the panel stays visible for the whole animation before it is hidden.
	 */
	public final void onAnimationEnd(Animation animation) {
		try {
			CameraActivity.getInfoPanelOf(this.activity).setVisibility(View.GONE);
		} catch (Exception e) {
			DialogActivity.showException(this.activity, e);
		}
	}

	public final void onAnimationStart(Animation animation) {
		try {
			CameraActivity.getInfoPanelOf(this.activity).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			DialogActivity.showException(this.activity, e);
		}
	}

	public final void onAnimationRepeat(Animation animation) {
	}
}
