package androidx.databinding;

/**
 * The component interface a data-binding build generates; this app's layouts use no binding
 * adapters, so it has no members.
 */
public interface DataBindingComponent {
}
