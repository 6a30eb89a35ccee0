/*
 * Maps a layout id to the binding class for that layout, so data binding can build a binding for
 * an inflated root view.
 */
package androidx.databinding;

import android.view.View;

import com.whaletv.three2one.R;

import app.ui.databinding.BottomLayoutBinding;
import app.ui.databinding.CenterLoadLayoutBinding;
import app.ui.databinding.ListLayoutBinding;
import app.ui.databinding.LoginLayoutBinding;
import app.ui.databinding.MyAnimBinding;

/**
 * The app's bound layouts and their binding classes, the table that data binding's compiler
 * generates for an app.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Each branch wraps the given root view in its binding and passes the component on
        // unchanged.
        if (layoutId == R.layout.my_anim) return new MyAnimBinding(bindingComponent, view);
        if (layoutId == R.layout.list_layout) return new ListLayoutBinding(bindingComponent, view);
        if (layoutId == R.layout.center_load_layout) return new CenterLoadLayoutBinding(bindingComponent, view);
        if (layoutId == R.layout.bottom_layout) return new BottomLayoutBinding(bindingComponent, view);
        if (layoutId == R.layout.login_layout) return new LoginLayoutBinding(bindingComponent, view);
        // Any other layout id gives null, so only these five layouts can be bound.
        return null;
    }
}
