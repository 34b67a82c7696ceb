package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;

import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

/**
 * Completion callback for each direct child scanned by scanMediaFile.
 */
final class LogFolderScanListener implements MediaScannerConnection.OnScanCompletedListener {

	@Override
	public void onScanCompleted(String path, Uri uri) {
		new StringBuilder("onScanCompleted ").append(path).append("  ").append(uri);
		LogUtil.LOG_LEVEL level = LogUtil.LOG_LEVEL.DEBUG;
	}
}
