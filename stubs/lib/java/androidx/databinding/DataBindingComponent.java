package androidx.databinding;

/**
 * Stand-in for data binding's runtime (androidx.databinding, not served; not the real library):
 * the component of binding adapters, which this app has none of.
 */
public interface DataBindingComponent {
}
