/*
 * Binds a list of album files to grid cells. getView inflates a cell once and keeps an
 * AlbumViewHolder in its tag, then rebinds on every call: it sets click listeners for the current
 * position, sets the status, type, encryption and visibility icons from the file's state, and
 * syncs the selection checkbox and layout. When the file has no cached bitmap, getView queues a
 * ThumbnailLoadTask on the shared loader's executor and shows the progress bar; otherwise it shows
 * the bitmap at once.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.AlbumActivity;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile.ProcessStatus;

import java.util.List;

public final class AlbumAdapter extends BaseAdapter {
	final AlbumActivity activity;

	private List files;

	/**
	 * One loader serves every cell: each bind records its thumbnail in the loader's viewIdMap and
	 * submits any load to the loader's executor.
	 */
	public ImageLoader loader;

	public AlbumAdapter(AlbumActivity activity, List files) {
		this.activity = activity;
		this.files = files;

		this.loader = new ImageLoader();
	}

	private AlbumFile getFileAt(int position) {
		// Returns null for an empty or null list; a non-empty list is indexed directly, so a
		// position out of range throws from List.get.
		return this.getCount() == 0 ? null : (AlbumFile) this.files.get(position);
	}

	public final int getCount() {
		return this.files == null ? 0 : this.files.size();
	}

	public final Object getItem(int position) {
		return this.getFileAt(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		final AlbumFile file = this.getFileAt(position);
		final AlbumViewHolder holder;

		// A null convertView means a fresh cell, whose holder is stored in its tag; a recycled
		// cell reuses that holder and the views it has already looked up.
		if (convertView == null) {
			convertView = AlbumActivity.getInflater(this.activity).inflate(R.layout.album_grid_item_layout, parent, false);
			holder = new AlbumViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}

		// The listeners are replaced on every bind, so a recycled cell reports the position it now
		// shows, not the one it was first built for.
		holder.getThumbnail().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				AlbumActivity.setCurrentPosition(activity, position);
			}
		});
		holder.getProgressBar().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				AlbumActivity.setCurrentPosition(activity, position);
			}
		});

		holder.getCheckBox().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				CheckBox checkBox = (CheckBox) view;

				// The new state comes from the file's stored flag, not from the checkbox, and the
				// checkbox and the file are set to match.
				if (file.isSelected()) {
					checkBox.setChecked(false);
					file.setSelected(false);
				} else {
					checkBox.setChecked(true);
					file.setSelected(true);
				}
			}
		});

		holder.getThumbnail().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public final boolean onLongClick(View view) {
				return AlbumActivity.openAlbumFileAt(activity, position);
			}
		});

		// Deselecting clears any process status. For example, an unselected file is reset to NONE
		// and its icon is hidden; a selected file with NONE is hidden; a selected file with any
		// other status shows getFileStatusResourceId.
		if (!file.isSelected()) {
			file.setProcessStatus(ProcessStatus.NONE);
			holder.getStatusIcon().setVisibility(View.GONE);
		} else if (file.getProcessStatus().equals(ProcessStatus.NONE)) {
			holder.getStatusIcon().setVisibility(View.GONE);
		} else {
			holder.getStatusIcon().setVisibility(View.VISIBLE);
			holder.getStatusIcon().setImageResource(file.getFileStatusResourceId());
		}

		if (file.getType().hasTypeIcon()) {
			holder.getTypeIcon().setVisibility(View.VISIBLE);
		} else {
			holder.getTypeIcon().setVisibility(View.GONE);
		}

		// Both branches set an image, so a recycled cell never keeps the previous file's icon; the
		// visibility icon below follows the same rule.
		if (file.isEncrypted()) {
			holder.getEncryptedIcon().setImageResource(2130837670);
		} else {
			holder.getEncryptedIcon().setImageResource(2130837723);
		}

		if (file.isVisible()) {
			holder.getVisibilityIcon().setImageResource(2130837729);
		} else {
			holder.getVisibilityIcon().setImageResource(2130837661);
		}

		holder.getCheckBox().setChecked(file.isSelected());

		// The selection layout is looked up on first bind and cached on the holder, like the
		// holder's own getters.
		if (holder.selectionLayout == null) {
			holder.selectionLayout = (RelativeLayout) holder.view.findViewById(R.id.album_grid_item_layout_relativelayout_selectionLayout);
		}

		holder.selectionLayout.setSelected(file.isSelected());

		ImageLoader loader = this.loader;
		ImageView thumbnail = holder.getThumbnail();
		ProgressBar progressBar = holder.getProgressBar();
		// Records, keyed by this thumbnail view, the id of the file it is now bound to; this is
		// done before the bitmap check, so it happens on both paths.
		loader.viewIdMap.put(thumbnail, file.getId());
		Bitmap bitmapThumbnail = file.getBitmapThumbnail();
		if (bitmapThumbnail == null) {
			// Load the thumbnail in the background and show the progress bar meanwhile
			ThumbnailRequest request = new ThumbnailRequest(loader, file, thumbnail, progressBar);
			loader.executor.submit(new ThumbnailLoadTask(loader, request));
			thumbnail.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			// A bitmap already held by the file is shown directly, and no load task is queued.
			thumbnail.setImageBitmap(bitmapThumbnail);
			thumbnail.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}

		return convertView;
	}
}
