/*
 * Handles clicks on a tree row or on its label, arrow or check view, each tagged with its list
 * position under tree_element_id. It toggles the item's check, clearing ancestors and descendants
 * when an item becomes checked, then rebinds the adapter.
 */
package unnamed;

import android.view.View;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.DialogActivity;

final class TreeItemClickListener implements View.OnClickListener {
   final TreeListAdapter owner;

   TreeItemClickListener(TreeListAdapter owner) {
      this.owner = owner;
   }

   public final void onClick(View item) {
      // The tag is parsed from its string form, so it must hold a position still valid in
      // owner.items.
      int position = Integer.parseInt(item.getTag(R.id.tree_element_id).toString());
      StorageItem si = (StorageItem) this.owner.items.get(position);
      // An unchecked expanded item cannot be checked; a warning is shown and nothing changes.
      if (!si.checked && si.expanded) {
         DialogActivity.showWarningResource(item.getContext(), R.string.ti_restore_from_de_err);
      } else {
         si.checked = !si.checked;
         if (si.checked) {
            StorageItem scanner = si.parent;

            while (scanner != null) {
               scanner.checked = false;
               scanner = scanner.parent;
            }

            StorageItem.uncheckDescendants(si, this.owner.items);
         }

         // If external and SD card storage are both checked after this click, internal storage is
         // checked too and uncheckDescendants runs on it.
         if (si.checked && StorageItem.getExternalStorage(item.getContext()).checked
                  && StorageItem.getSdCardStorage(item.getContext()).checked) {
            StorageItem.getInternalStorage(item.getContext()).checked = true;
            StorageItem.uncheckDescendants(StorageItem.getInternalStorage(item.getContext()),
                     this.owner.items);
         }

         this.owner.notifyDataSetChanged();
      }
   }
}
