/*
 * Adds a right and bottom gap after every item of a RecyclerView. One of two pairs of dimension
 * values is chosen by the public fullKeyboard flag.
 */
package ralbeza;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.whaletv.three2one.R;

/**
 * 字母键盘
 */
public class FullKeyOffsetDecoration extends RecyclerView.ItemDecoration {
  public boolean fullKeyboard;   // true: 全键盘, false: T9 键盘
  public int fullRightOffset;
  public int t9RightOffset;
  public int fullBottomOffset;
  public int t9BottomOffset;

  public FullKeyOffsetDecoration(final Context context) {
    Resources resources = context.getResources();
    fullRightOffset = (int) resources.getDimension(R.dimen.vod_full_key_left_offset_full);
    fullBottomOffset = (int) resources.getDimension(R.dimen.vod_full_key_bottom_offset_full);
    t9RightOffset = (int) resources.getDimension(R.dimen.vod_full_key_left_offset_t9);
    t9BottomOffset = (int) resources.getDimension(R.dimen.vod_full_key_bottom_offset_t9);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Zeroing first makes the two additions below the whole result, with left and top always zero.
    outRect.set(0, 0, 0, 0);
    // The flag is read on each layout pass, so changing it takes effect only after the list is
    // laid out again, for example after invalidateItemDecorations.
    if (fullKeyboard) {
      outRect.right += fullRightOffset;
      outRect.bottom += fullBottomOffset;
    } else {
      outRect.right += t9RightOffset;
      outRect.bottom += t9BottomOffset;
    }
  }
}
