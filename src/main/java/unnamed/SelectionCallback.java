package unnamed;

public interface SelectionCallback {

    void onSelect(final int which);

    void onShow();

    void onHide();

}
