/*
 * Sets a new password through two matching text fields, with a checkbox that shows or hides both
 * at once. When OK is pressed, the input is checked in order: password present, confirmation
 * present, then both equal. The first check that fails focuses its field and shows a warning,
 * leaving the screen open. Once all pass, the confirmed password is encrypted and written to a
 * file, cached, passed to AesCipher.init, and cached bitmaps are cleared before the screen closes
 * with OK.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;

import unnamed.AesCipher;
import unnamed.PhotoCryptUtils;

public class PasswordActivity extends AbstractActivity {


	private EditText				passwordField;
	private EditText				confirmField;
	private CheckBox				showPasswordCheckBox;


	final EditText getPasswordField() {
		if (passwordField == null) {
			passwordField = (EditText) findViewById(R.id.password);
		}

		return passwordField;
	}


	final EditText getConfirmField() {
		if (confirmField == null) {
			confirmField = (EditText) findViewById(R.id.confirmPassword);
		}

		return confirmField;
	}


	final CheckBox getShowPasswordCheckBox() {
		if (showPasswordCheckBox == null) {
			showPasswordCheckBox = (CheckBox) findViewById(R.id.showPasswordCheckBox);
		}

		return showPasswordCheckBox;
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			super.setContentLayout(R.layout.activity_password);

			getShowPasswordCheckBox().setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(final View view) {

					// Both fields are toggled from the same checkbox state, so they always show or
					// hide their text together.
					PhotoCryptUtils.togglePasswordVisibility(getShowPasswordCheckBox(), getPasswordField());
					PhotoCryptUtils.togglePasswordVisibility(getShowPasswordCheckBox(), getConfirmField());

				}
			});

			// Inform the user when a password is already in use
			if (AesCipher.instance != null || PhotoCryptUtils.hasProtectedFiles()) {
				// Shown when a cipher instance already exists or protected files are present.
				DialogActivity.showInformationResourceNoCheckbox(this, R.string.passwordInformation, 0);
			}

			// The up arrow's item id matches neither OK nor Cancel, so onOptionsItemSelected hands
			// it to the superclass.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		} catch (Exception e) {
			DialogActivity.showException(this, e);

			finishWithCancel();
		}

	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {


		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.okcancel, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean result = true;

		int id = item.getItemId();
		if (id == R.id.action_cancel) {
			finishWithCancel();
		} else if (id == R.id.action_ok) {

			try {
				String password = getPasswordField().getText().toString();

				// For example, password "abc" with an empty confirmation passes this check and
				// stops at the next one, which focuses the confirmation field.
				if (password.length() == 0) {

					getPasswordField().requestFocus();
					DialogActivity.showWarningResource(this, R.string.informPassword);

				} else {

					if (getConfirmField().getText().toString().length() == 0) {
						getConfirmField().requestFocus();

						DialogActivity.showWarningResource(this, R.string.informConfirmPassword);

					} else {

						if (!password.equals(getConfirmField().getText().toString())) {
							getConfirmField().requestFocus();

							DialogActivity.showWarningResource(this, R.string.passwordConfirmPasswordMismatch);

						} else {

							// The stored value is produced by AesCipher.getDefault() before
							// AesCipher.init is called with the new password further down.
							PhotoCryptUtils.writeFile(this, "uskltda", AesCipher.getDefault().encryptString(getConfirmField().getText().toString()));

							PhotoCryptUtils.setCachedKey(getConfirmField().getText().toString());
							busy = true;


							AesCipher.init(getConfirmField().getText().toString());
							// Runs only after AesCipher.init has been called with the new
							// password.
							AlbumFile.clearBitmaps();

							DialogActivity.showSuccessResource(this, R.string.passwordUpdatedMessage);
							finishWithOk();
						}
					}
				}

			} catch (Exception e) {
				// A failure in any of the steps above reports the exception but does not close the
				// screen, so the user can retry.
				DialogActivity.showException(this, e);
			}

		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

}
