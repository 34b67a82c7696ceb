package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Runnable for scanFolderAsync; scans the file and its direct children.
 */
final class ScanFolderTask implements Runnable {
	final Context context;
	final File file;

	ScanFolderTask(Context context, File file) {
		this.context = context;
		this.file = file;
	}

	@Override
	public void run() {
		PhotoCryptUtils.scanMediaFile(context, file);
	}
}
