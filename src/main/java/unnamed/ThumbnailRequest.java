/*
 * Holds one thumbnail job: the album file to decode, the target image view and its progress bar.
 * Load and display tasks compare the view's mapped id with album.getId() to spot a stale job.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;

/**
 * Provides the album file, imageview param, progressBarParam to be used
 */
public final class ThumbnailRequest {
    final ImageLoader loader;
    public AlbumFile album;
    public ImageView imageView;
    public ProgressBar progressBar;

    public ThumbnailRequest(ImageLoader loader, AlbumFile album, ImageView imageView, ProgressBar progressBar) {
        this.loader = loader;
        this.album = album;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }
}
