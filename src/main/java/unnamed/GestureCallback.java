/*
 * Receives a swipe with its direction, a double tap or a single tap.
 */
package unnamed;

public interface GestureCallback {

    void onSwipe(final int direction);

    void onDoubleTap();

    void onSingleTap();

}
