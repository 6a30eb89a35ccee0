/*
 * Each intercepted event records its RecyclerView and is fed to the gesture detector. On a single
 * tap up, the child under the finger is clicked, and a click that returns true makes the
 * RecyclerView take over the gesture. All other events pass through, so scrolling is unaffected.
 */
package ralbeza;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch for the filter window's rows: a tap clicks the item under it, once.
 */
public class FilterTouchListener implements RecyclerView.OnItemTouchListener {
  public GestureDetectorCompat gestureDetector;
  /** The row that the touch is in. */
  public RecyclerView touchedRv;

  public FilterTouchListener(Context context) {
    gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapUp(MotionEvent event) {
        // The event coordinates are in the RecyclerView's own space, which findChildViewUnder
        // expects; a tap on empty space finds no child.
        View child = null == touchedRv ? null : touchedRv.findChildViewUnder(event.getX(), event.getY());
        // performClick returns true only when the child has a click listener, so rows without one
        // do not take the touch away from their item.
        return null != child && child.performClick();
      }
    });
  }

  /** Takes the touch over from the item only at a tap that clicked it. */
  @Override
  public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    // Stored before the detector runs, because onSingleTapUp reads it during that same call.
    touchedRv = recyclerView;
    return gestureDetector.onTouchEvent(event);
  }

  @Override
  public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }
}
