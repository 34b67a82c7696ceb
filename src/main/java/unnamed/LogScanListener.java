package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;

import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

/**
 * Completion callback for the scan of the given path in scanMediaFile.
 */
final class LogScanListener implements MediaScannerConnection.OnScanCompletedListener {

	@Override
	public void onScanCompleted(String path, Uri uri) {
		new StringBuilder("onScanCompleted ").append(path).append("  ").append(uri);
		LogUtil.LOG_LEVEL level = LogUtil.LOG_LEVEL.DEBUG;
	}
}
