/*
 * Callbacks for a counted operation's start, its steps and its end.
 */
package unnamed;

public interface CryptProgressListener {

    public abstract void onProgressStart(long total);

    public abstract boolean onProgress(long current, long total);

    public abstract void onComplete(boolean completed);
}
