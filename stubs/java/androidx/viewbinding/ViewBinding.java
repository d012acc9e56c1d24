// STAND-IN for androidx.viewbinding:viewbinding (androidx.viewbinding.ViewBinding), which no registry
// serves to this build. Only the member the generated *Binding classes implement: getRoot().
package androidx.viewbinding;

import android.view.View;

/** A view binding: gives the root view of the layout it was inflated or bound from. */
public interface ViewBinding {
    View getRoot();
}
