/*
 * Receives the outcome that CallbackTracker.dispatch picks for each tracked view holder from its
 * entry's flag bits; pre and post may be null, and onFinished gets only the key.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

public interface ActionVisitor {

    void onFinished(RecyclerView.ViewHolder key);

    void onAdded(RecyclerView.ViewHolder key, RecyclerView.ItemAnimator.ItemHolderInfo pre, RecyclerView.ItemAnimator.ItemHolderInfo post);

    void onPostPending(RecyclerView.ViewHolder key, RecyclerView.ItemAnimator.ItemHolderInfo pre, RecyclerView.ItemAnimator.ItemHolderInfo post);

    void onPrePending(RecyclerView.ViewHolder key, RecyclerView.ItemAnimator.ItemHolderInfo pre, RecyclerView.ItemAnimator.ItemHolderInfo post);
}
