package androidx.databinding;

import android.view.View;

/**
 * Stand-in for data binding's runtime (not the real library): the app's table from layouts to
 * their binding classes, which the app's generated code (DataBinderMapperImpl) fills.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
