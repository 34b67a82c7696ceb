/*
 * Builds a cancelable list dialog whose rows come from an ItemInfoAdapter made with this
 * ItemDialog as its owner. addItem appends entries through the adapter's owner list. Tapping a row
 * looks up that row's ListEntry and passes its actionId to the listener, if one is set.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

public final class ItemDialog {
    List items = new ArrayList();
    ItemInfoAdapter adapter = null;
    Activity activity = null;
    /**
     * May stay null, in which case row clicks are dropped.
     */
    public ItemClickListener listener = null;

    public ItemDialog(Activity activity) {
        super();
        this.activity = activity;
        this.adapter = new ItemInfoAdapter(ItemDialog.this, this.activity);
    }

    public final AlertDialog createDialog(final String title) {
        // Wrapping the activity in the platform dialog theme makes the builder style the dialog
        // with it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, android.R.style.Theme_Dialog));
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setAdapter(this.adapter, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                // which is the tapped row position, used to fetch the matching entry from the
                // adapter.
                final ListEntry listEntry = (ListEntry)ItemDialog.this.adapter.getItem(which);
                if (ItemDialog.this.listener != null) {
                    ItemDialog.this.listener.onItemClick(listEntry.actionId);
                }
            }

        });
        builder.setInverseBackgroundForced(true);
        final AlertDialog dialog = builder.create();
        // Touching outside also cancels, in line with setCancelable(true) above.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public final void addItem(final ListEntry listEntry) {
        adapter.owner.items.add(listEntry);
    }

}
