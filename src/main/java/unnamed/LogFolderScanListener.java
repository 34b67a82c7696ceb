/*
 * Media scanner completion callback whose onScanCompleted body is empty, so results are discarded.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class LogFolderScanListener implements MediaScannerConnection.OnScanCompletedListener {

	@Override
	public void onScanCompleted(String path, Uri uri) {
	}
}
