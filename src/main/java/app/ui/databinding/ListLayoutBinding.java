/*
 * Holds the kind list, the channel list and the channel panel, found once by id in the root view
 * when the binding is built.
 */
package app.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.views.MListView;
import com.whaletv.three2one.R;

/** Binding of layout list_layout, in the shape that data binding's compiler generates. */
public class ListLayoutBinding extends ViewDataBinding {
    public final MListView kindLv;
    public final MListView chalLv;
    public final View chalPanel;

    public ListLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // 0 means this binding has no observable fields or variables to track.
        super(bindingComponent, root, 0);
        // Both lists are MListView, and chalPanel is kept only as a plain View.
        kindLv = root.findViewById(R.id.kindLv);
        chalLv = root.findViewById(R.id.chalLv);
        chalPanel = root.findViewById(R.id.chalPanel);
    }
}
