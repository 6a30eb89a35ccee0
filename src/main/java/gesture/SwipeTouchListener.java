/*
 * Turns touches on a RecyclerView into item click, long-press and vertical swipe callbacks. Every
 * intercepted and delivered event is fed to a gesture detector. The detector's inner listener
 * classifies the gesture, finds the child view under the touch point and calls the abstract
 * methods of this object. The event stream is never claimed, so the list keeps its own scrolling.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;

import app.util.FocusHelper;

/**
 * 手势检测
 */
public abstract class SwipeTouchListener implements RecyclerView.OnItemTouchListener {

  public GestureDetectorCompat gestureDetector;
  public GestureTouchListener gestureListener;

  public SwipeTouchListener(RecyclerView recyclerView) {
    super();
    // The inner listener is created first because the detector takes it as its callback; it keeps
    // the back reference used for every callback.
    gestureListener = new GestureTouchListener(this, recyclerView);
    gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), gestureListener);
  }

  @Override
  public boolean onInterceptTouchEvent(final RecyclerView recyclerView,
                                       final MotionEvent event) {
    MLog.d("b", "onInterceptTouchEvent");
    gestureDetector.onTouchEvent(event);
    // Returning false leaves the touch stream with the RecyclerView, so the detector only observes
    // events.
    return false;
  }

  @Override
  public void onTouchEvent(final RecyclerView recyclerView,
                           final MotionEvent event) {
    MLog.d("b", "onInterceptTouchEvent");
    gestureDetector.onTouchEvent(event);
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
    MLog.d("b", "onRequestDisallowInterceptTouchEvent");
  }

  public abstract void onItemClick(final View item);

  public abstract void onItemLongPress(final View item);

  public abstract void onSwipeDown();

  public abstract void onSwipeUp();

  /**
   * GestureTouchListener
   */
  public static class GestureTouchListener extends GestureDetector.SimpleOnGestureListener {
    public RecyclerView rv;
    public SwipeTouchListener receiver;

    public GestureTouchListener(SwipeTouchListener touchListener, RecyclerView recyclerView) {
      rv = recyclerView;
      receiver = touchListener;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent,
                           float velocityX, float velocityY) {
      if (null == receiver) return true;
      int direction = FocusHelper.getDirection(downEvent, moveEvent);
      // 1、2、8 按向上滑动处理，4、5、6 按向下滑动处理
      switch (direction) {
        case 1:
        case 2:
        case 8:
          // Besides the direction, the finger must travel more than 50 pixels upward and the
          // vertical speed must exceed 10 in magnitude. For example, a drag from y=400 to y=320
          // (80 up) at velocityY -900 calls onSwipeUp, while one ending at y=370 (30 up) does
          // nothing.
          if (downEvent.getY() - moveEvent.getY() > 50
              && Math.abs(velocityY) > 10) {
            receiver.onSwipeUp();
          }
          break;
        case 4:
        case 5:
        case 6:
          if (moveEvent.getY() - downEvent.getY() > 50
              && Math.abs(velocityY) > 10) {
            receiver.onSwipeDown();
          }
          break;
      }
      return true;
    }

    @Override
    public void onLongPress(final MotionEvent event) {
      super.onLongPress(event);
      if (null == receiver) return;

      // Events from an item touch listener are in RecyclerView coordinates, so they are used
      // directly; a touch in a gap between items finds no child and gives no callback.
      View child = null == rv ? null :
          rv.findChildViewUnder(event.getX(), event.getY());
      if (null != child) receiver.onItemLongPress(child);
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent event) {
      if (null == receiver) return true;

      View child = null == rv ? null :
          rv.findChildViewUnder(event.getX(), event.getY());
      if (null != child) receiver.onItemClick(child);
      return true;
    }
  }
}
