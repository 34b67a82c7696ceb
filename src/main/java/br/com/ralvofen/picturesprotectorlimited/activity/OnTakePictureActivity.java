/*
 * Handles one image file named by the PARAM_FILE extra: it is checked, then either a remembered
 * action runs at once or a screen of action buttons is shown. The file is wrapped in an AlbumFile
 * and made the only entry of selectedItems and allFiles with currentIndex 0, the inherited album
 * state that checkPasswordAndProcess, performAction and viewSelected work on. The inherited
 * callbacks onFilesChanged and onActionCancelled both finish with OK, so an action started here
 * closes the screen once it completes or is cancelled. Preferences are read only in onCreate, so
 * changes made elsewhere apply to the next launch.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.util.Domain;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppPrefs;
import unnamed.BitmapRotator;
import unnamed.PhotoCryptUtils;
import unnamed.PictureAnimationListener;
import unnamed.StorageItem;
import unnamed.StringUtil;

public class OnTakePictureActivity extends AbstractAlbumActivity
{
	/**
	 * Views are found on first use and cached; none can be found before setContentView runs in the
	 * screen branch of onCreate.
	 */
	private ImageView previewImage;
	private TextView fileNameText;
	private ImageView closeButton;
	private ImageView helpButton;
	private ImageView animatedImage;
	private RelativeLayout protectLayout;
	private RelativeLayout hideLayout;
	private RelativeLayout viewLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout deleteLayout;
	private RelativeLayout cancelLayout;
	private RelativeLayout ignoreLayout;

	/**
	 * Each info button opens an explanation dialog without a checkbox.
	 */
	private ImageView protectionInfoButton;
	private ImageView lockInfoButton;
	private ImageView unlockInfoButton;
	private ImageView mediaInfoButton;
	private ImageView hideInfoButton;
	private ImageView shareInfoButton;
	private ImageView deleteInfoButton;
	
	/**
	 * One animation and one listener serve both the preview and the file name, so each click hands
	 * the listener the clicked view before starting the animation.
	 */
	Animation fadeInAnimation;
	PictureAnimationListener animationListener = new PictureAnimationListener(this);
	
	private ImageView getPreviewImage()
	{
		if (this.previewImage == null)
		{
			this.previewImage = (ImageView) findViewById(R.id.on_take_picture_preview);
		}
		return this.previewImage;
	}
	
	private TextView getFileNameText()
	{
		if (this.fileNameText == null)
		{
			this.fileNameText = (TextView) findViewById(R.id.on_take_picture_fileName);
		}
		return this.fileNameText;
	}
	
	/**
	 * Left empty because onCreate builds the file list itself.
	 */
	@Override
	protected final void onDataReady()
	{
		// nothing here
	}
	
	private ImageView getAnimatedImage()
	{
		if (this.animatedImage == null)
		{
			this.animatedImage = (ImageView) findViewById(R.id.onTakePicture_settings_animatedImage);
		}
		return this.animatedImage;
	}
	
	/**
	 * Closes the screen with OK as soon as an inherited action reports changed files.
	 */
	@Override
	protected final void onFilesChanged()
	{
		finishWithOk();
	}
	
	@Override
	protected final void onSelectionCleared()
	{
		// nothing here
	}
	
	/**
	 * A cancelled action also finishes with OK, not with cancel.
	 */
	@Override
	protected final void onActionCancelled()
	{
		finishWithOk();
	}
	
	/**
	 * Handles the result of the info dialog opened with the SHOW_INFO_CAMERA ordinal as request
	 * code; null data or extras throw and the error is shown.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			if (requestCode == Domain.Action.SHOW_INFO_CAMERA.ordinal())
			{
				// The "not show again" value is inverted: a ticked box (true) stores false, so the
				// next onCreate skips the info dialog.
				AppPrefs.setShowInfoOnTakePicture(this, !data.getExtras().getBoolean("PARAM_NOT_SHOW_AGAIN"));
			}
		}
		catch (Exception ex)
		{
			DialogActivity.showException(OnTakePictureActivity.this, ex);
		}
	}
	
	/**
	 * Runs the inherited view action, then closes this screen.
	 */
	@Override
	public final void viewSelected()
	{
		super.viewSelected();
		finishWithOk();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			hideActionBar();
			// The event decides whether the screen is shown; the action decides what runs when it
			// is skipped.
			Domain.OnTakePictureAction action = AppPrefs.getOnTakePictureAction(this);
			Domain.OnTakePictureEvent event = AppPrefs.getOnTakePictureEvent(this);
			// Null extras make getString throw, which ends in the catch below with a cancelled
			// finish.
			Bundle bundle = getIntent().getExtras();
			String fileName = bundle.getString("PARAM_FILE");
			// A null or empty path warns and finishes cancelled before any file is touched.
			if (StringUtil.isNullOrEmpty(fileName))
			{
				DialogActivity.showWarningResource(OnTakePictureActivity.this, R.string.warn_no_files_to_process);
				finishWithCancel();
			}
			else
			{
				File file = new File(fileName);
				AlbumFile selectedFile = null;
				if (!file.exists())
				{
					DialogActivity.showWarningResource(OnTakePictureActivity.this, R.string.warn_file_not_exist);
					finishWithCancel();
				}
				else
				{
					selectedFile = new AlbumFile(file);
					// Beyond existence, rejects non-images, files already encrypted and
					// directories, all with the same not-exist warning.
					boolean unusableFile = !selectedFile.getFile().exists() || !selectedFile.getType().isImage() || selectedFile.isEncrypted() || selectedFile.getFile().isDirectory();
					if (unusableFile)
					{
						DialogActivity.showWarningResource(OnTakePictureActivity.this, R.string.warn_file_not_exist);
						finishWithCancel();
					}
					else
					{
						// This single-item state must exist before any of the inherited actions
						// below are called.
						this.selectedItems = new ArrayList<>();
						this.selectedItems.add(selectedFile);
						currentIndex = 0;
						allFiles = new ArrayList<>();
						allFiles.add(selectedFile);
						storage = StorageItem.getMediaStorage(this);
						// Only the two events with MEMORIZE_TRUE and SCREEN_FALSE skip the screen
						// and run the remembered action. Actions other than PROTECT, VIEW or SHARE
						// run nothing here. SHARE closes this screen behind the chooser.
						if (event.equals(Domain.OnTakePictureEvent.NOTIFY_TRUE_SCREEN_FALSE_MEMORIZE_TRUE) || event.equals(Domain.OnTakePictureEvent.NOTIFY_FALSE_SCREEN_FALSE_MEMORIZE_TRUE)) 
						{
							if (action.equals(Domain.OnTakePictureAction.PROTECT))
							{
								// pendingAction is set first so it is in place when
								// checkPasswordAndProcess runs.
								pendingAction = Domain.Action.ENCRYPT;
								checkPasswordAndProcess();
							}
							else if (action.equals(Domain.OnTakePictureAction.VIEW))
							{
								viewSelected();
							}
							else if (action.equals(Domain.OnTakePictureAction.SHARE))
							{
								// Shares the one file and closes at once, leaving the chooser on
								// screen.
								PhotoCryptUtils.shareFile(this, selectedFile);
								finishWithOk();
							}
						}
						else
						{
							// The layout is set only on this branch, so every view lookup below
							// depends on this line.
							setContentView(R.layout.activity_on_take_picture);
							fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.on_take_picture_fade_in);
							fadeInAnimation.setAnimationListener(animationListener);
							// The preview is decoded from the file's absolute path by
							// BitmapRotator.decodeForScreen.
							getPreviewImage().setImageBitmap(BitmapRotator.decodeForScreen(file.getAbsolutePath()));
							getFileNameText().setText(file.getName());
							// The settings image is given the rotation animation; clicking it
							// opens the configuration screen without finishing this one.
							Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_on_click);
							getAnimatedImage().setAnimation(rotation);
							// The request code matches the check in onActivityResult, which stores
							// the dialog's checkbox choice.
							if (AppPrefs.isShowInfoOnTakePicture(OnTakePictureActivity.this))
							{
								DialogActivity.showInformationResource(OnTakePictureActivity.this, R.string.info_action_photo_take, Domain.Action.SHOW_INFO_CAMERA.ordinal());
							}
							getPreviewImage().setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									animationListener.animatedView = v;
									v.startAnimation(fadeInAnimation);
								}
							});
							getFileNameText().setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									animationListener.animatedView = v;
									v.startAnimation(fadeInAnimation);
								}
							});
							// The remaining views use the same find-once pattern inline before
							// their listeners are set.
							if (this.closeButton == null)
							{
								this.closeButton = (ImageView) findViewById(R.id.on_take_picture_close);
							}
							this.closeButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// The close icon finishes cancelled, unlike the cancel layout,
									// which finishes with OK.
									finishWithCancel();
								}
							});
							if (this.helpButton == null)
							{
								this.helpButton = (ImageView) findViewById(R.id.on_take_picture_help);
							}
							this.helpButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									DialogActivity.showInformationResourceNoCheckbox(OnTakePictureActivity.this, R.string.info_explanation, -1);
								}
							});
							getAnimatedImage().setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									startActivity(new Intent(OnTakePictureActivity.this, OnTakePictureConfigurationsActivity.class));
								}
							});
							if (this.protectLayout == null)
							{
								this.protectLayout = (RelativeLayout) findViewById(R.id.on_take_picture_layout_protect);
							}
							this.protectLayout.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Same encrypt path as the remembered PROTECT action.
									pendingAction = Domain.Action.ENCRYPT;
									checkPasswordAndProcess();
								}
							});
							if (this.hideLayout == null)
							{
								this.hideLayout = (RelativeLayout) findViewById(R.id.on_take_picture_layout_hide);
							}
							this.hideLayout.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									try
									{
										// Hands the single-item list to ProcessActivity as an
										// INVISIBLE job and closes right away without waiting for
										// it.
										ProcessActivity.startProcess(OnTakePictureActivity.this, Domain.Action.INVISIBLE, selectedItems);
										finishWithOk();
									}
									catch (Exception ex)
									{
										DialogActivity.showException(OnTakePictureActivity.this, ex);
									}
								}
							});
							if (this.viewLayout == null)
							{
								this.viewLayout = (RelativeLayout) findViewById(R.id.on_take_picture_layout_view);
							}
							this.viewLayout.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									viewSelected();
								}
							});
							if (this.shareLayout == null)
							{
								this.shareLayout = (RelativeLayout) findViewById(R.id.on_take_picture_layout_share);
							}
							shareLayout.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Shares the list and closes, unlike the remembered path,
									// which calls shareFile for the single file.
									PhotoCryptUtils.shareFiles(OnTakePictureActivity.this, selectedItems);
									finishWithOk();
								}
							});
							if (this.deleteLayout == null)
							{
								this.deleteLayout = (RelativeLayout) findViewById(R.id.on_take_picture_layout_delete);
							}
							this.deleteLayout.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Delete goes through performAction, so closing depends on
									// onFilesChanged or onActionCancelled firing.
									performAction(Domain.Action.DELETE);
								}
							});
							if (this.cancelLayout == null)
							{
								this.cancelLayout = (RelativeLayout) findViewById(R.id.on_take_picture_layout_cancel);
							}
							this.cancelLayout.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									finishWithOk();
								}
							});
							if (this.ignoreLayout == null)
							{
								this.ignoreLayout = (RelativeLayout) findViewById(R.id.on_take_picture_layout_ignore);
							}
							this.ignoreLayout.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									try 
									{
										// Stores IGNORE with the
										// NOTIFY_FALSE_SCREEN_FALSE_MEMORIZE_TRUE event. Traced on
										// the next launch: that event takes the branch that skips
										// the screen, and IGNORE matches none of PROTECT, VIEW or
										// SHARE, so nothing runs.
										AppPrefs.setOnTakePictureAction(OnTakePictureActivity.this, Domain.OnTakePictureAction.IGNORE);
										AppPrefs.setOnTakePictureEvent(OnTakePictureActivity.this, Domain.OnTakePictureEvent.NOTIFY_FALSE_SCREEN_FALSE_MEMORIZE_TRUE);
										DialogActivity.showWarningResource(OnTakePictureActivity.this, R.string.warn_ignore_detected_understand_string);
										finishWithOk();
									}
									catch (Exception ex)
									{
										// If saving fails the error is shown and the screen stays
										// open.
										DialogActivity.showException(OnTakePictureActivity.this, ex);
									}
								}
							});
							// Each info icon below shows its own explanation string, all with
							// request code 0.
							if (this.protectionInfoButton == null)
							{
								this.protectionInfoButton = (ImageView) findViewById(R.id.on_take_picture_info_icon_password);
							}
							this.protectionInfoButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									DialogActivity.showInformationResourceNoCheckbox(OnTakePictureActivity.this, R.string.info_action_menu_encrypt, 0);
								}
							});
							if (this.lockInfoButton == null)
							{
								this.lockInfoButton = (ImageView) findViewById(R.id.on_take_picture_lock_info_icon_password);
							}
							this.lockInfoButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									DialogActivity.showInformationResourceNoCheckbox(OnTakePictureActivity.this, R.string.info_action_photo_lock, 0);
								}
							});
							if (this.unlockInfoButton == null)
							{
								this.unlockInfoButton = (ImageView) findViewById(R.id.on_take_picture_unlock_info_icon_password);
							}
							this.unlockInfoButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									DialogActivity.showInformationResourceNoCheckbox(OnTakePictureActivity.this, R.string.info_action_photo_unlock, 0);
								}
							});
							if (this.mediaInfoButton == null)
							{
								this.mediaInfoButton = (ImageView) findViewById(R.id.on_take_picture_info_icon_media);
							}
							this.mediaInfoButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									DialogActivity.showInformationResourceNoCheckbox(OnTakePictureActivity.this, R.string.info_action_menu_view, 0);
								}
							});
							if (this.hideInfoButton == null) 
							{
								this.hideInfoButton = (ImageView) findViewById(R.id.on_take_picture_info_icon_visibility);
							}
							this.hideInfoButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									DialogActivity.showInformationResourceNoCheckbox(OnTakePictureActivity.this, R.string.info_action_photo_hide, 0);
								}
							});
							if (this.shareInfoButton == null) 
							{
								this.shareInfoButton = (ImageView) findViewById(R.id.on_take_picture_info_icon_share);
							}
							this.shareInfoButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									DialogActivity.showInformationResourceNoCheckbox(OnTakePictureActivity.this, R.string.info_action_menu_share, 0);
								}
							});
							if (this.deleteInfoButton == null) 
							{
								this.deleteInfoButton = (ImageView) findViewById(R.id.on_take_picture_info_icon_delete);
							}
							this.deleteInfoButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									DialogActivity.showInformationResourceNoCheckbox(OnTakePictureActivity.this, R.string.info_action_photo_delete, 0);
								}
							});
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure while building the screen shows the error and finishes cancelled.
			DialogActivity.showException(this, ex);
			finishWithCancel();
		}
	}
}
