/*
 * Binding for the login layout that keeps no view references of its own; it only passes its root
 * up to ViewDataBinding with zero observed local fields.
 */
package app.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Binding of layout login_layout, in the shape that data binding's compiler generates. */
public class LoginLayoutBinding extends ViewDataBinding {
    public LoginLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
