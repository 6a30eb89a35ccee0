/*
 * Holds the three text views of the bottom bar, found once by id in the root view when the binding
 * is built.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.whaletv.three2one.R;

/** Binding of layout bottom_layout, in the shape that data binding's compiler generates. */
public class BottomLayoutBinding extends ViewDataBinding {
    public final TextView chalIdTxt;
    public final TextView chalNameTxt;
    public final TextView speedTxt;

    public BottomLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // 0 means this binding has no observable fields or variables to track.
        super(bindingComponent, root, 0);
        // findViewById gives null for an id missing from the layout.
        chalIdTxt = root.findViewById(R.id.chalIdTxt);
        chalNameTxt = root.findViewById(R.id.chalNameTxt);
        speedTxt = root.findViewById(R.id.speedTxt);
    }
}
