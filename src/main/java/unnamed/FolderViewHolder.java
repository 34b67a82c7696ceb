/*
 * Caches the icon and spacer views of one folder row, looking each up with findViewById on first
 * request. The title view and root view are package-visible, and FolderListAdapter fills the title
 * field itself.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;

final class FolderViewHolder {
    final FolderListAdapter adapter;

    private ImageView iconView;

    private ImageView spacerView;

    TextView titleView;
    View view;

    public FolderViewHolder(FolderListAdapter adapter, View view) {
        this.adapter = adapter;

        this.iconView = null;

        this.spacerView = null;

        this.titleView = null;

        this.view = view;
    }

    /**
     * A null field triggers one lookup; later calls return the cached view.
     */
    public final ImageView getSpacerView() {
        if (spacerView == null) {
            spacerView = (ImageView) this.view.findViewById(R.id.folder_item_layout_imageview_spacer);
        }
        return this.spacerView;
    }

    public final ImageView getIconView() {
        if (this.iconView == null) {
            this.iconView = (ImageView) this.view.findViewById(R.id.folder_item_layout_imageview_icon);
        }
        return this.iconView;
    }
}
