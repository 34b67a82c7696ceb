/*
 * Keeps per-view-holder flag bits and callbacks in pooled ActionEntry objects. putPreCallback,
 * putPostCallback and markAdded create an entry on first use and OR in their bit. consumeCallback
 * clears one bit and returns its callback, and it recycles the entry once no PRE or POST bit is
 * left. dispatch drains every entry to an ActionVisitor, and removeEntry drops one key from both
 * collections.
 */
package unnamed;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;

/**
 * Tracks per-key action state: entries maps each view holder to a pooled ActionEntry holding
 * flag bits and callbacks, and pendingRemovals holds keys indexed by a long time.
 */
public final class CallbackTracker {
    public final ArrayMap entries;
    public final LongSparseArray pendingRemovals;

    public CallbackTracker() {
        entries = new ArrayMap();
        pendingRemovals = new LongSparseArray();
    }

    /**
     * A LongSparseArray put replaces any key already stored under the same time.
     */
    public final void addRemovedKey(long time, RecyclerView.ViewHolder key) {
        this.pendingRemovals.put(time, key);
    }

    final void removeEntry(RecyclerView.ViewHolder key) {
        // Compares by reference and scans from the end; since LongSparseArray keeps times sorted,
        // this removes the matching slot with the largest time. Other slots holding the same key
        // remain.
        int i = pendingRemovals.size() - 1;
        while (i >= 0) {
            if (key != pendingRemovals.valueAt(i)) {
                i--;
                continue;
            }
            // Mark the pending slot as deleted; it is compacted later
            this.pendingRemovals.removeAt(i);
            break;
        }
        // The entry is recycled even if it still has bits set, so callers must not use it after
        // this call.
        ActionEntry entry = (ActionEntry) entries.remove(key);
        if (entry != null) {
            ActionEntry.recycle(entry);
        }
    }

    public final boolean isAdded(RecyclerView.ViewHolder key) {
        ActionEntry e = (ActionEntry) entries.get(key);
        return e != null && (e.flags & ActionEntry.ADD) != 0;
    }

    final void markAdded(RecyclerView.ViewHolder key) {
        ActionEntry e = (ActionEntry) entries.get(key);
        if (e == null) {
            e = ActionEntry.obtain();
            entries.put(key, e);
        }
        e.flags |= ActionEntry.ADD;
    }

    /**
     * Only the ADD bit is cleared; the entry stays mapped even when its flags reach 0, until
     * dispatch, removeEntry or clear takes it.
     */
    final void clearAdded(RecyclerView.ViewHolder key) {
        ActionEntry e = (ActionEntry) entries.get(key);
        if (e != null) {
            e.flags &= ~ActionEntry.ADD;
        }
    }

    public final void clear() {
        entries.clear();
        pendingRemovals.clear();
    }

    /**
     * Returns null without a change when the key is absent or the bit is not set. For example,
     * flags 12 consumed with PRE return preCallback and leave flags 8; consuming POST then leaves
     * 0, so the entry is removed and recycled.
     */
    public final RecyclerView.ItemAnimator.ItemHolderInfo consumeCallback(RecyclerView.ViewHolder key, int flag) {
        RecyclerView.ItemAnimator.ItemHolderInfo result = null;
        int index = entries.indexOfKey(key);
        if (index >= 0) {
            ActionEntry entry = (ActionEntry) entries.valueAt(index);
            if (entry != null && (entry.flags & flag) != 0) {
                entry.flags &= ~flag;
                if (flag == ActionEntry.PRE) {
                    result = entry.preCallback;
                } else if (flag == ActionEntry.POST) {
                    result = entry.postCallback;
                } else {
                    throw new IllegalArgumentException("Must provide flag PRE or POST");
                }
                // Only the PRE and POST bits keep an entry alive. With flags 5 (ADD|PRE),
                // consuming PRE leaves 1, and the entry is removed along with its ADD bit.
                if ((entry.flags & ActionEntry.PRE_AND_POST) == 0) {
                    entries.removeAt(index);
                    ActionEntry.recycle(entry);
                }
            }
        }
        return result;
    }

    /**
     * A second call for the same key overwrites the stored callback; the bit is simply set again.
     */
    public final void putPreCallback(RecyclerView.ViewHolder key, RecyclerView.ItemAnimator.ItemHolderInfo callback) {
        ActionEntry entry = (ActionEntry) entries.get(key);
        if (entry == null) {
            entry = ActionEntry.obtain();
            entries.put(key, entry);
        }
        entry.preCallback = callback;
        entry.flags |= ActionEntry.PRE;
    }

    public final void putPostCallback(RecyclerView.ViewHolder key, RecyclerView.ItemAnimator.ItemHolderInfo callback) {
        ActionEntry entry = (ActionEntry) entries.get(key);
        if (entry == null) {
            entry = ActionEntry.obtain();
            entries.put(key, entry);
        }
        entry.postCallback = callback;
        entry.flags |= ActionEntry.POST;
    }

    /**
     * Walks backwards so removeAt(i) never shifts an index still to be visited. Afterwards
     * entries is empty and every entry has been recycled.
     */
    public final void dispatch(ActionVisitor dispatcher) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder key = (RecyclerView.ViewHolder) entries.keyAt(i);
            ActionEntry entry = (ActionEntry) entries.removeAt(i);
            // Order matters: FINISHED (3) contains the ADD bit, and POST_PENDING (14) contains
            // PRE_AND_POST (12), so the wider masks must be tested first. For example, flags 5
            // (ADD|PRE) reaches the ADD branch, and 12 reaches onPrePending.
            if ((entry.flags & ActionEntry.FINISHED) == ActionEntry.FINISHED) {
                dispatcher.onFinished(key);
            } else if ((entry.flags & ActionEntry.ADD) != 0) {
                // An added entry without a pre callback reports onFinished instead of onAdded.
                if (entry.preCallback == null) {
                    dispatcher.onFinished(key);
                } else {
                    dispatcher.onAdded(key, entry.preCallback, entry.postCallback);
                }
            } else if ((entry.flags & ActionEntry.POST_PENDING) == ActionEntry.POST_PENDING) {
                dispatcher.onPostPending(key, entry.preCallback, entry.postCallback);
            } else if ((entry.flags & ActionEntry.PRE_AND_POST) == ActionEntry.PRE_AND_POST) {
                dispatcher.onPrePending(key, entry.preCallback, entry.postCallback);
            } else if ((entry.flags & ActionEntry.PRE) != 0) {
                dispatcher.onAdded(key, entry.preCallback, null);
            } else if ((entry.flags & ActionEntry.POST) != 0) {
                dispatcher.onPostPending(key, entry.preCallback, entry.postCallback);
            }
            ActionEntry.recycle(entry);
        }
    }
}
