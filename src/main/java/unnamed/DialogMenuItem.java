/*
 * Holds one menu row for a dialog: a title read from resources when built, up to two icons and an
 * int type that identifies the row to whoever handles the tap.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class DialogMenuItem {
    public CharSequence title;
    public Drawable icon;
    public Drawable alternateIcon;
    public int type;

    public DialogMenuItem(final Resources resources, final int titleRes, final int iconRes, final int alternateIconRes, final int type) {
        this.title = resources.getString(titleRes);
        // A resource id of -1 means no icon, and the field is left null instead of loaded.
        if (iconRes != -1) {
            this.icon = resources.getDrawable(iconRes);
        }
        else {
            this.icon = null;
        }
        if (alternateIconRes != -1) {
            this.alternateIcon = resources.getDrawable(alternateIconRes);
        }
        else {
            this.alternateIcon = null;
        }
        this.type = type;
    }

}
