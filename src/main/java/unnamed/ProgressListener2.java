package unnamed;

public interface ProgressListener2 {

    public abstract void onStart2(long total);

    public abstract boolean onProgress(long current, long total);

    public abstract void onComplete(boolean completed);
}
