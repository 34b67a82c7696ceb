/*
 * Caches the child views of one inflated album grid cell so that AlbumAdapter looks up each one at
 * most once per holder. Each getter calls findViewById on the first request and returns the stored
 * reference afterwards. The selection layout and the root view are package-visible, and
 * AlbumAdapter fills the layout field itself.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.com.ralvofen.picturesprotectorlimited.R;

final class AlbumViewHolder {
    final AlbumAdapter adapter;

    private ImageView thumbnail = null;
    private ImageView statusIcon = null;
    private ImageView typeIcon = null;
    private ImageView encryptedIcon = null;
    private ImageView visibilityIcon = null;
    private ImageView badgeIcon = null;
    private CheckBox checkBox = null;
    private ProgressBar progressBar = null;

    /**
     * Left null by the holder; AlbumAdapter.getView looks it up on first bind and assigns it here.
     */
    RelativeLayout selectionLayout = null;

    /**
     * The inflated cell root that every lookup searches; it is set once in the constructor.
     */
    View view;

    public AlbumViewHolder(AlbumAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    /**
     * Every getter follows this pattern: a null field triggers one lookup, and later calls return
     * the cached view. If the layout lacks the id, the field stays null and is looked up again on
     * the next call.
     */
    public final ImageView getThumbnail() {
        if (this.thumbnail == null) {
            this.thumbnail = (ImageView) this.view.findViewById(R.id.album_grid_item_layout_linearlayout_thumbnail);
        }
        return this.thumbnail;
    }

    public final ProgressBar getProgressBar() {
        if (this.progressBar == null) {
            this.progressBar = (ProgressBar) this.view.findViewById(R.id.album_grid_item_layout_linearlayout_progressBar);
        }
        return this.progressBar;
    }

    public final CheckBox getCheckBox() {
        if (this.checkBox == null) {
            this.checkBox = (CheckBox) this.view.findViewById(R.id.album_grid_item_layout_checkbox);
        }
        return this.checkBox;
    }

    public final ImageView getStatusIcon() {
        if (this.statusIcon == null) {
            this.statusIcon = (ImageView) this.view.findViewById(R.id.album_grid_item_layout_relativelayout_status);
        }
        return this.statusIcon;
    }

    public final ImageView getTypeIcon() {
        if (this.typeIcon == null) {
            this.typeIcon = (ImageView) this.view.findViewById(R.id.album_grid_item_layout_relativelayout_type);
        }
        return this.typeIcon;
    }

    public final ImageView getEncryptedIcon() {
        if (this.encryptedIcon == null) {
            this.encryptedIcon = (ImageView) this.view.findViewById(R.id.album_grid_item_layout_relativelayout_encrypted);
        }
        return this.encryptedIcon;
    }

    public final ImageView getVisibilityIcon() {
        if (this.visibilityIcon == null) {
            this.visibilityIcon = (ImageView) this.view.findViewById(R.id.album_grid_item_layout_relativelayout_visibility);
        }
        return this.visibilityIcon;
    }
}
