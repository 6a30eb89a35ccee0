/*
 * Adds the same bottom gap beneath every item, including the last, because getItemOffsets ignores
 * the item's position; the gap is read once from a dimension resource, and the other sides stay
 * zero.
 */
package ralbeza;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.whaletv.three2one.R;

public class LanguageItemDecoration extends RecyclerView.ItemDecoration {
  public int bottomOffset;

  public LanguageItemDecoration(final Context context) {
    Resources resources = context.getResources();
    bottomOffset = (int) resources.getDimension(R.dimen.vod_language_item_bottom_offset);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.set(0, 0, 0, 0);
    outRect.bottom += bottomOffset;
  }
}
