/*
 * Pre-draw hook that reads the rotation of impl.q before each frame, and calls impl.m() only when
 * that rotation differs from the value cached in impl.j, after storing the new value.
 */
package fab.shadow;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.d_2;

public final class FabRotationListener implements ViewTreeObserver.OnPreDrawListener {
    public final d_2 impl;

    public FabRotationListener(d_2 impl) {
        this.impl = impl;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        d_2 impl = this.impl;
        float rotation = impl.q.getRotation();
        if (impl.j != rotation) {
            impl.j = rotation;
            impl.m();
        }
        // Returning true lets every frame draw, so the listener only observes rotation changes.
        return true;
    }
}
