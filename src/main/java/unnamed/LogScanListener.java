/*
 * Media scanner completion callback that takes each finished scan's path and Uri and does nothing
 * with them.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class LogScanListener implements MediaScannerConnection.OnScanCompletedListener {

	@Override
	public void onScanCompleted(String path, Uri uri) {
	}
}
