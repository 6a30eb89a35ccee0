package androidx.databinding;

import android.view.View;

/**
 * Stand-in for data binding's runtime (not the real library): the base of the generated binding
 * classes, holding the root view of the layout that they bind.
 */
public abstract class ViewDataBinding {
    private final View mRoot;

    /**
     * Component and field count are ignored here; the library keeps both.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
