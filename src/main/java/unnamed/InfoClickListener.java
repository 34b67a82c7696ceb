/*
 * Opens an information dialog on the owner adapter's activity, showing the Spanned text stored as
 * the clicked view's tag, which ItemInfoAdapter sets to the entry summary.
 */
package unnamed;

import android.view.View;

// allows the info button to be clicked
final class InfoClickListener implements View.OnClickListener {
    final ItemInfoAdapter owner;

    InfoClickListener(ItemInfoAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        final android.text.Spanned txt = (android.text.Spanned) v.getTag();
        br.com.ralvofen.picturesprotectorlimited.activity.DialogActivity.showInformationText(
                owner.activity, txt, 0);
    }
}
