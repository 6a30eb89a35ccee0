/*
 * Computes spacing offsets from the adapter position alone, so every item is taken to span exactly
 * one column.
 */
package ralbeza;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.whaletv.three2one.R;

/**
 * Spacing of a movie grid: a gap below each item, and right of each but those of the last column.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  public int spanCount;
  public int spacing;

  public GridSpacingDecoration(Context context, int spanCount) {
    this.spanCount = spanCount;
    spacing = (int) context.getResources().getDimension(R.dimen.vod_grid_spacing);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    // Example with 3 columns: positions 2 and 5 give (p + 1) % 3 == 0 and get no right gap. A view
    // no longer in the adapter has position -1, which also gives no right gap.
    outRect.set(0, 0, (position + 1) % spanCount == 0 ? 0 : spacing, spacing);
  }
}
