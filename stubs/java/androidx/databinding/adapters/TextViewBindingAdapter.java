package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

/** Part of the data binding runtime stand-in (stubs/): sets a text only when it changed. */
public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        if (!TextUtils.equals(view.getText(), text == null ? "" : text)) {
            view.setText(text);
        }
    }
}
