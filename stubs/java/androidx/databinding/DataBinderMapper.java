package androidx.databinding;

import android.view.View;

/**
 * Part of the data binding runtime stand-in (stubs/): maps a layout id to the binding class that
 * the app's generated androidx.databinding.DataBinderMapperImpl names for it.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
