/*
 * Abstract callback that subclasses implement to receive an integer progress status.
 */
package unnamed;

public abstract class ProgressListener {
	public abstract void onProgress(int status);
}
