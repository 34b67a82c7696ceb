package unnamed;

import android.content.DialogInterface;

/**
 * DialogClickListener Click Event for Item in Dialog
 *
 */
public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {
   /**
    * Maps a dialog list click to the clicked item's type.
    */
   final ItemListController owner;
  public DialogClickListener(final ItemListController instance) {
    owner = instance;
  }

  @Override
   public final void onClick(final DialogInterface dialog, final int which) {
    final DialogMenuItem itm = (DialogMenuItem) owner.adapter.getItem(which); // get item in specific position of a listview
      // The listener receives the item's type, not its position. Nothing happens when no listener
      // is set.
      if(owner.listener != null) { owner.listener.onItemClick(itm.type); }
   }
}
