package unnamed;

/**
 * Receives the type (DialogMenuItem.type) of the row tapped in an ItemListController dialog.
 */
public interface ItemTypeClickListener {

    void onItemClick(int type);
}
