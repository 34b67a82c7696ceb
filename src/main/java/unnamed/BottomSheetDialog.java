package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.R;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Class responsible to create and give a standard behavior for bottom sheet dialogs
 */
public final class BottomSheetDialog extends AppCompatDialog {

	public BottomSheetDialog(Context context, int theme) {

		super(context, resolveTheme(context, theme));
		
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * A theme of 0 means using the bottomSheetDialogTheme attribute from the context theme, or the
	 * light bottom sheet theme when that attribute is absent.
	 */
	private static int resolveTheme(Context context, int theme) {

		if (theme == 0) {
			// If the provided theme is 0, then retrieve the bottomSheetDialogTheme from our theme
			TypedValue outValue = new TypedValue();
			if (context.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, outValue, true)) {
				
				theme = outValue.resourceId;
			} else {
				
				// bottomSheetDialogTheme is not provided; we default to our light theme
				theme = R.style.Theme_Design_Light_BottomSheetDialog;
			}
		}
		
		return theme;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// The window fills the screen so the container's touch_outside area covers everything
		// around the sheet.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public final void setContentView(int layoutResId) {

		super.setContentView(createContentView(layoutResId, null, null));
	}

	@Override
	public final void setContentView(View view) {

		super.setContentView(createContentView(0, view, null));
	}

	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {

		super.setContentView(createContentView(0, view, params));
	}

	private View createContentView(int layoutResId, View view, ViewGroup.LayoutParams params) {

		FrameLayout container = (FrameLayout) View.inflate(getContext(), R.layout.design_bottom_sheet_dialog, null);
		
		// The layout id is used only when no view is given. It is inflated against the container
		// for layout params but not attached to it.
		if (layoutResId != 0 && view == null) {
			view = getLayoutInflater().inflate(layoutResId, container, false);
		}
		
		FrameLayout bottomSheet = (FrameLayout) container.findViewById(R.id.design_bottom_sheet);
		
		BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
		behavior.setBottomSheetCallback(stateCallback);
		
		if (params == null) {
			
			bottomSheet.addView(view);
		} else {
			
			bottomSheet.addView(view, params);
		}
		
		// We treat the CoordinatorLayout as outside the dialog though it is technically inside
		int closeOnTouchOutside;
		
		// Nonzero makes taps outside the sheet cancel the dialog. Before API 11 the attribute
		// does not exist, so outside taps always cancel.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			
			closeOnTouchOutside = 1;
		} else {
			
			TypedValue value = new TypedValue();
			closeOnTouchOutside = getContext().getTheme().resolveAttribute(android.R.attr.windowCloseOnTouchOutside, value, true) ? (value.data != 0 ? 1 : 0) : 0;
		}
		
		if (closeOnTouchOutside != 0) {
			
			container.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public final void onClick(View view) {
					
					if (isShowing()) {
						
						cancel();
					}
				}
			});
		}
		
		return container;
	}

	/**
	 * Hiding the sheet, for example by swiping it away, dismisses the dialog.
	 */
	private BottomSheetBehavior.BottomSheetCallback stateCallback = new BottomSheetBehavior.BottomSheetCallback() {

		@Override
		public final void onStateChanged(View bottomSheet, int newState) {

			if (newState == BottomSheetBehavior.STATE_HIDDEN) {
				
				dismiss();
			}
		}

		@Override
		public final void onSlide(View bottomSheet, float slideOffset) {
		}
	};
}
