/*
 * Gives every item of a RecyclerView the same right gap, read once from a dimension resource, and
 * no other offset; in a horizontal list this spaces neighbouring items apart.
 */
package ralbeza;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.whaletv.three2one.R;

/**
 * 剧集标签
 */
public class JujiCategoryDecoration extends RecyclerView.ItemDecoration {
  public int rightOffset;

  public JujiCategoryDecoration(final Context context) {
    Resources resources = context.getResources();
    rightOffset = (int) resources.getDimension(R.dimen.vod_juji_category_right_offset);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.set(0, 0, 0, 0);
    outRect.right += rightOffset;
  }
}
