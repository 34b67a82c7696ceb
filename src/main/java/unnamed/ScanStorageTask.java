/*
 * scanStorageAsync posts this to a Handler, which later requests the external storage and /mnt
 * scan with the captured context.
 */
package unnamed;

import android.content.Context;

/**
 *
 * Runs PhotoCryptUtils.scanStorage
 *
 */
final class ScanStorageTask implements Runnable {
	final Context context;

	ScanStorageTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		PhotoCryptUtils.scanStorage(context);
	}
}
