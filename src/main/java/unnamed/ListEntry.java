/*
 * Holds one dialog row: its title, icon and summary, plus the actionId handed to the ItemDialog
 * listener when the row is tapped.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.Spanned;

public final class ListEntry {
    public Spanned summary;
    public CharSequence title;
    public Drawable icon;
    public int actionId;
    public ListEntry(final String title, final Drawable icon, final int actionId, final Spanned summary) {
        this.summary = summary;
        this.title = title;
        this.icon = icon;
        this.actionId = actionId;
    }
}
