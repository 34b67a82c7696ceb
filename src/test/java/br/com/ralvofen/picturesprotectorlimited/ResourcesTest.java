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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private View root;

    /** Inflates the layout as the code does; the checks that follow look into it. */
    private View layout(int layoutId) {
        return root = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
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

    /**
     * What the job tests, which open every screen and so inflate its layout and bind its views, do
     * not reach: the fields of Android versions before 3.0, the options the code checks by id, the
     * rows' indents, the camera panel over the surface, the menus' items and the literal ids.
     */
    @Test
    public void layoutsMenusAndLiteralIdsResolve() throws Exception {
        layout(R.layout.activity_camera_configurations);
        has(RadioButton.class, R.id.flashOnButton, R.id.focusAutoButton, R.id.focusFixedButton, R.id.publicVisibilityButton);
        has(EditText.class, R.id.shotsEditText30, R.id.durationEditText30);
        layout(R.layout.activity_invisible);
        has(EditText.class, R.id.invisibleIntervalEditTextLegacy);
        layout(R.layout.activity_protection);
        has(EditText.class, R.id.protectionIntervalEditTextLegacy);
        layout(R.layout.activity_on_take_picture_configurations);
        has(RadioButton.class, R.id.onTakePictureNotifyTrueScreenTrueMemorizeFalse, R.id.onTakePictureActionProtect, R.id.onTakePictureActionView);
        // the indents take a LinearLayout's parameters
        assertTrue(layout(R.layout.folder_item_layout).findViewById(R.id.folder_item_layout_imageview_spacer).getParent() instanceof LinearLayout);
        assertTrue(layout(R.layout.tree_list_item).findViewById(R.id.tree_element_spacer).getParent() instanceof LinearLayout);
        assertTrue(layout(R.layout.folder_page_item).findViewById(R.id.indent).getParent() instanceof LinearLayout);
        // the panel does not take the touches meant for the camera surface under it
        layout(2130903073);
        assertTrue(!root.isClickable() && root.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT);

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

        // the code's literal ids keep their resources (those the job tests show by name aside)
        String[] literals = {
                "2130837618 drawable/ic_camera_switch", "2130837619 drawable/ic_storage_media", "2130837626 drawable/ic_storage_internal",
                "2130837641 drawable/ic_cam_flash_auto", "2130837642 drawable/ic_cam_flash_off", "2130837643 drawable/ic_cam_flash_on",
                "2130837644 drawable/ic_cam_focus_fixed", "2130837645 drawable/ic_cam_focus_auto", "2130837652 drawable/folder_icon",
                "2130837690 drawable/ic_cam_background_off", "2130837691 drawable/ic_cam_background_on",
                "2130837695 drawable/ic_cam_config", "2130837706 drawable/ic_cam_settings", "2130837707 drawable/ic_cam_mode_picture",
                "2130837708 drawable/ic_cam_mode_video", "2130837730 drawable/ic_widget_default", "2130968592 anim/panel_hide",
                "2130968593 anim/panel_show", "2131034189 string/status_mode_picture", "2131034208 string/status_focus_auto",
                "2131034218 string/status_camera_back", "2131034241 string/watermark_text", "2131034318 string/status_background_off",
                "2131034329 string/share_friends_text", "2131034356 string/error_camera_unavailable",
                "2131034396 string/status_protection_protected", "2131034397 string/status_protection_public",
                "2131034401 string/status_flash_auto", "2131034402 string/status_flash_off", "2131034414 string/info_background_picture"};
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
        // the unit spinners
        assertEquals(3, context.getResources().getStringArray(R.array.array_time_units).length);
        assertEquals(2, context.getResources().getStringArray(R.array.units).length);
    }
}
