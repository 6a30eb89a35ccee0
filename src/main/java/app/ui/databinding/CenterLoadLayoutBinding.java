/*
 * Holds the loading image and speed text of the centre loading view, found once by id in the root
 * view when the binding is built.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.whaletv.three2one.R;

/** Binding of layout center_load_layout, in the shape that data binding's compiler generates. */
public class CenterLoadLayoutBinding extends ViewDataBinding {
    public final ImageView loadImg;
    public final TextView speedTxt;

    public CenterLoadLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // 0 means this binding has no observable fields or variables to track.
        super(bindingComponent, root, 0);
        // findViewById gives null for an id missing from the layout.
        loadImg = root.findViewById(R.id.loadImg);
        speedTxt = root.findViewById(R.id.speedTxt);
    }
}
