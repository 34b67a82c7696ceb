/*
 * Binds storage folder items to list rows. Each row gets an icon chosen by the item's type, the
 * item's name, and a left spacer whose margin grows with depth. Rows are recycled through a
 * FolderViewHolder kept in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.AbstractAlbumActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.AlbumActivity;

/**
 * Reads from the static AbstractAlbumActivity.storageRoots rather than its own copy, so counts
 * and items reflect whatever list that field holds at call time.
 */
public final class FolderListAdapter extends BaseAdapter {
	final AlbumActivity activity;

	private LayoutInflater inflater;

	public FolderListAdapter(AlbumActivity activity, Context context) {
		this.activity = activity;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private StorageItem getItemAt(int position) {
		return this.getCount() == 0 ? null : (StorageItem) AbstractAlbumActivity.storageRoots.get(position);
	}

	public final int getCount() {
		return AbstractAlbumActivity.storageRoots == null ? 0 : AbstractAlbumActivity.storageRoots.size();
	}

	public final Object getItem(int position) {
		return this.getItemAt(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		final StorageItem item = this.getItemAt(position);
		final FolderViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.folder_item_layout, parent, false);
			holder = new FolderViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}

		// Types -1 and 1 to 4 each select an icon; any other type, such as 0, sets none.
		switch (item.type) {
			case -1:
				holder.getIconView().setImageResource(2130837652);
				break;
			case 1:
				holder.getIconView().setImageResource(2130837626);
				break;
			case 2:
				holder.getIconView().setImageResource(2130837670);
				break;
			case 3:
				holder.getIconView().setImageResource(2130837723);
				break;
			case 4:
				holder.getIconView().setImageResource(2130837619);
				break;
			default:
				break;
		}

		// The title view is looked up on first bind and cached on the holder.
		if (holder.titleView == null) {
			holder.titleView = (TextView) holder.view.findViewById(R.id.folder_item_layout_textview_itemName);
		}

		holder.titleView.setText(item.name);

		// Depth 1 makes the spacer visible with a zero margin, and depth 3 gives (3 - 1) * 20 = 40
		// pixels. Depth 0 or less hides the spacer.
		if (item.depth > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = (item.depth - 1) * 20;

			holder.getSpacerView().setLayoutParams(params);
			holder.getSpacerView().setVisibility(View.VISIBLE);
		} else {
			holder.getSpacerView().setVisibility(View.GONE);
		}

		return convertView;
	}
}
