package br.com.ralvofen.picturesprotectorlimited.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.ralvofen.picturesprotectorlimited.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.FileExtensions;
import unnamed.HideFilesGalleryAdapter;
import unnamed.PhotoCryptUtils;
import unnamed.StorageItem;

/**
 * A tree of the media folders. A checked folder gets a .nomedia file on save, so gallery apps skip
 * it; an unchecked one loses it. In a row, checked means "is hidden".
 */
public class HideFilesGalleryActivity extends AbstractActivity {

	/** The screen on show, for toggleLoading, which the adapter calls without one. */
	private static HideFilesGalleryActivity current;

	private List<StorageItem> folders;
	private int pendingIndex;
	private HideFilesGalleryAdapter adapter;
	private ProgressBar progressBar;

	public static List<StorageItem> getFolders(HideFilesGalleryActivity activity) {
		return activity.folders;
	}

	public static HideFilesGalleryAdapter getAdapter(HideFilesGalleryActivity activity) {
		return activity.adapter;
	}

	public static void setPendingIndex(HideFilesGalleryActivity activity, int index) {
		activity.pendingIndex = index;
	}

	public static int getPendingIndex(HideFilesGalleryActivity activity) {
		return activity.pendingIndex;
	}

	public static void toggleLoading() {
		if (current != null) {
			current.progressBar.setVisibility(current.progressBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Collapses the row: every row whose parent chain reaches it is removed.
	 */
	public static void removeFolderChildren(HideFilesGalleryActivity activity, StorageItem item) {
		Iterator<StorageItem> iterator = activity.folders.iterator();
		while (iterator.hasNext()) {
			for (StorageItem parent = iterator.next().parent; parent != null; parent = parent.parent) {
				if (parent == item) {
					iterator.remove();
					break;
				}
			}
		}
		item.subfoldersLoaded = false;
	}

	/**
	 * Expands the row: its readable, non-hidden subfolders are inserted after it in one step.
	 */
	public static void loadSubfolders(StorageItem item, List<StorageItem> folders) {
		List<StorageItem> children = new ArrayList<StorageItem>();
		for (File dir : item.file.listFiles()) {
			if (dir.isDirectory() && dir.canRead() && !dir.isHidden()) {
				children.add(newRow(new StorageItem(dir, item)));
			}
		}
		StorageItem.sortByName(children);
		folders.addAll(folders.indexOf(item) + 1, children);
		item.subfoldersLoaded = true;
	}

	private static StorageItem newRow(StorageItem row) {
		row.checked = row.hasNoMediaFile();
		row.hasSubfolders = FileExtensions.hasReadableSubdirectory(row.file);
		return row;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentLayout(R.layout.activity_hide_files_gallery);
			current = this;
			progressBar = (ProgressBar) findViewById(R.id.hideFilesGalleryProgressBar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// The known media folders are the roots; they are read off the UI thread.
			toggleLoading();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<StorageItem> roots = new ArrayList<StorageItem>();
					for (Object file : PhotoCryptUtils.getKnownFolders(HideFilesGalleryActivity.this)) {
						roots.add(newRow(new StorageItem(HideFilesGalleryActivity.this, (File) file)));
					}
					StorageItem.sortByName(roots);

					handler.post(new Runnable() {
						@Override
						public void run() {
							folders = roots;
							adapter = new HideFilesGalleryAdapter(HideFilesGalleryActivity.this, HideFilesGalleryActivity.this);
							((ListView) findViewById(R.id.hideFilesGalleryListView)).setAdapter(adapter);
							toggleLoading();
						}
					});
				}
			}).start();
		} catch (Exception e) {
			DialogActivity.showException(this, e);
			finishWithCancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (current == this) {
			current = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.okcancel, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_cancel) {
			finishWithCancel();
		} else if (item.getItemId() == R.id.action_ok) {
			try {
				// Only the folders whose state changed are written and rescanned.
				for (StorageItem folder : folders) {
					if (folder.checked != folder.hasNoMediaFile()) {
						if (folder.checked) {
							folder.createNoMediaFile();
						} else {
							folder.deleteNoMediaFile();
						}
						PhotoCryptUtils.scanFolderAsync(this, handler, folder.file);
					}
				}
				DialogActivity.showSuccessResource(this, R.string.onTakePictureConfigurationsSuccessMessage);
				finishWithOk();
			} catch (Exception e) {
				DialogActivity.showException(this, e);
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
