/*
 * scanFileAsync posts this to a Handler, which later runs the single-file media scan request with
 * the context and file captured here.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
  *
  * Runs PhotoCryptUtils.scanFile for the given file
  *
  */
final class ScanFileTask implements Runnable {
	final Context context;
	final File file;

	ScanFileTask(Context context, File file) {
		this.context = context;
		this.file = file;
	}

	@Override
	public void run() {
		PhotoCryptUtils.scanFile(context, file);
	}
}
