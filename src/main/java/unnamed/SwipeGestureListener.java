/*
 * Wraps itself in a GestureDetector on construction and reports gestures to the GestureCallback;
 * nothing arrives unless the owner passes touch events to detector.
 */
package unnamed;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns flings into direction codes for GestureCallback: 1 up, 2 down, 3 left, 4 right. A double
 * tap calls onDoubleTap and a confirmed single tap calls onSingleTap.
 */
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
   private Activity activity;
   public GestureDetector detector;
   private GestureCallback handler;
   /**
    * Distances are in pixels between the two fling events; the velocity threshold is in pixels per
    * second.
    */
   private int minSwipeDistance = 100;
   private int swipeDistanceLimit = 350;
   private int minVelocity = 100;
   /**
    * Only the value 2 makes confirmed single taps get re-dispatched to the activity.
    */
   public int passThroughTap = 2;

   public SwipeGestureListener(Activity activity, GestureCallback callback) {
      this.activity = activity;
      this.detector = new GestureDetector(activity, this);
      this.handler = callback;
   }

   public boolean gesturesEnabled = true;

   public final boolean onDoubleTap(MotionEvent e) {
      this.handler.onDoubleTap();
      return false;
   }

   public final boolean onDoubleTapEvent(MotionEvent e) {
      return false;
   }

   public final boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
      float dx = Math.abs(e1.getX() - e2.getX());
      float dy = Math.abs(e1.getY() - e2.getY());
      float ax = Math.abs(velX);
      float ay = Math.abs(velY);
      boolean handled = false;

      // Horizontal is tested first, so with dx 150, dy 200 and both speeds over 100, the callback
      // gets 3 or 4, never 1 or 2.
      if(ax > (float)this.minVelocity && dx > (float)this.minSwipeDistance) {
         if(e1.getX() > e2.getX()) {
            this.handler.onSwipe(3);
         } else {
            this.handler.onSwipe(4);
         }

         handled = true;
      } else if(ay > (float)this.minVelocity && dy > (float)this.minSwipeDistance) {
         // Screen Y grows downward, so a start Y larger than the end Y is an upward fling.
         if(e1.getY() > e2.getY()) {
            this.handler.onSwipe(1);
         } else {
            this.handler.onSwipe(2);
         }

         handled = true;
      }

      // False when neither test passes; for example a 90-pixel move fails the 100-pixel minimum at
      // any speed.
      return handled;
   }

   public final boolean onSingleTapConfirmed(MotionEvent event) {
      if(this.passThroughTap == 2) {
         // re-dispatches the tap to the activity with a custom action code
         event.setAction(-13);
         this.activity.dispatchTouchEvent(event);
      }

      // The callback fires whether or not the tap was re-dispatched.
      this.handler.onSingleTap();
      return false;
   }
}
