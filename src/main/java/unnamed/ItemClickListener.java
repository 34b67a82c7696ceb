package unnamed;

/**
 * Receives the action id (ListEntry.actionId) of the row tapped in an ItemDialog.
 */
public interface ItemClickListener {

    void onItemClick(int actionId);
}
