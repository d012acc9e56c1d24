/*
 * Shadow handling for the floating action button that relies on platform elevation and
 * translationZ instead of a drawn shadow. j builds a StateListAnimator with one elevation and
 * translationZ animation per state set defined in d_2, and the button then runs those animations
 * as its drawable state changes. f and needsCompatPadding follow one rule: padding is needed when
 * the outer button's m flag is set, or when b is on and the size dimension is below zero. Several
 * d_2 hooks are left empty here.
 */
package fab.shadow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.d_2;

import java.util.ArrayList;

public final class LollipopShadowImpl extends d_2 {
    public LollipopShadowImpl(FloatingActionButton floatingActionButton, FloatingActionButton.b_2 delegate) {
        super(floatingActionButton, delegate);
    }

    /**
     * Reads the elevation from the button itself, so it reflects whatever the running state
     * animator last applied.
     */
    @Override // d_2
    public final float e() {
        return this.q.getElevation();
    }

    @Override // d_2
    public final void f(Rect rect) {
        // When the outer button's m flag is set, the insets come from the base implementation in
        // d_2.
        if (((FloatingActionButton.b_2) this.r).this$0.m) {
            super.f(rect);
            return;
        }
        boolean ensureMinSize = this.b;
        FloatingActionButton floatingActionButton = this.q;
        // Inset only when the size check applies and the button is below the minimum
        if (ensureMinSize && floatingActionButton.getSizeDimension() < 0) {
            // With a size dimension of -40, this gives (0 - (-40)) / 2 = 20 on each of the four
            // sides.
            int sizeDimension = (0 - floatingActionButton.getSizeDimension()) / 2;
            rect.set(sizeDimension, sizeDimension, sizeDimension, sizeDimension);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    @Override // d_2
    public final void g() {
    }

    @Override // d_2
    public final void h() {
        n();
        throw null;
    }

    @Override // d_2
    public final void i(int[] state) {
    }

    @Override // d_2
    public final void j(float elevation, float translationZ, float firstStateTranslationZ) {
        int i = Build.VERSION.SDK_INT;
        StateListAnimator stateListAnimator = new StateListAnimator();
        AnimatorSet firstAnimatorSet = createAnimatorSet(elevation, firstStateTranslationZ);
        // StateListAnimator uses the first state set that matches, so the d_2.y entry wins over
        // later entries whenever several match.
        stateListAnimator.addState(d_2.y, firstAnimatorSet);
        stateListAnimator.addState(d_2.z, createAnimatorSet(elevation, translationZ));
        stateListAnimator.addState(d_2.A, createAnimatorSet(elevation, translationZ));
        stateListAnimator.addState(d_2.B, createAnimatorSet(elevation, translationZ));
        // For the d_2.C state the animators play one after another: elevation is set at once, then
        // translationZ settles to 0.
        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList arrayList = new ArrayList();
        FloatingActionButton floatingActionButton = this.q;
        arrayList.add(ObjectAnimator.ofFloat(floatingActionButton, "elevation", elevation).setDuration(0L));
        // On API 24 and lower an extra 100 ms step first animates translationZ to its current
        // value, so the drop to zero starts only after that step.
        if (i <= 24) {
            arrayList.add(ObjectAnimator.ofFloat(floatingActionButton, View.TRANSLATION_Z, floatingActionButton.getTranslationZ()).setDuration(100L));
        }
        arrayList.add(ObjectAnimator.ofFloat(floatingActionButton, View.TRANSLATION_Z, 0.0f).setDuration(100L));
        animatorSet.playSequentially((Animator[]) arrayList.toArray(new Animator[0]));
        animatorSet.setInterpolator(x);
        stateListAnimator.addState(d_2.C, animatorSet);
        // For d_2.D both elevation and translationZ go to zero.
        stateListAnimator.addState(d_2.D, createAnimatorSet(0.0f, 0.0f));
        // Setting a new animator replaces the button's previous one, so each call to j rebuilds
        // every state from the new values.
        floatingActionButton.setStateListAnimator(stateListAnimator);
        if (needsCompatPadding()) {
            n();
            throw null;
        }
    }

    @Override // d_2
    public final void l() {
    }

    @Override // d_2
    public final void m() {
    }

    /**
     * Elevation jumps to its target in 0 ms while translationZ animates over 100 ms at the same
     * time, both using the shared interpolator x.
     */
    public final AnimatorSet createAnimatorSet(float elevation, float translationZ) {
        AnimatorSet animatorSet = new AnimatorSet();
        FloatingActionButton floatingActionButton = this.q;
        animatorSet.play(ObjectAnimator.ofFloat(floatingActionButton, "elevation", elevation).setDuration(0L)).with(ObjectAnimator.ofFloat(floatingActionButton, View.TRANSLATION_Z, translationZ).setDuration(100L));
        animatorSet.setInterpolator(x);
        return animatorSet;
    }

    /**
     * Matches the inset rule in f: true when the outer m flag is set, or when b is on and the size
     * dimension is below zero.
     */
    public final boolean needsCompatPadding() {
        if (((FloatingActionButton.b_2) this.r).this$0.m) {
            return true;
        }
        return this.b && this.q.getSizeDimension() < 0;
    }
}
