/*
 * Gives every item the same right and bottom gap, both read once from dimension resources at
 * construction. The last column and the last row get the gap too, because the offsets never depend
 * on position.
 */
package ralbeza;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.whaletv.three2one.R;

/**
 * 剧集列表
 */
public class JujiItemDecoration extends RecyclerView.ItemDecoration {
  public int rightOffset;
  public int bottomOffset;

  public JujiItemDecoration(final Context context, int spanCount) {
    Resources resources = context.getResources();
    rightOffset = (int) resources.getDimension(R.dimen.vod_juji_item_right_offset);
    bottomOffset = (int) resources.getDimension(R.dimen.vod_juji_item_bottom_offset);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.set(0, 0, 0, 0);
    outRect.right += rightOffset;
    outRect.bottom += bottomOffset;
  }
}
