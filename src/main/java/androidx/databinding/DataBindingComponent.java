package androidx.databinding;

/**
 * What the data binding tool generates in the app: the component that binding adapters could be
 * taken from. This app's bindings use static adapters only, so it has no members.
 */
public interface DataBindingComponent {
}
