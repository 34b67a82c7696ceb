package android.support.design.widget;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Waits until the bottom sheet has settled, then requests the state
 */
public final class BottomSheetStateRunnable implements Runnable {
	
	final BottomSheetBehavior behavior;
	private final View view;
	private final int targetState;

	/**
     *
     * @param view target view in the bottom sheet
     * @param targetState one of {@link android.support.design.widget.BottomSheetBehavior#STATE_COLLAPSED},
     * {@link android.support.design.widget.BottomSheetBehavior#STATE_EXPANDED} or
     * {@link android.support.design.widget.BottomSheetBehavior#STATE_HIDDEN}
     */
	public BottomSheetStateRunnable(BottomSheetBehavior behavior, View view, int targetState) {
		
		this.behavior = behavior;
		this.view = view;
		this.targetState = targetState;
	}

	@Override
	public final void run() {
		
		// While settling continues, this runnable reposts itself for the next animation frame. The
		// target state is requested only once settling has finished.
		if (behavior.viewDragHelper != null && behavior.viewDragHelper.continueSettling(true)) {
			
			// The view is still settling, we should keep checking until we're
			// in a stable state
			ViewCompat.postOnAnimation(view, this);
		} else {
			
			// Settled, request the state
			behavior.setStateInternal(targetState);
		}
	}
}
