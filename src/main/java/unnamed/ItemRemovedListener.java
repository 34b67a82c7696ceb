package unnamed;

/**
 * Receives the type (MenuItem2.type) of the row tapped in an ItemListController dialog.
 */
public interface ItemRemovedListener {

    void onItemRemoved(int type);
}
