package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog List Controller
 *
 */
public final class ItemListController {
   /**
    * Shared with ItemNameAdapter through owner.items; the adapter reads this list directly.
    */
   List items = new ArrayList();
   public ItemNameAdapter adapter = null;
   public Activity activity = null;
   public ItemTypeClickListener listener = null; //  receives the type of the item clicked in the dialog

    public ItemListController(Activity activity) {
      this.activity = activity;
      adapter = new ItemNameAdapter(
         ItemListController.this, this.activity);
    }

   /**
    * Remove item of list from Dialog
    *
    * @param id type menu item
    */
   public final void removeItemById(int id) {
      // Removes only the first item whose type matches; later duplicates stay. Because of the
      // break, removing while iterating does not skip elements.
      for(int i = 0; i < items.size(); i++) {
         if(((DialogMenuItem) items.get(i)).type == id) {
            items.remove(i);
            break;
         }
      }
   }
   
   public final void addItem(DialogMenuItem item) {
      // adapter.owner is this controller, so this appends to the same items list.
      adapter.owner.items.add(item);
   }
   
   public final void addItemFirst(DialogMenuItem item) {
      items.add(0,item);
   }
}
