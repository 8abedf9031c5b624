// Stand-in for the androidx.databinding runtime (not served): marker for binding adapters; none are used.
package androidx.databinding;

public interface DataBindingComponent {
}
