package unnamed;

/**
 * Receives each entry's outcome from CallbackTracker.dispatch. Either callback may be null.
 */
public interface ActionVisitor {

    void onFinished(ItemKey key);

    void onAdded(ItemKey key, ActionHandle pre, ActionHandle post);

    void onPostPending(ItemKey key, ActionHandle pre, ActionHandle post);

    void onPrePending(ItemKey key, ActionHandle pre, ActionHandle post);
}
