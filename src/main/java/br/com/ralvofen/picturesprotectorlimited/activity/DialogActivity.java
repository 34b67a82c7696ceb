/*
 * Shows app messages either as a short custom toast or as a modal screen that returns a result.
 * The static show* helpers turn a resource or string into HTML Spanned text through
 * PhotoCryptUtils. Some then call showToast, which inflates the same dialog layout into a toast.
 * Others call launchDialog, which starts this activity for a result with the type ordinal, message
 * and checkbox flag as extras. onCreate reads those extras back, sets the icon and buttons, and
 * answers with OK, cancel or the not-show-again choice. The post* helpers defer showing to a
 * Handler's thread.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.exception.BusinessException;
import br.com.ralvofen.picturesprotectorlimited.exception.CryptoException;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.DialogType;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import unnamed.PhotoCryptUtils;

public class DialogActivity extends AbstractActivity {
	
	/**
	 * Decoded in onCreate from the ordinal that launchDialog put in the intent, so both sides rely
	 * on the same DialogType order.
	 */
	private DialogType dialogType;
	
	private TextView messageView;
	private CheckBox notShowAgainCheckBox;
	private Button confirmButton;
	private Button cancelButton;
	private ImageView iconView;

	/**
	 * Looks up the view once and caches it; the other view getters follow the same pattern.
	 */
	final CheckBox getNotShowAgainCheckBox() {
		if(this.notShowAgainCheckBox == null) {
			this.notShowAgainCheckBox = (CheckBox) this.findViewById(R.id.activity_dialog_not_show_again_checkbox);
		}
		
		return this.notShowAgainCheckBox;
	}

	private ImageView getIconView() {
		if(this.iconView == null) {
			this.iconView = (ImageView) this.findViewById(R.id.activity_dialog_icon_view);
		}
		
		return this.iconView;
	}

	private Button getCancelButton() {
		if(this.cancelButton == null) {
			this.cancelButton = (Button) this.findViewById(R.id.activity_dialog_cancel_button);
		}
		
		return this.cancelButton;
	}

	/**
	 * The args fill the generic error format resource before it is parsed as HTML.
	 */
	public static void showErrorFormatted(final Context context, final Object[] args) {
		
		final Spanned message = PhotoCryptUtils.fromHtmlResource(context, R.string.dialog_format_error_generic, args);
		showToast(context, message, DialogType.ERROR);
	}
	
	/**
	 * Chooses the text by exception type. A CryptoException gets a fixed cryptographic message, a
	 * BusinessException shows its own message as HTML, and any other exception or null gets the
	 * generic error text. The exception is logged in every case before the toast.
	 */
	public static void showException(final Context context, final Exception ex) {

		String message = null;
		
		if(ex != null) {
			if(ex instanceof CryptoException) {
				message = context.getString(R.string.cryptographic_error);
			} else if(ex instanceof BusinessException) {
				message = ex.getMessage();
			} else {
				message = context.getString(R.string.generic_error);
			}
		} else {
			message = context.getString(R.string.generic_error);
		}
		
		LogUtil.error(ex);
		showToast(context, PhotoCryptUtils.fromHtmlString(message), DialogType.ERROR);
	}
	
	/**
	 * Takes raw HTML rather than a resource id, for messages built at run time.
	 */
	public static void showErrorText(final Context context, final String html) {
		final Spanned message = PhotoCryptUtils.fromHtmlString(html);
		message.toString();
		showToast(context, message, DialogType.ERROR);
	}
	
	public static void showErrorResource(final Context context, int xml) {
		final Spanned message = PhotoCryptUtils.fromHtmlResource(context, xml);
		showToast(context, message, DialogType.ERROR);
	}
	
	public static void showWarningFormatted(final Context context, int xml, final Object[] args) {
		
		final Spanned message = PhotoCryptUtils.fromHtmlResource(context, xml, args);
		showToast(context, message, DialogType.WARNING);
	}
	
	public static void showWarningResource(final Context context, int xml) {
		final Spanned message = PhotoCryptUtils.fromHtmlResource(context, xml);
		showToast(context, message, DialogType.WARNING);
	}
	
	/**
	 * Shows the fixed do_you_accept text as an information toast.
	 */
	public static void showDefaultInformation(final Context context) {
		final Spanned message = PhotoCryptUtils.fromHtmlResource(context, R.string.do_you_accept);
		showToast(context, message, DialogType.INFORMATION);
	}
	
	/**
	 * Fills the selected_one resource with args, as an information toast.
	 */
	public static void showInformationFormatted(final Context context, final Object[] args) {
		final Spanned message = PhotoCryptUtils.fromHtmlResource(context, R.string.selected_one, args);
		showToast(context, message, DialogType.INFORMATION);
	}
	
	public static void showSuccessResource(final Context context, int xml) {
		final Spanned message = PhotoCryptUtils.fromHtmlResource(context, xml);
		showToast(context, message, DialogType.SUCCESS);
	}
	
	public static void showWarningText(final Context context, final String html) {
		final Spanned message = PhotoCryptUtils.fromHtmlString(html);
		message.toString();
		showToast(context, message, DialogType.WARNING);
	}
	
	/**
	 * A null message shows nothing. The layout is inflated without a parent and the not-show-again
	 * row is hidden, since a toast takes no input. A type outside the five handled keeps the
	 * layout's default icon. Any exception is printed and swallowed, so a failed toast never
	 * reaches the caller.
	 */
	private static void showToast(final Context context, final Spanned message, final DialogType dialogType) {
		
		try {
			
			if(message != null) {
				final LayoutInflater inflater = LayoutInflater.from(context);
				final View layout = inflater.inflate(
						R.layout.dialog_activity, null);
				
				final TextView messageView = (TextView) layout.findViewById(R.id.activity_dialog_message_text);
				final ImageView iconView = (ImageView) layout.findViewById(R.id.activity_dialog_icon_view);
				final LinearLayout notShowLayout = (LinearLayout) layout
						.findViewById(R.id.activity_dialog_not_show_again_layout);
				
				messageView.setText(message);
				notShowLayout.setVisibility(View.GONE);
				
				if(dialogType.equals(DialogType.SUCCESS)) {
					iconView.setImageResource(R.drawable.success);
				} else if(dialogType.equals(DialogType.QUESTION)) {
					iconView.setImageResource(R.drawable.question);				
				} else if(dialogType.equals(DialogType.ERROR)) {
					iconView.setImageResource(R.drawable.error);
				} else if(dialogType.equals(DialogType.INFORMATION)) {
					iconView.setImageResource(R.drawable.information);
				} else if(dialogType.equals(DialogType.WARNING)) {
					iconView.setImageResource(R.drawable.warning);
				}
				
				final Toast toast = new Toast(context);
				toast.setView(layout);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The requestCode Integer is unboxed for startActivityForResult, so a null one throws. The
	 * message goes into the intent as a CharSequence extra, read back with getCharSequence in
	 * onCreate.
	 */
	private static void launchDialog(final Activity activity,
			final Spanned message, final DialogType dialogType,
			final Integer requestCode, final boolean showNotShowAgainCheckbox) {
		
		message.toString();
		activity.startActivityForResult(new Intent(activity, DialogActivity.class)
			.putExtra("PARAM_DIALOG_TYPE", dialogType.ordinal())
			.putExtra("PARAM_MESSAGE", message)
			.putExtra("PARAM_SHOW_CHECKBOX", showNotShowAgainCheckbox)
			, requestCode);
	}
	
	/**
	 * Only this helper turns the not-show-again checkbox on, so only its callers get
	 * PARAM_NOT_SHOW_AGAIN back. The text comes from getString and is then parsed as HTML.
	 */
	public static void showInformationResource(final Activity context, final int xml,
			final Integer requestCode) {
		
		final Spanned message = PhotoCryptUtils.fromHtmlString(context.getString(xml));
		launchDialog(context, message, DialogType.INFORMATION, requestCode, true);
	}
	
	public static void showInformationResourceNoCheckbox(final Activity context, final int xml,
			final Integer requestCode) {
		
		final Spanned message = PhotoCryptUtils.fromHtmlString(context.getString(xml));
		launchDialog(context, message, DialogType.INFORMATION, requestCode, false);
	}
	
	/**
	 * Takes already parsed text and shows it as information without the checkbox.
	 */
	public static void showInformationText(final Activity context, final Spanned html,
			final Integer requestCode) {
		
		launchDialog(context, html, DialogType.INFORMATION, requestCode, false);
	}
	
	/**
	 * Question dialogs are the only type that keeps the cancel button, so the caller can receive
	 * either OK or cancel.
	 */
	public static void showQuestionResource(final Activity context, final int xml,
			final Integer requestCode) {
		
		final Spanned message = PhotoCryptUtils.fromHtmlResource(context, xml);
		showQuestionText(context, message, requestCode);
	}
	
	public static void showQuestionFormatted(final Activity context,
			final int xml, final Object[] args, final Integer requestCode) {
		
		final Spanned message = PhotoCryptUtils.fromHtmlResource(context, xml, args);
		showQuestionText(context, message, requestCode);
	}
	
	/**
	 * Shows the fixed selected_ok text with the success icon.
	 */
	public static void showSuccess(final Activity context, final Integer requestCode) {
		
		final Spanned message = PhotoCryptUtils.fromHtmlString(context.getString(R.string.selected_ok));		
		launchDialog(context, message, DialogType.SUCCESS, requestCode, false);
	}
	
	/**
	 * Shows the fixed warning text as a modal warning.
	 */
	public static void showWarningDefault(final Activity context, final Integer requestCode) {
		
		final Spanned message = PhotoCryptUtils.fromHtmlString(context.getString(R.string.warning));
		launchDialog(context, message, DialogType.WARNING, requestCode, false);
	}
	
	private static void showQuestionText(final Activity context, final Spanned html,
			final Integer requestCode) {
		
		launchDialog(context, html, DialogType.QUESTION, requestCode, false);
	}
	
	/**
	 * Missing extras throw at once, and the catch closes the screen with a cancel result, so a bad
	 * launch reads as a cancel to the caller.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			super.setContentLayout(R.layout.dialog_activity);
			
			final Bundle bundle = this.getIntent().getExtras();
			if(bundle == null) {
				throw new RuntimeException("Bundle null");
			}
			
			if(this.confirmButton == null) {
				this.confirmButton = (Button) this.findViewById(R.id.activity_dialog_confirm_button);
			}
			this.confirmButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The checkbox is visible only when PARAM_SHOW_CHECKBOX was true. In that case
					// the result is OK plus the PARAM_NOT_SHOW_AGAIN flag; otherwise the dialog
					// finishes with a plain OK.
					if(DialogActivity.this.getNotShowAgainCheckBox().getVisibility() == View.VISIBLE) {
						DialogActivity.this.setResult(RESULT_OK, new Intent()
								.putExtra("PARAM_NOT_SHOW_AGAIN",
										DialogActivity.this.getNotShowAgainCheckBox().isChecked()));
						DialogActivity.this.finish();
						
					} else {
						DialogActivity.this.finishWithOk();
					}
				}
			});
			
			this.getCancelButton().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					DialogActivity.this.finishWithCancel();
				}
			});
			
			// getInt returns 0 when the key is absent, which picks the first DialogType. An
			// ordinal out of range throws and ends in the cancel path.
			this.dialogType = DialogType.values()[bundle
					.getInt("PARAM_DIALOG_TYPE")];
			
			if(this.messageView == null) {
				this.messageView = (TextView) this.findViewById(R.id.activity_dialog_message_text);
			}
			this.messageView.setText(bundle.getCharSequence("PARAM_MESSAGE"));
			
			// Every handled type except QUESTION hides the cancel button, leaving confirm as the
			// only choice.
			if(this.dialogType.equals(DialogType.SUCCESS)) {
				this.getIconView().setImageResource(R.drawable.success);
				this.getCancelButton().setVisibility(View.GONE);
				
			} else if(this.dialogType.equals(DialogType.QUESTION)) {
				this.getIconView().setImageResource(R.drawable.question);				
				
			} else if(this.dialogType.equals(DialogType.ERROR)) {
				this.getIconView().setImageResource(R.drawable.error);
				this.getCancelButton().setVisibility(View.GONE);
				
			} else if(this.dialogType.equals(DialogType.INFORMATION)) {
				this.getIconView().setImageResource(R.drawable.information);
				this.getCancelButton().setVisibility(View.GONE);
				
			} else if(this.dialogType.equals(DialogType.WARNING)) {
				this.getIconView().setImageResource(R.drawable.warning);
				this.getCancelButton().setVisibility(View.GONE);
				
			}
			
			// getBoolean defaults to false, so without the extra the checkbox is never made
			// visible here.
			final boolean isShowNotShowAgainCheckbox = bundle.getBoolean(
					"PARAM_SHOW_CHECKBOX");
			if(isShowNotShowAgainCheckbox) {
				this.getNotShowAgainCheckBox().setVisibility(View.VISIBLE);
			}
			
		} catch (BusinessException e) {
			LogUtil.error(e);
			this.finishWithCancel();
		} catch (Exception e) {
			LogUtil.error(e);
			this.finishWithCancel();
		}
	}

	/**
	 * Posting runs showException on the Handler's thread, which lets background work report errors
	 * where toasts and views can be created.
	 */
	public static void postException(final Handler handler, final Context context, final Exception ex) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				showException(context, ex);
			}
		});
	}
	
	/**
	 * Uses the task error format resource with the args, shown as a warning toast on the Handler's
	 * thread.
	 */
	public static void postWarningFormatted(final Handler handler, final Context context, final Object[] args) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				showWarningFormatted(context, R.string.dialog_format_error_task, args);
			}
		});
	}
}
