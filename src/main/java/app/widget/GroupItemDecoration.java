/*
 * Adds a right-hand gap to every item that a RecyclerView lays out, with GAP_DP turned into pixels
 * by the screen density.
 */
package app.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap after each item of a row, such as the dates of the week row.
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {
    public static final int GAP_DP = 6;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // At density 2.75 the gap is 16.5, which the cast cuts to 16 px; the other sides are not
        // touched.
        outRect.right = (int) (GAP_DP * view.getResources().getDisplayMetrics().density);
    }
}
