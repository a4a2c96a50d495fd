package androidx.databinding;

import android.view.View;

import com.widget.noname.qingyao.R;
import com.widget.noname.qingyao.databinding.AssetFragmentBindingImpl;

/**
 * What the data binding tool generates in the app: the binding class of each data binding layout,
 * checked against the tag of the layout's root.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.sub_fragment_asset_layout) {
            if ("layout/sub_fragment_asset_layout_0".equals(tag)) {
                return new AssetFragmentBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for sub_fragment_asset_layout is invalid. Received: " + tag);
        }
        return null;
    }
}
