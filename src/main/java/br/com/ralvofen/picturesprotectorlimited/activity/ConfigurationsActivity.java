/*
 * Settings screen that shows the current protection, automatic-service and same-name options and
 * opens a sub-screen for each row. onCreate sets the layout, fills the status views through
 * updateStatus and then wires the click listeners. Sub-screens whose outcome matters are started
 * for a result, using an Action ordinal as the request code. onActivityResult then reruns
 * updateStatus, so the checkboxes and texts show whatever the sub-screen saved in AppPrefs. View
 * references are looked up once and cached in fields, and finish calls
 * OnBootReceiver.startAllServices after the activity closes.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.receiver.OnBootReceiver;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.NamesakeAction;

import unnamed.AppPrefs;
import unnamed.PhotoCryptUtils;

public class ConfigurationsActivity extends AbstractActivity {
	
	/**
	 * The two checkboxes mirror the AppPrefs service flags; updateStatus sets them and their click
	 * listeners write or request changes.
	 */
	private CheckBox automaticInvisibleCheckBox;
	private CheckBox automaticProtectionCheckBox;
	private TextView namesakeStatusText;
	private TextView protectionStatusText;
	
	/**
	 * These rows are only click targets; each is found once in onCreate and given a listener that
	 * opens a sub-screen.
	 */
	private LinearLayout automaticProtectionLayout;
	private LinearLayout automaticInvisibleLayout;
	private LinearLayout hideFilesGalleryLayout;
	private LinearLayout passwordLayout;
	private LinearLayout cameraLayout;
	private LinearLayout onTakePictureLayout;
	private LinearLayout namesakeLayout;
	
	private RelativeLayout aboutLayout;
	
	private TextView versionText;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setContentLayout must run before any findViewById, and updateStatus runs before the
		// listeners so the checkboxes start from the stored preferences. Any exception here, such
		// as a missing view, shows an error toast and closes the screen with a cancel result.
		try {
			super.setContentLayout(R.layout.configurations);
			
			this.updateStatus();
			
			if(this.automaticProtectionLayout == null) {
				this.automaticProtectionLayout = (LinearLayout) this.findViewById(R.id.activity_configurations_automatic_protection_layout);
			}
			// The current checkbox state travels as PARAM_IS_ENABLED, and the AUTOMATIC_PROTECTION
			// ordinal lets onActivityResult tell this request apart.
			this.automaticProtectionLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					ConfigurationsActivity.this.startActivityForResult(new Intent(ConfigurationsActivity.this, AutomaticProtectionActivity.class)
						.putExtra("PARAM_IS_ENABLED", ConfigurationsActivity.this.getAutomaticProtectionCheckBox().isChecked())
						, Action.AUTOMATIC_PROTECTION.ordinal());
				}
			});
			
			if(this.hideFilesGalleryLayout == null) {
				this.hideFilesGalleryLayout = (LinearLayout) this.findViewById(R.id.activity_configurations_hide_files_gallery_layout);
			}
			this.hideFilesGalleryLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					ConfigurationsActivity.this.startActivity(new Intent(ConfigurationsActivity.this, HideFilesGalleryActivity.class));
				}
			});
			
			if(this.automaticInvisibleLayout == null) {
				this.automaticInvisibleLayout = (LinearLayout) this.findViewById(R.id.activity_configurations_automatic_invisible_layout);
			}
			this.automaticInvisibleLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					ConfigurationsActivity.this.startActivityForResult(new Intent(ConfigurationsActivity.this, AutomaticInvisibleActivity.class)
						.putExtra("PARAM_IS_ENABLED", ConfigurationsActivity.this.getAutomaticInvisibleCheckBox().isChecked())
						, Action.AUTOMATIC_INVISIBLE.ordinal());
				}
			});
			
			if(this.namesakeLayout == null) {
				this.namesakeLayout = (LinearLayout) this.findViewById(R.id.activity_configurations_namesake_layout);
			}
			// No extra is passed; a RESULT_OK from this request makes onActivityResult flash the
			// same-name text.
			this.namesakeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					ConfigurationsActivity.this.startActivityForResult(new Intent(ConfigurationsActivity.this, NamesakeActivity.class)
						, Action.NAMESAKE.ordinal());
				}
			});
			
			if(this.aboutLayout == null) {
				this.aboutLayout = (RelativeLayout) this.findViewById(R.id.activity_configurations_about_layout);
			}
			this.aboutLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					ConfigurationsActivity.this.startActivityForResult(new Intent(ConfigurationsActivity.this, AboutActivity.class)
					, Action.ABOUT.ordinal());
				}
			});
			
			// The listener runs after the CheckBox has toggled, so isChecked is the new state.
			// Checking does not save anything: it opens the sub-screen, and the box keeps showing
			// checked until onActivityResult resets it from AppPrefs. Unchecking writes false at
			// once.
			this.getAutomaticInvisibleCheckBox().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(ConfigurationsActivity.this.getAutomaticInvisibleCheckBox().isChecked()) {
						ConfigurationsActivity.this.startActivityForResult(new Intent(ConfigurationsActivity.this, AutomaticInvisibleActivity.class)
							.putExtra("PARAM_IS_ENABLED", ConfigurationsActivity.this.getAutomaticInvisibleCheckBox().isChecked())
							, Action.AUTOMATIC_INVISIBLE.ordinal());
					} else {
						AppPrefs.setServiceEnabledInvisible(ConfigurationsActivity.this, false);						
					}
				}
			});
			
			// Same pattern as the invisible checkbox: turning on goes through the sub-screen,
			// turning off saves false directly.
			this.getAutomaticProtectionCheckBox().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(ConfigurationsActivity.this.getAutomaticProtectionCheckBox().isChecked()) {
						ConfigurationsActivity.this.startActivityForResult(new Intent(ConfigurationsActivity.this, AutomaticProtectionActivity.class)
							.putExtra("PARAM_IS_ENABLED", ConfigurationsActivity.this.getAutomaticProtectionCheckBox().isChecked())
							, Action.AUTOMATIC_PROTECTION.ordinal());
					} else {
						AppPrefs.setServiceEnabledProtection(ConfigurationsActivity.this, false);						
					}
				}
			});
			
			if(this.passwordLayout == null) {
				this.passwordLayout = (LinearLayout) this.findViewById(R.id.activity_configurations_password_layout);
			}
			// Password, camera and on-take-picture screens are started without a result, so
			// returning from them does not refresh the status views.
			this.passwordLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					ConfigurationsActivity.this.startActivity(new Intent(ConfigurationsActivity.this, PasswordActivity.class));
				}
			});

			if(this.cameraLayout == null) {
				this.cameraLayout = (LinearLayout) this.findViewById(R.id.activity_configurations_camera_layout);
			}
			this.cameraLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					ConfigurationsActivity.this.startActivity(new Intent(ConfigurationsActivity.this, CameraConfigurationsActivity.class));				
				}
			});

			if(this.onTakePictureLayout == null) {
				this.onTakePictureLayout = (LinearLayout) this.findViewById(R.id.activity_configurations_on_take_picture_layout);
			}
			this.onTakePictureLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					ConfigurationsActivity.this.startActivity(new Intent(ConfigurationsActivity.this, OnTakePictureConfigurationsActivity.class));
					
				}
			});
			
			if(this.versionText == null) {
				this.versionText = (TextView) this.findViewById(R.id.activity_configurations_version_text);
			}
			// Shows the version label, a dash and the version name from PhotoCryptUtils.
			this.versionText.setText(this.getString(R.string.version) + " - "
					+ PhotoCryptUtils.getVersionName(this));
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
		} catch (Exception e) {
			DialogActivity.showException(this, e);
			
			this.finishWithCancel();
		}
	}

	/**
	 * Rereads AppPrefs into the status text, both checkboxes and the same-name text. It is called
	 * from onCreate and after every sub-screen result. Errors here only show a toast and leave the
	 * screen open.
	 */
	private void updateStatus() {
		try {
			
			if(this.protectionStatusText == null) {
				this.protectionStatusText = (TextView) this.findViewById(R.id.activity_configurations_protection_status_text);
			}
			// Builds "<status label>: <enabled or disabled label>" from isCurrentCameraProtected.
			this.protectionStatusText.setText(this.getString(R.string.status) + ": "
					+ (AppPrefs.isCurrentCameraProtected(this) ? this.getString(R.string.enabled) : this.getString(R.string.disabled)));
			
			this.getAutomaticProtectionCheckBox().setChecked(AppPrefs.isServiceEnabledProtection(this));
			this.getAutomaticInvisibleCheckBox().setChecked(AppPrefs.isServiceEnabledInvisible(this));
			
			final NamesakeAction namesakeAction = AppPrefs.getNamesakeAction(this);
			// Any action other than IGNORE or OVERWRITE falls through to the encrypt text. A null
			// action would throw on equals and be reported by the catch below.
			if(namesakeAction.equals(NamesakeAction.IGNORE)) {
				this.getNamesakeText().setText(R.string.namesake_option_ignore);
			} else if(namesakeAction.equals(NamesakeAction.OVERWRITE)) {
				this.getNamesakeText().setText(R.string.namesake_option_overwrite);
			} else {
				this.getNamesakeText().setText(R.string.namesake_option_encrypt);
			}
			
		} catch(Exception e) {
			DialogActivity.showException(this, e);
		}
	}

	/**
	 * Looks the view up on first use and reuses the cached reference afterwards; the two checkbox
	 * getters below work the same way.
	 */
	private TextView getNamesakeText() {
		if(this.namesakeStatusText == null) {
			this.namesakeStatusText = (TextView) this.findViewById(R.id.configurations_namesake_text);
		}
		
		return this.namesakeStatusText;
	}

	final CheckBox getAutomaticProtectionCheckBox() {
		if(this.automaticProtectionCheckBox == null) {
			this.automaticProtectionCheckBox = (CheckBox) this.findViewById(R.id.activity_configurations_automatic_protection_checkbox);
		}
		
		return this.automaticProtectionCheckBox;
	}

	final CheckBox getAutomaticInvisibleCheckBox() {
		if(this.automaticInvisibleCheckBox == null) {
			this.automaticInvisibleCheckBox = (CheckBox) this.findViewById(R.id.activity_configurations_automatic_invisible_checkbox);
		}
		return this.automaticInvisibleCheckBox;
	}

	/**
	 * The status is refreshed for every request code and result code, including cancels, so a
	 * checkbox ticked before a cancelled sub-screen returns to the stored value.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try {
			
			this.updateStatus();
			
			// Only a successful same-name result triggers the flash animation, drawing attention
			// to the changed option text.
			if(requestCode == Action.NAMESAKE.ordinal()) {
				if(resultCode == RESULT_OK) {
					final Animation anim = AnimationUtils.loadAnimation(this, R.anim.flash);
					this.getNamesakeText().startAnimation(anim);
				}
			}
			
		} catch (Exception e) {
			DialogActivity.showException(this, e);
		}
	}

	@Override
	public void finish() {
		// The parent finish runs first, then the services are started with this activity as the
		// context, on every way this screen closes through finish.
		super.finish();
		
		OnBootReceiver.startAllServices(this);
	}
	
}
