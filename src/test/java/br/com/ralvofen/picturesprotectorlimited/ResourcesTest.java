package br.com.ralvofen.picturesprotectorlimited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.ralvofen.picturesprotectorlimited.component.*;
import br.com.ralvofen.picturesprotectorlimited.imagezoom.ImageViewTouch;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private View root;

    /** Inflates the layout as the code does; the checks that follow look into it. */
    private void layout(int layoutId) {
        root = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    /** Each id is a view of the class the code casts it to. */
    private void has(Class<?> type, int... ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            assertNotNull(context.getResources().getResourceEntryName(id), view);
            assertTrue(context.getResources().getResourceEntryName(id), type.isInstance(view));
        }
    }

    private String name(int id) {
        Resources res = context.getResources();
        return res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
    }

    @Test
    public void layoutsMenusAndLiteralIdsResolve() throws Exception {
        layout(R.layout.activity_about);
        has(TextView.class, R.id.textTitle, R.id.textVersion, R.id.textLicense);
        has(CheckBox.class, R.id.checkBox);
        has(LinearLayout.class, R.id.extraLayout, R.id.layoutEmail, R.id.layoutLicense, R.id.layoutPrivacyPolicy, R.id.layoutShareFriends);
        has(View.class, R.id.extraView);
        layout(R.layout.activity_album);
        has(TextView.class, R.id.imageSort, R.id.imageEncryption, R.id.imageSelect, R.id.imageOptionsMenu, R.id.emptyView, R.id.itemCount);
        has(GridView.class, R.id.gridview);
        layout(R.layout.album_grid_item_layout);
        has(ImageView.class, R.id.album_grid_item_layout_linearlayout_thumbnail, R.id.album_grid_item_layout_relativelayout_status,
                R.id.album_grid_item_layout_relativelayout_type, R.id.album_grid_item_layout_relativelayout_encrypted, R.id.album_grid_item_layout_relativelayout_visibility);
        has(ProgressBar.class, R.id.album_grid_item_layout_linearlayout_progressBar);
        has(CheckBox.class, R.id.album_grid_item_layout_checkbox);
        has(RelativeLayout.class, R.id.album_grid_item_layout_relativelayout_selectionLayout);
        layout(R.layout.folder_item_layout);
        has(ImageView.class, R.id.folder_item_layout_imageview_spacer, R.id.folder_item_layout_imageview_icon);
        has(TextView.class, R.id.folder_item_layout_textview_itemName);
        assertTrue(root.findViewById(R.id.folder_item_layout_imageview_spacer).getParent() instanceof LinearLayout);
        layout(R.layout.tree_list_item);
        has(ImageView.class, R.id.tree_element_arrow, R.id.tree_element_icon, R.id.tree_element_checkbox);
        has(TextView.class, R.id.tree_element_text);
        assertTrue(root.findViewById(R.id.tree_element_spacer).getParent() instanceof LinearLayout);
        layout(R.layout.folder_page_item);
        has(ImageView.class, R.id.expand, R.id.icon, R.id.select);
        has(TextView.class, R.id.title);
        assertTrue(root.findViewById(R.id.indent).getParent() instanceof LinearLayout);
        layout(R.layout.activity_camera_configurations);
        has(Spinner.class, R.id.configurationsSpinner, R.id.timeUnitSpinner, R.id.resolutionsSpinner);
        has(RadioGroup.class, R.id.flashModeGroup, R.id.focusModeGroup, R.id.visibilityGroup);
        has(RadioButton.class, R.id.flashOnButton, R.id.flashOffButton, R.id.flashAutoButton, R.id.focusAutoButton, R.id.focusFixedButton,
                R.id.secretaryVisibilityButton, R.id.invisibleButton, R.id.publicVisibilityButton);
        has(CheckBox.class, R.id.vibrateCheckBox);
        has(EditText.class, R.id.buttonLabelEditText, R.id.shotsEditText, R.id.shotsEditText30, R.id.durationEditText, R.id.durationEditText30);
        has(TextView.class, R.id.modeLabel, R.id.actionTextView);
        has(LinearLayout.class, R.id.cameraLayout, R.id.focusLayout, R.id.widgetLayout, R.id.resolutionLayout, R.id.pictureLayout);
        layout(R.layout.spinner_two_line_item);
        assertTrue(root instanceof TextView);
        layout(R.layout.spinner);
        assertTrue(root instanceof TextView);
        layout(R.layout.spinner_disabled);
        assertTrue(root instanceof TextView);
        layout(R.layout.activity_invisible);
        has(CheckBox.class, R.id.invisibleEnabledCheckBox, R.id.invisibleOptionCheckBox);
        has(EditText.class, R.id.invisibleIntervalEditText, R.id.invisibleIntervalEditTextLegacy);
        has(Spinner.class, R.id.invisibleUnitSpinner);
        has(ListView.class, R.id.invisibleListView);
        layout(R.layout.activity_protection);
        has(CheckBox.class, R.id.protectionEnabledCheckBox, R.id.protectionOptionCheckBox);
        has(EditText.class, R.id.protectionIntervalEditText, R.id.protectionIntervalEditTextLegacy);
        has(Spinner.class, R.id.protectionUnitSpinner);
        has(ListView.class, R.id.protectionListView);
        has(NumericEditText.class, R.id.protectionCountEditText);
        layout(R.layout.activity_namesake);
        has(RadioGroup.class, R.id.namesake_radioGroup);
        has(RadioButton.class, R.id.namesake_radio_ignore, R.id.namesake_radio_overwrite, R.id.namesake_radio_rename);
        has(CheckBox.class, R.id.namesake_checkbox);
        has(TextView.class, R.id.namesake_description);
        layout(R.layout.activity_on_take_picture);
        has(ImageView.class, R.id.on_take_picture_preview, R.id.onTakePicture_settings_animatedImage, R.id.on_take_picture_close, R.id.on_take_picture_help,
                R.id.on_take_picture_info_icon_password, R.id.on_take_picture_lock_info_icon_password, R.id.on_take_picture_unlock_info_icon_password,
                R.id.on_take_picture_info_icon_media, R.id.on_take_picture_info_icon_visibility, R.id.on_take_picture_info_icon_share, R.id.on_take_picture_info_icon_delete);
        has(TextView.class, R.id.on_take_picture_fileName);
        has(RelativeLayout.class, R.id.on_take_picture_layout_protect, R.id.on_take_picture_layout_hide, R.id.on_take_picture_layout_view,
                R.id.on_take_picture_layout_share, R.id.on_take_picture_layout_delete, R.id.on_take_picture_layout_cancel, R.id.on_take_picture_layout_ignore);
        layout(R.layout.activity_on_take_picture_configurations);
        has(RadioButton.class, R.id.onTakePictureNotifyFalseScreenFalseMemorizeTrue, R.id.onTakePictureNotifyFalseScreenTrueMemorizeFalse,
                R.id.onTakePictureNotifyTrueScreenFalseMemorizeTrue, R.id.onTakePictureNotifyTrueScreenTrueMemorizeFalse, R.id.onTakePictureActionProtect,
                R.id.onTakePictureActionIgnore, R.id.onTakePictureActionView, R.id.onTakePictureActionShare);
        has(RadioGroup.class, R.id.onTakePictureEventGroup);
        ViewGroup actions = root.findViewById(R.id.onTakePictureActionGroup);
        assertEquals(4, actions.getChildCount());
        layout(R.layout.activity_password);
        has(EditText.class, R.id.password, R.id.confirmPassword);
        has(CheckBox.class, R.id.showPasswordCheckBox);
        layout(R.layout.activity_save_password);
        has(EditText.class, R.id.savePasswordActivityPasswordText);
        has(CheckBox.class, R.id.savePasswordActivityShowPwdCB);
        layout(R.layout.activity_process);
        has(ProgressBar.class, R.id.totalProgressBar, R.id.currentProgressBar);
        has(TextView.class, R.id.totalPercentText, R.id.totalSizeText, R.id.currentPercentText, R.id.currentSizeText, R.id.processActionText,
                R.id.processFileCounter, R.id.processFileName, R.id.ProcessSecondaryText, R.id.ProcessTertiaryText);
        has(ImageView.class, R.id.processActionIcon);
        layout(R.layout.configurations);
        has(LinearLayout.class, R.id.activity_configurations_automatic_protection_layout, R.id.activity_configurations_hide_files_gallery_layout,
                R.id.activity_configurations_automatic_invisible_layout, R.id.activity_configurations_namesake_layout, R.id.activity_configurations_password_layout,
                R.id.activity_configurations_camera_layout, R.id.activity_configurations_on_take_picture_layout);
        has(RelativeLayout.class, R.id.activity_configurations_about_layout);
        has(CheckBox.class, R.id.activity_configurations_automatic_protection_checkbox, R.id.activity_configurations_automatic_invisible_checkbox);
        has(TextView.class, R.id.activity_configurations_protection_status_text, R.id.configurations_namesake_text, R.id.activity_configurations_version_text);
        // also the view of the toasts, inflated outside any activity theme
        root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dialog_activity, null);
        has(TextView.class, R.id.activity_dialog_message_text);
        has(ImageView.class, R.id.activity_dialog_icon_view);
        has(LinearLayout.class, R.id.activity_dialog_not_show_again_layout);
        has(CheckBox.class, R.id.activity_dialog_not_show_again_checkbox);
        has(Button.class, R.id.activity_dialog_confirm_button, R.id.activity_dialog_cancel_button);
        layout(R.layout.number_picker);
        has(NumberPicker.class, R.id.number_picker);
        layout(R.layout.abstract_media_main_layout);
        layout(R.layout.activity_albumfile_view);
        has(ImageViewTouch.class, R.id.viewalbumfile_imageviewtouch);
        has(ProgressBar.class, R.id.viewalbumfile_progress);
        has(LinearLayout.class, R.id.viewalbumfile_progress_layout);
        has(RelativeLayout.class, R.id.viewalbumfile_image_layout, R.id.viewalbumfile_legend_menu_layout);
        has(TextView.class, R.id.viewalbumfile_filename, R.id.viewalbumfile_position);
        has(ImageView.class, R.id.viewalbumfile_status_icon, R.id.viewalbumfile_play_icon, R.id.viewalbumfile_statuss_icon, R.id.viewalbumfile_encrypt_icon,
                R.id.viewalbumfile_visible_icon, R.id.viewalbumfile_menu_button, R.id.viewalbumfile_zoom_in_button, R.id.viewalbumfile_zoom_out_button,
                R.id.viewalbumfile_reset_zoom_button, R.id.viewalbumfile_rotate_button);

        // the literal layouts of the camera screen, its panel and the widget
        layout(2130903070);
        has(SurfaceView.class, R.id.surface_camera);
        has(RelativeLayout.class, R.id.infoPanel);
        has(LinearLayout.class, R.id.topControls, R.id.pictureControls, R.id.videoControls, R.id.portraitStrip, R.id.landscapeStrip);
        has(ImageView.class, R.id.startButton, R.id.stopButton, R.id.pauseButton, R.id.resumeButton, R.id.flashButton, R.id.focusButton, R.id.protectButton,
                R.id.cameraSwitchButton, R.id.configButton, R.id.settingsButton, R.id.modeButton, R.id.backgroundToggle, R.id.thumbnailView);
        has(ProgressBar.class, R.id.busyBar, R.id.progressBar);
        has(TextView.class, R.id.progressLabel, R.id.helpLabel);
        has(TextView180.class, R.id.flippedProgressLabel, R.id.flippedHelpLabel);
        has(TextView270.class, R.id.leftNameLabel, R.id.shotCounterLeft, R.id.intervalLabelLeft);
        has(TextView90.class, R.id.rightNameLabel, R.id.shotCounterRight, R.id.intervalLabelRight);
        has(Chronometer270.class, R.id.leftChronometer);
        has(Chronometer90.class, R.id.rightChronometer);
        layout(2130903073);
        has(RelativeLayout.class, R.id.overlayLayout);
        has(View.class, R.id.camera_panel_layout_imagebutton_getProfessionalVersion, R.id.camera_panel_layout_imagebutton_getProfessionalVersionText,
                R.id.camera_panel_layout_imagebutton_configurations, R.id.camera_panel_layout_imagebutton_album, R.id.camera_panel_layout_imagebutton_flashMode,
                R.id.camera_panel_layout_imagebutton_protectionMode, R.id.camera_panel_layout_imagebutton_camConfigurations, R.id.camera_panel_layout_imagebutton_cameraNumber,
                R.id.camera_panel_layout_imagebutton_cameraRecordType, R.id.camera_panel_layout_imagebutton_focusMode, R.id.camera_panel_layout_imagebutton_backgroundMode);
        // the panel does not take the touches meant for the camera surface under it
        assertTrue(!root.isClickable() && root.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT);
        RemoteViews widget = new RemoteViews(context.getPackageName(), 2130903074);
        widget.setImageViewResource(R.id.widget_button, R.drawable.ic_record_app_big);
        widget.setTextViewText(R.id.widget_text, "Front camera");
        root = widget.apply(context, new FrameLayout(context));
        has(ImageView.class, R.id.widget_button);
        has(TextView.class, R.id.widget_text);

        // every menu, with the items the screens handle
        int[][] menus = {{R.menu.main, R.id.action_refresh}, {R.menu.camera_configurations, R.id.action_cancel, R.id.action_save},
                {R.menu.explore, R.id.menu_save, R.id.menu_cancel}, {R.menu.okcancel, R.id.action_ok, R.id.action_cancel},
                {R.menu.activity_namesake, R.id.action_cancel, R.id.action_confirm}, {R.menu.activity_save_password, R.id.bestPwOption, R.id.safePwOption}};
        for (int[] m : menus) {
            MenuBuilder menu = new MenuBuilder(context);
            new SupportMenuInflater(context).inflate(m[0], menu);
            assertEquals(m.length - 1, menu.size());
            for (int i = 1; i < m.length; i++) {
                assertTrue(menu.findItem(m[i]).getTitle().length() > 0);
            }
        }

        // the code's literal ids keep their resources
        String[] literals = {
                "2130837618 drawable/ic_camera_switch", "2130837619 drawable/ic_storage_media", "2130837626 drawable/ic_storage_internal",
                "2130837641 drawable/ic_cam_flash_auto", "2130837642 drawable/ic_cam_flash_off", "2130837643 drawable/ic_cam_flash_on",
                "2130837644 drawable/ic_cam_focus_fixed", "2130837645 drawable/ic_cam_focus_auto", "2130837652 drawable/folder_icon",
                "2130837661 drawable/eye_blocked", "2130837670 drawable/lock", "2130837690 drawable/ic_cam_background_off",
                "2130837691 drawable/ic_cam_background_on", "2130837695 drawable/ic_cam_config", "2130837706 drawable/ic_cam_settings",
                "2130837707 drawable/ic_cam_mode_picture", "2130837708 drawable/ic_cam_mode_video", "2130837723 drawable/unlock",
                "2130837729 drawable/eye", "2130837730 drawable/ic_widget_default",
                "2130903070 layout/activity_camera", "2130903073 layout/camera_overlay", "2130903074 layout/widget_camera",
                "2130968592 anim/panel_hide", "2130968593 anim/panel_show",
                "2131034161 string/status_mode_video", "2131034189 string/status_mode_picture", "2131034208 string/status_focus_auto",
                "2131034209 string/status_focus_fixed", "2131034218 string/status_camera_back", "2131034219 string/status_camera_front",
                "2131034241 string/watermark_text", "2131034318 string/status_background_off", "2131034319 string/status_background_on",
                "2131034329 string/share_friends_text", "2131034355 string/error_camera", "2131034356 string/error_camera_unavailable",
                "2131034394 string/info_camera", "2131034395 string/status_protection_invisible", "2131034396 string/status_protection_protected",
                "2131034397 string/status_protection_public", "2131034401 string/status_flash_auto", "2131034402 string/status_flash_off",
                "2131034403 string/status_flash_on", "2131034413 string/info_background_video", "2131034414 string/info_background_picture",
                "2131034437 string/question_professional_version", "2131034497 string/error_no_camera"};
        for (String literal : literals) {
            String[] pair = literal.split(" ");
            assertEquals(literal, pair[1], name(Integer.parseInt(pair[0])));
        }
        // the camera screen rotates its icons from bitmaps; the notifications decode theirs too
        int[] bitmaps = {2130837618, 2130837641, 2130837642, 2130837643, 2130837644, 2130837645, 2130837661, 2130837670, 2130837690, 2130837691,
                2130837695, 2130837706, 2130837707, 2130837708, R.drawable.ic_launcher, R.drawable.unlocked};
        for (int id : bitmaps) {
            TypedValue value = new TypedValue();
            context.getResources().getValue(id, value, true);
            assertTrue(name(id), value.string.toString().endsWith(".png"));
        }
        // the widget looks its icons up by name
        for (String icon : new String[] {"ic_take_picture_selected_app_big", "ic_stop_camera_action_app_big", "ic_take_picture_app_big", "ic_record_app_big"}) {
            assertTrue(icon, context.getResources().getIdentifier(icon, "drawable", context.getPackageName()) != 0);
        }
        // formatted strings take the one argument the code passes
        assertEquals("Share 3 file(s) with", context.getString(R.string.share_with, 3));
        assertTrue(context.getString(R.string.msg_full_version_encrypt, 5).contains("<b>5</b>"));
        assertEquals(3, context.getResources().getStringArray(R.array.array_time_units).length);
        assertEquals(2, context.getResources().getStringArray(R.array.units).length);
    }
}
